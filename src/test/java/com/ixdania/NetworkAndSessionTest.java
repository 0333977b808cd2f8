/*
 * Checks the app's recovery screens end to end through AppDriver: a start with no active network,
 * a start while the StubServer is stopped, and a session that the server ends while the dashboard
 * is open. Each test first resets the shared server with AppDriver.server() and then changes only
 * the condition it checks. Results that a finished screen returns are handed to the screen that
 * asked for them by hand.
 */
package com.ixdania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.app.dashboard.DashBoardActivity;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import server.StubServer;

/** The no-network screen (with an offline start), the server-down screen (A15) and an expired session (A16). */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndSessionTest {

    @Test
    public void offlineStartGoesOnOnceTheNetworkIsBack() throws Exception {
        AppDriver.server();
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back later; setting the active network info to null
        // is what makes the device look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        // With no network, the splash opens the no-network screen instead of going on.
        NoNetworkActivity offline = AppDriver.next(NoNetworkActivity.class);
        AppDriver.tap(offline.findViewById(R.id.btn_nonetwork_retry));
        // A retry while still offline must leave the screen open.
        assertFalse(offline.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        AppDriver.tap(offline.findViewById(R.id.btn_nonetwork_retry));
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        // The finished screen's result is delivered to the splash by hand, with the offline
        // screen's own intent standing as the request.
        shadowOf(splash).receiveResult(offline.getIntent(), Activity.RESULT_OK, null);
        // No saved login was set, so the start ends on the log-in or sign-up choice.
        AppDriver.next(LoginSignUpActivity.class);
    }

    @Test
    public void serverDownScreenUntilTheServerAnswers() throws Exception {
        StubServer server = AppDriver.server();
        // Stopped before the splash starts, so its first request finds no server.
        server.stop();
        try {
            AppDriver.start(SplashActivity.class);
            NoServerActivity down = AppDriver.next(NoServerActivity.class);
            AppDriver.tap(down.findViewById(R.id.btn_noservice_retry));
            // Lets the failing retry request end before the check that the screen stayed open.
            AppDriver.settle(500);
            assertFalse(down.isFinishing());
            server.start();
            AppDriver.tap(down.findViewById(R.id.btn_noservice_retry));
            // Waited for rather than asserted at once, because the answer arrives from a
            // background request.
            AppDriver.waitUntil("server answers", down::isFinishing);
        } finally {
            // Stopping and then starting leaves the shared server running for later tests,
            // whatever point this test reached.
            server.stop();
            server.start();
        }
    }

    @Test
    public void expiredSessionLogsOutAndClosesEveryScreen() throws Exception {
        AppDriver.server();
        // With a saved login, the splash goes straight to the dashboard.
        AppDriver.savedLogin("alice", "alice123");
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dashboard = AppDriver.next(DashBoardActivity.class);
        // alice logs out on another phone: the session this phone holds ends.
        String session = Utils.getPref(dashboard, PreferenceField.userId, "");
        // The session id is the saved userId preference; ending it through the server's logout
        // address leaves the app holding a stale copy.
        try (InputStream in = new URL(URLs.Profile_Logout(session)).openStream()) {
            in.readAllBytes();
        }
        // The tab's request carries the ended session, and the test expects the session dialog in
        // answer.
        AppDriver.tap(dashboard.findViewById(R.id.lay_tab_polls));
        AppDriver.waitUntil("session dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txttitle);
        assertEquals(dashboard.getString(R.string.session_title), title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtok).performClick();
        AppDriver.settle(200);
        // Confirming the dialog must finish the dashboard, clear the logged-in flag and start the
        // splash again.
        assertTrue(dashboard.isFinishing());
        assertFalse(Utils.getPref(dashboard, PreferenceField.userLogged, false));
        AppDriver.next(SplashActivity.class);
    }
}
