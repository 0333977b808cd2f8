package com.app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.FingerPrintViewActivity;
import com.ixdania.LoginActivity;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Invite links (A2, B6, C10): the link service makes the links, and a link that opens the app leads to the invite
 * landing with the inviter's name and photo, then, after log-in, to what the link asks.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLinkTest {

    /** The link in the text of the share the app opened last. */
    private static String sharedLink() {
        Intent[] started = new Intent[1];
        AppDriver.waitUntil("the share", () -> (started[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        Intent chooser = started[0];
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("https://bnc\\.lt/\\S+").matcher(text);
        assertTrue(text, link.find());
        return link.group();
    }

    /** Another phone (a new process, logged out) opens the app from the link; the member logs in from the landing. */
    private static DashBoardActivity openOnAnotherPhone(String link, String inviter, String login) throws Exception {
        AppDriver.closeAll();
        Utils.setPref(AppDriver.app(), PreferenceField.userLogged, false);
        AppDriver.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link), AppDriver.app(), SplashActivity.class));
        // The link's data comes back within the splash's two seconds: the main looper's clock stands still meanwhile.
        long end = System.currentTimeMillis() + 10000;
        while (!Utils.inviteIsActive(AppDriver.app()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FingerPrintViewActivity landing = AppDriver.next(FingerPrintViewActivity.class);
        AppDriver.waitUntil("the inviter's name", () -> ((TextView) landing.findViewById(R.id.txtname)).getText().toString().contains(inviter));
        assertTrue(Utils.getPref(landing, PreferenceField.inviteUserPhoto, "").length() > 0);
        AppDriver.tap(landing.findViewById(R.id.txtlogin));
        LoginActivity loginScreen = AppDriver.next(LoginActivity.class);
        ((EditText) loginScreen.findViewById(R.id.edtuname)).setText(login);
        ((EditText) loginScreen.findViewById(R.id.edtpassword)).setText(login + "123");
        AppDriver.tap(loginScreen.findViewById(R.id.txtlogin));
        return AppDriver.next(DashBoardActivity.class);
    }

    /** C10, A2, B6: emma's profile forwarded from alice's chat opens emma's profile for bruno. */
    @Test
    public void forwardedProfileLinkOpensTheProfile() throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        ConversationViewActivity chat = ChatTest.openChat("105");
        AppDriver.waitUntil("the profile", () -> chat.findViewById(R.id.convFriendButton).getTag() != null);
        AppDriver.tap(chat.findViewById(R.id.convForwardButton));
        String link = sharedLink();

        openOnAnotherPhone(link, "emma", "bruno");
        assertEquals("105", AppDriver.next(OtherProfileActivity.class).getIntent().getStringExtra("profileId"));

        // once: a later start opens the dashboard alone
        AppDriver.closeAll();
        AppDriver.newBranchProcess();
        AppDriver.start(SplashActivity.class);
        AppDriver.next(DashBoardActivity.class);
        for (Intent next; (next = AppDriver.nextStarted(3000)) != null; ) {
            assertNotEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** A8, A2, B6: the link alice shares from the invite screen makes felix, who opens it, her friend. */
    @Test
    public void inviteLinkAsksFriendship() throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        AppDriver.start(SplashActivity.class);
        AppDriver.next(DashBoardActivity.class);
        com.ixdania.SignUpInviteView invite = AppDriver.start(com.ixdania.SignUpInviteView.class);
        AppDriver.waitUntil("the link", () -> invite.getLinktoinvite().startsWith("https://bnc.lt/"));
        AppDriver.tap(invite.findViewById(R.id.firstFriendButtonView));
        String link = sharedLink();

        DashBoardActivity felix = openOnAnotherPhone(link, "alice", "felix");
        AppDriver.waitUntil("the friendship", () -> {
            try {
                return ChatTest.get(com.app.utils.URLs.getProfileActions(felix, "101")).contains("\"isFriend\":true");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
