/*
 * Covers another member's profile: the recorded visit, friend request, vote, wink and favourite,
 * the membership broadcast, blocking and unblocking, inactive and blocking members, a poll vote
 * and report, a photo vote, and the golden chest reward. Before each test the member logs in
 * through MyProfileTest.dashboard. Each test opens OtherProfileActivity with a profileId extra and
 * drives its buttons. It then reads the server's answer through d, which MyPhotosTest and
 * MyProfileTest also use.
 */
package com.app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Another member's profile (D8) and the actions on it (D9). */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

    /**
     * Kept only as a Context for URL building and preferences; each test gets a new one from
     * loggedIn.
     */
    private DashBoardActivity dash;

    @Before
    public void loggedIn() throws Exception {
        dash = MyProfileTest.dashboard("alice");
    }

    /** What the server answers at that address, read as the app reads it. */
    static JSONObject d(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body as UTF-8 and returns the JSON object under the key "d". A body
            // without it throws, which the polling lambdas treat as not ready.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("d");
        }
    }

    /**
     * The wait matches "emma, ", so this helper only suits profile 105.
     */
    private static OtherProfileActivity open(String id) {
        OtherProfileActivity p = AppDriver.start(OtherProfileActivity.class,
                new Intent(AppDriver.app(), OtherProfileActivity.class).putExtra("profileId", id));
        AppDriver.waitUntil("the profile", () -> AppDriver.texts(p).toString().contains("emma, "));
        AppDriver.settle(1000);
        return p;
    }

    /**
     * Each action is tapped, then confirmed with convActionExecute; the pauses let the confirm
     * view appear and the request finish.
     */
    private static void execute(OtherProfileActivity p, int button) {
        AppDriver.tap(p.findViewById(button));
        AppDriver.settle(700);
        AppDriver.tap(p.findViewById(R.id.convActionExecute));
        AppDriver.settle(1000);
    }

    private static void more(OtherProfileActivity p, int row) {
        AppDriver.tap(p.findViewById(R.id.lnrmore));
        MyPhotosTest.menuRow(row);
    }

    @Test
    public void visitAndActions() throws Exception {
        // The visit count is read before opening, so the wait below expects exactly one more; 4
        // would become 5.
        int visits = d(URLs.getIxdaNiaProfile(dash, "105")).getInt("p_visit");
        OtherProfileActivity p = open("105");
        assertTrue(AppDriver.texts(p).contains("Dancer and dog person."));
        AppDriver.waitUntil("the visit recorded", () -> {
            try {
                return d(URLs.getIxdaNiaProfile(p, "105")).getInt("p_visit") == visits + 1;
            } catch (Exception e) {
                return false;
            }
        });

        execute(p, R.id.lnraddfriend);
        execute(p, R.id.lnrvote);
        execute(p, R.id.lnrmatch);
        // Row 0 of the more menu marks the favourite, and the dialog that follows names the
        // member.
        more(p, 0);
        AppDriver.settle(1000);
        assertTrue(AppDriver.texts(p).toString(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmsg)).getText().toString().contains("emma"));
        JSONObject actions = d(URLs.getProfileActions(p, "105"));
        assertTrue("request sent", actions.getBoolean("isPendingFriendship"));
        assertTrue("voted", actions.getBoolean("isVoted"));
        assertTrue("winked", actions.getBoolean("isMatched"));
        assertTrue("favourite", actions.getBoolean("isFavorite"));

        // the membership screen's broadcast reaches the profile
        MyPhotosTest.paid(p);
        // Preferences are set paid first, since the receiver reads them when the broadcast
        // arrives. The private isPrivileged field is then read by reflection, as the screen shows
        // no text for it.
        p.sendBroadcast(new Intent(Constant.UPDATE_PRIVILEGED));
        AppDriver.settle(300);
        java.lang.reflect.Field privileged = OtherProfileActivity.class.getDeclaredField("isPrivileged");
        privileged.setAccessible(true);
        assertTrue("the profile took the new membership", privileged.getBoolean(p));

        // Row 2 blocks after a confirmation; the screen closes and the server's checkBlocked
        // reports 1.
        more(p, 2);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        AppDriver.waitUntil("the profile closed after the block", p::isFinishing);
        assertEquals(1, d(URLs.checkBlocked(p, "105")).getInt("blocked"));

        // her profile now says I blocked her; unblock
        AppDriver.start(OtherProfileActivity.class, new Intent(AppDriver.app(), OtherProfileActivity.class).putExtra("profileId", "105"));
        ProfileYouBlockedActivity blocked = AppDriver.next(ProfileYouBlockedActivity.class);
        AppDriver.tap(blocked.findViewById(R.id.txtunblock));
        AppDriver.waitUntil("unblocked", blocked::isFinishing);
        assertEquals(0, d(URLs.checkBlocked(p, "105")).getInt("blocked"));
    }

    @Test
    public void blockedAndInactiveProfiles() throws Exception {
        // gina took her account off
        AppDriver.start(OtherProfileActivity.class, new Intent(AppDriver.app(), OtherProfileActivity.class).putExtra("profileId", "107"));
        AppDriver.next(NoActiveUserActivity.class);

        // bruno blocks alice while she looks at his profile; then she taps "message"
        OtherProfileActivity p = AppDriver.start(OtherProfileActivity.class,
                new Intent(AppDriver.app(), OtherProfileActivity.class).putExtra("profileId", "102"));
        AppDriver.waitUntil("bruno's profile", () -> AppDriver.texts(p).toString().contains("bruno, "));
        String bruno = d(URLs.GetLoginUrl("1", "bruno") + "&pass=bruno123").getString("user_id");
        // The block is sent with the uid swapped to the other member's id, so profile 101 is
        // blocked by him while the profile screen stays open.
        d(URLs.profileBlock(p, "101").replace("uid=" + MyProfileTest.prefUserId(p), "uid=" + bruno));
        AppDriver.tap(p.findViewById(R.id.lnrmessage));
        ProfileBlockedActivity notice = AppDriver.next(ProfileBlockedActivity.class);
        AppDriver.tap(notice.findViewById(R.id.txtgoback));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void pollAndPhotoOnAProfile() throws Exception {
        OtherProfileActivity p = AppDriver.start(OtherProfileActivity.class,
                new Intent(AppDriver.app(), OtherProfileActivity.class).putExtra("profileId", "102"));
        AppDriver.waitUntil("bruno's poll", () -> AppDriver.texts(p).contains("Summer"));
        assertTrue(AppDriver.texts(p).contains("Best season for a road trip?"));

        // vote "Summer": the results show, the server counts it
        ((android.widget.RadioButton) p.findViewById(net.ixdania.R.id.rb2)).setChecked(true);
        AppDriver.waitUntil("the results", () -> AppDriver.texts(p).contains("Summer (1 votes)"));
        AppDriver.tap(p.findViewById(R.id.ivOptionPoll));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        AppDriver.waitUntil("reported", () -> AppDriver.texts(p).toString().length() > 0
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtok) != null);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtok));
        // After the report is confirmed and acknowledged, the server no longer lists profile 102's
        // poll for this member.
        assertEquals("the reported poll is no longer offered to alice", 0,
                d(URLs.getToQuizList(MyProfileTest.prefUserId(p), "102")).getJSONArray("quizlist").length());
        AppDriver.settle(1000);
        AppDriver.tap(p.findViewById(R.id.pager_profile_photo_viewer));
        ProfilePhotoViewActivity viewer = AppDriver.next(ProfilePhotoViewActivity.class);
        AppDriver.settle(1500);
        AppDriver.tap(viewer.findViewById(R.id.txtcute));
        AppDriver.settle(1000);
        // The photo list arrives as a JSON extra. Its first element is parsed with Gson, then
        // serialized back so pt_id and pp_id can be read as JSON fields.
        JSONObject photo = new JSONObject(new com.google.gson.Gson().toJson(
                new com.google.gson.Gson().fromJson(viewer.getIntent().getStringExtra("photolist"), com.sydalor.object.Photos[].class)[0]));
        String bruno = d(URLs.GetLoginUrl("1", "bruno") + "&pass=bruno123").getString("user_id");
        // Photo info is requested as the photo's owner by swapping the uid. The vote entry at
        // index 2 must show a count of 1, and once that vote is cast Hot is disabled.
        JSONObject info = d(URLs.getProfilePhotoInfos(viewer, photo.getString("pt_id"), photo.getString("pp_id"))
                .replace("uid=" + MyProfileTest.prefUserId(viewer), "uid=" + bruno));
        assertEquals("alice's Cute vote stored", 1, info.getJSONArray("votes").getJSONObject(2).getInt("count"));
        assertFalse(viewer.findViewById(R.id.txthot).isEnabled());

        AppDriver.tap(viewer.findViewById(R.id.imgmore));
        // Row 0 of the viewer menu reports the photo; after confirming, the viewer closes.
        MyPhotosTest.menuRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        AppDriver.waitUntil("the viewer closed after the report", viewer::isFinishing);
    }

    @Test
    public void goldenChestOnLeavingAProfile() throws Exception {
        // the fifth profile visited since the counter started: the next one is the chest's turn
        Utils.setPref(dash, PreferenceField.visitGoldenNumberSet, true);
        // These two preferences place the next profile exit on the chest's turn.
        Utils.setPref(dash, PreferenceField.visitGoldenNumberAmount, "1");
        OtherProfileActivity p = AppDriver.start(OtherProfileActivity.class,
                new Intent(AppDriver.app(), OtherProfileActivity.class).putExtra("profileId", "102"));
        AppDriver.waitUntil("bruno's profile", () -> AppDriver.texts(p).toString().contains("bruno, "));
        AppDriver.settle(1000);
        AppDriver.tap(p.findViewById(net.ixdania.R.id.imgback));
        // The back tap does not close the profile when the chest is due; the chest's steps follow
        // instead.
        assertFalse(p.isFinishing());
        AppDriver.tap(p.findViewById(R.id.tvTapToOpen));
        AppDriver.tap(p.findViewById(R.id.tvRedeemGift));
        AppDriver.tap(p.findViewById(R.id.tvNoExtraForMe));
        AppDriver.waitUntil("the reward", () -> p.findViewById(R.id.tvHaveFun).isShown());
        assertTrue(AppDriver.texts(p).toString(), AppDriver.texts(p).contains(p.getString(R.string._15_days)));
        AppDriver.tap(p.findViewById(R.id.tvHaveFun));
        // The reward must reach the server: the local privileged check passes and p_priv becomes
        // true.
        AppDriver.waitUntil("membership days from the server", () -> Utils.UserPrivileged(p));
        assertTrue(d(URLs.GetProfileInfo(MyProfileTest.prefUserId(p))).getBoolean("p_priv"));
    }
}
