package com.app.utils;

import android.view.MotionEvent;

import com.app.adapter.FriendDetailAdapter;
import com.pusher.client.PusherOptions;

import java.util.Date;

/**
 * App-wide constants: server defaults, intent and broadcast actions, screen names, ids, and a few
 * values screens share at run time (the non-final fields).
 */
public class Constant {

    // Server path defaults, stored in prefs when GetSystemPath fails.
    public static final String BasePath = "http://api-host.example/api/";
    public static final String profilePath = "http://storage.example/profile_pics/";
    public static final String messagePath = "http://storage.example/message_pics/";
    public static final String BannerPath = "http://storage.photos.example/profile_banners/";
    public static final String CDN_PATH = "http://storage.example/";
    /** Host of the Pusher websocket. */
    public static final String pusherPath = "ws.pusherapp.com";
    /** Port of the Pusher websocket (plain ws, no TLS). */
    public static final int pusherPort = 8080;

    /** Options of every Pusher client the app creates: the websocket at pusherPath. */
    public static PusherOptions pusherOptions() {
        return new PusherOptions().setHost(pusherPath).setWsPort(pusherPort).setUseTLS(false);
    }

    // Pages shown in a WebView.
    public static final String Term_of_use = "http://api-host.example/terms.asp";
    public static final String privacy_Policy = "http://api-host.example/privacy.asp";
    public static final String Safety = "http://api-host.example/safety.asp";
    public static final String InstagramLogin = "http://api-host.example/instagram_login.asp";

    // Keys and ids (placeholders; none is a real key).
    public static final String PUSHER_APP_KEY = "pusher-app-key";
    public static final String SenderID = "000000000000";
    /** Play billing licence key: a placeholder that validates no purchase. */
    public static final String LICENSE_KEY = "billing-license-key-placeholder";
    public static final String SUB_1 = "sub_7_days";
    public static final String SUB_2 = "sub_1_month";
    public static final String SUB_3 = "sub_3_months";
    public static final String SUB_5 = "sub_6_months";

    /** Client timeout of every AsyncHttpClient, in ms. */
    public static final int TimeOut = 30000;
    /** How long the splash shows before the login choice, in ms. */
    public static final int SPLASH_TIMEOUT = 2000;

    // Photo vote types, as the server numbers them.
    public static final int VOTE_TYPE_OMG = 1;
    public static final int VOTE_TYPE_HOT = 2;
    public static final int VOTE_TYPE_CUTE = 3;
    public static final int VOTE_TYPE_WOW = 4;

    // Genders, as the server numbers them.
    public static final int Male = 0;
    public static final int FeMale = 1;

    // Login kinds sent to GetLoginUrl.
    public static final int LoginWithSimple = 1;
    public static final int LoginWithFacebook = 2;
    public static final int LoginWithTwitter = 3;

    public static final int FIRST_VISIBLE_ITEM = 1;
    public static final int CONTACT_PERMISSION = 101;

    // Broadcast actions.
    public static final String UPDATE_PRIVILEGED = "com.ixdania.UPDATE_PRIVILEGED";
    public static final String UPDATE_PROFILE_INFO = "com.ixdania.UPDATE_PROFILE_INFO";
    public static final String UPDATE_TAB_CLICK = "com.ixdania.UPDATE_TAB_CLICK";
    public static final String UPDATE_TAB_Refresh = "com.ixdania.UPDATE_TAB_Refresh";
    public static final String OnlineUserData = "com.ixdania.OnlineUserData";
    public static final String Log_Out = "com.ixdania.Log_Out";
    public static final String AddFriedshipData = "com.ixdania.AddFriedshipData";
    public static final String closebrachscreen = "com.ixdania.closebrachscreen";
    public static final String FingerView = "com.ixdania.FingerView";
    public static final String CONVERSATION_VIEW_RECEIVER = "com.ixdania.CONVERSATION_VIEW_RECEIVER";
    public static final String FRIENDLIST_VIEW_RECEIVER = "com.ixdania.FRIENDLIST_VIEW_RECEIVER";

    // Values of the "Screen" extra.
    public static final String NotificationScreen = "NotificationScreen";
    public static final String FriendRequestScreen = "FriendRequestScreen";
    public static final String ConversationScreen = "ConversationScreen";
    // Values of the "innerScreen" extra.
    public static final String VoteProfile = "VoteProfile";
    public static final String MatchProfile = "MatchProfile";
    public static final String MessagesAll = "MessagesAll";
    public static final String MessagesFavs = "MessagesFavs";
    public static final String MessagesFriends = "MessagesFriends";

    public static final String BUTTON_EVENT = "button_click";
    /** Pref value of a block request that failed. */
    public static final String FAILED = "F";
    /** Placeholder text of an empty profile line. */
    public static final String ADD_SHORT_LINE = "Add a short line about you";
    public static final String BLOCK = "block";
    public static final String UNBLOCK = "unblock";

    /** Fallback "video unlock until" date when no video was watched: the epoch, always past. */
    public static final Date videoDate = new Date(0);

    // Values shared at run time.
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int liveShoutCounter = 0;
    public static boolean ShakeIsRunning = false;
    public static boolean AllowFirstSlideAnim = true;
    public static String LastDaysPurchased = "0";
    public static int LastNotSection = 0;
    public static MotionEvent motionEvent;
    /** The chat row showing the typing bubbles, for their animation; null when none is shown. */
    public static FriendDetailAdapter.ViewHolder typeViewHolder;
    // Ad settings from GetGlobaleSettings.
    public static int GlobalAdOn = 0;
    public static int GlobalAdInterval = 10;
    public static int GlobalAdIntervalHome = 10;
    public static int GlobalAdIntervalProfile = 10;
}
