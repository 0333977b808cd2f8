/*
 * Drives the account screen of a logged-in member with Robolectric against the stub server, then
 * checks both what the server stored and what the screen shows when it is opened again. Each test
 * reaches the screen from a settings screen through the account helper, which waits for the fields
 * that load asynchronously. The test edits through the widgets and dialogs, taps save, and waits
 * for the activity to finish. Only then does it query the server over HTTP with the member's
 * session.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.URLs;
import com.ixdania.AppDriver;
import com.ixdania.CityScreen;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** G2 the account: email, birthday, gender, city and area, preference and status, password; the username. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() throws Exception {
        // Each test needs the stub server before any screen opens, because the screens load their
        // data from it.
        AppDriver.server();
    }

    private static AccountActivity account(SettingActivity settings) {
        AccountActivity account = Phone.open(settings, R.id.lnraccount, AccountActivity.class);
        // The marital status and area fields are filled only after the profile has loaded, so both
        // being non-empty signals that every field can be read; reading earlier would see empty
        // text.
        AppDriver.waitUntil("the account's data", () -> text(account, R.id.txtmeritalstatus).length() > 0
                && text(account, R.id.txtarea).length() > 0);
        return account;
    }

    private static String text(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void editsAreSavedAndShownAgain() throws Exception {
        SettingActivity settings = Phone.settings("alice");
        AccountActivity account = account(settings);
        assertEquals("alice@mail.example", text(account, R.id.txtemail));
        assertEquals("Montreal", text(account, R.id.txtarea));

        ((EditText) account.findViewById(R.id.txtemail)).setText("alice.b@mail");
        AppDriver.tap(account.findViewById(R.id.txtsave));
        // This address is refused with a toast and the screen must stay open, so nothing is saved;
        // the corrected address below is accepted.
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
        ((EditText) account.findViewById(R.id.txtemail)).setText("alice.b@mail.example");

        AppDriver.tap(account.findViewById(R.id.txtbirthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is the third month. The server later
        // returns it as 03 in month/day/year order, and the screen shows it with the abbreviated
        // month name.
        date.updateDate(1997, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.tap(account.findViewById(R.id.txtgender));
        Phone.pickInDialog("Male");

        AppDriver.tap(account.findViewById(R.id.txtcity));
        CityScreen city = AppDriver.next(CityScreen.class);
        ((EditText) city.findViewById(R.id.txtserachcity)).setText("Tor");
        ListView cities = city.findViewById(R.id.lstcity);
        AppDriver.waitUntil("the cities found", () -> cities.getAdapter().getCount() > 0);
        Phone.pick(cities, 0);
        assertTrue(city.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the city
        // screen's result code and intent are delivered to the account screen by hand. That result
        // then opens the region dialog.
        shadowOf(account).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The region choice comes in a dialog holding an lvSpinner list. Waiting until it exists
        // and is showing keeps the pick from landing in the earlier gender dialog.
        AppDriver.waitUntil("the region list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lvSpinner) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Phone.pickInDialog("Toronto");

        AppDriver.tap(account.findViewById(R.id.txtsexpref));
        Phone.pickInDialog("Bisexual");
        AppDriver.tap(account.findViewById(R.id.txtmeritalstatus));
        Phone.pickInDialog("Married");

        ((EditText) account.findViewById(R.id.edtcurrentpass)).setText("alice123");
        ((EditText) account.findViewById(R.id.edtnewpass)).setText("alice456");
        ((EditText) account.findViewById(R.id.edtconfirmpass)).setText("alice456");
        AppDriver.tap(account.findViewById(R.id.txtsave));
        AppDriver.waitUntil("saved and closed", account::isFinishing);
        String sent = StubServer.shared().lastAddress("UpdateProfile");
        // The last address sent to UpdateProfile must use HTTPS, and neither the current nor the
        // new password may appear anywhere in it.
        assertTrue(sent, sent.startsWith("https://") && !sent.contains("alice123") && !sent.contains("alice456"));

        // A login with the new password must return error code 0, which shows that the password
        // change reached the server.
        assertEquals("the new password logs in", 0, Phone.get(URLs.GetLoginUrl("1", "alice") + "&pass=alice456")
                .getJSONObject("d").getJSONObject("err").getInt("code"));
        JSONObject info = Phone.get(URLs.GetProfileInfo(Phone.session())).getJSONObject("d");
        assertEquals("alice.b@mail.example", info.getString("p_email"));
        assertEquals("03/09/1997", info.getString("p_dob"));
        // These numbers are what the server stores for the choices made above, read back from the
        // profile. The test fixes Male as 0, and both Bisexual and Married as 3.
        assertEquals(0, info.getInt("p_gender"));
        assertEquals(1100, info.getLong("p_city_id"));
        assertEquals(3, info.getInt("p_pref"));
        assertEquals(3, info.getInt("p_status"));

        // A second account screen opened from the same settings screen reloads from the server.
        // Every value must appear in its text, with the birthday in day, month-name, year form.
        List<String> shown = AppDriver.texts(account(settings));
        for (String s : new String[]{"alice.b@mail.example", "09 Mar 1997", "Male", "Toronto", "Bisexual", "Married"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void usernameChange() throws Exception {
        SettingActivity settings = Phone.settings("alice");
        AccountActivity account = account(settings);
        ((EditText) account.findViewById(R.id.txtlogin)).setText("alicia");
        ((EditText) account.findViewById(R.id.txtemail)).setText("alicia@mail.example");
        AppDriver.tap(account.findViewById(R.id.txtsave));
        // Changing the login asks for confirmation in a dialog, and the save goes on only after
        // its action button is tapped.
        AppDriver.tap(Phone.inDialog(R.id.txtaction));
        AppDriver.waitUntil("saved and closed", account::isFinishing);

        JSONObject info = Phone.get(URLs.GetProfileInfo(Phone.session())).getJSONObject("d");
        assertEquals("alicia", info.getString("p_login"));
        assertEquals("the other edits are saved too", "alicia@mail.example", info.getString("p_email"));
        assertEquals("alicia", text(account(settings), R.id.txtlogin));

        // A fresh start from the splash screen must still reach the dashboard after the rename.
        AppDriver.start(SplashActivity.class);
        AppDriver.next(DashBoardActivity.class);
    }
}
