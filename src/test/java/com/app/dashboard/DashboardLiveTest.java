/*
 * Drives a logged-in dashboard through the real Pusher client and checks that actions by other
 * members show up live: message and shout badges, the top banner and where a tap on it leads,
 * online notices, typing dots and a shake match. Each test first calls openDashboard, which walks
 * from the splash to the dashboard, builds it through a controller kept in a field, and waits
 * until two private channel fields report subscribed. closeDashboard then takes that same
 * controller down. Server-side actions go through an OtherMember for bruno, and assertions read
 * view text and visibility through text and findViewById.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/**
 * B2-B4 and B14: what other members do reaches alice's dashboard live, through the real Pusher client and the
 * server replacement's websocket: badges, the top banner and its tap; a shake on the messages tab finds a partner.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardLiveTest {

    /**
     * Kept so closeDashboard can pause, stop and destroy the very activity the test built; it
     * stays null if a test fails before openDashboard builds it.
     */
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dash;
    private OtherMember bruno;

    private void openDashboard(String login) throws Exception {
        AppDriver.server();
        // Constant is read statically, so the counter outlives one test in the same process;
        // resetting it keeps an earlier count out of the shout badge.
        Constant.liveShoutCounter = 0;
        // Registers an accelerometer with the shadow sensor manager before the dashboard exists,
        // so the dashboard has a sensor to listen to; the shake test later sends its event to
        // those listeners.
        shadowOf((SensorManager) AppDriver.app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppDriver.savedLogin(login, login + "123");
        AppDriver.start(SplashActivity.class);
        Intent next;
        // Takes started intents one by one, each with a 10000 ms limit, skipping any screen the
        // splash opens on the way until the dashboard's own intent comes, which is reused below so
        // the dashboard gets the extras the splash gave it.
        do {
            next = AppDriver.nextStarted(10000);
        } while (!next.getComponent().getClassName().equals(DashBoardActivity.class.getName()));
        // setup() runs the activity through create, start, resume and visible, so its views and
        // live subscriptions exist before any assertion reads them.
        controller = Robolectric.buildActivity(DashBoardActivity.class, next).setup();
        dash = controller.get();
        // Until both channels are subscribed, events the server sends could arrive before anyone
        // listens and the live assertions would time out.
        AppDriver.waitUntil("the live channels", () -> subscribed("channelMessage") && subscribed("channelOnline"));
        bruno = new OtherMember("bruno");
    }

    /** Closing the dashboard leaves the live channels, so no later test hears them. */
    @After
    public void closeDashboard() {
        // The null guard covers a test that failed before openDashboard built the controller.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void messageRaisesBadgeAndBannerOpensChat() throws Exception {
        openDashboard("alice");
        // The message goes to member 101 through the server's sendMessage call; the banner and
        // badge checked below can only come from the live event it causes.
        bruno.call("sendMessage", "to_id", "101", "msg", "Are you coming tonight?", "attach", "", "attachName", "");

        AppDriver.waitUntil("the banner", () -> text(R.id.topNotText).equals("Are you coming tonight?"));
        assertEquals("bruno", text(R.id.topNotLogin));
        TextView badge = dash.findViewById(R.id.txtmessagelbl);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // At least 1 rather than exactly 1, so unread messages already counted at start do not
        // break the check.
        assertTrue(Integer.parseInt(badge.getText().toString()) >= 1);

        tapBanner();
        Intent chat = AppDriver.nextStarted(5000);
        assertEquals(ConversationViewActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must open with the message's sender, whom the test expects as member 102.
        assertEquals("102", chat.getStringExtra("to_id"));
    }

    @Test
    public void shoutLikeShoutAndOnline() throws Exception {
        openDashboard("alice");
        // alice's own shout: it comes back on the live shout channel while she is on the home tab
        OtherMember.get(OtherMember.API + "gSendShout.asp?userId=" + Utils.getPref(dash, PreferenceField.userId, "") + "&msg=Picnic%20tomorrow");
        // The shout arrives on the live channel: the badge must be shown and no longer read 0.
        AppDriver.waitUntil("the shout badge", () -> dash.findViewById(R.id.txtshoutlbl).isShown() && !text(R.id.txtshoutlbl).equals("0"));

        // The send call's answer is not read, so the new shout's id is found by its text in
        // bruno's list of 20; if several match the last wins, and if none match shoutId stays
        // null.
        String shoutId = null;
        for (JsonElement s : new JsonParser().parse(bruno.call("gGetShouts", "top", "20", "skip", "0")).getAsJsonObject()
                .getAsJsonObject("d").getAsJsonArray("shout")) {
            if (s.toString().contains("Picnic tomorrow")) shoutId = s.getAsJsonObject().get("id").getAsString();
        }
        // bruno likes alice's shout; its live event must raise the banner with the liked text and
        // show the alerts badge.
        bruno.call("InsertShoutLike", "shoutId", shoutId);
        AppDriver.waitUntil("the like banner", () -> text(R.id.topNotText).equals(dash.getString(R.string.liked_your_shout)));
        assertEquals("bruno", text(R.id.topNotLogin));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.txtalertlbl).getVisibility());
        tapBanner();
        // Page 1 of the dashboard pager is the alerts page, the order DashboardStartTest checks
        // tab by tab.
        assertEquals(1, ((ViewPager) dash.findViewById(R.id.pager_dashboard)).getCurrentItem());
        // the banner asks for the votes once: back on the dashboard from another screen, it stays on the tab shown
        AppDriver.tap(dash.findViewById(R.id.lay_tab_home));
        // Pause then resume plays a return from another screen; after 300 ms the pager must still
        // read 0, so the page the banner asked for is not applied a second time.
        controller.pause().resume();
        AppDriver.settle(300);
        assertEquals(0, ((ViewPager) dash.findViewById(R.id.pager_dashboard)).getCurrentItem());

        // david opens the app: his client subscribes his own channel, and his friend alice hears he is online
        Pusher david = new Pusher(Constant.PUSHER_APP_KEY, Constant.pusherOptions());
        david.subscribe("bottom_notification_104");
        david.connect();
        try {
            AppDriver.waitUntil("the online banner", () -> text(R.id.topNotText).equals(dash.getString(R.string.now_online)));
            assertEquals("david", text(R.id.topNotLogin));
        } finally {
            // Disconnecting in finally keeps david's connection from outliving a failed assertion.
            david.disconnect();
        }
    }

    /** The dots show on a hidden messages badge (felix has no unread message), then the badge goes again. */
    @Test
    public void typingShowsDotsOnTheMessagesBadge() throws Exception {
        openDashboard("felix");
        assertEquals(View.GONE, dash.findViewById(R.id.txtmessagelbl).getVisibility());
        // The start_typing event is sent through the server straight onto felix's global_type_106
        // channel, with its data string passed unchanged.
        bruno.call("sendPusherMessage", "channel", "global_type_106", "event", "start_typing", "data", "fr_pro_id-_!=102");
        AppDriver.waitUntil("the typing dots", () -> dash.findViewById(R.id.txtmessagelbl).isShown() && text(R.id.txtmessagelbl).startsWith("."));
        // 7000 ms settled is past the 6 s the assertion names, with one second to spare.
        AppDriver.settle(7000);
        assertEquals("the dots stop 6 s after the last typing", View.GONE, dash.findViewById(R.id.txtmessagelbl).getVisibility());
    }

    @Test
    public void shakeOnMessagesTabOpensChatWithAnotherShaker() throws Exception {
        openDashboard("alice");
        // bruno registers a shake on the server first, so alice's shake has a partner to be
        // matched with.
        bruno.call("AddProfileShake");
        AppDriver.tap(dash.findViewById(R.id.lay_tab_mail));
        SensorManager sensors = (SensorManager) dash.getSystemService(Context.SENSOR_SERVICE);
        // One reading of 30 on each axis, far above the 9.81 of gravity at rest, stamped with the
        // current elapsed time in nanoseconds.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 30f, 30f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());

        Intent chat = AppDriver.nextStarted(5000);
        assertEquals(ConversationViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", chat.getStringExtra("to_id"));
    }

    private void tapBanner() {
        View banner = dash.findViewById(R.id.topNotWrapper);
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at (10, 10) make a full tap gesture, so code that
        // reads touch events on the banner sees both halves.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.settle(300);
    }

    private String text(int id) {
        return ((TextView) dash.findViewById(id)).getText().toString();
    }

    /**
     * Returns false while the field is null or the channel is not yet subscribed; a missing field
     * throws AssertionError at once instead of waiting out waitUntil.
     */
    private boolean subscribed(String name) {
        try {
            Field f = DashBoardActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            Channel c = (Channel) f.get(dash);
            return c != null && c.isSubscribed();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
