/*
 * Tests the shout-outs tab under Robolectric: one member drives the app while other members post
 * and report through direct API requests. shoutsOf() launches the dashboard, taps the shouts tab
 * and returns page 3; send() types into the box and taps send. stored() reads what the server
 * holds for a viewer, so each test can show that what appears on screen was really saved. The
 * first test depends on order: the filter is set before the tab opens, and the like, profile and
 * report steps reuse bruno's row found earlier.
 */
package com.app.fragments;

import static com.ixdania.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.utils.EmojiHandler;
import com.app.utils.URLs;
import com.google.gson.Gson;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.ShoutOutInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** F2: the shout-outs tab: feed by the member's filters, sending, live shouts, like, report, profile, ban and approval notices. */
@RunWith(RobolectricTestRunner.class)
public class ShoutOutTest {

    /**
     * The shouts tab is tapped before page 3 is taken from the pager.
     */
    private static View shoutsOf(String login) {
        savedLogin(login, login + "123");
        start(SplashActivity.class);
        DashBoardActivity dash = next(DashBoardActivity.class);
        settle(1500);
        tap(dash.findViewById(R.id.lay_tab_shouts));
        return Serve.page(dash, 3);
    }

    /**
     * Decodes each shout with EmojiHandler.decodeJava and returns the first whose text equals text
     * exactly, or null. Only the shouts in this one gGetShouts answer are searched.
     */
    private static ShoutOutInfoResponse.ShoutInfo.ShoutUser stored(String viewer, String text) throws Exception {
        for (ShoutOutInfoResponse.ShoutInfo.ShoutUser s : new Gson().fromJson(Serve.get(URLs.gGetShouts(viewer, "50", "0")),
                ShoutOutInfoResponse.class).shoutInfo.shoutuserlist) {
            if (EmojiHandler.decodeJava(s.text).equals(text)) return s;
        }
        return null;
    }

    /**
     * Nothing waits here; the callers check the toast, the list or the server afterwards.
     */
    private static void send(View shouts, String text) {
        ((EditText) shouts.findViewById(R.id.edtaddsout)).setText(text);
        tap(shouts.findViewById(R.id.imgsendshout));
    }

