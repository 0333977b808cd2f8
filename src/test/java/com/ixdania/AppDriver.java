package com.ixdania;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.PreferenceField;
import com.app.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.branch.referral.Branch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Drives the app as its host does: starts screens, lets the main looper run while the app's requests reach the
 * server replacement, and opens each screen the app starts. Used by the start (start.AppStart) and the tests.
 */
public final class AppDriver {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppDriver() {
    }

    /** The server replacement, answering from its seed data. */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        opened.clear();
        newBranchProcess();
        // Normal permissions, which an installed app holds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        return server;
    }

    /**
     * A new start of the app's process for the Branch SDK, which keeps its session in static fields that outlive a
     * test's application: the SDK starts again as BranchApp, the manifest's application, starts it.
     */
    public static void newBranchProcess() throws Exception {
        String[][] singletons = {{"io.branch.referral.Branch", "branchReferral_"},
                {"io.branch.referral.ServerRequestQueue", "SharedInstance"}, {"io.branch.referral.PrefHelper", "prefHelper_"},
                {"io.branch.referral.DeviceInfo", "thisInstance_"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Branch.getInstance(RuntimeEnvironment.getApplication());
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone on which that member logged in before: the saved login the app re-uses at start. */
    public static void savedLogin(String login, String password) {
        Utils.setPref(app(), PreferenceField.userLogged, true);
        Utils.setPref(app(), PreferenceField.userLoginKey, login);
        Utils.setPref(app(), PreferenceField.userPassKey, password);
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The app's process ends: every screen opened since the test began is closed and destroyed. */
    public static void closeAll() {
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // a screen the app had finished and closed itself
            }
        }
        opened.clear();
    }

    /** Lets the main looper and the app's background requests run for that long. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app run until the condition holds, failing after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
        }
    }

    private static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next screen the app starts, or null when it starts none within that time. */
    public static Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            idle();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Opens the screen the app starts next, which must be of that type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent next;
        while ((next = nextStarted(10000)) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) return start(type, next);
        }
        fail("the app did not open " + type.getSimpleName());
        return null;
    }

    /** Opens whatever screen the app starts next (null when none within that time). */
    public static Activity follow(long millis) throws ClassNotFoundException {
        Intent next = nextStarted(millis);
        if (next == null) return null;
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** A tap on a view, then the app runs a little. */
    public static void tap(View view) {
        assertTrue("tapped view is shown", view.isShown());
        view.performClick();
        settle(200);
    }

    /** The texts the screen shows, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }
}
