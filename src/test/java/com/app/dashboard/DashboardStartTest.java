package com.app.dashboard;

import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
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
import java.util.LinkedHashSet;
import java.util.Set;

/** B1 (the dashboard's tabs each open their page) and B7 (the home wall lists the server's members, paging on scroll). */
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
        ListView wall = dashboard.findViewById(R.id.lstshout);
        waitUntil("the first page of the wall", () -> logins(wall.getAdapter()).size() >= 40);
        Set<String> firstPage = logins(wall.getAdapter());
        assertEquals(40, firstPage.size());
        assertTrue(firstPage.contains("member49"));

        wall.setSelection(wall.getAdapter().getCount() - 1);
        waitUntil("the next page on scroll", () -> logins(wall.getAdapter()).size() > 40);
        Set<String> all = logins(wall.getAdapter());
        assertTrue(all.containsAll(firstPage));
        assertTrue(all.contains("bruno"));
    }

    private static Set<String> logins(ListAdapter adapter) {
        Set<String> logins = new LinkedHashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!(adapter.getItem(i) instanceof AsymetricGridObject)) continue;
            AsymetricGridObject row = (AsymetricGridObject) adapter.getItem(i);
            for (ShoutInfoResponse.ShoutInfo.ShoutUser user : new ShoutInfoResponse.ShoutInfo.ShoutUser[]{
                    row.objFirest, row.objSecond, row.objThired, row.objFour, row.objFive, row.objSix, row.objSeven}) {
                if (user != null) logins.add(user.login);
            }
        }
        return logins;
    }

    private static void get(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            in.readAllBytes();
        }
    }
}