    @Test
    public void feedByMyFiltersLiveShoutsSendLikeReportAndProfile() throws Exception {
        server();
        String alice = Serve.login("alice"), bruno = Serve.login("bruno"), david = Serve.login("david");
        // Alice's shout filter: her own city (4), ages 18 to 31.
        Serve.get(URLs.UpdateProfile(alice, "", "", "", "", "", "", "", "18", "31", "2", "4", "", "Hi there!", "0", "0", 0, 0));
        View shouts = shoutsOf("alice");
        ListView list = shouts.findViewById(R.id.lstshout);
        String jam = "Anyone up for a jam session tonight?";
        // Waits for bruno's shout first, so the nulls below mean filtered out, not a list still
        // loading.
        waitUntil("bruno's shout (Montreal, 30)", () -> Serve.row(list, jam) != null);
        assertNull("Quebec City is another city", Serve.row(list, "New painting finished today!"));
        assertNull(Serve.row(list, "Jazz night at the river, who is in?"));

        // Live: bruno's new shout reaches alice; david (Toronto) does not pass her city filter.
        settle(2000);
        // URL-encoded because the text goes into the query string.
        Serve.get(URLs.gSendShout(david, URLEncoder.encode("Toronto calling", "UTF-8")));
        Serve.get(URLs.gSendShout(bruno, URLEncoder.encode("Jam at eight", "UTF-8")));
        waitUntil("bruno's live shout", () -> Serve.row(list, "Jam at eight") != null);
        assertNull(Serve.row(list, "Toronto calling"));

        // An empty box starts no wait.
        send(shouts, "");
        settle(1500);
        assertFalse(shouts.findViewById(R.id.countDownWrap).isShown());

        // Forbidden characters are refused; a plain shout is sent and starts the wait of a member without privilege.
        send(shouts, "Hi <all>");
        assertEquals("Not allowed these characters <>£¥©®\"", ShadowToast.getTextOfLatestToast());
        // Mixes &, +, %, an accented letter, a surrogate-pair emoji and #. All of them must
        // survive encoding to match exactly, both on screen and in stored().
        String picnic = "Picnic & guitar on Mont-Royal + snacks, sunday? 100% sûr \uD83C\uDF55 #live";
        send(shouts, picnic);
        waitUntil("my shout shows", () -> Serve.row(list, picnic) != null);
        // The refused shout must not reach the server at all.
        assertNull(stored(alice, "Hi <all>"));
        assertNotNull(stored(alice, picnic));
        assertNotNull("bruno's feed shows it as typed", stored(bruno, picnic));
        settle(1500);
        // After a shout is sent, the countdown shows with its remaining seconds, and its shout-now
        // button leads to the privilege offer.
        assertTrue(shouts.findViewById(R.id.countDownWrap).isShown());
        assertTrue(((TextView) shouts.findViewById(R.id.timeLeftText)).getText().toString().endsWith("seconds remaining"));
        tap(shouts.findViewById(R.id.shoutNowButton));
        assertEquals(BecomePrivilegedActivity.class.getName(), nextStarted(2000).getComponent().getClassName());

        // Like bruno's shout.
        tap(Serve.row(list, jam).findViewById(R.id.sLikeButton));
        // The label must change as soon as the tap returns; the stored like count is checked
        // separately by polling.
        assertEquals("Liked", ((TextView) Serve.row(list, jam).findViewById(R.id.sLikeButton)).getText().toString());
        // stored() can throw on a failed request, and returns null while the shout is missing,
        // which makes the field access throw. Either case counts as not yet.
        waitUntil("the like is stored", () -> {
            try {
                return stored(bruno, jam).likes_nbr == 1;
            } catch (Exception e) {
                return false;
            }
        });

        // Open the author's profile.
        tap(Serve.row(list, jam).findViewById(R.id.sItemWrap));
        Intent profile = nextStarted(5000);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        // bruno's shout must open profile 102, the id HomeSearchTest also expects for him.
        assertEquals("102", profile.getStringExtra("profileId"));

        // Report it: the row goes, the server records it.
        tap(Serve.row(list, jam).findViewById(R.id.sReportButton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        // No wait here: the row must already be gone when the confirm tap returns.
        assertNull(Serve.row(list, jam));
        waitUntil("the report is stored", () -> {
            try {
                // abuse is compared as the string "1", read from alice's view of the shout.
                return "1".equals(stored(alice, jam).abuse);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The ban after three members' reports, and the notice of a profile an admin has not approved yet (jade). */
    @Test
    public void banAndApprovalNotices() throws Exception {
        server();
        String alice = Serve.login("alice");
        Serve.get(URLs.gSendShout(alice, "Buy%20my%20stuff"));
        String id = "" + stored(alice, "Buy my stuff").id;
        // Three different members report the same shout, after which alice's tab must show the ban
        // notice.
        for (String login : new String[]{"bruno", "chloe", "david"}) {
            String uid = Serve.login(login);
            Serve.get("http://api-host.example/api/ReportShout.asp?uid=" + uid + "&shoutId=" + id + "&proId=101");
        }
        View shouts = shoutsOf("alice");
        waitUntil("the ban notice", () -> shouts.findViewById(R.id.shoutBannedText).isShown());
        assertTrue(((TextView) shouts.findViewById(R.id.shoutBannedText)).getText().toString().startsWith("You are banned from shouting until"));

        // jade posts through the API; while her profile is unapproved, the shout must not appear
        // in alice's feed.
        Serve.get(URLs.gSendShout(Serve.login("jade"), "Hello%20from%20Montreal"));
        assertNull("jade's shouts reach nobody else", stored(alice, "Hello from Montreal"));
        View jades = shoutsOf("jade");
        waitUntil("the approval notice", () -> jades.findViewById(R.id.shoutBannedText).isShown());
        assertEquals("Your profile is not approved by an admin yet, so your shouts are not shown.",
                ((TextView) jades.findViewById(R.id.shoutBannedText)).getText().toString());
    }
}
