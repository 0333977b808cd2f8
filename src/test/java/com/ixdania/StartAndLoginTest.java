/*
 * Robolectric tests for the app's start and login screens, run against the shared StubServer that
 * AppDriver.server() sets up before each test. Each test may first store a saved login, then
 * starts SplashActivity and lets AppDriver.next hand over whichever activity the app opens. The
 * checks read the stored preferences, the latest toast and the last address the server got for
 * GetLoginUrl. The logInAs helper drives the login form for the tests that do not use a saved
 * login.
 */
package com.ixdania;

import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.dashboard.DashBoardActivity;
import com.app.utils.PreferenceField;
import com.app.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A1 (the start, with and without a saved login) and A3 (log in by login or email and password). */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void server() throws Exception {
        AppDriver.server();
    }

    @Test
    public void firstStartShowsTheLoginChoiceWithTheVersion() {
        start(SplashActivity.class);
        LoginSignUpActivity choice = next(LoginSignUpActivity.class);
        assertTrue(AppDriver.texts(choice).contains("V1.0"));
        assertTrue(choice.findViewById(R.id.txtlogin).isShown());
        assertTrue(choice.findViewById(R.id.txtsignup).isShown());
    }

    @Test
    public void savedLoginLogsInAgainAndOpensTheDashboard() throws Exception {
        savedLogin("bruno", "bruno123");
        start(SplashActivity.class);
        DashBoardActivity dashboard = next(DashBoardActivity.class);
        assertEquals("bruno", Utils.getPref(dashboard, PreferenceField.userLogin, ""));
        // The recorded address carries only logType and user, so the saved password is not in the
        // query; the re-login after a saved login uses the same logType=1 as the login form.
        assertEquals("https://api-host.example/api/GetLoginUrl.asp?logType=1&user=bruno",
                StubServer.shared().lastAddress("GetLoginUrl"));
    }

    @Test
    public void savedLoginGoesOnWhenTheServerAnswersAnError() throws Exception {
        savedLogin("bruno", "bruno123");
        // With GetDevice broken, the first start must still reach the dashboard, so a failing
        // device call does not block a saved login.
        StubServer.shared().breakAddress("GetDevice");
        start(SplashActivity.class);
        next(DashBoardActivity.class);
        // The saved login is still stored on this second start, so the only change is the failing
        // GetLoginUrl, which sends the app to the choice screen with userLogged left false.
        StubServer.shared().breakAddress("GetLoginUrl");
        start(SplashActivity.class);
        LoginSignUpActivity choice = next(LoginSignUpActivity.class);
        assertFalse(Utils.getPref(choice, PreferenceField.userLogged, false));
    }

    @Test
    public void logInWithEmailAndPasswordOpensTheDashboard() throws Exception {
        LoginActivity login = logInAs("chloe@mail.example", "chloe123");
        // The dashboard is looked for only after userLogged turns true, because the login answer
        // is read after the tap returns.
        waitUntil("the session is saved", () -> Utils.getPref(login, PreferenceField.userLogged, false));
        DashBoardActivity dashboard = next(DashBoardActivity.class);
        // The member logged in by email, yet the stored login is "chloe", the name the server's
        // answer gives.
        assertEquals("chloe", Utils.getPref(dashboard, PreferenceField.userLogin, ""));
        // The "@" of the email is URL-encoded as %40 in the query.
        assertEquals("the password goes in the body, over https",
                "https://api-host.example/api/GetLoginUrl.asp?logType=1&user=chloe%40mail.example",
                StubServer.shared().lastAddress("GetLoginUrl"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOut() {
        LoginActivity login = logInAs("chloe", "not-her-password");
        waitUntil("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
        // A failed login clears the password field but leaves the user in LoginActivity.
        assertEquals("", ((EditText) login.findViewById(R.id.edtpassword)).getText().toString());
        assertTrue(!Utils.getPref(login, PreferenceField.userLogged, false));
    }

    /**
     * There is no saved login here, so the splash leads to the choice screen; the helper taps its
     * login entry, fills both fields and taps the button, and it returns without waiting for the
     * server, so callers wait for the outcome themselves.
     */
    private static LoginActivity logInAs(String user, String password) {
        start(SplashActivity.class);
        tap(next(LoginSignUpActivity.class).findViewById(R.id.txtlogin));
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtuname)).setText(user);
        ((EditText) login.findViewById(R.id.edtpassword)).setText(password);
        tap(login.findViewById(R.id.txtlogin));
        return login;
    }
}
