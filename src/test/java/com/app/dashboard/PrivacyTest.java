/*
 * Robolectric tests that drive the notification and security settings screens through taps, then
 * check the outcome on screen and in the server replacement's JSON, read directly with Phone.get.
 * Each test reaches settings through Phone.settings and waits for a screen to show its server
 * state. It then changes that state, waits for the save, and reopens the screen to confirm the new
 * values are read back. AppDriver.server runs before each test, ahead of any screen or Phone.get
 * call.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G3 notification settings, G4 security settings. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Before
    public void server() throws Exception {
        AppDriver.server();
    }

    @Test
    public void notificationSettingsReadAndSaved() throws Exception {
        SettingActivity settings = Phone.settings("alice");
        NotificationActivity screen = Phone.open(settings, R.id.lnrnotification, NotificationActivity.class);
        // A tag on the sms image marks that the server's settings have been applied; settle then
        // gives the other images time before their selected state is read.
        AppDriver.waitUntil("the server's settings", () -> screen.findViewById(R.id.imgmainsms).getTag() != null);
        AppDriver.settle(300);
        boolean push = screen.findViewById(R.id.imgmainpush).isSelected();
        // The screen is compared with the server's own record: the push image is selected exactly
        // when the master push flag is false, so alice's push showing as selected means the flag
        // reads false.
        JSONObject master = Phone.get(URLs.getNotificationSettings(screen)).getJSONObject("d").getJSONObject("master");
        assertTrue("push is on for alice", push);
        assertEquals("a true flag shows unselected", !master.getBoolean("push"), push);

        // The push tap is checked on the server, and the sound tap through the local
        // allowPhoneSound preference.
        AppDriver.tap(screen.findViewById(R.id.imgmainpush));
        AppDriver.tap(screen.findViewById(R.id.imgmainsound));
        // Because selection and flag are inverted, the saved flag must come to equal the old
        // selected state: selected with false before the tap, so true after it. A failed fetch is
        // rethrown as an AssertionError carrying the cause.
        AppDriver.waitUntil("push saved", () -> {
            try {
                return Phone.get(URLs.getNotificationSettings(screen)).getJSONObject("d").getJSONObject("master")
                        .getBoolean("push") == push;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(Utils.getPref(AppDriver.app(), PreferenceField.allowPhoneSound, true));

        // A second open must read the saved values back: push now has the opposite selection and
        // sound is unselected.
        NotificationActivity again = Phone.open(settings, R.id.lnrnotification, NotificationActivity.class);
        AppDriver.waitUntil("the server's settings", () -> again.findViewById(R.id.imgmainsms).getTag() != null);
        AppDriver.settle(300);
        assertEquals(!push, again.findViewById(R.id.imgmainpush).isSelected());
        assertFalse(again.findViewById(R.id.imgmainsound).isSelected());
    }

    @Test
    public void securitySettingsReadAndSaved() throws Exception {
        SettingActivity settings = Phone.settings("alice");
        SecurityView screen = Phone.open(settings, R.id.lnrsecurity, SecurityView.class);
        // The tag on the last age field marks the loaded settings; Anyone and Male and Female are
        // alice's stored values.
        AppDriver.waitUntil("the server's settings", () -> screen.findViewById(R.id.scFriendAgeTo).getTag() != null);
        assertEquals("Anyone", text(screen, R.id.scProfileMembers));
        assertEquals("Male and Female", text(screen, R.id.scMessageGender));

        // Each field opens a list dialog that pickInDialog taps by row text; save then finishes
        // the screen.
        AppDriver.tap(screen.findViewById(R.id.scProfileMembers));
        Phone.pickInDialog("Friends Only");
        AppDriver.tap(screen.findViewById(R.id.scMessageGender));
        Phone.pickInDialog("Female");
        AppDriver.tap(screen.findViewById(R.id.scFriendAgeFrom));
        Phone.pickInDialog("25 yrs");
        AppDriver.tap(screen.findViewById(R.id.txtsave));
        AppDriver.waitUntil("saved and closed", screen::isFinishing);

        // The server stores the choices as codes: Friends Only becomes fr_only true, Female
        // becomes gender 1, and 25 yrs becomes an age min of 25.
        JSONObject secure = Phone.get(URLs.getProfileSecure(screen)).getJSONObject("d");
        assertTrue(secure.getJSONObject("profile").getBoolean("fr_only"));
        assertEquals(1, secure.getJSONObject("message").getInt("gender"));
        assertEquals(25, secure.getJSONObject("friends").getJSONObject("age").getInt("min"));

        SecurityView again = Phone.open(settings, R.id.lnrsecurity, SecurityView.class);
        AppDriver.waitUntil("the server's settings", () -> again.findViewById(R.id.scFriendAgeTo).getTag() != null);
        assertEquals("Friends Only", text(again, R.id.scProfileMembers));
        assertEquals("Female", text(again, R.id.scMessageGender));
        assertEquals("25 yrs", text(again, R.id.scFriendAgeFrom));
    }

    /**
     * Reads a field's shown text, the same way for the first open and the reopened screen.
     */
    private static String text(SecurityView screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
