package com.app.dashboard;

import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** B1 (the dashboard's tabs each open their page) and B7 (the home wall lists the server's members, a page of 40 each, the next on scroll). */
@RunWith(RobolectricTestRunner.class)
public class DashboardStartTest {

    @Before
    public void server() throws Exception {
        AppDriver.server();
    }

    private static DashBoardActivity dashboardAs(String login) {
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
        for (int i = 0; i < 50; i++) {
            get(URLs.SignUp("member" + i, "member" + i + "@mail.example", "secret" + i, "" + (i % 2), "1", "1", "1998", "1000"));
        }
        DashBoardActivity dashboard = dashboardAs("alice");
        waitUntil("the first page of the wall", () -> members(dashboard).size() >= 40);
        Set<String> firstPage = members(dashboard);
        assertEquals(40, firstPage.size());
        assertTrue(firstPage.containsAll(Arrays.asList("member49", "member10")));

        assertEquals(1, AppDriver.texts(dashboard).stream().filter("member49"::equals).count());
        RecyclerView grid = dashboard.findViewById(R.id.userGridRecyclerView);
        assertEquals(20, grid.getAdapter().getItemCount());

        NestedScrollView wall = dashboard.findViewById(R.id.nestedScrollView);
        wall.scrollTo(0, wall.getChildAt(0).getMeasuredHeight());
        waitUntil("the next page on scroll", () -> grid.getAdapter().getItemCount() > 20);
        assertEquals(28, grid.getAdapter().getItemCount());
    }

    /** The members the wall shows: the logins among the screen's texts (the seed's and the new ones). */
    private static Set<String> members(DashBoardActivity dashboard) {
        Set<String> logins = new LinkedHashSet<>();
        for (String text : AppDriver.texts(dashboard)) {
            if (text.matches("member\\d+|bruno|chloe|david|emma|felix")) logins.add(text);
        }
        return logins;
    }

    private static void get(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            in.readAllBytes();
        }
    }
}
