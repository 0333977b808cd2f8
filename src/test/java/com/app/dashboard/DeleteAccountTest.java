/*
 * Takes bruno from settings to the delete-account screen and checks both outcomes: deactivation
 * and deletion. After the dialog's confirmation the app returns to the splash. The test then logs
 * in against the login URL directly to read the user_show and error the server gives.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.utils.URLs;
import com.ixdania.AppDriver;
import com.ixdania.LoginActivity;
import com.ixdania.LoginSignUpActivity;
import com.ixdania.R;
import com.ixdania.ReactivationView;
import com.ixdania.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** G5 deactivate or delete the account. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Before
    public void server() throws Exception {
        AppDriver.server();
    }

    private static DeleteAccountActivity deleteScreen() {
        SettingActivity settings = Phone.settings("bruno");
        // Phone opens bruno's settings, taps the delete-account row, and returns the screen it
        // starts.
        return Phone.open(settings, R.id.txtdeleteaccount, DeleteAccountActivity.class);
    }

    private static JSONObject logIn(String pass) throws Exception {
        // Asks the server directly, not through the app, and returns the d object of its JSON
        // answer.
        return Phone.get(URLs.GetLoginUrl("1", "bruno") + "&pass=" + pass).getJSONObject("d");
    }

    @Test
    public void deactivatedMemberMeetsReactivationAtNextLogIn() throws Exception {
        DeleteAccountActivity screen = deleteScreen();
        AppDriver.tap(screen.findViewById(R.id.txtdeactivate));
        AppDriver.tap(Phone.inDialog(R.id.txtaction));
        AppDriver.next(SplashActivity.class);
        // The server reports user_show 4 after deactivation, against 5 after deletion below.
        assertEquals("deactivated on the server", "4", logIn("bruno123").getString("user_show"));

        LoginSignUpActivity choice = AppDriver.next(LoginSignUpActivity.class);
        AppDriver.tap(choice.findViewById(R.id.txtlogin));
        LoginActivity login = AppDriver.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtuname)).setText("bruno");
        ((EditText) login.findViewById(R.id.edtpassword)).setText("bruno123");
        login.findViewById(R.id.txtlogin).performClick();
        // An ordinary login of a deactivated account must lead to the reactivation screen.
        AppDriver.next(ReactivationView.class);
    }

    @Test
    public void deletedAccountCannotLogIn() throws Exception {
        DeleteAccountActivity screen = deleteScreen();
        ((EditText) screen.findViewById(R.id.edtreason)).setText("Ads & spam");
        AppDriver.tap(screen.findViewById(R.id.txtdelete));
        AppDriver.tap(Phone.inDialog(R.id.txtaction));
        AppDriver.next(SplashActivity.class);

        JSONObject answer = logIn("bruno123");
        // A deleted account's login answers with error code 2 and user_show 5.
        assertEquals(2, answer.getJSONObject("err").getInt("code"));
        assertEquals("5", answer.getString("user_show"));
        String stored = StubServer.shared().deleteReason(102);
        // startsWith, so text stored after the typed reason does not fail the check.
        assertTrue("stored: " + stored, stored.startsWith("Ads & spam"));
    }
}
