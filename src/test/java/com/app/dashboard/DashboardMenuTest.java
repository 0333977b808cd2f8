/*
 * Checks the home page's profile menu rows, the first-run settings tutorial and the news feed tab
 * for the logged-in member alice. Each test reaches the dashboard from the splash through
 * dashboard(), which lets it settle for 1500 ms, then taps views and reads the dialog, pager or
 * list they change.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** B13 my profile menu, B15 the first-run settings tutorial, B17 the news feed tab. */
@RunWith(RobolectricTestRunner.class)
public class DashboardMenuTest {

    private DashBoardActivity dashboard() throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        // 1500 ms lets the dashboard's first loads and views finish before the tests look for
        // them.
        AppDriver.settle(1500);
        return dash;
    }

    private static String opened() {
        Intent next = AppDriver.nextStarted(3000);
        // Gives the next started activity's class name, or "nothing" when none starts within 3000
        // ms, so a failed assertion shows what opened instead of throwing.
        return next == null ? "nothing" : next.getComponent().getClassName();
    }

    @Test
    public void myProfileMenuRowsOpenTheirScreens() throws Exception {
        DashBoardActivity dash = dashboard();
        // The home page is found by the tag FragmentPagerAdapter gives its pages:
        // android:switcher:, the pager id, then the position, here 0.
        View home = dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":0").getView();
        AppDriver.tap(home.findViewById(R.id.imgHomeUserSetting));
        // The menu is a dialog, reached as the most recent one Robolectric's shadow recorded.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        // The same dialog is tapped row after row without reopening it, so each row must open its
        // screen while the menu stays showing.
        AppDriver.tap(menu.findViewById(R.id.txtmyprofile));
        assertEquals(MyProfileActivity.class.getName(), opened());
        AppDriver.tap(menu.findViewById(R.id.txtmembership));
        assertEquals(BecomePrivilegedActivity.class.getName(), opened());
        AppDriver.tap(menu.findViewById(R.id.txtsetting));
        assertEquals(SettingActivity.class.getName(), opened());
        AppDriver.tap(menu.findViewById(R.id.txtaddfriend));
        Intent addFriend = AppDriver.nextStarted(3000);
        assertEquals(AddFriendActivity.class.getName(), addFriend.getComponent().getClassName());

        // The add-friend screen is started from the intent the menu row sent, and must list
        // members loaded from the server.
        Activity screen = AppDriver.start(AddFriendActivity.class, addFriend);
        AppDriver.waitUntil("members to add", () -> ((ListView) screen.findViewById(R.id.lstmylol)).getCount() > 0);

        AppDriver.tap(menu.findViewById(R.id.smiley));
        assertTrue("the smiley closes the menu", !menu.isShowing());
    }

    @Test
    public void settingsTutorialShowsOnceAndCloses() throws Exception {
        DashBoardActivity dash = dashboard();
        View tutorial = dash.findViewById(R.id.settingsTutorialWrap);
        AppDriver.waitUntil("the settings tutorial", tutorial::isShown);
        AppDriver.tap(dash.findViewById(R.id.settingOkayTextView));
        AppDriver.settle(500);
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    @Test
    public void newsFeedTabShowsTheFeed() throws Exception {
        DashBoardActivity dash = dashboard();
        AppDriver.tap(dash.findViewById(R.id.lay_tab_new_feed));
        // Page 6 is the feed's position in the dashboard pager; 5 rows is what the server's data
        // gives for alice.
        assertEquals(6, ((ViewPager) dash.findViewById(R.id.pager_dashboard)).getCurrentItem());
        ListView feed = dash.findViewById(R.id.lvNewsFeed);
        assertTrue(feed.isShown());
        assertEquals(5, feed.getCount());
        // The two filter tabs are only tapped, so this part fails only if switching between them
        // throws.
        AppDriver.tap(dash.findViewById(R.id.llTabFriends));
        AppDriver.tap(dash.findViewById(R.id.llTabEverybody));
    }
}
