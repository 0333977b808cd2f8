/*
 * Walks the log-in screen's side paths under Robolectric. Each test goes from the splash screen
 * through the choice screen to LoginActivity, then types and taps as a user would. Results are
 * checked on screen (toasts and views), in the userLogged, userId and userShow preferences, and on
 * the server through get(), loginAnswer() or the StubServer's lastMail() record. The no-argument
 * loginScreen() starts the server, so it must run before the helpers that query it.
 */
package com.ixdania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dashboard.DashBoardActivity;
import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StubServer;

/**
 * The log-in screen's other paths: deleted and banned accounts (A3, with the terms page of A14), a deactivated
 * account reactivated or left (A13), the password reset (A11) and the support form (A12).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPathsTest {

    /**
     * hugo is refused with the delete-account toast and his password field is cleared. iris gets a
     * popup whose terms link opens the web view on Constant.Term_of_use; the popup then closes and
     * the member stays logged out.
     */
    @Test
    public void deletedAndBannedAccountsAreRefused() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "hugo", "hugo123");
        assertEquals(login.getString(R.string.login_error_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.edtpassword));

        logIn(login, "iris", "iris123");
        // The popup counts as shown only once its alpha is exactly 1, so the wait also covers a
        // fade-in.
        AppDriver.waitUntil("deleted-account popup", () -> login.findViewById(R.id.loginDeleteWrap).getAlpha() == 1f);
        AppDriver.tap(login.findViewById(R.id.loginDelTerms));
        WebViewUrl terms = AppDriver.next(WebViewUrl.class);
        assertEquals(terms.getString(R.string.term_of_use_view), text(terms, R.id.tvTitleText));
        assertEquals(Constant.Term_of_use, shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // Also fetches the terms page itself, to check that the server serves it.
        assertTrue(get(Constant.Term_of_use).contains("Terms of use"));
        // isShown is false once the popup or any of its parents is hidden.
        AppDriver.waitUntil("popup closed", () -> !login.findViewById(R.id.loginDeleteWrap).isShown());
        assertFalse(Utils.getPref(login, PreferenceField.userLogged, false));
    }

    /**
     * gina's login leads to ReactivationView. Reactivating must reach the dashboard and set
     * userShow to 1, both in the preferences and in a fresh login answer.
     */
    @Test
    public void deactivatedAccountIsReactivated() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "gina", "gina123");
        ReactivationView reactivation = AppDriver.next(ReactivationView.class);
        AppDriver.tap(reactivation.findViewById(R.id.reactivateButton));
        AppDriver.next(DashBoardActivity.class);
        assertEquals("1", Utils.getPref(reactivation, PreferenceField.userShow, ""));
        assertEquals("1", loginAnswer("gina", "gina123").getString("user_show"));
    }

    /**
     * Cancelling must finish the screen, return to the splash screen and clear userLogged, and
     * gina's user_show must stay 4.
     */
    @Test
    public void deactivatedAccountCancelsAndLogsOut() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "gina", "gina123");
        ReactivationView reactivation = AppDriver.next(ReactivationView.class);
        // The session id is read before the cancel, so that it can be tried against the server
        // afterwards.
        String session = Utils.getPref(reactivation, PreferenceField.userId, "");
        AppDriver.tap(reactivation.findViewById(R.id.cancelReactivation));
        AppDriver.next(SplashActivity.class);
        assertTrue(reactivation.isFinishing());
        assertFalse(Utils.getPref(reactivation, PreferenceField.userLogged, false));
        // A push-channel request with the old session must now get a non-zero err code.
        assertNotEquals(0, new JSONObject(get(URLs.GetPushChannelServer(session))).getJSONObject("d")
                .getJSONObject("err").getInt("code"));
        assertEquals("4", loginAnswer("gina", "gina123").getString("user_show"));
    }

    /**
     * The session is logged out on the server before the tap, so the reactivation request is
     * refused; the screen must stay open and userShow must not become 1.
     */
    @Test
    public void refusedReactivationStaysOnItsScreen() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "gina", "gina123");
        ReactivationView reactivation = AppDriver.next(ReactivationView.class);
        get(URLs.Profile_Logout(Utils.getPref(reactivation, PreferenceField.userId, "")));
        AppDriver.tap(reactivation.findViewById(R.id.reactivateButton));
        AppDriver.settle(1000);
        assertFalse(reactivation.isFinishing());
        assertNotEquals("1", Utils.getPref(reactivation, PreferenceField.userShow, ""));
    }

    /**
     * An address without @ is refused by toast. A valid one shows the success text, hides the
     * form, relabels the send button as back-to-login and mails a new password.
     */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        StubServer server = AppDriver.server();
        LoginActivity login = loginScreen(server);
        AppDriver.tap(login.findViewById(R.id.lnrforgotpassword));
        ForgotPasswordActivity forgot = AppDriver.next(ForgotPasswordActivity.class);
        type(forgot, R.id.edtemail, "alice.mail.example");
        AppDriver.tap(forgot.findViewById(R.id.txtsend));
        assertEquals(forgot.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edtemail, "alice@mail.example");
        AppDriver.tap(forgot.findViewById(R.id.txtsend));
        AppDriver.waitUntil("reset sent", () -> forgot.findViewById(R.id.txtsuccess).isShown());
        assertFalse(forgot.findViewById(R.id.lnrlostpassword).isShown());
        assertEquals(forgot.getString(R.string.back_to_login_screen), text(forgot, R.id.txtsend));
        Map<String, Object> mail = server.lastMail();
        assertEquals("alice@mail.example", mail.get("to"));
        // The greedy pattern removes everything up to the last space, so a text ending in "is
        // Ab12" leaves "Ab12". Without DOTALL, . does not cross line breaks, so this yields only
        // the password when the text is one line ending in it.
        String password = mail.get("text").toString().replaceAll(".* ", "");
        // The mailed password must log in with err code 0, and the old one must be refused.
        assertEquals(0, loginAnswer("alice", password).getJSONObject("err").getInt("code"));
        assertNotEquals(0, loginAnswer("alice", "alice123").getJSONObject("err").getInt("code"));
        // The relabelled button now closes the screen.
        AppDriver.tap(forgot.findViewById(R.id.txtsend));
        assertTrue(forgot.isFinishing());
    }

    /**
     * A send without a subject is refused by toast. A full form must show the support_done dialog
     * and mail a subject ending in the title, with the sender's address in the body. The second
     * half leaves the screen right after sending and expects no dialog once the mail arrives.
     */
    @Test
    public void supportMessageIsSent() throws Exception {
        StubServer server = AppDriver.server();
        LoginActivity login = loginScreen(server);
        AppDriver.tap(login.findViewById(R.id.lnrneedsupport));
        SupportView support = AppDriver.next(SupportView.class);
        type(support, R.id.supportEmail, "zoe@mail.example");
        AppDriver.tap(support.findViewById(R.id.supportSendButton));
        assertEquals(support.getString(R.string.enter_support_subject), ShadowToast.getTextOfLatestToast());
        type(support, R.id.supportTitle, "Cannot log in");
        // Non-ASCII letters check that the message passes through the request intact.
        type(support, R.id.supportMessage, "My password does not work. \u00e9t\u00e9");
        AppDriver.tap(support.findViewById(R.id.supportSendButton));
        AppDriver.waitUntil("support sent", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // ok is taken from the dialog now showing, so the click below acts on that dialog.
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.txtok);
        assertEquals(support.getString(R.string.support_done), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmsg)).getText().toString());
        Map<String, Object> mail = server.lastMail();
        assertTrue(mail.get("subject").toString().endsWith("Cannot log in"));
        assertTrue(mail.get("text").toString().contains("zoe@mail.example"));
        ok.performClick();
        assertTrue(support.isFinishing());

        // left before the answer came: no dialog on the closed screen
        AppDriver.tap(login.findViewById(R.id.lnrneedsupport));
        SupportView left = AppDriver.next(SupportView.class);
        type(left, R.id.supportEmail, "zoe@mail.example");
        type(left, R.id.supportTitle, "Still locked out");
        type(left, R.id.supportMessage, "Please help.");
        // Clicked directly and followed at once by a back press, so the screen closes before the
        // answer arrives.
        left.findViewById(R.id.supportSendButton).performClick();
        left.onBackPressed();
        AppDriver.waitUntil("sent", () -> server.lastMail().get("subject").toString().endsWith("Still locked out"));
        AppDriver.settle(500);
        // The latest dialog must not be showing, which means no new dialog opened on the closed
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A4: the real Facebook SDK takes the log-in button to its login request (the screen opens on the email form,
     *  which hides that button, so it is clicked here without being shown). */
    @Test
    public void facebookLoginRunsToItsRequest() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lnrfacebook).performClick();
        Intent request = AppDriver.nextStarted(5000);
        assertEquals("com.facebook.FacebookActivity", request.getComponent().getClassName());
    }

    /**
     * Starts the stub server and opens the log-in screen.
     */
    private static LoginActivity loginScreen() throws Exception {
        return loginScreen(AppDriver.server());
    }

    /** Start, not logged in: the choice screen, then its log-in button. */
    private static LoginActivity loginScreen(StubServer server) {
        AppDriver.start(SplashActivity.class);
        LoginSignUpActivity choice = AppDriver.next(LoginSignUpActivity.class);
        AppDriver.tap(choice.findViewById(R.id.txtlogin));
        return AppDriver.next(LoginActivity.class);
    }

    /**
     * Types the credentials, taps log in and settles for a second; callers then read toasts, the
     * popup or the next screen.
     */
    private static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.edtuname, user);
        type(login, R.id.edtpassword, password);
        AppDriver.tap(login.findViewById(R.id.txtlogin));
        AppDriver.settle(1000);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        AppDriver.settle(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Logs in through the API and returns the "d" object of the JSON answer, where the tests read
     * err.code and user_show.
     */
    private static JSONObject loginAnswer(String user, String password) throws Exception {
        return new JSONObject(get(URLs.GetLoginUrl("1", user) + "&pass=" + password)).getJSONObject("d");
    }

    /**
     * Reads the whole body as UTF-8. Unlike HomeSearchTest.get, it passes failures on as checked
     * exceptions.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
