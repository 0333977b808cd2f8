package com.app.dashboard;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A member on the phone for the settings tests: the start, the profile menu, and the server's answers. */
final class Phone {

    private Phone() {
    }

    /** Saved login, the splash, then the dashboard's home wall. */
    static DashBoardActivity dashboard(String login) {
        AppDriver.savedLogin(login, login + "123");
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dashboard = AppDriver.next(DashBoardActivity.class);
        AppDriver.waitUntil("the home wall's menu button", () -> {
            View v = dashboard.findViewById(R.id.imgHomeUserSetting);
            return v != null && v.isShown();
        });
        return dashboard;
    }

    /** The profile menu (MyProfileDialog) opened from the home wall. */
    static Dialog profileMenu(DashBoardActivity dashboard) {
        AppDriver.tap(dashboard.findViewById(R.id.imgHomeUserSetting));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("the profile menu opens", menu);
        return menu;
    }

    /** Settings, reached from the profile menu. */
    static SettingActivity settings(String login) {
        Dialog menu = profileMenu(dashboard(login));
        AppDriver.tap(menu.findViewById(R.id.txtsetting));
        return AppDriver.next(SettingActivity.class);
    }

    /** A row of settings opens its screen. */
    static <T extends Activity> T open(SettingActivity settings, int row, Class<T> screen) {
        AppDriver.tap(settings.findViewById(row));
        return AppDriver.next(screen);
    }

    /** The session key the app holds. */
    static String session() {
        return Utils.getPref(AppDriver.app(), PreferenceField.userId, "");
    }

    /** The latest dialog's view of that id. */
    static View inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog.findViewById(id);
    }

    /** The dialog on screen that holds a view of that id, or null. */
    static Dialog shownDialog(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /** A tap on a row of a list. */
    static void pick(android.widget.ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppDriver.settle(200);
    }

    /** A tap on the row of the latest dialog's list (R.layout.spinner) that shows that text. */
    static void pickInDialog(String text) {
        android.widget.ListView list = (android.widget.ListView) inDialog(R.id.lvSpinner);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowTexts(list.getAdapter().getView(i, null, list)).contains("|" + text + "|")) {
                pick(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in the dialog");
    }

    private static String rowTexts(View row) {
        StringBuilder b = new StringBuilder("|");
        if (row instanceof android.widget.TextView) b.append(((android.widget.TextView) row).getText()).append('|');
        if (row instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) b.append(rowTexts(((android.view.ViewGroup) row).getChildAt(i)));
        }
        return b.toString();
    }

    /** A GET on the server replacement, answered as JSON. */
    static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
