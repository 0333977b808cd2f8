/*
 * Replays a tapped push by starting SplashActivity with the push's extras, then checks which
 * dashboard page, sub-page, list or chat the app lands on. openFromPush builds that intent from a
 * Screen value plus key and value pairs, logs alice in, and returns the dashboard after 2500 ms to
 * settle. Two tests take another path: one restarts the dashboard with an innerScreen extra, and
 * the other sends the local broadcast a push received while the app is open produces and taps the
 * banner it raises.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.utils.Constant;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.GetAlertResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B5: a tapped push notification (SplashActivity with the push's extras) opens the tab or chat it names. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPushTest {

    private DashBoardActivity openFromPush(String screen, String... extras) throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        Intent push = new Intent(AppDriver.app(), SplashActivity.class).putExtra("Screen", screen);
        // extras must come in key, value pairs: ("to_id", "102") puts to_id = 102.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        AppDriver.start(SplashActivity.class, push);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        // 2500 ms lets the dashboard act on the push's extras and load the page they name before
        // the test reads the pagers.
        AppDriver.settle(2500);
        return dash;
    }

    private static int page(android.app.Activity a, int pagerId) {
        return ((ViewPager) a.findViewById(pagerId)).getCurrentItem();
    }

    @Test
    public void friendRequestPushOpensTheRequests() throws Exception {
        DashBoardActivity dash = openFromPush(Constant.FriendRequestScreen);
        // Page 2 of the dashboard is the friends tab, and page 1 of its own pager holds the
        // requests.
        assertEquals(2, page(dash, R.id.pager_dashboard));
        assertEquals("requests sub-page", 1, page(dash, R.id.friendsPager));
        AppDriver.waitUntil("chloe's request", () -> AppDriver.texts(dash).contains("chloe"));
    }

    /** A vote push opens the alerts tab on alice's votes (david's), a match push on her winks (felix's). */
    @Test
    public void voteAndMatchPushesOpenTheirAlertLists() throws Exception {
        // Each row pairs an innerScreen value with the one member its list must show; the loop
        // opens the app from a push once per row.
        String[][] cases = {{Constant.VoteProfile, "david"}, {Constant.MatchProfile, "felix"}};
        for (String[] c : cases) {
            DashBoardActivity dash = openFromPush(Constant.NotificationScreen, "innerScreen", c[0]);
            assertEquals(1, page(dash, R.id.pager_dashboard));
            ListView list = dash.findViewById(R.id.lstVisits);
            // Footer rows are subtracted so only alert rows count: the list must hold exactly one,
            // and that one must be an Alerts item.
            AppDriver.waitUntil(c[0] + " list", () -> list.getCount() - list.getFooterViewsCount() == 1
                    && list.getItemAtPosition(0) instanceof GetAlertResponse.GetAlert.Alerts);
            assertEquals(c[1], ((GetAlertResponse.GetAlert.Alerts) list.getItemAtPosition(0)).login);
        }
    }

    @Test
    public void messagePushOpensTheChat() throws Exception {
        openFromPush(Constant.ConversationScreen, "to_id", "102");
        Intent chat = AppDriver.nextStarted(5000);
        assertEquals(ConversationViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", chat.getStringExtra("to_id"));
    }

    @Test
    public void favouritesInnerScreenOpensThatMessagesPage() throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        AppDriver.start(SplashActivity.class);
        AppDriver.next(DashBoardActivity.class);
        // The dashboard is started a second time with innerScreen MessagesFavs after the first
        // start from the splash; the favourites page is expected once the messages tab is tapped.
        Intent intent = new Intent(AppDriver.app(), DashBoardActivity.class).putExtra("innerScreen", Constant.MessagesFavs);
        DashBoardActivity dash = AppDriver.start(DashBoardActivity.class, intent);
        AppDriver.settle(1000);
        AppDriver.tap(dash.findViewById(R.id.lay_tab_mail));
        // 5 is the messages tab in the dashboard pager, and 2 the favourites page in the messages
        // pager.
        assertEquals(5, page(dash, R.id.pager_dashboard));
        assertEquals(2, page(dash, R.id.pager_messages));
    }

    /** A message push while the app is open reaches the dashboard as GCMIntentService sends it: type 17. */
    @Test
    public void foregroundMessagePushShowsTheMessageBanner() throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        AppDriver.settle(1000);
        LocalBroadcastManager.getInstance(AppDriver.app())
                .sendBroadcast(new Intent(Constant.OnlineUserData).putExtra("type", "17").putExtra("id", "102"));
        AppDriver.waitUntil("the banner", () -> "bruno".equals(((TextView) dash.findViewById(R.id.topNotLogin)).getText().toString()));

        View banner = dash.findViewById(R.id.topNotWrapper);
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later make the tap the banner answers, as in
        // DashboardLiveTest.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent chat = AppDriver.nextStarted(5000);
        assertEquals(ConversationViewActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue("102".equals(chat.getStringExtra("to_id")));
    }
}
