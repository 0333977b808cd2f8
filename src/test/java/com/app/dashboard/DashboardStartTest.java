/*
 * Checks that each dashboard tab shows its page, and that the home wall fills from the server a
 * page at a time without repeating members. @Before calls server() before each test, and
 * dashboardAs reaches the dashboard from the splash with a saved login. The wall test signs up 50
 * more members over HTTP, then counts logins on screen through members() in grid mode, and through
 * listed(), which reads the list adapter's cells, in list mode.
 */
package com.app.dashboard;

import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.widget.ListView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.fragments.FriendsFragment;
import com.app.fragments.HomeFragment;
import com.app.fragments.MessagesMainFragment;
import com.app.fragments.NotificationNewFragment;
import com.app.fragments.PollFragment;
import com.app.fragments.ShoutOutFragment;
import com.app.utils.URLs;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.AsymetricGridObject;
import com.sydalor.object.ShoutInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** B1 (the dashboard's tabs each open their page) and B7 (the home wall lists the server's members, a page of 40 each, the next on scroll). */
@RunWith(RobolectricTestRunner.class)
public class DashboardStartTest {

    @Before
    public void server() throws Exception {
        AppDriver.server();
    }

    private static DashBoardActivity dashboardAs(String login) {
        // The password is the login plus 123, the form every saved login in these tests uses.
        savedLogin(login, login + "123");
        start(SplashActivity.class);
        return next(DashBoardActivity.class);
    }

    @Test
    public void eachTabOpensItsPage() {
        DashBoardActivity dashboard = dashboardAs("alice");
        ViewPager pager = dashboard.findViewById(R.id.pager_dashboard);
        int[] tabs = {R.id.lay_tab_home, R.id.lay_tab_alert_on, R.id.lay_tab_request, R.id.lay_tab_shouts,
                R.id.lay_tab_polls, R.id.lay_tab_mail};
        Class<?>[] pages = {HomeFragment.class, NotificationNewFragment.class, FriendsFragment.class,
                ShoutOutFragment.class, PollFragment.class, MessagesMainFragment.class};
        // Goes from the last tab down to the first, so every tap moves the pager off a different
        // page; starting at 0 would pass on home without the tap doing anything.
        for (int position = tabs.length - 1; position >= 0; position--) {
            tap(dashboard.findViewById(tabs[position]));
            assertEquals(position, pager.getCurrentItem());
            Fragment page = dashboard.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position);
            assertEquals(pages[position], page.getClass());
            assertTrue(page.getView().isShown());
        }
    }

    @Test
    public void homeWallListsTheServersMembersAndPagesOnScroll() throws Exception {
        // 50 sign-ups, member0 to member49, with the third argument alternating "0" and "1"
        // through i % 2.
        for (int i = 0; i < 50; i++) {
            get(URLs.SignUp("member" + i, "member" + i + "@mail.example", "" + (i % 2), "1", "1", "1998", "1000") + "&pass=secret" + i);
        }
        DashBoardActivity dashboard = dashboardAs("alice");
        waitUntil("the first page of the wall", () -> members(dashboard).size() >= 40);
        Set<String> firstPage = members(dashboard);
        assertEquals(40, firstPage.size());
        // Exactly 40 logins in the first page, among them member49 and member10.
        assertTrue(firstPage.containsAll(Arrays.asList("member49", "member10")));

        // member49 appears once among all the screen's texts.
        assertEquals(1, AppDriver.texts(dashboard).stream().filter("member49"::equals).count());
        RecyclerView grid = dashboard.findViewById(R.id.userGridRecyclerView);
        // The grid adapter holds 20 items for the first page; after the next page it holds 28.
        assertEquals(20, grid.getAdapter().getItemCount());

        assertTrue("one spotlight strip, beside add me", dashboard.findViewById(R.id.rvHorizontal).isShown()
                && dashboard.findViewById(R.id.llAddMeSpotLight).isShown() && !dashboard.findViewById(R.id.rvSpotLight).isShown());

        NestedScrollView wall = dashboard.findViewById(R.id.nestedScrollView);
        // Scrolling to the content's measured height brings the wall's end into view, which must
        // load the next page.
        wall.scrollTo(0, wall.getChildAt(0).getMeasuredHeight());
        waitUntil("the next page on scroll", () -> grid.getAdapter().getItemCount() > 20);
        assertEquals(28, grid.getAdapter().getItemCount());
        // 55 distinct logins: the 50 sign-ups plus the five seeded names members() matches.
        assertEquals("every member once", 55, members(dashboard).size());
        // Scrolling up and back to the end again must not load more: the count stays 28.
        wall.scrollTo(0, 0);
        wall.scrollTo(0, wall.getChildAt(0).getMeasuredHeight());
        AppDriver.settle(1500);
        assertEquals("a scroll at the end adds nothing", 28, grid.getAdapter().getItemCount());

        // list mode, on a later start: the same members, each once
        tap(dashboard.findViewById(R.id.listImageView1));
        // closeAll ends the current activities, so dashboardAs starts the app afresh from the
        // splash in list mode.
        AppDriver.closeAll();
        ListView list = dashboardAs("alice").findViewById(R.id.lstshout);
        waitUntil("the next page, as the list's end shows", () -> listed(list).size() >= 55);
        // Selecting the last row brings the list's end into view.
        list.setSelection(list.getCount() - 1);
        AppDriver.settle(1500);
        assertEquals(55, listed(list).size());
        // A set of the same logins keeping size 55 shows that no login repeats.
        assertEquals(55, new LinkedHashSet<>(listed(list)).size());
    }

    /** The members the list's rows show, in order. */
    private static List<String> listed(ListView list) {
        List<String> logins = new ArrayList<>();
        // The last adapter row is left out (count - 1); each row before it is read as an
        // AsymetricGridObject of up to seven cells.
        for (int row = 0; row < list.getAdapter().getCount() - 1; row++) {
            AsymetricGridObject cells = (AsymetricGridObject) list.getAdapter().getItem(row);
            for (ShoutInfoResponse.ShoutInfo.ShoutUser member : new ShoutInfoResponse.ShoutInfo.ShoutUser[]{cells.objFirest,
                    cells.objSecond, cells.objThired, cells.objFour, cells.objFive, cells.objSix, cells.objSeven}) {
                // Empty cells are null and skipped, so a short row adds only its filled cells.
                if (member != null) logins.add(member.login);
            }
        }
        return logins;
    }

    /** The members the wall shows: the logins among the screen's texts (the seed's and the new ones). */
    private static Set<String> members(DashBoardActivity dashboard) {
        Set<String> logins = new LinkedHashSet<>();
        for (String text : AppDriver.texts(dashboard)) {
            // Only texts that are exactly a memberN login or one of the five seeded names count;
            // the set keeps first-seen order and drops repeats.
            if (text.matches("member\\d+|bruno|chloe|david|emma|felix")) logins.add(text);
        }
        return logins;
    }

    private static void get(String address) throws Exception {
        // The whole answer is read so the request completes, and try-with-resources closes the
        // stream even if reading throws.
        try (InputStream in = new URL(address).openStream()) {
            in.readAllBytes();
        }
    }
}
