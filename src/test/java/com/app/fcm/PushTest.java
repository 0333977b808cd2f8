/*
 * Robolectric tests that feed push messages into the app's messaging services and follow the
 * notification they post. A data push carries a '::'-separated message, whose last field is the
 * notification text, and a callback id. The tap intent is taken from the NotificationManager
 * shadow and started by hand, so the test can see SplashActivity route to the dashboard or to a
 * conversation. A notification push checks that nothing is shown without a saved login.
 */
package com.app.fcm;

import static com.app.fragments.FriendsTest.get;
import static com.app.fragments.FriendsTest.session;
import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.texts;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.gcm.GCMIntentService;
import com.app.views.NestingViewPager;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** E10: a push message becomes a notification whose tap opens the screen it names, through SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds a data push in the shape the services read: a sender, the '::'-separated message and
     * a callback id.
     */
    private static Intent message(String message, String callback) {
        Intent push = new Intent();
        push.putExtra("from", "push-sender");
        push.putExtra("message", message);
        push.putExtra("callback", callback);
        return push;
    }

    /** The one notification shown: its text, and the screen its tap opens. */
    private static Intent tapOfTheNotification(String text) {
        // Only notifications with a content intent count, so exactly one tappable notification
        // must exist, and its saved intent must target SplashActivity.
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> shown = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.contentIntent != null) shown.add(n);
        }
        assertEquals(1, shown.size());
        assertEquals(text, shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void aFriendRequestPushOpensTheRequestsPage() throws Exception {
        AppDriver.server();
        // Emma first sends alice (id 101) a real request on the server, so the requests page has
        // an emma row to show.
        assertTrue(get("addContact.asp?uid=" + session("emma") + "&id=101").contains("\"success\":1"));
        savedLogin("alice", "alice123");
        Robolectric.buildService(MyFirebaseMessagingService.class, message("11::105::0::emma wants to be your friend", "105"))
                .create().startCommand(0, 1);

        // Starting the splash with the tap's intent must land on dashboard page 2 (friends) with
        // its inner pager on page 1 (requests), and with emma's row shown.
        start(SplashActivity.class, tapOfTheNotification("emma wants to be your friend"));
        DashBoardActivity d = next(DashBoardActivity.class);
        waitUntil("the friends tab on its requests page", () -> {
            NestingViewPager friendsPager = d.findViewById(R.id.friendsPager);
            return ((NestingViewPager) d.findViewById(R.id.pager_dashboard)).getCurrentItem() == 2
                    && friendsPager != null && friendsPager.getCurrentItem() == 1 && texts(d).stream().anyMatch(t -> t.startsWith("emma,"));
        });
    }

    @Test
    public void aNotificationPushShowsOnlyWithALogin() {
        // A notification push carries its text in gcm.notification.body; the same intent is
        // delivered twice, once before and once after a login is saved.
        Intent push = new Intent().putExtra("from", "push-sender").putExtra("gcm.notification.body", "emma liked your photo");
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        assertEquals("no notification with no saved login", 0, shadowOf(manager).size());

        savedLogin("alice", "alice123");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        assertEquals("shown once logged in", 1, shadowOf(manager).size());
    }

    @Test
    public void aMessagePushHandedToGcmOpensTheConversation() throws Exception {
        AppDriver.server();
        savedLogin("alice", "alice123");
        // The app is in the background: no process of it in the foreground.
        shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // This push goes through GCMIntentService rather than the Firebase service, and
        // handleIntent runs the service's work within the test.
        Robolectric.buildIntentService(GCMIntentService.class, message("17::102::0::bruno: hello alice", "102"))
                .create().handleIntent();

        // The tap passes through the splash and the dashboard to the conversation with member 102,
        // the id the message and callback name.
        start(SplashActivity.class, tapOfTheNotification("bruno: hello alice"));
        next(DashBoardActivity.class);
        ConversationViewActivity c = next(ConversationViewActivity.class);
        assertEquals("102", c.getIntent().getStringExtra("to_id"));
    }
}
