/*
 * Exercises the logged-in member's own photos end to end against the test server: a gallery
 * upload, a new profile picture, a cropped banner, an import after a web sign-in, a hand-off to
 * the Facebook login, and the photo viewer's votes, profile-picture change and delete. Each test
 * opens the profile screen through MyProfileTest's helpers. It plays the system's part by taking
 * the intent the screen started for a result and feeding an answer back through receiveResult. It
 * then checks the screen and, through OtherProfileTest.d, what the server stored. menuRow and paid
 * are shared with OtherProfileTest.
 */
package com.app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.cropper.RoundCropActivity;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Photos on my profile: upload from the gallery (D2), the banner (D5), imports (D6), my photo viewer (D7). */
@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest {

    /**
     * Fetches the member's photo list as the server now has it, so the counts asserted against it
     * come from the server rather than the screen. The member id comes from the userIdClean
     * preference, which falls back to an empty id when unset.
     */
    private static JSONArray photos(Activity a) throws Exception {
        return OtherProfileTest.d(URLs.getProfilePhotos(a, Utils.getPref(a, PreferenceField.userIdClean, ""))).getJSONArray("photos");
    }

    /** A picture the gallery hands back. */
    private static Uri picture() throws Exception {
        // Builds a 40×40 solid blue image and writes it as picked.png in the app cache; every call
        // overwrites the same file and returns its file Uri, which stands in for the gallery's
        // answer.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(AppDriver.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes written.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** A paying member: set by the test only (the app's billing answers unpaid here). */
    static void paid(android.content.Context c) {
        // Sets the privileged flag and an expiry a week ahead: 7 × 86,400,000 ms is 604,800,000 ms
        // after now.
        Utils.setPref(c, PreferenceField.userIsPrivileged, true);
        // Formatting with Locale.US keeps the month digits and the AM/PM marker in the form of
        // this pattern, whatever the device's default locale is.
        Utils.setPref(c, PreferenceField.userIsPrivilegedDate, new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L)));
    }

    /**
     * Clicks the zero-based row in the list of whichever dialog opened last, so the caller's tap
     * must have just opened a dialog holding lvdialogSpinner.
     */
    static void menuRow(int row) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvdialogSpinner);
        shadowOf(rows).performItemClick(row);
        AppDriver.settle(300);
    }

    @Test
    public void addAGalleryPhotoAndANewProfilePicture() throws Exception {
        MyProfileActivity me = MyProfileTest.myProfile(MyProfileTest.dashboard("alice"));
        shadowOf(me.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppDriver.tap(me.findViewById(R.id.uploadMorePhoto));
        menuRow(1); // choose a photo
        // getNextStartedActivityForResult takes the pick intent off the started list, so a later
        // call sees the next one, such as the crop intent in the banner test.
        Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // The count starts at 3, as MyProfileTest asserts, so one upload brings the shown number
        // to 4.
        AppDriver.waitUntil("four photos shown", () -> "4".equals(((TextView) me.findViewById(R.id.profilePhotosNumber)).getText().toString()));
        assertEquals(4, photos(me).length());

        // The profile-picture path also adds to the photo list, so the count moves from 4 to 5.
        AppDriver.tap(me.findViewById(R.id.imgprofile));
        menuRow(1);
        pick = shadowOf(me).getNextStartedActivityForResult().intent;
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        AppDriver.waitUntil("five photos shown", () -> "5".equals(((TextView) me.findViewById(R.id.profilePhotosNumber)).getText().toString()));
        String pic = Utils.getPref(me, PreferenceField.userPic, "");
        // The new picture's name is read from the app's userPic preference and must match the
        // server's p_photo for profile 101.
        assertEquals(pic, OtherProfileTest.d(URLs.getIxdaNiaProfile(me, "101")).getString("p_photo"));
        // A non-empty body at the "ori" path shows the uploaded file reached the server, not only
        // its name.
        try (InputStream in = new URL(Utils.GetProfilePath(me, pic, "ori")).openStream()) {
            assertTrue("the server serves the new picture", in.readAllBytes().length > 0);
        }
    }

    @Test
    public void bannerCroppedUploadedShownAndDeleted() throws Exception {
        MyProfileActivity me = MyProfileTest.myProfile(MyProfileTest.dashboard("alice"));
        shadowOf(me.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ImageView banner = me.findViewById(R.id.imgbanner);
        AppDriver.tap(banner);
        menuRow(1); // choose a photo
        Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // A picked banner is not uploaded directly: the screen first starts the cropper for a
        // result. The cropper runs as its own activity, and its result code and intent are relayed
        // back to the profile screen as if the system delivered them.
        Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
        RoundCropActivity cropper = AppDriver.start(RoundCropActivity.class, crop);
        AppDriver.tap(cropper.findViewById(R.id.txtsave));
        shadowOf(me).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppDriver.waitUntil("the banner shown", () -> banner.getDrawable() != null);
        // Two waits are used because the drawable can show before the server records the banner
        // name that GetBannerPath needs.
        AppDriver.waitUntil("the server's banner", () -> !bannerOf(me).isEmpty());
        try (InputStream in = new URL(Utils.GetBannerPath(me, bannerOf(me), "ban")).openStream()) {
            assertTrue("the server serves the banner", in.readAllBytes().length > 0);
        }
        // A fresh profile screen has to load the banner from the server, since it did not take
        // part in the upload.
        MyProfileActivity again = AppDriver.start(MyProfileActivity.class);
        AppDriver.waitUntil("the banner on a new visit", () -> ((ImageView) again.findViewById(R.id.imgbanner)).getDrawable() != null);

        // Tapping the same banner again opens the same dialog, now used for removal.
        AppDriver.tap(banner);
        menuRow(2); // remove
        // Only an empty p_banner passes, because bannerOf turns a failed request into non-empty
        // text.
        AppDriver.waitUntil("the banner deleted", () -> bannerOf(me).isEmpty() && banner.getDrawable() == null);
    }

    /**
     * Reads p_banner for profile 101. Any failure returns "error …" instead of throwing, so the
     * lambdas above can call it.
     */
    private static String bannerOf(Activity a) {
        try {
            return OtherProfileTest.d(URLs.getIxdaNiaProfile(a, "101")).getString("p_banner");
        } catch (Exception e) {
            return "error " + e;
        }
    }

    @Test
    public void importFromInstagramAfterSignIn() throws Exception {
        MyProfileActivity me = MyProfileTest.myProfile(MyProfileTest.dashboard("alice"));
        shadowOf(me.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppDriver.tap(me.findViewById(R.id.uploadMorePhoto));
        menuRow(2); // import from Instagram
        Intent open = shadowOf(me).getNextStartedActivityForResult().intent;
        InstagramLoginView login = AppDriver.start(InstagramLoginView.class, open);

        // the web view's part: the sign-in page, the member's log-in, and the redirect it hands the app
        WebView web = login.findViewById(R.id.instagramWebView);
        // Stands in for the web view: it posts the sign-in form to the page the view last loaded.
        // Redirects are not followed, so the 302 and its Location header stay readable.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("login=alice&password=alice123".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        // Handing the redirect to the view's client must return true, meaning the app takes the
        // URL itself; this is what starts the uploader below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location")));

        SocialUploaderView uploader = AppDriver.next(SocialUploaderView.class);
        // The uploader's own intent is kept because the result relay below has to match it.
        Intent next = uploader.getIntent();
        GridView grid = uploader.findViewById(R.id.socialGrid);
        // The grid waits for three photos from the imported account. Clicking index 1 selects one,
        // so the server list grows from 3 to 4 once the uploader finishes.
        AppDriver.waitUntil("alice's three photos to choose from", () -> grid.getAdapter().getCount() == 3);
        shadowOf(grid).performItemClick(1);
        AppDriver.tap(uploader.findViewById(R.id.uploadSocialPhoto));
        AppDriver.waitUntil("the upload done", uploader::isFinishing);
        assertEquals(4, photos(me).length());

        // Results are relayed innermost first: uploader to sign-in screen, which then finishes,
        // then sign-in screen to profile. Only then does the profile refresh its count to 4.
        shadowOf(login).receiveResult(next, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        assertTrue(login.isFinishing());
        shadowOf(me).receiveResult(open, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppDriver.waitUntil("four photos shown", () -> "4".equals(((TextView) me.findViewById(R.id.profilePhotosNumber)).getText().toString()));
    }

    @Test
    public void importFromFacebookRunsToItsLoginRequest() throws Exception {
        MyProfileActivity me = MyProfileTest.myProfile(MyProfileTest.dashboard("alice"));
        shadowOf(me.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppDriver.tap(me.findViewById(R.id.uploadMorePhoto));
        menuRow(3); // import from Facebook
        // Only checks which activity is launched within 5000 ms; the test goes no further than
        // that login screen.
        assertEquals("com.facebook.FacebookActivity", AppDriver.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void myPhotoViewer() throws Exception {
        // bruno votes "Hot" on alice's first gallery photo, as his app does
        DashBoardActivity dash = MyProfileTest.dashboard("alice");
        // Logs in as the second member to get his user id; the password follows the
        // login-plus-"123" pattern used for test accounts.
        String bruno = OtherProfileTest.d(URLs.GetLoginUrl("1", "bruno") + "&pass=bruno123").getString("user_id");
        // Index 1 is the same photo the strip shows at adapter position 1, tapped below.
        JSONObject gallery = photos(dash).getJSONObject(1);
        String voteUrl = URLs.addPhotoActions(dash, "101", gallery.getString("pt_id"), "2");
        // The action URL is built for the logged-in member and then has its uid swapped, so the
        // server records the vote as the second member's. An err code of 0 means the server
        // accepted it.
        JSONObject voted = OtherProfileTest.d(voteUrl.replace("uid=" + MyProfileTest.prefUserId(dash), "uid=" + bruno));
        assertEquals(voted.toString(), 0, voted.getJSONObject("err").getInt("code"));

        MyProfileActivity me = MyProfileTest.myProfile(dash);
        RecyclerView strip = me.findViewById(R.id.userProfileRecyclerView);
        // A RecyclerView binds no view holders until it is measured and laid out. Without these
        // two calls findViewHolderForAdapterPosition returns null.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 300);
        AppDriver.tap(strip.findViewHolderForAdapterPosition(1).itemView);
        Intent open = shadowOf(me).getNextStartedActivityForResult().intent;
        MyProfilePhotoViewActivity viewer = AppDriver.start(MyProfilePhotoViewActivity.class, open);
        // The fixed wait lets the viewer load the photo's votes before txthot's state and the "1
        // Hot" text are checked.
        AppDriver.settle(3000);
        assertTrue(gallery + " " + open.getStringExtra("pt_id") + " " + AppDriver.texts(viewer), viewer.findViewById(R.id.txthot).isEnabled());
        assertTrue(AppDriver.texts(viewer).toString(), AppDriver.texts(viewer).toString().contains("1 Hot"));

        // who voted, then "awesome" back to bruno (names and "awesome" are for members)
        paid(viewer);
        // Set as paid first, tapping the Hot count lists the voters by name ("bruno, "); unpaid,
        // the names are withheld.
        AppDriver.tap(viewer.findViewById(R.id.txthot));
        ListView voters = viewer.findViewById(R.id.lstvoters);
        assertTrue(AppDriver.texts(viewer).toString(), AppDriver.texts(viewer).toString().contains("bruno, "));
        // Builds the first voter row directly from the adapter and clicks its button there,
        // without a laid-out list.
        voters.getAdapter().getView(0, null, voters).findViewById(R.id.awesomeButton).performClick();
        AppDriver.settle(500);
        AppDriver.tap(viewer.findViewById(R.id.photoActionExecute));
        // Polls the server's view of profile 102; a failed request counts as not yet voted.
        AppDriver.waitUntil("alice voted for bruno", () -> {
            try {
                return OtherProfileTest.d(URLs.getProfileActions(viewer, "102")).getBoolean("isVoted");
            } catch (Exception e) {
                return false;
            }
        });

        // make it my profile picture
        AppDriver.tap(viewer.findViewById(R.id.imgmore));
        // With the viewer's menu open, row 1 here makes the photo the profile picture. The
        // server's p_photo and the local userPic preference must both become the photo's name.
        menuRow(1);
        AppDriver.waitUntil("the new profile picture", () -> {
            try {
                return OtherProfileTest.d(URLs.getIxdaNiaProfile(viewer, "101")).getString("p_photo").equals(gallery.getString("photo"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(gallery.getString("photo"), Utils.getPref(viewer, PreferenceField.userPic, ""));

        // delete it
        AppDriver.tap(viewer.findViewById(R.id.imgmore));
        // The menu opens again and its row 1 now leads to a confirm dialog, whose txtaction button
        // confirms the delete.
        menuRow(1);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        AppDriver.waitUntil("the viewer closed", viewer::isFinishing);
        // The list falls from 3 to 2, and the result intent names the deleted pt_id so the opener
        // can drop that photo.
        assertEquals(2, photos(viewer).length());
        assertEquals(gallery.getLong("pt_id"), shadowOf(viewer).getResultIntent().getLongExtra("pt_id", 0));

        // the same photo in a list opened before it was deleted: the server refuses, and the viewer stays
        MyProfilePhotoViewActivity stale = AppDriver.start(MyProfilePhotoViewActivity.class, open);
        AppDriver.settle(1000);
        AppDriver.tap(stale.findViewById(R.id.imgmore));
        menuRow(2);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        AppDriver.settle(1000);
        assertFalse(stale.isFinishing());
    }
}
