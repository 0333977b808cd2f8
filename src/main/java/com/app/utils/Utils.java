package com.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dialog.PrivDialog;
import com.appodeal.ads.Appodeal;
import com.google.gson.Gson;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydalor.object.CheckRewardResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.ProfilePrefernceInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import cz.msebera.android.httpclient.Header;

/** The app's shared helpers, all static. */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPref(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean getPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static long getPref(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isPrefExist(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean isPrefValid(Context context, String key) {
        return IsValidString(String.valueOf(prefs(context).getAll().get(key)));
    }

    public static void delPref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean IsValidString(String value) {
        return value != null && value.trim().length() > 0 && !value.equals("null");
    }

    private static final String TAG = "Utils";

    /** Date layout of every date the server sends (server time is UTC). */
    private static final String SERVER_DATE = "MM/dd/yyyy hh:mm:ss a";
    private static final String NICE_DATE = "dd MMM yyyy";
    /** Channel of the app's notifications (the FCM service creates it too). */
    private static final String CHANNEL_ID = "my_lol";
    /** Appodeal app key: a placeholder, no ad network is reached. */
    private static final String APPODEAL_APP_KEY = "appodeal-app-key";
    /** Minutes before a member can be put in the spotlight again. */
    private static final int SPOTLIGHT_MINUTES = 60;

    public static final String vPackageFacebook = "com.facebook.katana";
    public static final String vPackageInsta = "com.instagram.android";
    public static final String vPackageTwitter = "com.twitter.android";

    /** The device's IP address as the server saw it (answer of get_ip.asp). */
    public static String ipAddress = "";
    /** Set when a poll was created, so the poll list reloads. */
    public static boolean isPollAdded = false;

    private static Typeface amatic, sBold;
    /** Last chest reward state read from the server (null until read). */
    private static CheckRewardResponse.GetAppFilters chestReward;

    // ---------------------------------------------------------------- messages, logs, analytics

    public static void ShowToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void sendExceptionReport(Exception e) {
        Log.e(TAG, "exception: " + e, e);
    }

    /** Records a screen view (analytics are not sent anywhere here: logged only). */
    public static void googleTrack(String screenName, Application application) {
        Log.i(TAG, "screen: " + screenName);
    }

    /** Records an analytics event (logged only). */
    public static void firebaseEvent(String event, String name, String value, Application application) {
        Log.i(TAG, "event: " + event + " / " + name + " / " + value);
    }

    // ---------------------------------------------------------------- sizes, colours, fonts

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Typeface getAmatic(Context context) {
        if (amatic == null) amatic = loadFont(context, "fonts/amatic.ttf");
        return amatic;
    }

    public static Typeface getSBold(Context context) {
        if (sBold == null) sBold = loadFont(context, "fonts/sbold.ttf");
        return sBold;
    }

    private static Typeface loadFont(Context context, String asset) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            sendExceptionReport(e);
            return Typeface.DEFAULT;
        }
    }

    public static String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    // ---------------------------------------------------------------- images

    public static DisplayImageOptions getFadeOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    public static DisplayImageOptions getRoundedFadeOption(Context context) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(dpToPx(context, 22)))
                .build();
    }

    /** The image loader, set up once with its disc cache in the app's cache folder. */
    public static ImageLoader initImageLoaderWithCacheFolder(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            File cacheDir = new File(context.getCacheDir(), "images");
            cacheDir.mkdirs();
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(getFadeOption())
                    .build());
        }
        return loader;
    }

    /** The image loader, set up once with the library's default caches. */
    public static ImageLoader initImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(getFadeOption())
                    .build());
        }
        return loader;
    }

    /**
     * Address of a profile picture in the given size ("195", "big", "ori"): the stored picture
     * path, then the size and "_" in front of the picture name. An empty name gives "", a full
     * address is returned as it is.
     */
    public static String GetProfilePath(Context context, String pic, String size) {
        if (!IsValidString(pic)) return "";
        if (pic.startsWith("http")) return pic;
        String path = getPref(context, PreferenceField.PROFILE_PATH, "");
        if (!IsValidString(path)) path = Constant.profilePath;
        return path + size + "_" + pic;
    }

    /** Address of a profile banner: the stored banner path, then kind and "_" before the name. */
    public static String GetBannerPath(Context context, String banner, String kind) {
        if (!IsValidString(banner)) return "";
        if (banner.startsWith("http")) return banner;
        String path = getPref(context, PreferenceField.BANNER_PATH, "");
        if (!IsValidString(path)) path = Constant.BannerPath;
        return path + kind + "_" + banner;
    }

    /** Shows the default picture for the gender (Constant.Male / Constant.FeMale, else neutral). */
    public static void selectDefaultImageGender(ImageView imageView, int gender) {
        if (gender == Constant.Male) {
            imageView.setImageResource(R.drawable.no_pic_boy);
        } else if (gender == Constant.FeMale) {
            imageView.setImageResource(R.drawable.no_pic_girl);
        } else {
            imageView.setImageResource(R.drawable.no_gender);
        }
    }

    /** A new, not yet existing JPEG file in the pictures folder, or null if it can't be made. */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ixdania");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "failed to create directory " + dir);
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + stamp + ".jpg");
    }

    // ---------------------------------------------------------------- session and profile

    public static boolean IsLoggedIn(Context context) {
        return getPref(context, PreferenceField.userLogged, false);
    }

    public static boolean IsMyProfile(Activity activity, String id) {
        if (!IsValidString(id)) return false;
        return id.equals(getPref(activity, PreferenceField.userIdClean, ""))
                || id.equals(getPref(activity, PreferenceField.userId, ""));
    }

    /** Stores the logged-in user's own profile, as the server sent it, in the preferences. */
    public static void SetUserDataPreference(Activity activity, ProfileInfoResponse response) {
        ProfileInfoResponse.ProfileInfo info = response.info;
        setPref(activity, PreferenceField.userIdClean, "" + info.p_id);
        if (info.p_login != null) setPref(activity, PreferenceField.userLogin, convertString(info.p_login));
        setPref(activity, PreferenceField.userEmail, info.p_email != null ? info.p_email : "");
        setPref(activity, PreferenceField.userPic, info.p_photo != null ? info.p_photo : "");
        setPref(activity, PreferenceField.userGender, "" + info.p_gender);
        setPref(activity, PreferenceField.userAge, "" + info.p_age);
        setPref(activity, PreferenceField.userShow, "" + info.p_show);
        setPref(activity, PreferenceField.userCountry, info.p_country != null ? info.p_country : "");
        setPref(activity, PreferenceField.userCountryId, "" + info.p_country_id);
        setPref(activity, PreferenceField.userState, info.p_state != null ? info.p_state : "");
        setPref(activity, PreferenceField.userStateId, "" + info.p_state_id);
        // The area is the region, as the home search's area picker (filterAreas) names it.
        setPref(activity, PreferenceField.userArea, info.p_reg != null ? info.p_reg : "");
        setPref(activity, PreferenceField.userAreaId, "" + info.p_reg_id);
        // Membership: exactly what the server recorded.
        setPref(activity, PreferenceField.userIsPrivileged, info.p_priv);
        setPref(activity, PreferenceField.userIsPrivilegedDate, IsValidString(info.p_priv_until) ? info.p_priv_until : "");
        if (IsValidString(info.p_priv_renew)) {
            setPref(activity, PreferenceField.userIsPrivilegedRenewal, info.p_priv_renew);
        } else {
            delPref(activity, PreferenceField.userIsPrivilegedRenewal);
        }
    }

    /**
     * Stores the search preferences the server keeps for the user (ages, gender, area) as the
     * home search. With keepExisting, values already chosen on this device stay.
     */
    public static void SetHomeSearchPreference(Activity activity, ProfilePrefernceInfoResponse response, boolean keepExisting) {
        ProfilePrefernceInfoResponse.ProfilePrefernceInfo info = response.info;
        setIfAllowed(activity, PreferenceField.homeSearchAgeFrom, "" + info.age_fr, keepExisting);
        setIfAllowed(activity, PreferenceField.homeSearchAgeTo, "" + info.age_to, keepExisting);
        setIfAllowed(activity, PreferenceField.homeSearchGender, "" + info.gender, keepExisting);
        setIfAllowed(activity, PreferenceField.homeSearchAreaId, "" + info.area, keepExisting);
    }

    private static void setIfAllowed(Context context, String key, String value, boolean keepExisting) {
        if (keepExisting && isPrefValid(context, key)) return;
        setPref(context, key, value);
    }

    /** The home search as stored: every key the home screen reads is present. */
    public static JSONObject getHomeSearch(Activity activity) {
        JSONObject search = new JSONObject();
        try {
            search.put("age_from", getPref(activity, PreferenceField.homeSearchAgeFrom, "18"));
            search.put("age_to", getPref(activity, PreferenceField.homeSearchAgeTo, "70"));
            int gender = 2;
            try {
                gender = Integer.parseInt(getPref(activity, PreferenceField.homeSearchGender, "2"));
            } catch (NumberFormatException ignored) {
            }
            search.put("gender", gender);
            search.put("sexual_preference", "");
            search.put("sexual_preference_id", "");
            search.put("country", getPref(activity, PreferenceField.homeSearchCountry, ""));
            search.put("country_id", getPref(activity, PreferenceField.homeSearchCountryId, ""));
            search.put("state", getPref(activity, PreferenceField.homeSearchState, ""));
            search.put("state_id", getPref(activity, PreferenceField.homeSearchStateId, ""));
            search.put("area", getPref(activity, PreferenceField.homeSearchArea, ""));
            search.put("area_id", getPref(activity, PreferenceField.homeSearchAreaId, ""));
        } catch (JSONException e) {
            sendExceptionReport(e);
        }
        return search;
    }

    /** Sets the user's profile picture ("" for none) and tells the open screens. */
    public static void UpdateProfilePic(Activity activity, String pic) {
        setPref(activity, PreferenceField.userPic, pic);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constant.UPDATE_PROFILE_INFO).putExtra("pro_pic", pic));
    }

    /** Ends the session on this device: the user must log in again. */
    public static void LogOut(Activity activity) {
        setPref(activity, PreferenceField.userLogged, false);
        String[] keys = {PreferenceField.userId, PreferenceField.userIdClean, PreferenceField.userLoginKey,
                PreferenceField.userPassKey, PreferenceField.userEmail, PreferenceField.userPic,
                PreferenceField.userAge, PreferenceField.userShow, PreferenceField.userIsPrivileged,
                PreferenceField.userIsPrivilegedDate, PreferenceField.userIsPrivilegedRenewal};
        for (String key : keys) delPref(activity, key);
    }

    /** Opens a member's profile: the own profile screen for the logged-in user, else the other-profile screen. */
    public static void GoToProfile(Activity activity, String id) {
        Intent intent = IsMyProfile(activity, id) ? new Intent(activity, MyProfileActivity.class)
                : new Intent(activity, OtherProfileActivity.class).putExtra("profileId", id);
        activity.startActivity(intent);
    }

    /** Opens the conversation with a member. */
    public static void GoToConversation(Activity activity, String id) {
        activity.startActivity(new Intent(activity, ConversationViewActivity.class).putExtra("to_id", id));
    }

    public static boolean inviteIsActive(Context context) {
        return getPref(context, PreferenceField.inviteActive, false);
    }

    public static boolean visitNumberSet(Activity activity) {
        return getPref(activity, PreferenceField.visitNumberSet, false);
    }

    public static boolean visitGoldenNumberSet(Activity activity) {
        return getPref(activity, PreferenceField.visitGoldenNumberSet, false);
    }

    // ---------------------------------------------------------------- membership and ads

    /**
     * Membership state from what the server recorded: "privileged" (flag set and paid-until date
     * still ahead), "unlocked" (a watched video's unlock time still ahead), "date" (paid-until date
     * to show, "" if never a member) and "days_left" (whole days to that date, rounded up).
     */
    public static JSONObject isPrivileged(Context context) {
        try {
            long now = System.currentTimeMillis();
            Date until = parseServerDate(getPref(context, PreferenceField.userIsPrivilegedDate, ""));
            boolean privileged = getPref(context, PreferenceField.userIsPrivileged, false)
                    && until != null && until.getTime() > now;
            long daysLeft = until == null ? 0 : Math.max(0, (long) Math.ceil((until.getTime() - now) / 86400000D));
            JSONObject state = new JSONObject();
            state.put("privileged", privileged);
            state.put("unlocked", getPref(context, PreferenceField.videoWatchedDate, 0L) > now);
            state.put("date", until == null ? "" : new SimpleDateFormat(NICE_DATE, Locale.US).format(until));
            state.put("days_left", "" + daysLeft);
            return state;
        } catch (JSONException e) {
            sendExceptionReport(e);
            return null;
        }
    }

    public static boolean UserPrivileged(Context context) {
        try {
            JSONObject state = isPrivileged(context);
            return state != null && state.getBoolean("privileged");
        } catch (JSONException e) {
            return false;
        }
    }

    /** Shows the privilege alert when the server has granted privilege minutes (PrivDialog reads and clears privMinutesAdded). */
    public static void checkMembershipGranted(Activity activity) {
        if (isPrefValid(activity, PreferenceField.privMinutesAdded)) new PrivDialog(activity).ShowDialog();
    }

    /** Shows the expired alert when the member had a membership date and is no longer privileged. */
    public static void checkMembershipExpired(Activity activity) {
        if (isPrefValid(activity, PreferenceField.userIsPrivilegedDate) && !UserPrivileged(activity)) {
            ((BaseActivity) activity).privDialogExpired.ShowDialog();
        }
    }

    /** An ad may show when the server turned ads on and the user is not a member. */
    public static boolean adCanShow(Context context) {
        return Constant.GlobalAdOn == 1 && !UserPrivileged(context);
    }

    /** Starts the ad network for users who are not members. */
    public static void AdsChecker(Activity activity) {
        if (!UserPrivileged(activity)) {
            Appodeal.initialize(activity, APPODEAL_APP_KEY, Appodeal.BANNER | Appodeal.INTERSTITIAL);
        }
    }

    /**
     * Asks Play billing whether a subscription still renews; when none does, the stored renewal
     * date is dropped. It never grants membership: that comes from the server only.
     */
    public static void checkSubscription(final Activity activity) {
        if (activity == null || !BillingProcessor.isIabServiceAvailable(activity)) return;
        try {
            final BillingProcessor[] holder = new BillingProcessor[1];
            holder[0] = new BillingProcessor(activity, Constant.LICENSE_KEY, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                }

                @Override
                public void onPurchaseHistoryRestored() {
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    holder[0].release();
                }

                @Override
                public void onBillingInitialized() {
                    BillingProcessor bp = holder[0];
                    boolean renewing = false;
                    try {
                        bp.loadOwnedPurchasesFromGoogle();
                        for (String sku : bp.listOwnedSubscriptions()) {
                            TransactionDetails details = bp.getSubscriptionTransactionDetails(sku);
                            if (details != null && details.purchaseInfo.purchaseData.autoRenewing) renewing = true;
                        }
                        if (!renewing) delPref(activity, PreferenceField.userIsPrivilegedRenewal);
                    } catch (Exception e) {
                        sendExceptionReport(e);
                    }
                    bp.release();
                }
            });
        } catch (Exception e) {
            sendExceptionReport(e);
        }
    }

    /** Reads the user's chest rewards from the server. */
    public static void checkChestRewards(Activity activity) {
        loadChestRewards(activity);
    }

    /** Reads the chest rewards again after one was redeemed. */
    public static void updateChestRewards(Activity activity) {
        loadChestRewards(activity);
    }

    /** The golden chest is offered only while the server says it was not used yet. */
    public static boolean allowGoldenChest(Activity activity) {
        return chestReward != null && chestReward.gold_chest_used == 0;
    }

    private static void loadChestRewards(Activity activity) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.checkReward(getPref(activity, PreferenceField.userId, "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    CheckRewardResponse response = new Gson().fromJson(new String(responseBody, "UTF-8"), CheckRewardResponse.class);
                    if (response != null && response.checkReward != null
                            && (response.checkReward.error == null || response.checkReward.error.code == 0)) {
                        chestReward = response.checkReward;
                    }
                } catch (Exception e) {
                    sendExceptionReport(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "checkReward failed: " + error);
            }
        });
    }

    // ---------------------------------------------------------------- spotlight, block, pusher

    /** Puts the user in the spotlight; a new spotlight is possible again after an hour. */
    public static void addSpotlight(Activity activity) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.addSpotlight(getPref(activity, PreferenceField.userId, "")), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "addSpotlight failed: " + error);
            }
        });
        setPref(activity, PreferenceField.videoWatchedDateSpotlight, System.currentTimeMillis() + SPOTLIGHT_MINUTES * 60000L);
    }

    /** Tells the user they are now in the spotlight (or, failed, that it did not work). */
    public static void showSpotalightDialog(Activity activity, boolean failed) {
        showMessageDialog(activity, activity.getString(R.string.utils_spotlight_title),
                activity.getString(failed ? R.string.utils_spotlight_failed : R.string.utils_spotlight_added));
    }

    /** Tells the user a profile picture is needed first. */
    public static void showNoProfileDialog(Activity activity) {
        showMessageDialog(activity, activity.getString(R.string.utils_spotlight_title),
                activity.getString(R.string.utils_no_profile_pic));
    }

    private static void showMessageDialog(Activity activity, String title, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
        ((TextView) layout.findViewById(R.id.txttitle)).setText(title);
        ((TextView) layout.findViewById(R.id.txtmsg)).setText(message);
        TextView ok = layout.findViewById(R.id.txtok);
        ok.setText(R.string.utils_ok);
        ok.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    /** Blocks (Constant.BLOCK) or unblocks (Constant.UNBLOCK) a member; notify shows the outcome. */
    public static void blockUnblockProfile(final Activity activity, String id, final String type, final boolean notify) {
        final boolean block = Constant.BLOCK.equals(type);
        String url = block ? URLs.profileBlock(activity, id) : URLs.profileUnblock(activity, id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (notify) ShowToast(activity, block ? R.string.utils_profile_blocked : R.string.utils_profile_unblocked);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (notify) ShowToast(activity, R.string.utils_request_failed);
            }
        });
    }

    /**
     * Has the server send a Pusher event on a channel; data is "key-_!=value" pairs joined with
     * "-_!,", which the server turns into the event's JSON.
     */
    public static void sendPusherMessage(Activity activity, String channel, String event, String data) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.sendPusherMessage(channel, event, data), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "sendPusherMessage failed: " + error);
            }
        });
    }

    // ---------------------------------------------------------------- device

    public static void hideKeyBoard(Activity activity, View view) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = view != null ? view : activity.getWindow().getDecorView();
        if (imm != null) imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public static void showKeyBoard(Activity activity, View view) {
        if (activity == null || view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Plays the sound if the user allows sounds; with vibrate, also vibrates if allowed. */
    public static void executeSound(MediaPlayer player, Activity activity, boolean vibrate) {
        try {
            if (player != null && getPref(activity, PreferenceField.allowPhoneSound, true)) {
                player.start();
            }
            if (vibrate && getPref(activity, PreferenceField.allowPhoneVibration, true)) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(100);
            }
        } catch (Exception e) {
            sendExceptionReport(e);
        }
    }

    /** Posts a notification that opens the given intent. */
    public static void generateNotification(Context context, String title, String message, Intent intent, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        String text = EmojiHandler.decodeJava(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        int defaults = 0;
        if (getPref(context, PreferenceField.allowPhoneSound, true)) defaults |= NotificationCompat.DEFAULT_SOUND;
        if (getPref(context, PreferenceField.allowPhoneVibration, true)) defaults |= NotificationCompat.DEFAULT_VIBRATE;
        builder.setDefaults(defaults);
        manager.notify(id, builder.build());
    }

    /** A random int from min to max, both included. */
    public static int random(int min, int max) {
        if (max <= min) return min;
        return min + new Random().nextInt(max - min + 1);
    }

    /** True unless one of the app's processes is in the foreground. */
    public static boolean AppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) continue;
            if (context.getPackageName().equals(process.processName)) return false;
            if (process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) return false;
                }
            }
        }
        return true;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isAppInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Google Play services are there when their package is installed on the device. */
    public static boolean checkPlayServices(Activity activity) {
        return isAppInstalledOrNot(activity, "com.google.android.gms");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Logs the hash of the app's signing key. */
    public static void GetKey(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            sendExceptionReport(e);
        }
    }

    /** A themed context for the date picker dialog. */
    public static Context GetDateDialog(Activity activity) {
        return new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog);
    }

    // ---------------------------------------------------------------- dates

    private static Date parseServerDate(String date) {
        if (!IsValidString(date)) return null;
        Date parsed = parseTime(date.trim(), SERVER_DATE, TimeZone.getTimeZone("UTC"));
        return parsed != null ? parsed : parseTime(date.trim(), "MM/dd/yyyy", TimeZone.getTimeZone("UTC"));
    }

    private static Date parseTime(String date, String format, TimeZone zone) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(format, Locale.US);
            in.setTimeZone(zone);
            return in.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /** The date rewritten from one layout into another; the text as it was if it does not parse. */
    public static String parseTime(String date, String inFormat, String outFormat) {
        Date parsed = parseTime(date, inFormat);
        if (parsed == null) return date;
        return new SimpleDateFormat(outFormat, Locale.US).format(parsed);
    }

    /** The date read with the layout, or null if it does not parse. */
    public static Date parseTime(String date, String format) {
        if (date == null) return null;
        return parseTime(date, format, TimeZone.getDefault());
    }

    public static String parseCurrentTime(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** A server (UTC) date in the same layout, moved to the device's time zone. */
    public static String convertCurrentTimezone(String date, String format) {
        Date parsed = date == null ? null : parseTime(date, format, TimeZone.getTimeZone("UTC"));
        if (parsed == null) return date;
        SimpleDateFormat out = new SimpleDateFormat(format, Locale.US);
        out.setTimeZone(TimeZone.getDefault());
        return out.format(parsed);
    }

    /** Day header of a message: today, yesterday, or its date. */
    public static String DateDifference(Context context, long dayStart, String date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long days = Math.round((today.getTimeInMillis() - dayStart) / 86400000D);
        if (days == 0) return context.getString(R.string.utils_today);
        if (days == 1) return context.getString(R.string.utils_yesterday);
        Date day = parseTime(date, SERVER_DATE);
        return new SimpleDateFormat(NICE_DATE, Locale.US).format(day != null ? day : new Date(dayStart));
    }

    /** How long ago, from a number of seconds: "just now", "5 min ago", "3 h ago"... */
    public static String convertDateToLeft(long seconds) {
        if (seconds < 60) return "just now";
        long minutes = seconds / 60;
        if (minutes < 60) return minutes + " min ago";
        long hours = minutes / 60;
        if (hours < 24) return hours + " h ago";
        long days = hours / 24;
        if (days < 30) return days + (days == 1 ? " day ago" : " days ago");
        long months = days / 30;
        if (months < 12) return months + (months == 1 ? " month ago" : " months ago");
        long years = days / 365;
        return years + (years == 1 ? " year ago" : " years ago");
    }

    /** Seconds from the second date to the first. */
    public static long getDiffSecs(Date first, Date second) {
        return (first.getTime() - second.getTime()) / 1000;
    }

    /** Whole years from the first date to the second (an age). */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) > b.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    /** How long ago a server date was; the text as it was if it does not parse. */
    public static String getTimeFromDate(String date) {
        Date parsed = parseServerDate(date);
        if (parsed == null) return date;
        return convertDateToLeft(getDiffSecs(new Date(), parsed));
    }

    /** A server date as "dd MMM yyyy" (e.g. a renewal date). */
    public static String convertNiceDateNormal(String date) {
        Date parsed = parseServerDate(date);
        if (parsed == null) return date;
        return new SimpleDateFormat(NICE_DATE, Locale.US).format(parsed);
    }

    // ---------------------------------------------------------------- message texts

    /** Server text (a login) back to plain characters. */
    public static String convertString(String text) {
        return EmojiHandler.decodeJava(text);
    }

    public static String DecodeJava(String text) {
        return EmojiHandler.decodeJava(text);
    }

    public static boolean checkIfSticker(String msg) {
        return msg != null && msg.contains("ST1C43R");
    }

    /** A GIF message is the GIF's address. */
    public static boolean checkIfGif(String msg) {
        if (msg == null) return false;
        String m = msg.trim().toLowerCase(Locale.US);
        return m.startsWith("http") && m.contains(".gif");
    }

    /** A message whose text is the address of a picture (not a GIF). */
    public static boolean checkIfPhotoConversation(String msg) {
        if (msg == null || checkIfGif(msg)) return false;
        String m = msg.trim().toLowerCase(Locale.US);
        int query = m.indexOf('?');
        if (query >= 0) m = m.substring(0, query);
        return m.startsWith("http") && (m.endsWith(".jpg") || m.endsWith(".jpeg") || m.endsWith(".png") || m.endsWith(".webp"));
    }

    /** A last message that carries a photo: an attached picture ("[!img!]" parts) or a picture address. */
    public static boolean checkIfPhoto(String msg) {
        return msg != null && (msg.contains("[!img!]") || checkIfPhotoConversation(msg));
    }

    /** Picture of a sticker message "[0].[n].[folder].[stickerId].[ST1C43R]" on the server. */
    public static String Convertsticker(String msg) {
        String[] parts = stickerParts(msg);
        if (parts == null) return "";
        return Constant.CDN_PATH + "stickers/big_" + parts[1] + "_show_sticker_" + parts[3] + ".png";
    }

    /** Picture of a sticker message: the app's own sticker drawable when it has it. */
    public static String Convertsticker(Activity activity, String msg) {
        String[] parts = stickerParts(msg);
        if (parts == null) return "";
        int resId = activity.getResources().getIdentifier("big_" + parts[1] + "_show_sticker_" + parts[3], "drawable", activity.getPackageName());
        if (resId != 0) return "drawable://" + resId;
        return Convertsticker(msg);
    }

    private static String[] stickerParts(String msg) {
        if (!checkIfSticker(msg)) return null;
        String[] parts = msg.trim().replace("[", "").replace("]", "").split("\\.");
        return parts.length >= 5 ? parts : null;
    }

    /** True when the text holds only emoji (and the joiners and modifiers between them). */
    public static boolean isOnlyEmoji(String text) {
        if (text == null || text.trim().length() == 0) return false;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isWhitespace(cp) || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3) continue;
            boolean emoji = (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF) || (cp >= 0x2190 && cp <= 0x21FF)
                    || (cp >= 0x2300 && cp <= 0x23FF) || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C
                    || cp == 0x2049 || cp == 0x2122 || cp == 0x2139 || (cp >= 0xE0020 && cp <= 0xE007F);
            if (!emoji) return false;
        }
        return true;
    }

    /** Text of the top banner for a new message: sticker, GIF, photo, or the message itself. */
    public static String topNotTypes(Activity activity, String msg, String attach) {
        if (checkIfSticker(msg)) return activity.getString(R.string.utils_sent_sticker);
        if (checkIfGif(msg)) return activity.getString(R.string.utils_sent_gif);
        if (IsValidString(attach) || checkIfPhotoConversation(msg)) return activity.getString(R.string.utils_sent_photo);
        return msg;
    }

    /** Alert text for a photo alert (type 52: a like; otherwise a vote, with its kind when given). */
    public static String GetPhotoString(Context context, String login, String custom, int type) {
        String name = EmojiHandler.decodeJava(login);
        if (type == 52) return context.getString(R.string.utils_liked_photo, name);
        if (IsValidString(custom)) return context.getString(R.string.utils_voted_photo_kind, name, custom);
        return context.getString(R.string.utils_voted_photo, name);
    }

    public static String GetMatchString(Context context, String login, String custom) {
        return context.getString(R.string.utils_match, EmojiHandler.decodeJava(login));
    }

    public static String GetShoutString(Context context, String login, String custom) {
        String name = EmojiHandler.decodeJava(login);
        if (IsValidString(custom)) return context.getString(R.string.utils_liked_shout_text, name, EmojiHandler.decodeJava(custom));
        return context.getString(R.string.utils_liked_shout, name);
    }

    public static String GetVotedString(Context context, String login, String custom) {
        String name = EmojiHandler.decodeJava(login);
        if (IsValidString(custom)) return context.getString(R.string.utils_voted_profile_kind, name, custom);
        return context.getString(R.string.utils_voted_profile, name);
    }

    /** A vote count with its label, e.g. "12 Hot". */
    public static String GetPhotoVoteString(Context context, String label, String count) {
        return context.getString(R.string.utils_photo_votes, count, label);
    }

    public static String GetNoMessageString(Context context, String login) {
        return context.getString(R.string.utils_no_message, EmojiHandler.decodeJava(login));
    }
}
