/*
 * Runs one long sign-up through the app as a user would, with AppDriver against the shared
 * StubServer. Each step opens the next screen the app starts, fills in or taps views, then checks
 * both the screen and what the server stored. The photo and invite screens are kept under their
 * own ActivityController so they can be paused and resumed. Results from the city search, gallery
 * pick and SMS are handed back by hand with receiveResult. Small helpers read profile fields, the
 * privileged-until time and raw answers straight from server URLs.
 */
package com.ixdania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.dashboard.AddFriendTest;
import com.app.dashboard.DashBoardActivity;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import server.StubServer;

/**
 * Sign-up from the start (A5 to A9, with A10's city search): the form, popular members, the profile photo, the
 * invite shares, SMS invites to the phone's contacts, the dashboard; then the new member logs in again with what
 * they typed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignupTest {

    @Test
    public void signUpToDashboardThenLogInAgain() throws Exception {
        // Resets the server and the Branch state; the contacts provider and the media permissions
        // set next let the SMS and gallery steps run.
        AppDriver.server();
        // Serves the phone's contacts from AddFriendTest's provider; the SMS step expects two rows
        // from it.
        Robolectric.setupContentProvider(AddFriendTest.Contacts.class, ContactsContract.AUTHORITY);
        // RuntimeEnvironment() here is the helper method below, which returns the application.
        shadowOf(RuntimeEnvironment()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.start(SplashActivity.class);
        LoginSignUpActivity choice = AppDriver.next(LoginSignUpActivity.class);
        AppDriver.tap(choice.findViewById(R.id.txtsignup));
        SignupActivity form = AppDriver.next(SignupActivity.class);

        // A5: empty or wrong fields are refused, one at a time.
        AppDriver.tap(form.findViewById(R.id.txtsignup));
        // Each tap reports only the first bad field; with every field empty, that is the username.
        assertEquals(form.getString(R.string.enter_your_username), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtlogin, "zoe");
        // An address without @ gets past the username check and fails the email check.
        type(form, R.id.edtemail, "zoe.mail.example");
        AppDriver.tap(form.findViewById(R.id.txtsignup));
        assertEquals(form.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtemail, "zoe@mail.example");
        type(form, R.id.edtpassword, "zoe123");

        AppDriver.tap(form.findViewById(R.id.txtbirthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so 4 is May and the field then reads 17 May
        // 1998.
        picker.updateDate(1998, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        assertEquals("17 May 1998", ((TextView) form.findViewById(R.id.txtbirthday)).getText().toString());

        // A10: the city search returns city and province to the form.
        AppDriver.tap(form.findViewById(R.id.txtcity));
        CityScreen city = AppDriver.next(CityScreen.class);
        // Results arrive from a background search, hence the wait that follows.
        type(city, R.id.txtserachcity, "Mont");
        ListView cities = city.findViewById(R.id.lstcity);
        AppDriver.waitUntil("cities found", () -> cities.getAdapter().getCount() > 0);
        // Picking the first row must finish the search screen, with the city in the extra "city".
        cities.performItemClick(null, 0, 0);
        assertTrue(city.isFinishing());
        assertEquals("Montreal", shadowOf(city).getResultIntent().getStringExtra("city"));
        // The result intent is delivered to the form by hand, with the search screen's own intent
        // as the request.
        shadowOf(form).receiveResult(city.getIntent(), Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("Montreal", ((TextView) form.findViewById(R.id.txtcity)).getText().toString());

        ((RadioButton) form.findViewById(R.id.rdbfemale)).setChecked(true);
        AppDriver.tap(form.findViewById(R.id.txtsignup));

        // A6: popular men (the new member is a woman); the short page is shown; a pick sends a friend request.
        SignupPreferenceView popular = AppDriver.next(SignupPreferenceView.class);
        assertTrue(form.isFinishing());
        // The typed password must not appear in the sign-up request's address as the server
        // recorded it.
        assertFalse(StubServer.shared().lastAddress("SignUp").contains("zoe123"));
        // A successful sign-up stores the session id in the userId preference, and the later
        // profile reads use it.
        String session = Utils.getPref(popular, PreferenceField.userId, "");
        assertTrue(session.length() > 0);
        GridView grid = popular.findViewById(R.id.gvdpopularmember);
        AppDriver.waitUntil("popular members shown", () -> grid.getAdapter().getCount() > 0);
        assertEquals(0, ((com.sydalor.object.PopularMemberResponse.PopularMemberClass.PopularMember) grid.getAdapter().getItem(0)).gender);
        // The picked member's id is kept for the server check after the tap.
        String picked = "" + ((com.sydalor.object.PopularMemberResponse.PopularMemberClass.PopularMember) grid.getAdapter().getItem(0)).id;
        grid.performItemClick(null, 0, 0);
        AppDriver.settle(500);
        // Calling the add address for that member again must report a pending request, which only
        // the grid tap could have created.
        assertTrue(get(URLs.addPopularUsers(popular, picked)).contains("pending"));
        AppDriver.tap(popular.findViewById(R.id.txtnext));

        // A7: a photo from the gallery, rotated and cropped, uploaded and shown.
        ActivityController<PhotouploadActivity> photoScreen = controller(PhotouploadActivity.class);
        PhotouploadActivity photo = photoScreen.get();
        AppDriver.tap(photo.findViewById(R.id.txtupload));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvdialogSpinner);
        // Row 1 of the source dialog must start a gallery pick, which the next two lines check.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned data is a file URI to the JPEG built in the screen's cache directory.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(photo))));
        PhotoCropperView cropper = AppDriver.next(PhotoCropperView.class);
        AppDriver.tap(cropper.findViewById(R.id.rotateClock));
        AppDriver.tap(cropper.findViewById(R.id.cropPhotoButton));
        AppDriver.waitUntil("photo uploaded", cropper::isFinishing);
        // Pause and resume stand in for the return from the cropper before the profile is read.
        photoScreen.pause().resume();
        AppDriver.settle(300);
        String pic = profile(photo, session).getString("p_photo");
        // The server's stored photo name starts with pro_, and the app must save that same name.
        assertTrue(pic.startsWith("pro_"));
        assertEquals(pic, Utils.getPref(photo, PreferenceField.userPic, ""));
        // The stored picture is turned as the cropper showed it: once clockwise, the top band on the right.
        try (InputStream in = new URL(Utils.GetProfilePath(photo, pic, "195")).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            // The picture is 600 by 400 with an 80-pixel red top band; turned clockwise once, red
            // lies at the right edge and blue at the left, both sampled a few pixels in at
            // mid-height.
            int right = stored.getPixel(stored.getWidth() - 5, stored.getHeight() / 2);
            int left = stored.getPixel(4, stored.getHeight() / 2);
            assertTrue("the band on the right", Color.red(right) > 200 && Color.blue(right) < 80 && Color.blue(left) > 200 && Color.red(left) < 80);
        }
        assertTrue(photo.findViewById(R.id.txtgood).isShown());
        AppDriver.tap(photo.findViewById(R.id.txtgood));

        // A8: a share unlocks its button and opens a silver chest (a privileged day) on the server.
        ActivityController<SignUpInviteView> inviteScreen = controller(SignUpInviteView.class);
        SignUpInviteView invite = inviteScreen.get();
        // Lets the screen finish its start-up requests before the first share.
        AppDriver.settle(500);
        AppDriver.tap(invite.findViewById(R.id.firstFriendButtonView));
        // The share is started for a result as a chooser, and the test never answers it.
        Intent share = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Stopping and restarting stands in for the return from the share sheet, after which the
        // reward dialog is expected.
        inviteScreen.pause().stop().restart().resume();
        AppDriver.waitUntil("reward dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), invite.getString(R.string.you_get_privileged)) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), invite.getString(R.string.ok)).performClick();
        AppDriver.settle(500);
        // The reward must show in three places: the preference, the unlocked label on the button
        // and the server profile.
        assertTrue(Utils.getPref(invite, PreferenceField.userIsPrivileged, false));
        assertTrue(invite.findViewById(R.id.firstFriendButtonView).findViewById(R.id.unlockTextView).isShown());
        assertTrue(profile(invite, session).getBoolean("p_priv"));
        // the last two chests opened elsewhere: a refused reward is said, not shown as one; a failed request too
        get(URLs.getSilverChestReward(session));
        get(URLs.getSilverChestReward(session));
        // The two chests taken just before leave none for the second button, so the server refuses
        // with that text; the third request fails because the address is broken after the first
        // round.
        String[] toasts = {"All silver chests are open.", invite.getString(R.string.verify_fail)};
        int[] buttons = {R.id.secondFriendButtonView, R.id.thirdFriendButtonView};
        for (int i = 0; i < 2; i++) {
            AppDriver.tap(invite.findViewById(buttons[i]));
            // Takes the chooser start off the screen's queue; its result is never delivered.
            shadowOf(invite).getNextStartedActivityForResult();
            inviteScreen.pause().stop().restart().resume();
            String toast = toasts[i];
            AppDriver.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // Matters from the second round on, whose request must fail and show verify_fail.
            StubServer.shared().breakAddress("getSilverChestReward");
        }
        AppDriver.tap(invite.findViewById(R.id.skipTextView));

        // A9: the phone's contacts, searched; an SMS invite adds five privileged days, once a number.
        SignUpInviteListView sms = AppDriver.next(SignUpInviteListView.class);
        ListView contacts = sms.findViewById(R.id.lstsms);
        // The provider holds two contacts, and the search text leaves one.
        AppDriver.waitUntil("the phone's contacts", () -> contacts.getAdapter().getCount() == 2);
        type(sms, R.id.edtsearch, "zora");
        assertEquals(1, contacts.getAdapter().getCount());
        // Read once before the loop: both rounds expect exactly five days over this value, so a
        // second invite to the same number adds nothing.
        long until = privilegedUntil(sms, session);
        for (String toast : new String[]{sms.getString(R.string.sign_days_added), sms.getString(R.string.friend_already_invited)}) {
            // Always the first row, the only contact the search left.
            AppDriver.tap(contacts.getChildAt(0).findViewById(R.id.txtinvite));
            Intent text = shadowOf(sms).getNextStartedActivityForResult().intent;
            assertEquals("sms:5145550188", text.getDataString());
            assertTrue(text.getStringExtra("sms_body").startsWith(sms.getString(R.string.invite_msg)));
            // The invite is credited even though the SMS app returns RESULT_CANCELED.
            shadowOf(sms).receiveResult(text, Activity.RESULT_CANCELED, null);
            AppDriver.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // 86400000 ms is one day, so this is five days later than before the first invite.
            assertEquals(until + 5 * 86400000L, privilegedUntil(sms, session));
        }
        AppDriver.tap(sms.findViewById(R.id.skipButton));
        AppDriver.next(DashBoardActivity.class);

        // The new member can log in again with what they typed (the log-in screen sends this; its own test is
        // StartAndLoginTest's).
        JSONObject again = new JSONObject(get(URLs.GetLoginUrl("1", "zoe") + "&pass=zoe123")).getJSONObject("d");
        assertEquals(0, again.getJSONObject("err").getInt("code"));
        assertEquals("zoe", again.getString("user_login"));
    }

    /**
     * Named like Robolectric's class, which this file does not import, so RuntimeEnvironment()
     * reads like that class's getApplication().
     */
    private static android.app.Application RuntimeEnvironment() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The shown text view of that text under a view, or null. */
    private static View find(View view, String text) {
        // The view itself is matched before its children, then each child in order, so the first
        // depth-first match wins; the text must be equal exactly, with no trimming.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // A short settle lets text watchers, and any search they start, run.
        AppDriver.settle(50);
    }

    /** Opens the screen the app starts next, kept under its controller to take it through pause and resume. */
    private static <T extends Activity> ActivityController<T> controller(Class<T> type) {
        Intent next;
        // Starts of other types are taken off the queue and skipped; each wait lasts up to ten
        // seconds, and a wait with no start ends the loop.
        while ((next = AppDriver.nextStarted(10000)) != null) {
            // Not added to AppDriver's list, so closeAll leaves this screen alone.
            if (next.getComponent().getClassName().equals(type.getName())) return Robolectric.buildActivity(type, next).setup();
        }
        throw new AssertionError("the app did not open " + type.getSimpleName());
    }

    /** A photo in the phone's pictures: blue, with a red band along its top edge, as a JPEG file. */
    private static File picture(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 136, 229));
        // The clip limits the second fill to the top 80 of 400 rows, which makes the red band.
        canvas.clipRect(0, 0, 600, 80);
        canvas.drawColor(Color.RED);
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written at JPEG quality 90, the same file that the gallery result points to.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static JSONObject profile(Activity activity, String session) throws Exception {
        // The profile fields sit under "d" in the server's JSON answer.
        return new JSONObject(get(URLs.GetProfileInfo(session))).getJSONObject("d");
    }

    private static long privilegedUntil(Activity activity, String session) throws Exception {
        // p_priv_until is read as a US-format, 12-hour time with AM or PM, taken as UTC.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Returned in milliseconds since the epoch, so day offsets can be added directly.
        return format.parse(profile(activity, session).getString("p_priv_until")).getTime();
    }

    private static String get(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8; the stream closes even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
