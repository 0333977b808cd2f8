/*
 * Robolectric tests for the settings screen: log off, the rows that open other screens, and the
 * blocked members list. Each test logs alice in through Phone.settings. It then checks the effects
 * where it can: the activities started, the saved preferences and the server replacement's answers
 * fetched with Phone.get.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.LoginSignUpActivity;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.ixdania.SupportView;
import com.ixdania.TermsPrivacyView;
import com.ixdania.WebViewUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G1 settings and log off, G8 the blocked members list with unblock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void server() throws Exception {
        AppDriver.server();
    }

    @Test
    public void logOffEndsTheSessionAndReturnsToTheStart() throws Exception {
        SettingActivity settings = Phone.settings("alice");
        // The session key is read before log off, so the server can still be asked about it after
        // the app has dropped it.
        String session = Phone.session();
        assertTrue(AppDriver.texts(settings).toString(), AppDriver.texts(settings).contains("Log off"));

        AppDriver.tap(settings.findViewById(R.id.lnrlogoff));
        // Log off goes back through the splash to the login screen; the next calls expect the
        // activities in the order they start.
        AppDriver.next(SplashActivity.class);
        AppDriver.next(LoginSignUpActivity.class);

        assertTrue("settings closed", settings.isFinishing());
        assertFalse(Utils.getPref(AppDriver.app(), PreferenceField.userLogged, true));
        // Asking for the push channel with the old key now answers error code 1, showing that the
        // server no longer accepts that session.
        assertEquals("the server ended the session", 1,
                Phone.get(URLs.GetPushChannelServer(session)).getJSONObject("d").getJSONObject("err").getInt("code"));
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity settings = Phone.settings("alice");
        Phone.open(settings, R.id.lnrcontactus, SupportView.class);
        Phone.open(settings, R.id.lnrprivacypolicy, TermsPrivacyView.class);
        // The terms and safety rows both open WebViewUrl and are told apart by the intent extra
        // each one sets.
        assertTrue(Phone.open(settings, R.id.lnrtermcondition, WebViewUrl.class).getIntent().hasExtra("term"));
        assertTrue(Phone.open(settings, R.id.lnrsafety, WebViewUrl.class).getIntent().hasExtra("safety"));
        Phone.open(settings, R.id.lnrmembership, MemberShipActivity.class);
    }

    @Test
    public void blockedMembersListedAndUnblocked() throws Exception {
        SettingActivity settings = Phone.settings("alice");
        // Alice blocks member 102 directly on the server, so the list opens with exactly one row;
        // err code 0 means the call succeeded.
        JSONObject blocked = Phone.get(URLs.profileBlock(settings, "102"));
        assertEquals(blocked.toString(), 0, blocked.getJSONObject("d").getJSONObject("err").getInt("code"));

        BlockedActivity list = Phone.open(settings, R.id.lnrblocked, BlockedActivity.class);
        ListView rows = list.findViewById(R.id.lstblocked);
        AppDriver.waitUntil("the blocked list", () -> rows.getAdapter().getCount() == 1);
        // populateItems lays out the ListView's rows so that getChildAt(0) returns a real row
        // view.
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("bruno"));

        AppDriver.tap(row.findViewById(R.id.txtUnblock));
        // Unblocking empties the adapter and shows the empty notice, and the server's blocked id
        // list is then empty too.
        AppDriver.waitUntil("bruno off the list", () -> rows.getAdapter().getCount() == 0);
        assertTrue("the empty notice", list.findViewById(R.id.txterror).isShown());
        assertEquals("nobody blocked on the server", 0,
                Phone.get(URLs.checkBlockedProfiles(list)).getJSONObject("d").getJSONArray("id").length());
    }
}
