/*
 * Robolectric tests for the friends tab: the requests page with its counter, accept and decline,
 * and the long-press popup that unfriends someone or removes a favourite. The public session and
 * get helpers let a test act as another member by calling the server replacement over HTTP;
 * AlertsTest and PushTest reuse them. Each test sets up server state as another member and opens
 * alice's dashboard on the friends tab. It then checks both the rows on screen and the server's
 * lists.
 */
package com.app.fragments;

import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.texts;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.dashboard.DashBoardActivity;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** E1-E4: the friends tab, its three pages and counters, requests, unfriend and remove-favourite. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** Another member's phone: logs in as the app does and returns the session key. */
    public static String session(String login) throws Exception {
        // The password is the login followed by 123, the same pattern savedLogin uses for alice.
        return session(login, "GetLoginUrl.asp?logType=1&user=" + login + "&pass=" + login + "123");
    }

    /** The session key the log-in (or sign-up) call answers. */
    public static String session(String login, String call) throws Exception {
        // The key is taken from the raw JSON text with a regex on user_id; the assertion fails if
        // the answer holds none.
        Matcher m = Pattern.compile("\"user_id\":\"([^\"]+)\"").matcher(get(call));
        assertTrue("session of " + login, m.find());
        return m.group(1);
    }

    public static String get(String call) throws Exception {
        // Every call goes to the same API base; a Scanner with the \A delimiter reads the whole
        // body as one token, and an empty body makes next throw.
        try (InputStream in = new URL("http://api-host.example/api/" + call).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private DashBoardActivity friendsTab() throws Exception {
        savedLogin("alice", "alice123");
        start(SplashActivity.class);
        DashBoardActivity dashboard = next(DashBoardActivity.class);
        // The settle lets the dashboard finish its first load before the tab is tapped.
        AppDriver.settle(1000);
        tap(dashboard.findViewById(R.id.lay_tab_request));
        return dashboard;
    }

    private static FriendsFragment friends(DashBoardActivity d) {
        // Position 2 of the dashboard pager holds the friends page, found by the pager's generated
        // tag.
        return (FriendsFragment) d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":2");
    }

    /** The row of that list whose name starts with the login. */
    private static View row(AdapterView<?> list, String login) {
        // Only children laid out on screen are scanned, and matching the login plus a comma keeps
        // "em" from matching "emma, ...".
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtnameage);
            if (name != null && name.isShown() && name.getText().toString().startsWith(login + ",")) return list.getChildAt(i);
        }
        return null;
    }

    private static void longPress(AdapterView<?> list, String login) {
        View row = row(list, login);
        // The long-click listener is called directly with the row's adapter position, and settle
        // gives the popup time to appear.
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        AppDriver.settle(500);
    }

    @Test
    public void requestSentByOneMemberIsAcceptedOrDeclinedByTheOther() throws Exception {
        AppDriver.server();
        // Emma sends alice (101) a request; with chloe's, which is already there, the counter
        // reads Requests 2.
        String emma = session("emma");
        assertTrue(get("addContact.asp?uid=" + emma + "&id=101").contains("\"success\":1"));

        DashBoardActivity d = friendsTab();
        waitUntil("the requests page with its counter", () -> texts(d).contains("Requests 2"));
        AdapterView<?> requests = friends(d).getView().findViewById(R.id.lstmyfriendsrequests);
        waitUntil("emma's request", () -> row(requests, "emma") != null && row(requests, "chloe") != null);

        // Accepting must put emma in alice's friends grid, put alice in emma's type 1 list, and
        // drop the counter to 1.
        tap(row(requests, "emma").findViewById(R.id.imgaccept));
        waitUntil("emma among alice's friends", () -> row(friends(d).getView().findViewById(R.id.lstmyfriends), "emma") != null);
        assertTrue(get("getContacts.asp?uid=" + emma + "&type=1&search=&top=20&skip=0").contains("\"c_login\":\"alice\""));
        waitUntil("the counter follows", () -> texts(d).contains("Requests 1"));

        // Declining removes chloe's row without making her alice's friend, and alice's type 0 list
        // is then empty.
        tap(row(requests, "chloe").findViewById(R.id.imgdecline));
        String chloe = session("chloe");
        waitUntil("chloe's request gone", () -> row(requests, "chloe") == null);
        assertFalse(get("getContacts.asp?uid=" + chloe + "&type=1&search=&top=20&skip=0").contains("\"c_login\":\"alice\""));
        assertFalse(get("getContacts.asp?uid=" + session("alice") + "&type=0&search=&top=20&skip=0").contains("c_login"));
    }

    @Test
    public void unfriendAndRemoveFavouriteFromTheLongPressPopup() throws Exception {
        AppDriver.server();
        DashBoardActivity d = friendsTab();
        FriendsFragment f = friends(d);
        AdapterView<?> grid = f.getView().findViewById(R.id.lstmyfriends);
        waitUntil("bruno among the friends", () -> row(grid, "bruno") != null);

        // A long press opens a confirm popup naming bruno; removeFriend takes him off the grid and
        // removes alice from his friends.
        longPress(grid, "bruno");
        assertTrue(texts(d).contains("Remove bruno from your friends?"));
        tap(f.getView().findViewById(R.id.removeFriend));
        waitUntil("bruno off the grid", () -> row(grid, "bruno") == null);
        assertFalse(get("getContacts.asp?uid=" + session("bruno") + "&type=1&search=&top=20&skip=0").contains("\"c_login\":\"alice\""));

        // The favourites page uses the same popup and removeFriend button, with its own text and
        // its own server list.
        tap(f.getView().findViewById(R.id.lay_tab_favorites));
        AdapterView<?> favs = f.getView().findViewById(R.id.lstmyfavfriends);
        waitUntil("chloe among the favourites", () -> row(favs, "chloe") != null);
        longPress(favs, "chloe");
        assertTrue(texts(d).contains("Remove chloe from your favorites?"));
        tap(f.getView().findViewById(R.id.removeFriend));
        waitUntil("chloe off the favourites", () -> row(favs, "chloe") == null);
        assertFalse(get("getFavorites.asp?uid=" + session("alice") + "&top=20&skip=0").contains("chloe"));
    }
}
