/*
 * Robolectric tests for the alerts tab: loading by filter and by page, the privilege gate on
 * opening an alert, and winking back. The helpers open alice's dashboard, switch to the tab and
 * find the fragment by the pager's generated tag. Rows are counted without the footer, and
 * scrolling to the last row makes the list ask for its next page. Test data is set up by calling
 * the server replacement directly with other members' sessions before alice's screens load.
 */
package com.app.fragments;

import static com.app.fragments.FriendsTest.get;
import static com.app.fragments.FriendsTest.session;
import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.nextStarted;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.settle;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.OtherProfileActivity;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.AlertPollListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** E7-E9: the alerts tab by filter and page, opening an alert (privilege), wink back. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private static NotificationNewFragment alertsTab() {
        savedLogin("alice", "alice123");
        start(SplashActivity.class);
        DashBoardActivity d = next(DashBoardActivity.class);
        settle(1000);
        tap(d.findViewById(R.id.lay_tab_alert_on));
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position> format, so
        // position 1 is the alerts page.
        return (NotificationNewFragment) d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":1");
    }

    private static int rows(ListView list) {
        // getCount includes the footer views, so they are subtracted to count alert rows alone.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last entry, footer included, scrolls to the end, which the tests rely on
        // to load the next page.
        list.setSelection(list.getCount() - 1);
        settle(300);
    }

    private static void filter(NotificationNewFragment f, int button) {
        // Opens the filter panel, checks one radio button directly, then taps Apply to reload the
        // list.
        tap(f.getView().findViewById(R.id.tvAlertFilter));
        settle(400);
        ((RadioButton) f.getView().findViewById(button)).setChecked(true);
        tap(f.getView().findViewById(R.id.tvAlertFilterApply));
    }

    private static View rowOf(ListView list, int position) {
        // A row has a child view only while it is on screen, so the list scrolls to it first and
        // indexes its children from the first visible position: position 22 with first visible 15
        // gives child 7.
        list.setSelection(position);
        settle(300);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void alertsByFilterAndPageWithoutRepeatedRows() throws Exception {
        AppDriver.server();
        // 22 new members each visit alice (101); together with alice's existing alerts, the visits
        // filter must show 25 rows and the unfiltered list 27, which is more than one page of 20.
        for (int i = 1; i <= 22; i++) {
            String s = session("visitor" + i, "SignUp.asp?login=visitor" + i + "&email=visitor" + i + "%40mail.example&pass=pass" + i
                    + "&gender=0&day=1&month=1&year=1995&city=1000");
            assertTrue(get("updateProfileVisited.asp?uid=" + s + "&id=101").contains("\"success\":1"));
        }
        NotificationNewFragment f = alertsTab();
        ListView list = f.getView().findViewById(R.id.lstVisits);
        waitUntil("the first page of all alerts", () -> rows(list) >= 20);
        scrollToEnd(list);
        waitUntil("all 27 alerts", () -> rows(list) == 27);
        // Alerts are keyed by id and type together, so a row repeated across pages would leave the
        // set short of 27.
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            AlertPollListResponse.GetAppFilters.PollAlert a = (AlertPollListResponse.GetAppFilters.PollAlert) list.getItemAtPosition(i);
            seen.add(a.id + ":" + a.type);
        }
        assertEquals("no alert twice", 27, seen.size());

        // The visits filter is applied twice, so a second apply must reset the list rather than
        // append to it; the extra settle checks that no late page pushes the count past 25.
        for (int round = 0; round < 2; round++) {
            filter(f, R.id.rbVisit);
            waitUntil("the first page of visits", () -> rows(list) >= 20);
            scrollToEnd(list);
            waitUntil("all 25 visits, once each", () -> rows(list) == 25);
            settle(500);
            assertEquals(25, rows(list));
        }
        // Alice has no poll alerts, so the quizzes filter shows the empty notice.
        filter(f, R.id.rbQuizzes);
        waitUntil("the empty polls list", () -> f.getView().findViewById(R.id.txterror).isShown());
        assertEquals(0, rows(list));
    }

    @Test
    public void openingAnAlertNeedsPrivilege() throws Exception {
        AppDriver.server();
        NotificationNewFragment f = alertsTab();
        ListView list = f.getView().findViewById(R.id.lstVisits);
        waitUntil("alice's alerts", () -> rows(list) > 0);
        // Without privilege, clicking an alert starts BecomePrivilegedActivity instead of the
        // profile; that intent is then started by hand to check that the screen shows its texts.
        list.performItemClick(rowOf(list, 0), 0, list.getItemIdAtPosition(0));
        Intent next = nextStarted(2000);
        assertEquals(BecomePrivilegedActivity.class.getName(), next.getComponent().getClassName());
        BecomePrivilegedActivity b = start(BecomePrivilegedActivity.class, next);
        assertTrue(AppDriver.texts(b).size() > 2);
    }

    @Test
    public void aPrivilegedMemberOpensAlertsAndWinksBack() throws Exception {
        AppDriver.server();
        // Alice earns privileged days by inviting a contact, as the invite list does.
        assertTrue(get("addPhoneInvite.asp?uid=" + session("alice") + "&phone=5145550101").contains("\"success\":1"));
        NotificationNewFragment f = alertsTab();
        ListView list = f.getView().findViewById(R.id.lstVisits);
        waitUntil("alice's alerts", () -> rows(list) > 0);
        // Scans the loaded rows for felix's wink (type 36) and bruno's visit (type 1); an index
        // stays -1 if its row is not loaded.
        int wink = -1, visit = -1;
        for (int i = 0; i < rows(list); i++) {
            AlertPollListResponse.GetAppFilters.PollAlert a = (AlertPollListResponse.GetAppFilters.PollAlert) list.getItemAtPosition(i);
            if (a.type == 36 && a.login.equals("felix")) wink = i;
            if (a.type == 1 && a.login.equals("bruno")) visit = i;
        }
        View row = rowOf(list, wink);
        // A row shows either a large or a small wink-back button, and whichever one is shown gets
        // tapped.
        View button = row.findViewById(R.id.winkBackLarge).isShown() ? row.findViewById(R.id.winkBackLarge) : row.findViewById(R.id.winkBackSmall);
        tap(button);
        settle(1000);
        // The wink reaches felix's notifications (type 3) as coming from alice, and the row
        // switches to an off button.
        assertTrue(get("GetNotifications.asp?uid=" + session("felix") + "&type=3&top=20&skip=0").contains("\"login\":\"alice\""));
        View answered = rowOf(list, wink);
        assertTrue(answered.findViewById(R.id.winkBackLargeOff).isShown() || answered.findViewById(R.id.winkBackSmallOff).isShown());

        View visitRow = rowOf(list, visit);
        // With privilege, clicking the visit opens bruno's profile, id 102.
        list.performItemClick(visitRow, visit, list.getItemIdAtPosition(visit));
        OtherProfileActivity profile = next(OtherProfileActivity.class);
        assertEquals("102", profile.getIntent().getStringExtra("profileId"));
    }
}
