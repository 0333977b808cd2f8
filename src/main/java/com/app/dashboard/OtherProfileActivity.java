/*
 * Shows another member's profile. The screen has a stretchable square photo header, the member's
 * name, place and text, a photo strip, a friends grid and a poll card. Buttons let the viewer
 * befriend, vote for, wink at, message, favorite, report, block or forward the member. onCreate
 * checks the viewer's blocked list, binds views in initview and requests the profile; when that
 * request ends, its handler starts the actions, photos and friends requests, whose handlers fill
 * shared fields such as infoResponse, photoslist, contactlist and the is* flags that the click
 * listeners read. Two persisted countdowns, advanced once per screen creation, decide when an
 * interstitial shows and when back navigation opens the golden chest steps instead of closing.
 * onResume subscribes to Pusher channels that drive the bottom bar badges, typing dots and a
 * sliding top notification, and onPause unsubscribes and disconnects them.
 */
package com.app.dashboard;

import android.animation.Animator;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.adapter.DialogSpinnerAdapter;
import com.app.adapter.ProfileCustomPagerAdapter;
import com.app.adapter.ProfileFriendAdapter;
import com.app.adapter.ProfilePhotoRecyclerAdapter;
import com.app.glide.GlideApp;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.ResizeAnimation;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.OverScrollView;
import com.app.views.SquareImageView;
import com.app.views.ViewPagerSwipe;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.CounterResponse;
import com.sydalor.object.GetActionResponse;
import com.sydalor.object.GetFriendResponse;
import com.sydalor.object.GetPhotosResponse;
import com.sydalor.object.GetPusherChannelResponse;
import com.sydalor.object.GetQuizResponse;
import com.sydalor.object.IsOnlineResponse;
import com.sydalor.object.NewMessageResponse;
import com.sydalor.object.Photos;
import com.sydalor.object.PollListResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.SampleResponse;
import com.sydalor.object.Spinner;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Relies on BaseActivity for getActivity, IsInternetConnected, ShowNoNetworkScreen,
 * ShowProgressDialog, CloseProgressDialog, CheckSessionExpire and imageLoader. The network
 * callbacks here change views directly, so requests are started from the main thread, where their
 * results are also applied.
 */
public class OtherProfileActivity extends BaseActivity {
    private String TAG = OtherProfileActivity.class.getSimpleName();

    /**
     * Horizontal strip of the member's photos. ButterKnife.bind in onCreate binds it, initview
     * gives it a horizontal LinearLayoutManager and a ProfilePhotoRecyclerAdapter, and
     * getPhotosHandler refills it from photoslist.
     */
    @BindView(R.id.userProfileRecyclerView)
    RecyclerView userProfileRecyclerView;

    /**
     * Banner container whose id ShowGoogleAd hands to Appodeal.setBannerViewId; it is filled only
     * when the viewer is not privileged and Utils.adCanShow allows ads.
     */
    @BindView(R.id.appodeal_banners_other_profile)
    BannerView bannerOtherProfileView;

    private LinearLayout profileHeaderBar;
    private OverScrollView scrollView;
    private SquareImageView imgprofile;
    private ImageView imgback;
    private ImageView imgvote;
    private ImageView imgmatch;
    private Dialog favdialog;
    private Dialog reportdialog;
    private Dialog blockdialog;
    /**
     * Registered with the context in onCreate for Constant.UPDATE_PRIVILEGED and unregistered in
     * onDestroy; each broadcast re-reads the privileged flag through BindPrivilegedData.
     */
    private UpdatePrivilegedData updatePrivilegedData;
    /**
     * Registered through LocalBroadcastManager rather than the context, so onDestroy must
     * unregister it through the same manager; it turns typed local broadcasts into top
     * notifications.
     */
    private OnlineUserData onlineUserData;
    /**
     * Member being viewed, read from the "profileId" extra in initview; the "0" default lasts
     * until then. The profile, photos, friends, actions, vote, visit and quiz requests build their
     * URLs from it, and CheckBlockedProfilesHandler compares the blocked ids with it when its
     * reply arrives.
     */
    private String profileId = "0";
    /**
     * Login of the shown member, set by BindData and put into the action popup text in place of
     * !!LOGIN!!; while it is still empty the placeholder is simply removed from the message.
     */
    private String profileLogin = "";
    private TextView txtnotavailable;
    private TextView txtnameage;
    private TextView txtnameagehidden;
    private TextView txtdesc;
    private TextView txtdescerror;
    private TextView txtlocation;
    private TextView photosTitle;
    private TextView friendsTitle;
    private TextView txtalertlbl;
    private TextView txtfriendlbl;
    private TextView txtmessagelbl;
    private TextView txtshoutlbl;
    /**
     * Last photos reply, kept as a field; getPhotosHandler reads the photo list and error code
     * from it right after parsing.
     */
    private GetPhotosResponse getPhotosResponse;
    /**
     * Last friends reply; getFriendsHandler appends its contacts to contactlist.
     */
    private GetFriendResponse getFriendResponse;
    /**
     * Adapter of the horizontal photo strip; it receives photoslist again every time the photos
     * reply fills it.
     */
    private ProfilePhotoRecyclerAdapter profilePhotoRecyclerAdapter;
    /**
     * Pager adapter for the stretchable header, filled after the main photo has been moved to the
     * front of photoslist.
     */
    private ProfileCustomPagerAdapter profilePhotoPagerAdapter;
    private LinearLayout lnrfrderror;
    private LinearLayout lnrphotoerror;
    private LinearLayout lnrdescerror;
    /**
     * Header photo pager; its width and height grow during the pull stretch and ResetHeaderImage
     * brings it back to maxHeaderHeight on release.
     */
    private ViewPagerSwipe pager_profile_photo_viewer;
    /**
     * Spacer that reserves room for the square header above the content; initview and BindData set
     * its height from the screen width.
     */
    private View placeholderView;
    /**
     * Countdown to the next interstitial, loaded from preferences by UpdateVisitNumber;
     * CheckAdvert shows the ad only when it reaches 0.
     */
    private int profileVisited = 0;
    /**
     * Countdown to the golden chest offer, updated by UpdateGoldenVisitNumber and tested for 0 in
     * checkGoldenGift. The starting value 4 stays in force on the very first run, because the
     * first-run branch writes the preference without assigning this field.
     */
    private int profileVisitedGolden = 4;
    /**
     * Reset value of the interstitial countdown, replaced in onCreate by
     * Constant.GlobalAdIntervalProfile - 1. With an interval of 10 it becomes 9, the countdown
     * runs 9, 8 ... 0, and from then on the ad comes on every tenth profile opened.
     */
    private int globalAdvertNumber = 10;
    /**
     * Native ad view found in initview; it is hidden at once when ads are not allowed and hidden
     * again if loading fails.
     */
    private NativeExpressAdView mNativeExpressAdView;
    private LinearLayout lnraddfriend;
    private LinearLayout lnrvote;
    private LinearLayout lnrmatch;
    private LinearLayout lnrmessage;
    private LinearLayout lnrmore;
    private ImageView imgaddfriend;
    private FrameLayout lay_tab_home;
    private FrameLayout lay_tab_alert_on;
    private FrameLayout lay_tab_request;
    private FrameLayout lay_tab_shouts;
    private FrameLayout lay_tab_polls;
    private FrameLayout lay_tab_mail;
    private ImageView img_tab_home;
    private ImageView img_tab_alert_on;
    private ImageView img_tab_request;
    private ImageView img_tab_shouts;
    private ImageView img_tab_polls;
    private ImageView img_tab_mail;
    /**
     * Full-screen wrapper of the action popup; triggerActionPopup fades it with alpha and sets it
     * GONE when closed so it stops covering the screen.
     */
    private FrameLayout actionPopMsgWrap;
    private ImageView convActionIcon;
    private TextView convActionCancel;
    private TextView convActionTitle;
    private TextView convActionExecute;
    private TextView convActionMessage;
    private LinearLayout convActionNormal;
    private LinearLayout convActionMore;

    /**
     * Normal profile content; BindData hides it and shows contentLayoutHidden when the server
     * refuses the profile.
     */
    private LinearLayout contentLayout;
    private LinearLayout contentLayoutHidden;

    private LinearLayout errorWrapper;
    /**
     * Channel info reply, read right after parsing for the server's msg_fr value that names the
     * mail channel.
     */
    private GetPusherChannelResponse channelResponse;
    private MediaPlayer popUpSound;
    /**
     * One Pusher client per screen: created in InitBottomTabBar, connected in
     * GetPusherChannelHandler after the subscriptions, disconnected in ClearChannel.
     */
    private Pusher pusher;
    /**
     * Subscribed channels kept so ClearChannel can unbind their listeners and unsubscribe them by
     * name.
     */
    private Channel channelMessage, channelAlert, channelTyping, channelShout, channelOnline;
    private TextView askForPhotos, askForDesc, askForFriend, tvAddedDays;
    private View headerShadowView;

    private LinearLayout headerInfoWrap;
    /**
     * Sliding banner for online, message and request events, parked 86 dp above its place until
     * triggerTopNotification moves it.
     */
    private FrameLayout topNotWrapper;
    private View topNotFade;
    private ImageView topNotImage;
    private TextView topNotLogin;
    private TextView topNotText;
    /**
     * Alert sound for the banner, recreated for each banner and released in onDestroy.
     */
    private MediaPlayer topNotSound;

    /**
     * Add-friend button of the restricted layout, shown only for friends-only profiles and dimmed
     * and disabled once a request is made.
     */
    private TextView addToFriendHidden;
    /**
     * Last actions reply, read by BindActionData to set the friend, wink, vote, pending and
     * favorite flags.
     */
    private GetActionResponse getActionResponse;

    /**
     * Profile of the member shown, set by loadProfileInfoHandler. The favorite, report, block and
     * forward paths, ProfileClick and the photo reorder all read it, and several of them check it
     * for null first because it stays null until the profile request succeeds.
     */
    private ProfileInfoResponse infoResponse;
    /**
     * Profile of the member named in a top notification, kept apart from infoResponse so the
     * profile on screen is not replaced.
     */
    private ProfileInfoResponse infoResponseTop;
    /**
     * Client shared by the three block checks, so that starting a new check can cancel the
     * requests the previous one made for this context.
     */
    private AsyncHttpClient client;

    /**
     * Touch Y captured at the first ACTION_MOVE of a drag; the header stretch is measured from
     * this point, because the scroll listener does not handle ACTION_DOWN.
     */
    private float lastTouchY = 0;
    /**
     * True while a drag is tracked; set on the first move, cleared on ACTION_UP, and returned by
     * the touch listener for the actions it does not handle.
     */
    private boolean readingTouchMove = false;
    /**
     * Side length in pixels of the square header, taken from the display width in initview; the
     * stretch adds to it and ResetHeaderImage animates back to it.
     */
    private int maxHeaderHeight = 0;

    /**
     * Favorite state from getActions. SpinnerClick flips it before sending the add or remove
     * request, and GetDialogSpinnerlist picks the menu label from it.
     */
    private boolean isFavorite = false;

    /**
     * Number of photos treated as one row; any photos past it are counted as remaining photos for
     * ShowPhotoLableNotify.
     */
    private int maxPhotosInRow = 3;
    /**
     * Friend state read by AddFriendClick. AddFriendCall sets it to true as soon as it sends,
     * RemoveFriendCall clears it, and BindFriendData overwrites it with friend-or-pending after
     * getActions.
     */
    private boolean isFriend = false;
    private boolean isWinked = false;
    private boolean isAwesome = false;

    /**
     * Which action popup is open: 0 add friend, 1 unfriend, 2 vote, 3 already voted, 4 wink, 5
     * already winked, and 6 skips the panel setup. ExecuteActionClick reads it after the popup
     * closes to pick the request, so it must not change between opening and confirming.
     */
    private int curActionPopType = -1;
    /**
     * Pending-request flag from getActions; AddFriendClick treats a pending request like an
     * existing friendship and offers the unfriend popup.
     */
    private boolean isPendingFriend = false;
    /**
     * Forward link label; BindData sets its text by gender and ForwardClick starts the share from
     * it.
     */
    private AppCompatTextView forwardProfileTextView;

    /**
     * Unread message count from the last counter reply; clearTypeAnim uses it to put the badge
     * back after the typing dots stop.
     */
    private int msgCounter = 0;
    /**
     * Optional "friend_id" extra, 0 when absent, passed on unchanged to ConversationViewActivity
     * by CheckprofileBlockedHandler.
     */
    private long mFriendId;


    // Adding TexTType Animation Against Typing Event
    private String typeAnimString = "";
    /**
     * Holds the 6 second timeout that ends the typing dots; TypingListener reposts it on every
     * typing event, so the dots last until 6 seconds after the last event.
     */
    private Handler typeGlobalHandler = new Handler();

    /* - - - - - Golden Chest Section - - - - -*/
    private int goldenGift = 5;
    /**
     * Viewer's privileged state, written by BindPrivilegedData and re-read by checkGoldenGift; a
     * privileged viewer is not offered the chest.
     */
    private boolean isPrivileged = false;
    /**
     * Chest steps are shown one at a time: 1 tap to open, 2 redeem, 3 share or decline, 4 share
     * now or done, 5 result with added days. The click listeners in initview hide one step and
     * show the next.
     */
    private LinearLayout llGiftShare1;
    private LinearLayout llGiftShare2;
    private LinearLayout llGiftShare3;
    private LinearLayout llGiftShare4;
    private LinearLayout llGiftShare5;
    private TextView tvTapToOpen;
    private TextView tvRedeemGift;
    private TextView tvShareWithFriends;
    private TextView tvNoExtraForMe;
    private TextView tvShareNow;
    private TextView tvDoneGiving;
    private TextView tvHaveFun;
    /**
     * Y of ACTION_DOWN on the top notification; the ACTION_UP Y is compared with it to tell a
     * swipe up from a tap.
     */
    private float swipeY = 0;
    /**
     * Blocks a second forward chooser while one is opening; onResume clears it when the user comes
     * back.
     */
    private boolean forwardTapped = false;
    private String forwardUrl = "";

    /**
     * Chest product id passed to sendRedeem; onActivityResult switches it to "treasure_chest_30"
     * when the share chooser stayed open long enough for runnable to fire.
     */
    private String paymentId = "treasure_chest_15";
    /**
     * Set by runnable 4 seconds after the share chooser opens and consumed by onActivityResult; a
     * result that arrives earlier cancels the runnable, so the flag stays false.
     */
    private boolean shareInAction = false;
    private Handler handler = new Handler();
    private Runnable runnable = () -> shareInAction = true;

    /* - - - - - Other Section - - - - -*/
    private Branch branch;
    /**
     * Viewer ids read by setChannel from preferences; the clean id names the per-user Pusher
     * channels, and the other is sent when asking for the channel info.
     */
    String myProIdClean;
    String myProId = "";
    /**
     * Runs 6 seconds after the last typing event and clears the dots.
     */
    private Runnable typeGlobalRunnable = () -> clearTypeAnim();

    private ListView lvdialogSpinner;
    /**
     * Kept as a field so ShowMoreDialog can dismiss an earlier menu and SpinnerClick can dismiss
     * the current one.
     */
    private Dialog dialogspinner;

    /**
     * Reason box of the latest report dialog, replaced on each ShowReportDialog and read by
     * ActionReportClick.
     */
    private EditText edtreason;
    private DialogSpinnerAdapter dialogSpinnerAdapter;
    /**
     * typeHandler drives the 800 ms dot pulse of typingAnim; topNotHandler below holds the 5
     * second auto-hide of the banner.
     */
    private Handler typeHandler = new Handler();
    private Handler topNotHandler = new Handler();
    private Runnable typeRunnable = () -> typingAnim();

    /**
     * Hides the banner at normal speed when its 5 seconds run out.
     */
    private Runnable topNotRunnable = () -> triggerTopNotification(false, false);

    private TextView tvQuizTitle, tvNext, tvQuizQuestion;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private RadioButton rb7;
    private RadioButton rb8;

    private RadioButton rbExtra1;
    private RadioButton rbExtra2;
    private RadioButton rbExtra3;
    private RadioButton rbExtra4;
    /**
     * Poll card, answer list and results area; the code keeps only one of the last two visible at
     * a time.
     */
    private LinearLayout llQuizMain, llRadio, llProgress;
    private LinearLayout llAnswer1, llAnswer2, llAnswer3, llAnswer4, llAnswer5, llAnswer6, llAnswer7, llAnswer8;
    /**
     * Arrows page through quizList, and the options icon opens the report confirmation.
     */
    private ImageView ivLeftArrow, ivRightArrow, ivOptionPoll;
    private ProgressBar pbAnswer1, pbAnswer2, pbAnswer3, pbAnswer4, pbAnswer5, pbAnswer6, pbAnswer7, pbAnswer8;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvAnswer5, tvAnswer6, tvAnswer7, tvAnswer8, tvQuizCounter;
    /**
     * Polls for this member, sorted with PollListResponse.sortQuiz; it stays null until
     * getQuizList receives a non-empty list, and the arrow and Next listeners index it with
     * iPosition.
     */
    private ArrayList<PollListResponse.GetAppFilters.Quiz> quizList;
    /**
     * Index into quizList of the poll on screen; reportAddQuiz sets it back to 0 before the list
     * is reloaded.
     */
    private int iPosition = 0;
    /**
     * Volley queue for the chest redeem and poll requests; it is created in onCreate before any of
     * them can start and stopped in onDestroy so no further requests are dispatched.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otherprofile);
        // Binds the two annotated views, so it must run after setContentView and before initview
        // configures userProfileRecyclerView.
        ButterKnife.bind(this);

        // Appodeal is set up for interstitials and banners here, before ShowGoogleAd and
        // CheckAdvert ask it to show either.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL | Appodeal.BANNER);
        Appodeal.disableNetwork(this, "cheetah");

        // Minus one because the countdown includes 0: a value of 9 gives ten visits per cycle.
        globalAdvertNumber = Constant.GlobalAdIntervalProfile - 1;

        queue = Volley.newRequestQueue(this);

        // Started before the connectivity check and before initview reads profileId; the id
        // comparison happens in the reply handler, which runs later on the main thread.
        CheckBlockedProfiles();

        LinearLayout bottom_lay = findViewById(R.id.bottom_lay);

        updatePrivilegedData = new UpdatePrivilegedData();
        registerReceiver(updatePrivilegedData, new IntentFilter(Constant.UPDATE_PRIVILEGED));
        onlineUserData = new OnlineUserData();
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(onlineUserData, new IntentFilter(Constant.OnlineUserData));


        // The back arrow runs the same golden-chest check as the system back button.
        imgback = findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);

        branch = Branch.getInstance(getActivity());

        Utils.googleTrack("Profile View", getApplication());

        // Offline, the screen stops here: no views are bound, no profile is requested, and the ad,
        // bottom bar and interstitial steps below are skipped.
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        } else {
            initview();
        }

        ShowGoogleAd();
        // Creates the Pusher client that setChannel, called from onResume after onCreate,
        // subscribes with.
        InitBottomTabBar();
        // Advances both visit countdowns, so every creation of this screen counts as one visit.
        CheckAdvert();
    }


    private void ShowGoogleAd() {
        // The privileged preference defaults to true, so the banner appears only when the
        // preference exists and is false and Utils.adCanShow also agrees.
        if (!Utils.getPref(this, PreferenceField.userIsPrivileged, true)) {

            if (Utils.adCanShow(getActivity())) {
                Appodeal.setBannerViewId(R.id.appodeal_banners_other_profile);
                Appodeal.show(this, Appodeal.BANNER_VIEW);
            }
        }
    }

    private void CheckAdvert() {
        // Both countdowns move first; the interstitial shows only when the ad countdown has just
        // reached 0 and Appodeal already has one loaded, otherwise this visit passes without an ad
        // and the countdown wraps on the next visit.
        UpdateVisitNumber();
        UpdateGoldenVisitNumber();

        if (profileVisited == 0) {
            if (Utils.adCanShow(getActivity())) {
                if (getActivity() != null) {
                    if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                        Appodeal.show(getActivity(), Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    private void UpdateVisitNumber() {
        // On the first run the flag is stored and the countdown starts at globalAdvertNumber;
        // later runs decrement the stored value and write it back, wrapping to globalAdvertNumber
        // below 0. With 9 stored, visits give 8, 7 ... 0 with the ad, then -1 wraps to 9.
        if (!Utils.visitNumberSet(getActivity())) {
            Utils.setPref(getActivity(), PreferenceField.visitNumberSet, true);
            profileVisited = globalAdvertNumber;
            Utils.setPref(getActivity(), PreferenceField.visitNumberAmount, Integer.toString((int) profileVisited));
        } else {
            Integer tmpLoginActions = Integer.parseInt
                    (Utils.getPref(getActivity(), PreferenceField.visitNumberAmount, "")) - 1;

            if (tmpLoginActions < 0)
                tmpLoginActions = globalAdvertNumber;

            Utils.setPref(getActivity(), PreferenceField.visitNumberAmount, Integer.toString(tmpLoginActions));
            profileVisited = tmpLoginActions;
        }

        Debug.e("Profile Visited", "Time To Advert" + profileVisited);
    }

    private void UpdateGoldenVisitNumber() {

        // Same countdown scheme with goldenGift as reset value. The first run stores 5 and leaves
        // the field at 4; later runs read 5, 4 ... 1, the run that reads 1 yields 0 and arms the
        // chest, and the next wraps to 5. A failure in parsing or preferences is swallowed and
        // leaves profileVisitedGolden as it was.
        try {
            if (!Utils.visitGoldenNumberSet(getActivity())) {
                Utils.setPref(getActivity(), PreferenceField.visitGoldenNumberAmount, Integer.toString((int) goldenGift));
                Utils.setPref(getActivity(), PreferenceField.visitGoldenNumberSet, true);

            } else {
                Integer tmp = Integer.parseInt
                        (Utils.getPref(getActivity(), PreferenceField.visitGoldenNumberAmount, "5")) - 1;

                if (tmp < 0)
                    tmp = goldenGift;

                Utils.setPref(getActivity(), PreferenceField.visitGoldenNumberAmount, Integer.toString(tmp));
                profileVisitedGolden = tmp;
            }
        } catch (Exception e) {


        }
    }

    private void InitBottomTabBar() {
        // Binds the six tab containers and their badges, seeds the shout badge from the static
        // Constant.liveShoutCounter, creates the Pusher client without connecting it, and asks the
        // server for the other badge counts.
        txtalertlbl = findViewById(R.id.txtalertlbl);
        txtfriendlbl = findViewById(R.id.txtfriendlbl);
        txtmessagelbl = findViewById(R.id.txtmessagelbl);
        txtshoutlbl = findViewById(R.id.txtshoutlbl);
        // A zero count hides the badge and stores "0", so the next non-zero count differs from the
        // shown text and bounces.
        if (Constant.liveShoutCounter > 0) {
            txtshoutlbl.setText("" + Constant.liveShoutCounter);
            txtshoutlbl.setVisibility(View.VISIBLE);
        } else {
            txtshoutlbl.setVisibility(View.GONE);
            txtshoutlbl.setText("0");
        }
        lay_tab_alert_on = findViewById(R.id.lay_tab_alert_on);
        lay_tab_request = findViewById(R.id.lay_tab_request);
        lay_tab_home = findViewById(R.id.lay_tab_home);
        lay_tab_shouts = findViewById(R.id.lay_tab_shouts);
        lay_tab_polls = findViewById(R.id.lay_tab_polls);
        lay_tab_mail = findViewById(R.id.lay_tab_mail);

        img_tab_alert_on = findViewById(R.id.img_tab_alert_on);
        img_tab_request = findViewById(R.id.img_tab_request);
        img_tab_home = findViewById(R.id.img_tab_home);
        img_tab_shouts = findViewById(R.id.img_tab_shouts);
        img_tab_polls = findViewById(R.id.img_tab_polls);
        img_tab_mail = findViewById(R.id.img_tab_mail);

        lay_tab_alert_on.setOnClickListener(mTabClickListner);
        lay_tab_request.setOnClickListener(mTabClickListner);
        lay_tab_home.setOnClickListener(mTabClickListner);
        lay_tab_shouts.setOnClickListener(mTabClickListner);
        lay_tab_polls.setOnClickListener(mTabClickListner);
        lay_tab_mail.setOnClickListener(mTabClickListner);

        // Only construction happens here; GetPusherChannelHandler subscribes and connects once the
        // channel info arrives.
        pusher = new Pusher(Constant.PUSHER_APP_KEY, Constant.pusherOptions());

        getCounters();
    }

    private void setChannel() {
        // Runs on every resume; without a login or with an empty clean id no channel info is
        // requested, and the badges then change only through getCounters.
        if (Utils.IsLoggedIn(getActivity())) {
            myProIdClean = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
            myProId = Utils.getPref(getActivity(), PreferenceField.userId, "");

            if (Utils.IsValidString(myProIdClean)) {
                GetPusherChannel();
            }
        }
    }

    private void GetPusherChannel() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // The viewer's id and "2" go into the channel info URL; GetPusherChannelHandler receives
        // the reply.
        client.get(URLs.GetPushChannel(myProId, "2"), new GetPusherChannelHandler());
    }

    /**
     * Receives the pusher channel info of the current user and subscribes to
     * the message, alert, typing, shout and online channels
     */
    public class GetPusherChannelHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * A failed request leaves every channel unsubscribed, so realtime badges, typing dots and
         * top notifications stay off until the next resume.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

        /**
         * Subscribes only when the reply parses with error code 0. The mail channel name comes
         * from the server's msg_fr value, the alert, typing and online channels are named with the
         * viewer's clean id, and the shout channel is the fixed wall_1. Each channel is bound to
         * one event name, and connect is called last so every binding exists before the connection
         * opens.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e("GetPusherChannelHandler", "" + response);

                    if (response.length() > 0) {
                        channelResponse = new Gson().fromJson(response, GetPusherChannelResponse.class);
                        if (channelResponse != null && channelResponse.pusherchannel.error.code == 0) {
                            channelMessage = pusher.subscribe("mail_" + channelResponse.pusherchannel.msg_fr);
                            channelMessage.bind("new_message", MessageAlertListener);

                            channelAlert = pusher.subscribe("notification_" + myProIdClean);
                            channelAlert.bind("new_alert", NewAlertListener);

                            channelTyping = pusher.subscribe("global_type_" + myProIdClean);
                            channelTyping.bind("start_typing", TypingListener);

                            channelShout = pusher.subscribe("wall_1");
                            channelShout.bind("main", ChannelShoutEventListener);

                            channelOnline = pusher.subscribe("bottom_notification_" + myProIdClean);
                            channelOnline.bind("friend_online", ChannelOnlineEventListener);

                            pusher.connect(new ConnectionEventListener() {
                                @Override
                                public void onConnectionStateChange(ConnectionStateChange change) {
                                    Debug.e(TAG, "State changed to " + change.getCurrentState() +
                                            " from " + change.getPreviousState());
                                }

                                @Override
                                public void onError(String message, String code, Exception error) {
                                    Debug.e(TAG, "There was a problem connecting!" + message);
                                    Debug.e(TAG, "code" + code);
                                    if (error != null)
                                        Debug.e(TAG, "e : " + error.getMessage());
                                }
                            }, ConnectionState.ALL);
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a top notification when a friend comes online
     */
    private ChannelEventListener ChannelOnlineEventListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // The handler touches views, so parsing and the banner request are posted with
            // runOnUiThread; type "1" selects the now-online text in GetTopNotification.
            runOnUiThread(() -> {
                IsOnlineResponse response = new Gson().fromJson(event.getData(), IsOnlineResponse.class);
                if (response != null) {
                    GetTopNotification(response.pro_id, "1", "");
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String s) {

        }
    };

    /**
     * Refreshes the bottom bar counters when a new alert arrives
     */
    private ChannelEventListener NewAlertListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // An alert event carries nothing used here; the badge counts are simply fetched again.
            runOnUiThread(() -> {
                Debug.e(TAG, "****************** NewAlertListener getCounters call********************");
                getCounters();
            });
        }

        @Override
        public void onSubscriptionSucceeded(String s) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }
    };

    /**
     * Refreshes the counters and shows a top notification when a new message arrives
     */
    private ChannelEventListener MessageAlertListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // Stops the typing dots, refreshes the badges, then builds a banner from the message
            // split on the [!img!] marker. "hi[!img!]x.jpg" gives message "hi" and link "x.jpg";
            // "[!img!]x.jpg" gives an empty message and link "x.jpg"; a message made only of the
            // marker splits into an empty array and returns without a banner. Only two- or
            // three-part splits supply a link.
            runOnUiThread(() -> {
                Debug.e(TAG, "****************** MessageAlertListener getCounters call********************");
                Debug.e(TAG, "data " + event.getData());
                clearTypeAnim();
                getCounters();
                NewMessageResponse response = new Gson().fromJson(event.getData(), NewMessageResponse.class);
                if (response != null) {
                    String[] my_message_split_string = response.msg.split("\\[!img!\\]");
                    for (int inc = 0; inc < my_message_split_string.length; inc++) {
                        Debug.e(TAG, "my_message_split_string i" + inc + " =" + my_message_split_string[inc]);
                    }
                    if (my_message_split_string.length == 0)
                        return;

                    String message = "";
                    String link = "";
                    if (my_message_split_string[0].length() > 0)
                        message = my_message_split_string[0];

                    if (my_message_split_string.length == 3 || my_message_split_string.length == 2) {
                        if (my_message_split_string[1].length() > 0)
                            link = my_message_split_string[1];
                    }

                    GetTopNotification(response.fr_pro_id, "2", Utils.topNotTypes(getActivity(), message, link));
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String s) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }
    };

    /**
     * Starts the typing animation when a typing event arrives
     */
    private ChannelEventListener TypingListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // Every typing event plays the sound and starts the dot pulse; the 6 second clear is
            // removed and reposted, so a steady stream of events keeps the dots running until 6
            // seconds after the last one.
            runOnUiThread(() -> {
                Utils.executeSound(typingSound, getActivity(), false);
                startTypingAnim();
                typeGlobalHandler.removeCallbacks(typeGlobalRunnable);
                typeGlobalHandler.postDelayed(typeGlobalRunnable, 6000);
            });
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
        }
    };

    /**
     * Increments the live shout counter on the bottom bar
     */
    private ChannelEventListener ChannelShoutEventListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // Each shout event raises the static counter, capped at 99, and shows the badge. The
            // bounce runs only when the text will change: at 98 the next event shows 99 with a
            // bounce, and later events leave 99 on screen without one. Exceptions are caught so
            // one bad event is only printed.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Debug.e(TAG, "data " + event.getData());
                        Constant.liveShoutCounter++;
                        if (Constant.liveShoutCounter > 99) {
                            Constant.liveShoutCounter = 99;
                        }
                        if (txtshoutlbl.getVisibility() == View.GONE) {
                            txtshoutlbl.setVisibility(View.VISIBLE);
                        }
                        if (!txtshoutlbl.getText().toString().trim().equals("" + Constant.liveShoutCounter)) {
                            bottomBubbleAnimation(txtshoutlbl);
                        }
                        txtshoutlbl.setText("" + Constant.liveShoutCounter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String s) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }
    };


    /**
     * Sends the chosen tab index as a local broadcast: home 0, alerts 1, requests 2, shouts 3,
     * polls 4, mail 5, and any other view falls back to 0. It then starts DashBoardActivity with
     * CLEAR_TOP and SINGLE_TOP, so an instance already in the stack is reused instead of a new
     * one, and finishes this screen.
     */
    View.OnClickListener mTabClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int curPos = 0;
            if (v == lay_tab_home) {
                curPos = 0;
            } else if (v == lay_tab_alert_on) {
                curPos = 1;
            } else if (v == lay_tab_request) {
                curPos = 2;
            } else if (v == lay_tab_shouts) {
                curPos = 3;
            } else if (v == lay_tab_polls) {
                curPos = 4;
            } else if (v == lay_tab_mail) {
                curPos = 5;
            }

            Intent intentTabClick = new Intent(Constant.UPDATE_TAB_CLICK);
            intentTabClick.putExtra("pos", curPos);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentTabClick);

            Intent i = new Intent(getActivity(), DashBoardActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    };

    /**
     * getter for counters of contacts Alerts Messages Polls in bottom nav Bar
     */
    private void getCounters() {
        // A new client per call; InitBottomTabBar and both the alert and message events trigger
        // it, and GetCounterHandler applies the result.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getGlobalCount(getActivity()), new GetCounterHandler());
    }

    /**
     * Drops the view 10 dp over 100 ms, then brings it back over 100 ms. The second phase clears
     * the listener because the view's animator keeps the last one set; without setListener(null),
     * the end of the return animation would start the return again forever.
     */
    private void bottomBubbleAnimation(final View v) {
        v.animate()
                .translationY(Utils.dpToPx(getActivity(), 10))
                .setDuration(100)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        v.animate()
                                .translationY(0)
                                .setDuration(100)
                                .setListener(null)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                })
                .start();
    }

    private void ShowAlertNotificationOnBottomBar(CounterResponse.Counter counter) {
        // The alerts badge adds alerts and polls, so 3 alerts and 2 polls show "5". Each badge
        // bounces only when its shown text differs from the new count, and a zero hides it and
        // stores "0".
        int alerts = counter.alerts + counter.polls;
        if (alerts > 0) {
            if (!txtalertlbl.getText().toString().trim().equals(alerts + "")) {
                bottomBubbleAnimation(txtalertlbl);
            }
            txtalertlbl.setText("" + alerts);
            txtalertlbl.setVisibility(View.VISIBLE);
        } else {
            txtalertlbl.setText("0");
            txtalertlbl.setVisibility(View.GONE);
        }
        // Stored before the badge update so clearTypeAnim can restore this count after the typing
        // dots overwrite the message badge.
        msgCounter = counter.messages;
        if (counter.messages > 0) {
            if (!txtmessagelbl.getText().toString().trim().equals(counter.messages + "")) {
                bottomBubbleAnimation(txtmessagelbl);
            }
            txtmessagelbl.setText("" + counter.messages);
            txtmessagelbl.setVisibility(View.VISIBLE);
        } else {
            txtmessagelbl.setText("0");
            txtmessagelbl.setVisibility(View.GONE);
        }
        if (counter.friends > 0) {
            if (!txtfriendlbl.getText().toString().trim().equals(counter.friends + "")) {
                bottomBubbleAnimation(txtfriendlbl);
            }
            txtfriendlbl.setText("" + counter.friends);
            txtfriendlbl.setVisibility(View.VISIBLE);
        } else {
            txtfriendlbl.setText("0");
            txtfriendlbl.setVisibility(View.GONE);
        }
    }

    /**
     * getterCall for Counter
     */
    public class GetCounterHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request only logs; the badges keep their previous counts.
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    CounterResponse counterResponse = new Gson().fromJson(response, CounterResponse.class);
                    // Badges change only on error code 0; a parse error is caught and the old
                    // counts remain.
                    if (counterResponse != null && counterResponse.counter.error.code == 0) {
                        ShowAlertNotificationOnBottomBar(counterResponse.counter);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Volley and the three sound players are released before the try block, which clears the
        // typing timers, the channels and both receivers; any exception there is only printed.
        super.onDestroy();
        queue.stop();
        if (popUpSound != null) popUpSound.release();
        if (typingSound != null) typingSound.release();
        if (topNotSound != null) topNotSound.release();
        try {
            clearTypeAnim();
            ClearChannel();
            unregisterReceiver(updatePrivilegedData);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onlineUserData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onBackpress Overriden method
     */
    @Override
    public void onBackPressed() {
        // The default back handling is never called; checkGoldenGift either finishes the screen or
        // shows the chest offer, and while the golden countdown stays 0 a further back press shows
        // the offer again instead of closing.
        checkGoldenGift();
    }

    /**
     * checkGoldenGift
     * shows the golden chest offer when it is due, otherwise finishes the activity
     */
    private void checkGoldenGift() {
        // The offer needs the golden countdown at 0, Utils.allowGoldenChest, and a viewer who is
        // not privileged, with the privileged state re-read here. Showing the first step returns
        // without finishing; any other outcome closes the screen.
        if (profileVisitedGolden == 0) {
            if (Utils.allowGoldenChest(this)) {
                isPrivileged = Utils.UserPrivileged(getActivity());
                if (!isPrivileged) {
                    llGiftShare1.setVisibility(View.VISIBLE);
                    return;
                } else
                    finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Binds every view, wires the listeners, prepares empty photo and friend adapters, sizes views
     * from the screen width, reads the profile id and starts the profile, visit and poll requests.
     * getQuizList is called at the very end because its callbacks use quiz views that are bound
     * only near the end.
     */
    private void initview() {
        // The friend id is optional; without the extra mFriendId stays 0.
        if (getIntent().hasExtra("friend_id"))
            mFriendId = getIntent().getLongExtra("friend_id", 0);

        profileHeaderBar = findViewById(R.id.profileHeaderBar);
        scrollView = findViewById(R.id.scrollView);
        lnrfrderror = findViewById(R.id.lnrfrderror);
        lnrphotoerror = findViewById(R.id.lnrphotoerror);
        txtdescerror = findViewById(R.id.txtdescerror);
        lnrdescerror = findViewById(R.id.lnrdescerror);

        imgprofile = findViewById(R.id.imgprofile);

        pager_profile_photo_viewer = findViewById(R.id.pager_profile_photo_viewer);
        // Tapping the header pager opens the viewer at the main photo; BindData removes this
        // listener for refused profiles.
        pager_profile_photo_viewer.setOnClickListener(ProfileClick);
        txtnotavailable = findViewById(R.id.txtnotavailable);
        txtnameage = findViewById(R.id.txtnameage);
        txtnameagehidden = findViewById(R.id.txtnameagehidden);
        txtlocation = findViewById(R.id.txtlocation);
        txtdesc = findViewById(R.id.txtdesc);
        lnraddfriend = findViewById(R.id.lnraddfriend);
        lnraddfriend.setOnClickListener(AddFriendClick);
        imgaddfriend = findViewById(R.id.imgaddfriend);
        lnrvote = findViewById(R.id.lnrvote);
        lnrvote.setOnClickListener(VoteClickPopup);
        imgvote = findViewById(R.id.imgvote);
        lnrmatch = findViewById(R.id.lnrmatch);
        lnrmatch.setOnClickListener(MatchClickPopup);
        imgmatch = findViewById(R.id.imgmatch);
        lnrmessage = findViewById(R.id.lnrmessage);
        lnrmessage.setOnClickListener(MessageClick);
        lnrmore = findViewById(R.id.lnrmore);
        lnrmore.setOnClickListener(MoreClick);
        forwardProfileTextView = findViewById(R.id.forwardProfileText);
        forwardProfileTextView.setOnClickListener(ForwardClick);
        askForPhotos = findViewById(R.id.askForPhotos);
        askForPhotos.setOnClickListener(MessageClick);
        askForDesc = findViewById(R.id.askForDesc);
        askForDesc.setOnClickListener(MessageClick);
        askForFriend = findViewById(R.id.askForFriend);
        askForFriend.setOnClickListener(AddFriendClick);
        photosTitle = findViewById(R.id.photosTitle);
        friendsTitle = findViewById(R.id.friendsTitle);

        friendsTitle = findViewById(R.id.friendsTitle);

        profilePhotosNumber = findViewById(R.id.profilePhotosNumber);
        profileFriendsNumber = findViewById(R.id.profileFriendsNumber);
        profileVisitsNumber = findViewById(R.id.profileVisitsNumber);

        placeholderView = findViewById(R.id.placeholderView);
        // Reserves the square header plus 68 dp when the header bar is visible: on a 1080 px wide
        // screen at density 3 that is 1080 + 204 = 1284 px. BindData shrinks it to the bare width
        // for refused profiles.
        placeholderView.getLayoutParams().height = Constant.SCREEN_WIDTH + Utils.dpToPx(getActivity(), profileHeaderBar.getVisibility() == View.VISIBLE ? 68 : 0);
        placeholderView.requestLayout();

        ShowPhotoLableNotify(false, "0");
        ShowFriendLableNotify(false, "0");

        // Popup sound played by triggerActionPopup; it is released in onDestroy together with the
        // typing sound created below.
        popUpSound = MediaPlayer.create(getActivity(), R.raw.notificationpopup);

        addToFriendHidden = findViewById(R.id.addToFriendHidden);


        llGiftShare1 = findViewById(R.id.llGiftShare1);
        llGiftShare2 = findViewById(R.id.llGiftShare2);
        llGiftShare3 = findViewById(R.id.llGiftShare3);
        llGiftShare4 = findViewById(R.id.llGiftShare4);
        llGiftShare5 = findViewById(R.id.llGiftShare5);
        tvTapToOpen = findViewById(R.id.tvTapToOpen);
        tvRedeemGift = findViewById(R.id.tvRedeemGift);
        tvShareWithFriends = findViewById(R.id.tvShareWithFriends);
        tvNoExtraForMe = findViewById(R.id.tvNoExtraForMe);
        tvShareNow = findViewById(R.id.tvShareNow);
        tvDoneGiving = findViewById(R.id.tvDoneGiving);
        tvHaveFun = findViewById(R.id.tvHaveFun);
        tvAddedDays = findViewById(R.id.tvAddedDays);

        typingSound = MediaPlayer.create(getActivity(), R.raw.friendtyping);

        // The adapter starts on this empty list; getPhotos later swaps photoslist for a new list,
        // which getPhotosHandler hands to the adapter again through setListOfPhotos.
        photoslist = new ArrayList<>();
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        userProfileRecyclerView.setLayoutManager(horizontalLayoutManager);
        // On a tap, the current photoslist is serialized with Gson as an ArrayList of Photos and
        // sent with the tapped position and profileId to ProfilePhotoViewActivity. Nothing opens
        // before photos have loaded, and the callback reports the tap as handled.
        profilePhotoRecyclerAdapter = new ProfilePhotoRecyclerAdapter(getActivity(), position -> {

            if (photoslist.size() > 0) {
                Type listType = new TypeToken<ArrayList<Photos>>() {
                }.getType();
                String photosListStr = new Gson().toJson(photoslist, listType);
                Intent i = new Intent(getActivity(), ProfilePhotoViewActivity.class);
                i.putExtra("photolist", photosListStr);
                i.putExtra("pos", position);
                i.putExtra("profileId", profileId);
                startActivity(i);
            }
            return true;
        });
        userProfileRecyclerView.setAdapter(profilePhotoRecyclerAdapter);
        profilePhotoRecyclerAdapter.setListOfPhotos(photoslist);

        profilePhotoPagerAdapter = new ProfileCustomPagerAdapter(OtherProfileActivity.this);
        pager_profile_photo_viewer.setAdapter(profilePhotoPagerAdapter);
        pager_profile_photo_viewer.setPagingEnabled(true);
        // The offscreen limit is read from the adapter right after it is created, before addAll
        // gives it any photos.
        pager_profile_photo_viewer.setOffscreenPageLimit(profilePhotoPagerAdapter.getCount());


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display width becomes the header side because the header is square; the stretch and
        // the reset both work in these pixels.
        maxHeaderHeight = size.x;

        scrollView = findViewById(R.id.scrollView);
        // Starts scrolled to the top and allows 100 dp of overscroll.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.setOverScrollOffsetY((int) Utils.convertDpToPixel(100, getApplicationContext()));
        // Stretches the header photo while the user pulls down at the top of the scroll view
        scrollView.setOnTouchListener((v, event) -> {
            Debug.e("Action", "-> " + event.getAction());
            try {
                switch (event.getAction()) {
                    // Lifting the finger ends the drag and animates the pager back to its square
                    // size.
                    case MotionEvent.ACTION_UP:
                        readingTouchMove = false;
                        ResetHeaderImage();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // ACTION_DOWN is not handled, so the first move of a drag records the
                        // baseline Y.
                        if (!readingTouchMove) {
                            readingTouchMove = true;
                            lastTouchY = event.getY();
                        }

                        float eventY = event.getY();

                        // The header grows only while the scroll view is at the top and the finger
                        // is below its baseline. Half the drag distance is added to both sides, so
                        // a 200 px pull on a 1080 px header gives 1180 by 1180. Returning true
                        // consumes the move so the content does not scroll meanwhile; otherwise
                        // the scroll view handles it.
                        if (scrollView.getScrollY() == 0 && eventY > lastTouchY) {
                            float scroll = (eventY - lastTouchY)/2;

                            ViewGroup.LayoutParams params = pager_profile_photo_viewer.getLayoutParams();
                            params.height = maxHeaderHeight + ((int) scroll);
                            params.width = maxHeaderHeight + ((int) scroll);
                            pager_profile_photo_viewer.setLayoutParams(params);
                            return true;
                        } else {
                            return false;
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The remaining actions return whether a drag is in progress.
            return readingTouchMove;
        });

        contactlist = new ArrayList<>();

        lstfriend = findViewById(R.id.lstfriend);
        lstfriend.setOnItemClickListener(FriendItemClick);
        // Two equal columns, each half the screen width; getFriendsHandler sets the grid height
        // from the row count.
        lstfriend.setNumColumns(2);
        lstfriend.setColumnWidth(Constant.SCREEN_WIDTH / 2);
        profileFriendAdapter = new ProfileFriendAdapter(getActivity());
        lstfriend.setAdapter(profileFriendAdapter);
        profileFriendAdapter.addAll(contactlist);


        actionPopMsgWrap = findViewById(R.id.actionPopMsgWrap);
        // Fully transparent until triggerActionPopup fades it in.
        actionPopMsgWrap.setAlpha(0);

        errorWrapper = findViewById(R.id.errorWrapper);
        // The popup message box is at most 440 dp wide; narrower screens keep 20 dp on each side,
        // so a 360 dp screen gives 320 dp. It starts 50 dp low and slides to 0 when the popup
        // opens.
        if (Constant.SCREEN_WIDTH > Utils.dpToPx(getActivity(), 440)) {
            errorWrapper.getLayoutParams().width = Utils.dpToPx(getActivity(), 440);
        } else {
            errorWrapper.getLayoutParams().width = Constant.SCREEN_WIDTH - Utils.dpToPx(getActivity(), 40);
        }
        errorWrapper.requestLayout();
        errorWrapper.setY(Utils.dpToPx(getActivity(), 50));

        convActionIcon = findViewById(R.id.convActionIcon);
        convActionCancel = findViewById(R.id.convActionCancel);
        convActionCancel.setOnClickListener(CloseActionClick);
        convActionTitle = findViewById(R.id.convActionTitle);
        convActionExecute = findViewById(R.id.convActionExecute);
        convActionExecute.setOnClickListener(ExecuteActionClick);
        convActionNormal = findViewById(R.id.convActionNormal);
        convActionMore = findViewById(R.id.convActionMore);
        convActionMessage = findViewById(R.id.convActionMessage);

        contentLayout = findViewById(R.id.contentLayout);
        contentLayoutHidden = findViewById(R.id.contentLayoutHidden);

        headerShadowView = findViewById(R.id.headerShadowView);

        headerInfoWrap = findViewById(R.id.headerInfoWrap);

        topNotWrapper = findViewById(R.id.topNotWrapper);
        // The banner starts 86 dp above its place, out of sight; triggerTopNotification slides it
        // between there and 0.
        topNotWrapper.setY(-Utils.dpToPx(getActivity(), 86));

        topNotFade = findViewById(R.id.topNotFade);

        topNotImage = findViewById(R.id.topNotImage);

        topNotLogin = findViewById(R.id.topNotLogin);

        topNotText = findViewById(R.id.topNotText);

        // Without a profile id the screen finishes, although the rest of this method still runs
        // and binds views. With one, the profile request and the visit report go out together, and
        // loadProfileInfoHandler starts the remaining loads.
        if (getIntent() != null && getIntent().hasExtra("profileId")) {
            profileId = getIntent().getStringExtra("profileId");
            loadProfileInfo();
            UpdateProfileVisited();
        } else {
            finish();
        }

        // ADMOB
        mNativeExpressAdView = findViewById(R.id.adView);
        // When ads are not allowed, the native ad is hidden and never requested; otherwise a load
        // failure hides it as well.
        if (!Utils.adCanShow(getActivity())) {
            mNativeExpressAdView.setVisibility(View.GONE);
        } else {
            mNativeExpressAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Debug.e(TAG, "Google Ad Failed" + i);
                    mNativeExpressAdView.setVisibility(View.GONE);

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Debug.e(TAG, "Google Ad Loaded");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mNativeExpressAdView.loadAd(adRequest);
        }

        // Each chest step's button hides its own step and shows the next one; the two redeem
        // buttons leave the step change to the reply handled in sendRedeem.
        tvTapToOpen.setOnClickListener(view -> {
            llGiftShare1.setVisibility(View.GONE);
            llGiftShare2.setVisibility(View.VISIBLE);
        });
        tvRedeemGift.setOnClickListener(view -> {
            llGiftShare2.setVisibility(View.GONE);
            llGiftShare3.setVisibility(View.VISIBLE);
        });
        tvShareWithFriends.setOnClickListener(view -> {
            llGiftShare3.setVisibility(View.GONE);
            llGiftShare4.setVisibility(View.VISIBLE);
        });
        // Declining to share redeems type 1 with the current paymentId; the reply moves the flow
        // from step 3 to step 5.
        tvNoExtraForMe.setOnClickListener(view -> {

            sendRedeem(1, paymentId);
        });
        tvShareNow.setOnClickListener(view -> {
            PendingIntent pi = PendingIntent.getBroadcast(OtherProfileActivity.this, 0,
                    new Intent(OtherProfileActivity.this, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
            // onActivityResult does not check request code 100; any result from the chooser ends
            // the share timing.
            startActivityForResult(Intent.createChooser(sendIntent, "Share"), 100);

            // The 4 second timer starts when the chooser opens. If the user comes back after 2
            // seconds, onActivityResult cancels it and paymentId stays "treasure_chest_15"; after
            // 5 seconds the runnable has already set shareInAction, so paymentId becomes
            // "treasure_chest_30" for the later redeem.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 4000);
        });
        tvDoneGiving.setOnClickListener(view -> {

            // After sharing, the done button redeems type 2, whose reply only hides step 4.
            sendRedeem(2, paymentId);
        });
        tvHaveFun.setOnClickListener(view -> {

            // The last step closes the flow, updates the chest rewards and reloads the viewer's
            // own profile data.
            llGiftShare5.setVisibility(View.GONE);
            Utils.updateChestRewards(OtherProfileActivity.this);
            getProfileInfo();
        });

        tvQuizQuestion = findViewById(net.ixdania.R.id.tvQuizQuestion);
        tvQuizTitle = findViewById(R.id.tvQuizTitle);
        tvNext = findViewById(R.id.tvNext);
        rb1 = findViewById(net.ixdania.R.id.rb1);
        rb2 = findViewById(net.ixdania.R.id.rb2);
        rb3 = findViewById(net.ixdania.R.id.rb3);
        rb4 = findViewById(net.ixdania.R.id.rb4);
        rb5 = findViewById(net.ixdania.R.id.rb5);
        rb6 = findViewById(net.ixdania.R.id.rb6);
        rb7 = findViewById(net.ixdania.R.id.rb7);
        rb8 = findViewById(net.ixdania.R.id.rb8);

        ivRightArrow = findViewById(R.id.ivRightArrow);
        ivLeftArrow = findViewById(R.id.ivLeftArrow);
        // Moving back stops at the first poll; getQuizAnswerList loads the options for the new
        // index.
        ivLeftArrow.setOnClickListener(view -> {
            if (iPosition != 0) {
                iPosition--;
                getQuizAnswerList();
            }
        });
        ivRightArrow.setOnClickListener(view -> {
            // Moving forward stops at the last poll; the rbExtra buttons are checked first, the
            // same reset that tvNext and the vote callback perform, before the next poll loads.
            if (iPosition != quizList.size() - 1) {
                rbExtra1.setChecked(true);
                rbExtra2.setChecked(true);
                rbExtra3.setChecked(true);
                rbExtra4.setChecked(true);
                iPosition++;
                getQuizAnswerList();
            }
        });

        tvNext.setOnClickListener(view -> {
            // Next becomes visible only after a fresh vote on a poll that is not last, so this
            // advance cannot pass the end; it brings back the answer list and loads the next poll.
            llRadio.setVisibility(View.VISIBLE);
            llProgress.setVisibility(View.GONE);

            rbExtra1.setChecked(true);
            rbExtra2.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra4.setChecked(true);
            iPosition++;
            getQuizAnswerList();
        });

        // On Lollipop and later the eight answer buttons get a tint list, black when disabled and
        // the txt_ff6d00 color when enabled; older versions keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled} // enabled
            };

            int[] colors = new int[]{
                    Color.BLACK,
                    ContextCompat.getColor(OtherProfileActivity.this, R.color.txt_ff6d00)
            };

            ColorStateList myList = new ColorStateList(states, colors);

            rb1.setButtonTintList(myList);
            rb2.setButtonTintList(myList);
            rb3.setButtonTintList(myList);
            rb4.setButtonTintList(myList);
            rb5.setButtonTintList(myList);
            rb6.setButtonTintList(myList);
            rb7.setButtonTintList(myList);
            rb8.setButtonTintList(myList);

        }

        rbExtra1 = findViewById(net.ixdania.R.id.rbExtra1);
        rbExtra2 = findViewById(net.ixdania.R.id.rbExtra2);
        rbExtra3 = findViewById(net.ixdania.R.id.rbExtra3);
        rbExtra4 = findViewById(R.id.rbExtra4);
        llQuizMain = findViewById(R.id.llQuizMain);
        llRadio = findViewById(R.id.llRadio);
        llProgress = findViewById(R.id.llProgress);

        ivOptionPoll = findViewById(R.id.ivOptionPoll);
        // The poll options icon asks for confirmation before the current poll is reported.
        ivOptionPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportConfirmDialog();
            }
        });

        pbAnswer1 = findViewById(net.ixdania.R.id.pbAnswer1);
        pbAnswer2 = findViewById(net.ixdania.R.id.pbAnswer2);
        pbAnswer3 = findViewById(net.ixdania.R.id.pbAnswer3);
        pbAnswer4 = findViewById(net.ixdania.R.id.pbAnswer4);
        pbAnswer5 = findViewById(net.ixdania.R.id.pbAnswer5);
        pbAnswer6 = findViewById(net.ixdania.R.id.pbAnswer6);
        pbAnswer7 = findViewById(net.ixdania.R.id.pbAnswer7);
        pbAnswer8 = findViewById(net.ixdania.R.id.pbAnswer8);
        llAnswer1 = findViewById(net.ixdania.R.id.llAnswer1);
        llAnswer2 = findViewById(net.ixdania.R.id.llAnswer2);
        llAnswer3 = findViewById(net.ixdania.R.id.llAnswer3);
        llAnswer4 = findViewById(net.ixdania.R.id.llAnswer4);
        llAnswer5 = findViewById(net.ixdania.R.id.llAnswer5);
        llAnswer6 = findViewById(net.ixdania.R.id.llAnswer6);
        llAnswer7 = findViewById(net.ixdania.R.id.llAnswer7);
        llAnswer8 = findViewById(net.ixdania.R.id.llAnswer8);
        tvAnswer1 = findViewById(net.ixdania.R.id.tvAnswer1);
        tvAnswer2 = findViewById(net.ixdania.R.id.tvAnswer2);
        tvAnswer3 = findViewById(net.ixdania.R.id.tvAnswer3);
        tvAnswer4 = findViewById(net.ixdania.R.id.tvAnswer4);
        tvAnswer5 = findViewById(net.ixdania.R.id.tvAnswer5);
        tvAnswer6 = findViewById(net.ixdania.R.id.tvAnswer6);
        tvAnswer7 = findViewById(net.ixdania.R.id.tvAnswer7);
        tvAnswer8 = findViewById(net.ixdania.R.id.tvAnswer8);
        tvQuizCounter = findViewById(R.id.tvQuizCounter);

        // Each answer button votes with its own 1-based number when it becomes checked, so
        // checking rb3 sends choice "3" for the current poll. Becoming unchecked only checks the
        // rbExtra buttons.
        rb1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra2.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra4.setChecked(true);
            if (isChecked)
                getQuizAnswerList(1);
        });

        rb2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra2.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra4.setChecked(true);
            if (isChecked)
                getQuizAnswerList(2);
        });

        rb3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra1.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra4.setChecked(true);
            if (isChecked)
                getQuizAnswerList(3);
        });

        rb4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra1.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra4.setChecked(true);
            if (isChecked)
                getQuizAnswerList(4);
        });

        rb5.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra2.setChecked(true);
            rbExtra1.setChecked(true);
            rbExtra4.setChecked(true);
            if (isChecked)
                getQuizAnswerList(5);
        });

        rb6.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra2.setChecked(true);
            rbExtra1.setChecked(true);
            rbExtra4.setChecked(true);
            if (isChecked)
                getQuizAnswerList(6);
        });

        rb7.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra2.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra1.setChecked(true);
            if (isChecked)
                getQuizAnswerList(7);
        });
        rb8.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rbExtra2.setChecked(true);
            rbExtra3.setChecked(true);
            rbExtra1.setChecked(true);
            if (isChecked)
                getQuizAnswerList(8);
        });

        // Called last, after every quiz view its callbacks use has been bound.
        getQuizList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share timer is cancelled on any result; if it had already fired, the flag is
        // consumed and the 30 id is kept for the next redeem call.
        super.onActivityResult(requestCode, resultCode, data);
        handler.removeCallbacks(runnable);
        if (shareInAction) {
            shareInAction = false;
            paymentId = "treasure_chest_30";
        }
    }

    /**
     * sendRedeem
     * sends the redeem request for the chosen chest reward
     *
     * @param redeemType determines which type of redeem method it is
     * @param inApp      identifies the type of redeem user is getting
     */
    private void sendRedeem(int redeemType, String inApp) {
        // Builds a GET from the viewer's id and the product id and sends it on the Volley queue.
        // Both redeem types then update the chest rewards and reload the viewer's profile; type 1
        // also shows step 5 with the 15 days text, while type 2 only hides step 4. Errors are only
        // logged, leaving the current step on screen.
        String url = URLs.sendRedeem(Utils.getPref(this, PreferenceField.userId, ""), inApp);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    response.equals("0");
                    if (redeemType == 1) {
                        tvAddedDays.setText(getString(R.string._15_days));
                        llGiftShare3.setVisibility(View.GONE);
                        llGiftShare5.setVisibility(View.VISIBLE);
                    } else if (redeemType == 2) {
                        llGiftShare4.setVisibility(View.GONE);
                    }

                    Utils.updateChestRewards(OtherProfileActivity.this);
                    getProfileInfo();
                }, e -> Log.d("TGA", e.toString())) {

        };
        queue.add(stringRequest);
    }

    private void getProfileInfo() {
        // Loads the viewer's own profile, not the member on screen, so the saved preferences and
        // ad settings follow a completed redeem.
        String UserId = Utils.getPref(getActivity(), PreferenceField.userId, "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetProfileInfo(UserId), new GetProfileInfoSaveHandler());
    }

    /* Async httpClient Class's getter for User Profile Data */
    public class GetProfileInfoSaveHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();


        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");

                if (response.length() > 0) {
                    Debug.e(TAG, "GetProfileInfoHandler============== " + response);

                    // The local variable shadows the infoResponse field, so the shown member's
                    // data stays in place; only a reply with code 0 is saved to preferences before
                    // the ad settings are checked again.
                    ProfileInfoResponse infoResponse = new Gson().fromJson(response, ProfileInfoResponse.class);
                    if (infoResponse != null && infoResponse.info.error.code == 0) {
                        Utils.SetUserDataPreference(getActivity(), infoResponse);
                        Utils.AdsChecker(getActivity());
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the popup's icon, title, message and button from resource ids, putting the member's
     * login where the message has !!LOGIN!!.
     */
    public void setActionItems(int zIcon, int zTitle, int zMessage, int zButton) {
        convActionIcon.setImageResource(zIcon);
        convActionTitle.setText(getResources().getString(zTitle));
        convActionMessage.setText(getResources().getString(zMessage).replace("!!LOGIN!!", profileLogin));
        convActionExecute.setText(getResources().getString(zButton));
    }

    /**
     * Plays the popup sound, then for types other than 6 shows the normal panel and fills it by
     * curActionPopType. Types 3 and 5 only toast and return, so the popup does not open for an
     * already cast vote or wink, though the sound still plays. Opening fades the wrapper in over
     * 300 ms while the message box slides up over 400 ms; closing reverses both.
     */
    public void triggerActionPopup(boolean trigger) {
        if (trigger) {
            Utils.executeSound(popUpSound, getActivity(), true);

            if (curActionPopType != 6) {
                convActionNormal.setVisibility(View.VISIBLE);
                convActionMore.setVisibility(View.GONE);
                convActionMessage.setVisibility(View.VISIBLE);

                if (curActionPopType == 0) {
                    setActionItems(R.drawable.pro_friend_ic_on, R.string.ap_add_friend_title,
                            R.string.ap_add_friend_msg, R.string.add);
                } else if (curActionPopType == 1) {
                    setActionItems(R.drawable.pro_friend_ic_off, R.string.Unfriend,
                            R.string.ap_unfriend_msg, R.string.unfriend);
                } else if (curActionPopType == 2) {
                    setActionItems(R.drawable.pro_awesome_ic_on, R.string.ap_awesome_title,
                            R.string.ap_awesome_msg, R.string.Vote);
                } else if (curActionPopType == 3) {
                    Utils.ShowToast(getActivity(), getResources().getString(R.string.ap_voted_error));
                    return;
                } else if (curActionPopType == 4) {
                    setActionItems(R.drawable.pro_wink_ic_on, R.string.ap_wink_title,
                            R.string.ap_wink_msg, R.string.send);
                } else if (curActionPopType == 5) {
                    Utils.ShowToast(getActivity(), getResources().getString(R.string.ap_winked_error));
                    return;
                }
            }


            actionPopMsgWrap.animate()
                    .setListener(new Animator.AnimatorListener() {
                        public void onAnimationEnd(Animator animation) {
                            // The listener is removed at the end so it does not fire again for the
                            // next animation on the same view.
                            actionPopMsgWrap.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible as the fade starts, because the closing path leaves it
                            // GONE.
                            actionPopMsgWrap.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    })
                    .alpha(1)
                    .setDuration(300)
                    .start();


            errorWrapper.animate()
                    .translationY(0)
                    .setDuration(400)
                    .start();
        } else {
            actionPopMsgWrap.animate()
                    .setListener(new Animator.AnimatorListener() {
                        public void onAnimationEnd(Animator animation) {
                            // Set GONE once faded out, so the transparent layer stops covering the
                            // screen.
                            actionPopMsgWrap.setVisibility(View.GONE);
                            actionPopMsgWrap.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    })
                    .alpha(0)
                    .setDuration(300)
                    .start();


            // Slides the message box back down 50 dp while the wrapper fades.
            errorWrapper.animate()
                    .translationY(Utils.dpToPx(getActivity(), 50))
                    .setDuration(400)
                    .start();
        }

    }

    private void ResetHeaderImage() {
        // Animates only when the pager is not already at the square size, over 300 ms with ease in
        // and out; the height is what ResizeAnimation receives as its target.
        if (pager_profile_photo_viewer.getHeight() != maxHeaderHeight) {
            ResizeAnimation a = new ResizeAnimation(pager_profile_photo_viewer, maxHeaderHeight);
            a.setDuration(300);
            a.setInterpolator(new AccelerateDecelerateInterpolator());

            pager_profile_photo_viewer.startAnimation(a);
        }
    }

    View.OnClickListener BackClick = view -> {
        // The toolbar back arrow follows the same golden-chest rule as the system back button.
        checkGoldenGift();
    };

    View.OnClickListener CloseActionClick = view -> triggerActionPopup(false);

    View.OnClickListener ExecuteActionClick = view -> {
        // The popup closes before the request; types 0, 1, 2 and 4 send add friend, remove friend,
        // vote and wink, and any other type sends nothing.
        triggerActionPopup(false);
        if (curActionPopType == 0) {
            AddFriendCall(profileId);
        } else if (curActionPopType == 1) {
            RemoveFriendCall(profileId);
        } else if (curActionPopType == 2) {
            VoteCall();
        } else if (curActionPopType == 4) {
            MatchCall();
        }
    };

    AdapterView.OnItemClickListener PhotoItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (photoslist.size() > 0) {
                Type listType = new TypeToken<ArrayList<Photos>>() {
                }.getType();
                String photosListStr = new Gson().toJson(photoslist, listType);
                Intent i = new Intent(getActivity(), ProfilePhotoViewActivity.class);
                i.putExtra("photolist", photosListStr);
                i.putExtra("pos", position);
                i.putExtra("profileId", profileId);
                startActivity(i);
            }
        }
    };
    AdapterView.OnItemClickListener FriendItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens a tapped friend after a block check; the position indexes contactlist, which
            // holds the same entries that were handed to profileFriendAdapter.
            if (contactlist.size() > 0) {
                String to_id = "" + contactlist.get(position).c_id;
                CheckprofileBlockedFriend(to_id);
            }
        }
    };
    View.OnClickListener MoreClick = view -> ShowMoreDialog();

    /**
     * Backing list of the More menu, rebuilt by GetDialogSpinnerlist and indexed by SpinnerClick.
     */
    private ArrayList<Spinner> dialogspinnerlist = new ArrayList<Spinner>();

    private void ShowMoreDialog() {

        // An earlier menu is dismissed and dropped, so only one menu is on screen at a time.
        if (dialogspinner != null) {
            if (dialogspinner.isShowing())
                dialogspinner.dismiss();
            dialogspinner = null;
        }

        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getLayoutInflater().inflate(R.layout.dialogspinner, null);
        lvdialogSpinner = v.findViewById(R.id.lvdialogSpinner);
        dialogSpinnerAdapter = new DialogSpinnerAdapter(getActivity());
        lvdialogSpinner.setAdapter(dialogSpinnerAdapter);
        lvdialogSpinner.setOnItemClickListener(SpinnerClick);
        // The entries are rebuilt on every opening, so the favorite label follows the current
        // isFavorite.
        dialogSpinnerAdapter.addAll(GetDialogSpinnerlist());
        dialogspinner.setContentView(v);
        dialogspinner.show();
    }
    // view more

    private ArrayList<Spinner> GetDialogSpinnerlist() {
        // Always three entries in a fixed order: the favorite toggle with type id "0", report with
        // "1" and block with "2"; the first label reads remove or add depending on isFavorite.
        dialogspinnerlist = new ArrayList<Spinner>();
        Spinner spinner = new Spinner();
        if (isFavorite) {
            spinner.type = getResources().getString(R.string.remove_from_fav);
            spinner.type_id = "0";
            dialogspinnerlist.add(spinner);
        } else {
            spinner.type = getResources().getString(R.string.add_to_fav);
            spinner.type_id = "0";
            dialogspinnerlist.add(spinner);
        }
        spinner = new Spinner();
        spinner.type = getResources().getString(R.string.report);
        spinner.type_id = "1";
        dialogspinnerlist.add(spinner);

        spinner = new Spinner();
        spinner.type = getResources().getString(R.string.block);
        spinner.type_id = "2";
        dialogspinnerlist.add(spinner);

        return dialogspinnerlist;
    }

    AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parname, View view, int pos, long id) {
            // Maps the picked entry's type id to an action: "0" flips isFavorite and sends the
            // matching request, "1" opens the report dialog, "2" the block dialog, and an unknown
            // id leaves position at -1 and does nothing. The flag changes before the server
            // answers.
            dialogspinner.dismiss();
            String Type_ID = dialogspinnerlist.get(pos).type_id;
            int position = -1;
            switch (Type_ID) {
                case "0":
                    position = 0;
                    break;
                case "1":
                    position = 1;
                    break;
                case "2":
                    position = 2;
                    break;


            }

            switch (position) {
                case 0:
                    if (isFavorite) {
                        isFavorite = false;
                        RemoveFavouriteCall();
                    } else {
                        isFavorite = true;
                        AddToFavouriteCall();
                    }
                    break;
                case 1:
                    ShowReportDialog();
                    break;
                case 2:
                    ShowBlockDialog();
                    break;
            }

        }
    };
    View.OnClickListener OkClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes whichever favorite dialog ShowFavouriteDialog created last.
            favdialog.dismiss();

        }
    };
    View.OnClickListener CancelReportClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the report dialog without sending anything.
            reportdialog.dismiss();

        }
    };
    View.OnClickListener ActionReportClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the member id set by ShowReportDialog; without a tag nothing is sent.
            // A blank reason is replaced by the fixed text "Reason left empty", and ReportHandler
            // handles the reply.
            reportdialog.dismiss();
            if (v.getTag() != null) {
                String to_id = (String) v.getTag();

                String reason = "";
                if (edtreason.getText().toString().trim().length() == 0) {
                    reason = "Reason left empty";
                } else {
                    reason = edtreason.getText().toString().trim();
                }
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(Constant.TimeOut);
                client.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
                client.get(URLs.gReportUser(getActivity(), to_id, reason), new ReportHandler());
            }

        }
    };
    View.OnClickListener CancelBlockClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the block dialog without sending anything.
            blockdialog.dismiss();

        }
    };
    View.OnClickListener ActionBlockClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the block request for the id in the tag; ProfileBlockHandler closes the screen
            // once the server accepts it.
            blockdialog.dismiss();
            if (v.getTag() != null) {
                String to_id = (String) v.getTag();
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(Constant.TimeOut);
                client.get(URLs.profileBlock(getActivity(), to_id), new ProfileBlockHandler());
            }

        }
    };

    /** Closes the profile once the server has taken the block (error code 0), as the chat screen does. */
    public class ProfileBlockHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = new String(responseBody, "UTF-8");
                Debug.e(TAG, getClass().getSimpleName() + " response " + str);
                SampleResponse sample = new Gson().fromJson(str, SampleResponse.class);
                if (sample != null && sample.commonResponse.error.code == 0) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }
    }

    /** A report is answered like a block: the profile closes once the server has taken it. */
    public class ReportHandler extends ProfileBlockHandler {
    }


    /**
     * Messaging goes through a block check first and leads either to the conversation or to the
     * blocked screen.
     */
    View.OnClickListener MessageClick = view -> CheckprofileBlocked(profileId);

    View.OnClickListener MatchClickPopup = view -> {
        // Already winked shows the type 5 toast; otherwise the type 4 wink popup opens.
        if (!isWinked) {
            curActionPopType = 4;
            triggerActionPopup(true);
        } else {
            curActionPopType = 5;
            triggerActionPopup(true);
        }
    };

    View.OnClickListener VoteClickPopup = view -> {
        // Already voted shows the type 3 toast; otherwise the type 2 vote popup opens.
        if (!isAwesome) {
            curActionPopType = 2;
            triggerActionPopup(true);
        } else {
            curActionPopType = 3;
            triggerActionPopup(true);
        }
    };

    View.OnClickListener AddFriendClick = view -> {
        // A friendship or a pending request opens the unfriend popup (type 1); only with neither
        // does the add popup (type 0) open.
        if (!isFriend && !isPendingFriend) {
            curActionPopType = 0;
            triggerActionPopup(true);
        } else {
            curActionPopType = 1;
            triggerActionPopup(true);
        }
    };


    /**
     * Counters under the header: photos and friends are set by their reply handlers, visits by
     * BindData.
     */
    private TextView profilePhotosNumber, profileFriendsNumber, profileVisitsNumber;

    private void ShowFriendLableNotify(boolean flag, String value) {
    }

    private void ShowPhotoLableNotify(boolean flag, String value) {
    }

    private MediaPlayer typingSound;
    /**
     * Friends shown in the grid; getFriendsHandler appends to it, and FriendItemClick indexes it
     * by grid position.
     */
    private ArrayList<GetFriendResponse.GetFriendClass.FriendContact> contactlist = new ArrayList<>();
    private GridView lstfriend;
    private ProfileFriendAdapter profileFriendAdapter;

    View.OnClickListener ProfileClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the viewer at the photo whose name equals the profile's main photo; nothing
            // happens before profile info and photos have loaded, or when no photo matches.
            // Because getPhotosHandler moves the main photo to the front, the match is normally at
            // index 0.
            if (infoResponse != null) {
                if (photoslist.size() > 0) {
                    for (int i = 0; i < photoslist.size(); i++) {
                        if (photoslist.get(i).photo.equals(infoResponse.info.p_photo)) {
                            Type listType = new TypeToken<ArrayList<Photos>>() {
                            }.getType();
                            String photosListStr = new Gson().toJson(photoslist, listType);

                            Intent viewProfilePhoto = new Intent(getActivity(), ProfilePhotoViewActivity.class);
                            viewProfilePhoto.putExtra("photolist", photosListStr);
                            viewProfilePhoto.putExtra("pos", i);
                            viewProfilePhoto.putExtra("profileId", profileId);
                            startActivity(viewProfilePhoto);
                            break;
                        }
                    }
                }
            }
        }
    };

    private void CheckprofileBlockedFriend(String to_id) {
        // Shares the client field with CheckprofileBlocked and CheckBlockedProfiles: the requests
        // that client made for this context are cancelled first, so a quick second tap cancels the
        // first check. The URL query is encoded as UTF-8 before sending, and an encoding error is
        // only printed.
        if (client != null)
            client.cancelRequests(getActivity(), true);

        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), to_id), "UTF-8");
            client.get(getActivity(), url, new CheckprofileBlockedFriendHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the tapped friend's id so the reply can send the viewer to the right screen.
     */
    public class CheckprofileBlockedFriendHandler extends AsyncHttpResponseHandler {

        private String to_id;

        public CheckprofileBlockedFriendHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedFriendHandler " + response);
                    CheckBlockResponse checkresponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (checkresponse != null) {
                        // The viewer's own id opens MyProfileActivity, reusing one already in the
                        // stack through CLEAR_TOP and SINGLE_TOP; a blocked value of 1 opens
                        // ProfileBlockedActivity; anything else stacks a new OtherProfileActivity
                        // for the friend on top of this one.
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent i = new Intent(getActivity(), MyProfileActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                        } else {
                            if (checkresponse.checkBlock.blocked == 1) {
                                Intent i = new Intent(getActivity(), ProfileBlockedActivity.class);
                                startActivity(i);
                            } else {
                                Intent profileIntent = new Intent(getActivity(), OtherProfileActivity.class);
                                profileIntent.putExtra("profileId", to_id);
                                startActivity(profileIntent);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void RemoveFavouriteCall() {
        // Needs loaded profile info for the numeric member id; without it no request is sent,
        // although SpinnerClick has already flipped isFavorite.
        if (infoResponse != null && infoResponse.info != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(URLs.deleteFavorite(getActivity(), infoResponse.info.p_id + ""), new RemoveFavouriteCallHandler());
        }

    }

    public class RemoveFavouriteCallHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "RemoveFavouriteCallHandler response " + response);
                SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                if (sampleResponse != null) {
                    // The removal reply is read through commonResponse.success: 1 shows the login
                    // with the unfavorite text, 2 shows the server's text under the favorites
                    // title, and anything else shows it under the error title.
                    if (sampleResponse.commonResponse.success == 1) {
                        ShowFavouriteDialog(infoResponse.info.p_login + " " + getResources().getString(R.string.unfav_msg),
                                getResources().getString(R.string.fav));
                    } else if (sampleResponse.commonResponse.success == 2) {
                        ShowFavouriteDialog(sampleResponse.commonResponse.error.desc,
                                getResources().getString(R.string.fav));
                    } else {
                        ShowFavouriteDialog(sampleResponse.commonResponse.error.desc,
                                getResources().getString(R.string.error_occur));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void AddToFavouriteCall() {
        // Same precondition as RemoveFavouriteCall: without profile info nothing is sent.
        if (infoResponse != null && infoResponse.info != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(URLs.addFavorite(getActivity(), infoResponse.info.p_id + ""), new AddToFavouriteCallHandler());
        }
    }

    public class AddToFavouriteCallHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "AddToFavouriteCallHandler response " + response);
                SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                if (sampleResponse != null) {
                    // The add reply is read through commonResponse.error.code: 0 confirms with the
                    // login and favorite text, 2 shows the server's text under the favorites
                    // title, and other codes show it under the error title.
                    if (sampleResponse.commonResponse.error.code == 0) {
                        ShowFavouriteDialog(infoResponse.info.p_login + " " + getResources().getString(R.string.fav_msg),
                                getResources().getString(R.string.fav));
                    } else if (sampleResponse.commonResponse.error.code == 2) {
                        ShowFavouriteDialog(sampleResponse.commonResponse.error.desc,
                                getResources().getString(R.string.fav));
                    } else {
                        ShowFavouriteDialog(sampleResponse.commonResponse.error.desc,
                                getResources().getString(R.string.error_occur));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void ShowFavouriteDialog(String msg, String title) {
        // Builds a new full-screen transparent dialog on each call and keeps it in favdialog so
        // OkClick can close it.
        favdialog = new Dialog(getActivity());
        favdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        favdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);
        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(title);
        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(msg);
        TextView txtcancel = v.findViewById(R.id.txtok);
        txtcancel.setText(getResources().getString(R.string.ok));

        txtcancel.setOnClickListener(OkClick);

        favdialog.setContentView(v);
        favdialog.show();

    }

    private void ShowReportDialog() {
        // Needs loaded profile info for the login and member id. The member id goes into the send
        // button's tag for ActionReportClick, and the reason box is kept in edtreason.
        if (infoResponse == null || infoResponse.info == null)
            return;
        reportdialog = new Dialog(getActivity());
        reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reportdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_with_text, null);

        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.report));

        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.report_reason_title).replace("@replace", infoResponse.info.p_login));
        edtreason = v.findViewById(R.id.edtreason);

        TextView txtcancel = v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelReportClick);

        TextView txtaction = v.findViewById(R.id.txtaction);
        txtaction.setTag(infoResponse.info.p_id + "");
        txtaction.setText(getResources().getString(R.string.send));
        txtaction.setOnClickListener(ActionReportClick);

        reportdialog.setContentView(v);
        reportdialog.show();
    }

    private void ShowBlockDialog() {
        // Built like the report dialog but without a text box; the block button carries the member
        // id in its tag for ActionBlockClick.
        if (infoResponse == null || infoResponse.info == null)
            return;
        blockdialog = new Dialog(getActivity());
        blockdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        blockdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blockdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report, null);

        ((TextView) v.findViewById(R.id.txttitle)).setText(getResources().getString(R.string.block));

        ((TextView) v.findViewById(R.id.txtmsg1)).setText(getResources().getString(R.string.block_msg_0).replace("@replace", infoResponse.info.p_login));
        ((TextView) v.findViewById(R.id.txtmsg2)).setText(getResources().getString(R.string.block_msg));

        TextView txtcancel = v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelBlockClick);

        TextView txtaction = v.findViewById(R.id.txtaction);
        txtaction.setTag(infoResponse.info.p_id + "");
        txtaction.setText(getResources().getString(R.string.block));
        txtaction.setOnClickListener(ActionBlockClick);

        blockdialog.setContentView(v);
        blockdialog.show();
    }

    private void CheckprofileBlocked(String to_id) {
        // Uses the same shared client and cancel-before-send rule as the other block checks.
        if (client != null)
            client.cancelRequests(getActivity(), true);

        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), to_id), "UTF-8");
            client.get(getActivity(), url, new CheckprofileBlockedHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

        private String to_id;

        public CheckprofileBlockedHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + response);
                    CheckBlockResponse checkresponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (checkresponse != null) {
                        // A blocked value of 1 opens ProfileBlockedActivity; otherwise the
                        // conversation opens with the checked id and the friend id this screen
                        // received.
                        if (checkresponse.checkBlock.blocked == 1) {
                            Intent i = new Intent(getActivity(), ProfileBlockedActivity.class);
                            startActivity(i);
                        } else {
                            Intent messageIntent = new Intent(getActivity(), ConversationViewActivity.class);
                            messageIntent.putExtra("to_id", to_id);
                            messageIntent.putExtra("friend_id", mFriendId);
                            startActivity(messageIntent);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void MatchCall() {
        // The type strings "20" and "2" are sent as given; VoteAndMatchCallHandler treats "2" as a
        // vote and anything else as a wink.
        VoteAndMatchCall("20");
    }

    private void VoteCall() {
        VoteAndMatchCall("2");
    }

    private void UpdateProfileVisited() {
        // Reports the visit for profileId; UpdateVisitHandler leaves every callback empty, so the
        // reply has no effect on the screen.
        Debug.e(TAG, "UpdateProfileVisited");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.updateProfileVisited(getActivity(), profileId), new UpdateVisitHandler());
    }

    public class UpdateVisitHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }
    }

    private void VoteAndMatchCall(String type) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // One request serves both actions; the handler keeps the type so it knows which icon to
        // update.
        client.get(URLs.profileVote(getActivity(), profileId, type), new VoteAndMatchCallHandler(type));
    }

    public class VoteAndMatchCallHandler extends AsyncHttpResponseHandler {
        private String type = "";

        private VoteAndMatchCallHandler(String type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                // Any reply that parses switches the matching icon to its done state and sets its
                // flag; the error code is not read.
                if (sampleResponse != null) {
                    if (type.equals("2"))
                        BindVoteData(true);
                    else
                        BindMatchData(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void AddFriendCall(String to_id) {
        // The icon, friend flag and hidden button change as soon as the request is sent; the reply
        // does not change them afterwards.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.addContact(getActivity(), to_id), new AcceptFriendCallHandler());
        imgaddfriend.setImageResource(R.drawable.pro_friend_ic_off);
        imgaddfriend.setTag(1);
        isFriend = true;

        addToFriendHidden.setAlpha(0.30f);
        addToFriendHidden.setEnabled(false);
        addToFriendHidden.setText(getResources().getString(R.string.request_sent));
    }

    public class AcceptFriendCallHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                if (sampleResponse != null) {
                    int code = sampleResponse.commonResponse.error.code;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void RemoveFriendCall(String to_id) {
        // Resets the icon and both friend flags as soon as the request is sent; the reply does not
        // change them afterwards.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.deleteFriend(getActivity(), to_id), new RemoveFriendCallHandler(to_id));
        imgaddfriend.setImageResource(R.drawable.pro_friend_ic_on);
        imgaddfriend.setTag(0);
        isPendingFriend = false;
        isFriend = false;
    }

    public class RemoveFriendCallHandler extends AsyncHttpResponseHandler {
        private String to_id = "";

        public RemoveFriendCallHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                if (sampleResponse != null) {
                    int success = sampleResponse.commonResponse.success;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* - - - - - Other Section - - - - - */

    private void loadProfileInfo() {
        // Offline shows the no-network screen and skips the whole profile load, including the rest
        // started from onFinish.
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // loadProfileInfoHandler shows a progress dialog and starts the remaining loads when this
        // request ends.
        client.get(URLs.getIxdaNiaProfile(getActivity(), profileId), new loadProfileInfoHandler());
    }

    private void LoadRestCall() {
        // Fires the actions, photos and friends requests back to back once the profile request has
        // ended, so getPhotosHandler can read the main photo name from infoResponse.
        getActions();
        getPhotos();
        getFriends();
    }

    private void getFriends() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getContacts(getActivity(), profileId), new getFriendsHandler());
        Debug.e(TAG + " OTHER PROFILE", "getFriends " + URLs.getContacts(getActivity(), profileId));
    }

    public class getFriendsHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failures only log; the friends panel keeps whatever it showed before.
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "getFriendsHandler response " + response);
                if (response.length() > 0) {
                    getFriendResponse = new Gson().fromJson(response, GetFriendResponse.class);
                    if (getFriendResponse != null) {
                        if (getFriendResponse.getFriendClass.error.code == 0) {
                            // New contacts are appended and the whole list goes to the adapter.
                            // The grid height is set from the rows: 5 friends give ceil(5 / 2) = 3
                            // rows, 3 x 160 dp + 20 dp = 500 dp. An empty list or a non-zero error
                            // code shows the friends error panel.
                            if (getFriendResponse.getFriendClass.contactlist.size() > 0) {
                                contactlist.addAll(getFriendResponse.getFriendClass.contactlist);
                                profileFriendAdapter.addAll(contactlist);
                                friendsTitle.setText(getResources().getString(R.string.Friends) + " " + contactlist.size());

                                profileFriendsNumber.setText("" + contactlist.size());

                                try {
                                    ViewGroup.LayoutParams params = lstfriend.getLayoutParams();
                                    double cnt = Math.ceil(contactlist.size() / 2.0);
                                    params.height = ((int) cnt) * Utils.dpToPx(getActivity(), 160) + Utils.dpToPx(getActivity(), 20);
                                    lstfriend.requestLayout();
                                    ShowFriendsErrorMessage(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ShowFriendsErrorMessage(true);
                            }
                        } else {
                            ShowFriendsErrorMessage(true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<Photos> photoslist = new ArrayList<>();

    private void getPhotos() {
        // A fresh list on each call, so a reload does not append to photos already shown.
        photoslist = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getProfilePhotos(getActivity(), profileId), new getPhotosHandler());
    }

    public class getPhotosHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");

                Timber.i("User Profile %s", response);

                // An empty body parses to null with Gson, so nothing on screen changes.
                getPhotosResponse = new Gson().fromJson(response, GetPhotosResponse.class);

                if (getPhotosResponse != null) {
                    if (getPhotosResponse.getPhotosClass.error.code == 0) {
                        if (getPhotosResponse.getPhotosClass.photoslist.size() > 0) {
                            photoslist.addAll(getPhotosResponse.getPhotosClass.photoslist);
                            profilePhotoRecyclerAdapter.setListOfPhotos(photoslist);
                            try {
                                // The main photo is moved to the front: with photos a, b, c and
                                // main photo c, the list becomes c, a, b, so the header pager
                                // starts on it. If profile info is missing, the exception is
                                // caught and the order stays as received.
                                String p_photo = infoResponse.info.p_photo;
                                List<Photos> photosList = photoslist;
                                Photos bufferedPhotos = null;
                                for (int i = 0; i < photosList.size(); i++) {
                                    if (photosList.get(i).photo.equals(p_photo)) {
                                        bufferedPhotos = photosList.get(i);
                                        photoslist.remove(photosList.get(i));
                                        break;
                                    }
                                }

                                if (bufferedPhotos != null) {
                                    photoslist.add(0, bufferedPhotos);
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            // The pager receives the reordered list; the title and counter use its
                            // size.
                            profilePhotoPagerAdapter.addAll(photoslist, profileId);
                            photosTitle.setText(getResources().getString(R.string.photos) + " " + photoslist.size());
                            profilePhotosNumber.setText("" + photoslist.size());
                            ShowPhotoErrorMessage(false);

                            // With maxPhotosInRow at 3, five photos report 2 remaining.
                            if (photoslist.size() > maxPhotosInRow) {
                                int remainingPhoto = photoslist.size() - maxPhotosInRow;
                                ShowPhotoLableNotify(true, remainingPhoto + "");
                            } else {
                                ShowPhotoLableNotify(false, "0");
                            }
                        } else {
                            ShowPhotoErrorMessage(true);
                        }
                    } else {
                        ShowPhotoErrorMessage(true);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getActions() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getProfileActions(getActivity(), profileId), new getActionsHandler());
    }

    public class getActionsHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request only logs, leaving the action flags at their defaults.
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "getActionsHandler response " + response);
                getActionResponse = new Gson().fromJson(response, GetActionResponse.class);
                if (getActionResponse != null) {
                    BindActionData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void BindActionData() {
        // Copies the five flags, then updates the icons. BindFriendData stores friend-or-pending
        // into isFriend, so a pending request without a friendship leaves isFriend true after this
        // runs.
        isFriend = getActionResponse.getActionClass.isFriend;
        isWinked = getActionResponse.getActionClass.isMatched;
        isAwesome = getActionResponse.getActionClass.isVoted;
        isPendingFriend = getActionResponse.getActionClass.isPendingFriendship;
        isFavorite = getActionResponse.getActionClass.isFavorite;
        BindFriendData(getActionResponse.getActionClass.isFriend || getActionResponse.getActionClass.isPendingFriendship, true);
        BindMatchData(getActionResponse.getActionClass.isMatched);
        BindVoteData(getActionResponse.getActionClass.isVoted);
    }

    public class loadProfileInfoHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // The progress dialog covers the first request. onFinish runs after success or
            // failure, so the dialog closes and the rest of the profile loads either way.
            ShowProgressDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            CloseProgressDialog();
            LoadRestCall();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "loadProfileInfoHandler response " + response);
                if (response.length() > 0) {
                    infoResponse = new Gson().fromJson(response, ProfileInfoResponse.class);
                    if (infoResponse != null) {
                        // Code 0 binds the full profile; any other code binds the restricted view,
                        // which also decides whether the member can be shown at all.
                        if (infoResponse.info.error.code == 0)
                            BindData(true);
                        else
                            BindData(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void BindFriendData(boolean isFriend, boolean obtained) {
        // True shows the friend icon's off state and disables the hidden add button at 30% opacity
        // with the request-sent text; false shows only the add icon.
        Debug.e("BindFriendData", isFriend + "");
        this.isFriend = isFriend;

        if (obtained) {
            if (isFriend) {
                imgaddfriend.setImageResource(R.drawable.pro_friend_ic_off);
                addToFriendHidden.setAlpha(0.30f);
                addToFriendHidden.setEnabled(false);
                addToFriendHidden.setText(getResources().getString(R.string.request_sent));
            } else {
                imgaddfriend.setImageResource(R.drawable.pro_friend_ic_on);
            }
        } else {

            if (isFriend) {
                imgaddfriend.setImageResource(R.drawable.pro_friend_ic_off);
                addToFriendHidden.setAlpha(0.30f);
                addToFriendHidden.setEnabled(false);
                addToFriendHidden.setText(getResources().getString(R.string.request_sent));
            } else {
                imgaddfriend.setImageResource(R.drawable.pro_friend_ic_on);
            }
        }
    }

    private void BindVoteData(boolean isAwesome) {
        // Stores the vote state and shows the done icon when voted, the active icon otherwise.
        this.isAwesome = isAwesome;
        if (isAwesome) {
            {
                imgvote.setImageResource(R.drawable.pro_awesome_ic_off);
            }
        } else {
            imgvote.setImageResource(R.drawable.pro_awesome_ic_on);
        }
    }

    private void BindMatchData(boolean isMatch) {
        // Stores the wink state and picks the done or active wink icon in the same way as
        // BindVoteData.
        this.isWinked = isMatch;
        if (isWinked) {
            {
                imgmatch.setImageResource(R.drawable.pro_wink_ic_off);
            }
        } else {
            imgmatch.setImageResource(R.drawable.pro_wink_ic_on);
        }
    }

    @Override
    protected void onResume() {
        // Subscribes every time the screen comes forward, paired with ClearChannel in onPause;
        // forwardTapped is cleared so the forward link works again after returning from the
        // chooser.
        setChannel();
        BindPrivilegedData();
        CheckSessionExpire();
        forwardTapped = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unsubscribes and disconnects on every pause, so no Pusher events reach a screen in the
        // background.
        ClearChannel();
        super.onPause();
    }

    private void BindPrivilegedData() {
        // Does nothing until profile info has loaded. A missing "privileged" key makes getBoolean
        // throw, which leaves isPrivileged unchanged; a null object gives false.
        if (infoResponse == null)
            return;

        JSONObject beData = Utils.isPrivileged(getActivity());

        try {
            isPrivileged = beData != null && beData.getBoolean("privileged");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void BindData(boolean allowed) {
        if (allowed) {

            // Even with code 0, only p_show values 1 and 21 show the profile; any other value
            // opens NoActiveUserActivity and closes this screen.
            if (infoResponse.info.p_show != 1 && infoResponse.info.p_show != 21) {
                Intent i = new Intent(getActivity(), NoActiveUserActivity.class);
                startActivity(i);
                finish();
                return;
            }

            profileLogin = infoResponse.info.p_login;
            // The forward label uses "his" or "her" by gender; any other gender keeps the layout's
            // own text.
            switch (infoResponse.info.getGender()) {
                case BOY:
                    forwardProfileTextView.setText(String.format(getString(R.string.forward_profile_text), "his"));
                    break;
                case GIRL:
                    forwardProfileTextView.setText(String.format(getString(R.string.forward_profile_text), "her"));
                    break;
            }
            txtnameage.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_login) + ", " + infoResponse.info.p_age));
            txtlocation.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_city) + ", " + EmojiHandler.decodeJava(infoResponse.info.p_state)));

            // A short line equal to Constant.ADD_SHORT_LINE is shown as empty text.
            if (infoResponse.info.p_line.trim().equals(Constant.ADD_SHORT_LINE)) {
                txtdesc.setText("");
            } else {
                txtdesc.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_line)));
            }

            profileVisitsNumber.setText("" + infoResponse.info.p_visit);

            BindPrivilegedData();

            // A non-empty description is shown and the ask-for-description panel is hidden; a null
            // or empty one shows the panel instead.
            if (infoResponse.info.p_desc != null && infoResponse.info.p_desc.length() > 0) {
                lnrdescerror.setVisibility(View.GONE);
                txtdescerror.setVisibility(View.VISIBLE);
                txtdescerror.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_desc)));
            } else {
                txtdescerror.setVisibility(View.GONE);
                lnrdescerror.setVisibility(View.VISIBLE);
            }
        } else {

            // For a refused profile, p_show 4, 5, 18 or 25 opens NoActiveUserActivity; any other
            // value shows the hidden layout with only the name and a reason.
            if (infoResponse.info.p_show == 4 || infoResponse.info.p_show == 5 || infoResponse.info.p_show == 18 || infoResponse.info.p_show == 25) {
                Intent i = new Intent(getActivity(), NoActiveUserActivity.class);
                startActivity(i);
                finish();
                return;
            }

            txtnameage.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_login) + ", " + infoResponse.info.p_age));
            imgprofile.setOnClickListener(null);
            pager_profile_photo_viewer.setOnClickListener(null);
            headerInfoWrap.setVisibility(View.GONE);
            headerShadowView.setVisibility(View.GONE);
            profileHeaderBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            contentLayoutHidden.setVisibility(View.VISIBLE);
            txtnameagehidden.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_login)));

            // Without the header bar, the placeholder is just the square width.
            placeholderView.getLayoutParams().height = Constant.SCREEN_WIDTH;
            placeholderView.requestLayout();

            // indexOf(...) > 0 requires the phrase to start after the first character of the error
            // text; then the friends-only message and the hidden add-friend button are shown.
            if (infoResponse.info.error.desc.indexOf("friends only") > 0) {
                txtnotavailable.setText(getResources().getString(R.string.pro_only_friends));
                addToFriendHidden.setVisibility(View.VISIBLE);
                addToFriendHidden.setOnClickListener(AddFriendClick);
            } else {
                txtnotavailable.setText(getResources().getString(R.string.pro_not_available));
                addToFriendHidden.setVisibility(View.GONE);
            }
        }

        // Both branches load the main photo through Glide with a placeholder and a crossfade; a
        // failed load or a missing name shows the gender default instead.
        if (infoResponse.info.p_photo != null && infoResponse.info.p_photo.length() > 0) {
            Timber.i("User Profile %s", infoResponse.info.p_photo);
            String mProfilePhoto = Utils.GetProfilePath(getActivity(), infoResponse.info.p_photo, "ori");
            GlideApp.with(this)
                    .load(mProfilePhoto)
                    .placeholder(R.drawable.no_photo)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide's own failure handling in place after
                            // the default has been set.
                            SetProfileDefaultAvtart();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imgprofile);

        } else {
            SetProfileDefaultAvtart();
        }

    }

    private void SetProfileDefaultAvtart() {
        // Reads the gender from infoResponse, so it is only reached after profile info has loaded.
        Utils.selectDefaultImageGender(imgprofile, infoResponse.info.p_gender);
    }

    private void ShowPhotoErrorMessage(boolean error) {
        // On success the static profile image is hidden with INVISIBLE, which keeps its layout
        // space; on error the photos error panel shows.
        if (error) {
            lnrphotoerror.setVisibility(View.VISIBLE);
        } else {
            imgprofile.setVisibility(View.INVISIBLE);
            lnrphotoerror.setVisibility(View.GONE);
        }
    }

    private void ShowFriendsErrorMessage(boolean error) {
        if (error) {
            lnrfrderror.setVisibility(View.VISIBLE);
        } else {
            lnrfrderror.setVisibility(View.GONE);
        }
    }

    private void CheckBlockedProfiles() {
        // Asks for the viewer's whole blocked list, using the shared client and its cancel-first
        // rule. It runs from onCreate before profileId is read, and the id comparison happens in
        // the handler.
        if (client != null)
            client.cancelRequests(getActivity(), true);

        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URIUtil.encodeQuery(URLs.checkBlockedProfiles(getActivity()), "UTF-8");
            client.get(getActivity(), url, new CheckBlockedProfilesHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class CheckBlockedProfilesHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckBlockedprofilesHandler " + response);

                    try {
                        // Expects an object "d" holding an array "id"; any other shape throws
                        // JSONException, which is printed and leaves the screen open.
                        JSONObject resObject = new JSONObject(response);
                        resObject = resObject.getJSONObject("d");

                        JSONArray idArray = resObject.getJSONArray("id");

                        Debug.e("IDS", idArray.toString());

                        // A match opens ProfileYouBlockedActivity with the id and closes this
                        // screen.
                        for (int i = 0; i < idArray.length(); i++) {
                            String blockedProfileId = idArray.getString(i);

                            if (profileId.equals(blockedProfileId.toString())) {
                                Intent profileBlockedIntent = new Intent(getActivity(), ProfileYouBlockedActivity.class);
                                profileBlockedIntent.putExtra("to_id", profileId);
                                startActivity(profileBlockedIntent);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    View.OnClickListener ForwardClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A second tap before onResume clears the flag is ignored; the share link comes from
            // the loaded profile info.
            if (forwardTapped)
                return;

            forwardTapped = true;
            StartForward(infoResponse.info.getUserWebLink());
        }
    };

    private void StartForward(String link) {

        Debug.e(TAG, "linktoinvite " + link);
        Intent forwardIntent = new Intent(Intent.ACTION_SEND);
        // The prefix is a space followed by three emoji built from code points.
        String pre = " " + Utils.getEmojiByUnicode(0x2764) + Utils.getEmojiByUnicode(0x1F609) + Utils.getEmojiByUnicode(0x1F603);
        // Subject and text use the same gender rule, with p_gender 0 putting "boy" in place of
        // !!SEX!! and any other value "girl"; only the text ends with the link.
        String subject = getResources().getString(R.string.forward_user_text).replace("!!SEX!!",infoResponse.info.p_gender == 0 ? "boy" : "girl") + pre + " ";
        String text =  getResources().getString(R.string.forward_user_text).replace("!!SEX!!",infoResponse.info.p_gender != 0 ? "girl" : "boy") + pre + " " +link;

        forwardIntent.setType("text/plain");
        forwardIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        forwardIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(forwardIntent, "Forward member"));
    }

    /**
     * Starts the dots animation on the message badge while the other side is typing
     */

    private void startTypingAnim() {
        // Restarts the 800 ms pulse. Only a hidden badge is seeded with a single dot; a badge
        // showing a count keeps it, and the pulse then changes nothing unless typeAnimString still
        // holds dots from an earlier run.
        typeHandler.removeCallbacks(typeRunnable);
        typeHandler.postDelayed(typeRunnable, 800);
        if (txtmessagelbl.getVisibility() == View.GONE) {
            txtmessagelbl.setText(".");
            typeAnimString = ".";

            txtmessagelbl.setVisibility(View.VISIBLE);
        }
    }

    private void typingAnim() {
        // Cycles . to .. to ... and back to . every 800 ms until clearTypeAnim removes the
        // callback; any other value leaves the text alone and only reposts.
        Debug.e(TAG, "TypingAnimationPulse" + typeAnimString);
        switch (typeAnimString) {
            case ".":
                typeAnimString = "..";
                txtmessagelbl.setText("..");
                break;

            case "..":
                typeAnimString = "...";
                txtmessagelbl.setText("...");
                break;

            case "...":
                typeAnimString = ".";
                txtmessagelbl.setText(".");
        }

        typeHandler.removeCallbacks(typeRunnable);
        typeHandler.postDelayed(typeRunnable, 800);
    }

    private void clearTypeAnim() {
        // Stops both timers, then restores the message badge: the saved count if there is one,
        // otherwise hidden with "0". typeAnimString keeps its last value.
        typeGlobalHandler.removeCallbacks(typeGlobalRunnable);
        typeHandler.removeCallbacks(typeRunnable);

        if (msgCounter > 0) {
            txtmessagelbl.setText("" + msgCounter);
        } else {
            txtmessagelbl.setVisibility(View.GONE);
            txtmessagelbl.setText("0");
        }
    }

    /* - - - - - REAL TIME SOCKET PUSHER TOP ONLINE STATUS - - - - - */
    private void ClearChannel() {
        // Unbinds each listener, then unsubscribes each channel that has a name, then disconnects;
        // every step is null-checked, and an exception skips the remaining steps.
        try {
            if (channelMessage != null)
                channelMessage.unbind("new_message", MessageAlertListener);
            if (channelAlert != null)
                channelAlert.unbind("new_alert", NewAlertListener);
            if (channelTyping != null)
                channelTyping.unbind("start_typing", TypingListener);
            if (channelShout != null)
                channelShout.unbind("main", ChannelShoutEventListener);
            if (channelOnline != null)
                channelOnline.unbind("friend_online", ChannelOnlineEventListener);

            if (channelMessage != null && channelMessage.getName() != null && channelMessage.getName().length() > 0) {
                pusher.unsubscribe(channelMessage.getName());
                Debug.e(TAG, "UnSubscribe new_message channelAlert");
            }
            if (channelAlert != null && channelAlert.getName() != null && channelAlert.getName().length() > 0) {
                pusher.unsubscribe(channelAlert.getName());
                Debug.e(TAG, "UnSubscribe main channelAlert");
            }
            if (channelTyping != null && channelTyping.getName() != null && channelTyping.getName().length() > 0) {
                pusher.unsubscribe(channelTyping.getName());
                Debug.e(TAG, "UnSubscribe typing channelTyping");
            }
            if (channelShout != null && channelShout.getName() != null && channelShout.getName().length() > 0) {
                pusher.unsubscribe(channelShout.getName());
                Debug.e(TAG, "UnSubscribe shout channelTyping");
            }
            if (channelOnline != null && channelOnline.getName() != null && channelOnline.getName().length() > 0) {
                pusher.unsubscribe(channelOnline.getName());
                Debug.e(TAG, "Unsubscribe shout channelOnline");
            }
            if (pusher != null)
                pusher.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class UpdatePrivilegedData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the privileged state whenever the privileged-update broadcast arrives.
            BindPrivilegedData();
        }
    }

    private void GetTopNotification(String forPro, final String type, final String message) {
        // Does nothing unless the viewer enabled top notifications. It fetches the other member's
        // profile and, on code 0, fills the banner by type: "1" online, "2" message text, "4"
        // friend request, "5" accepted request, "6" liked shout, while "3" sets no text. The
        // banner slides in and hides after 5 seconds unless touched.
        if (!Utils.getPref(getActivity(), PreferenceField.allowTopNotifications, false))
            return;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getIxdaNiaProfile(getActivity(), forPro), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Debug.e(TAG, "loadProfileInfoHandler response " + response);
                    if (response.length() > 0) {
                        // The image callbacks below read this profile's gender after this handler
                        // has returned.
                        infoResponseTop = new Gson().fromJson(response, ProfileInfoResponse.class);
                        if (infoResponseTop != null) {
                            if (infoResponseTop.info.error.code == 0) {
                                String image = Utils.GetProfilePath(getActivity(), infoResponseTop.info.p_photo, "ori");
                                // The gender default is shown while the picture loads and stays if
                                // loading fails or is cancelled.
                                imageLoader.displayImage(image, topNotImage, Utils.getFadeOption(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }
                                });
                                // The member id is kept in the tag for TopNotClick, and the
                                // previous touch listener is removed before the new one is set.
                                topNotWrapper.setTag("" + infoResponseTop.info.p_id);
                                topNotWrapper.setOnTouchListener(null);
                                if (type.equals("1")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(getResources().getString(R.string.now_online));
                                } else if (type.equals("2")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_dark));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(EmojiHandler.decodeJava(message));
                                } else if (type.equals("3")) {
                                } else if (type.equals("4")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(getResources().getString(R.string.sent_a_request));
                                } else if (type.equals("5")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(getResources().getString(R.string.accepted_a_request));
                                } else if (type.equals("6")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(getResources().getString(R.string.liked_your_shout));
                                }

                                topNotWrapper.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            swipeY = event.getY();
                                        }

                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            // Lifting above the touch-down point counts as a swipe
                                            // and hides the banner fast, so down at 60 px and up
                                            // at 20 px dismisses it; lifting at or below it opens
                                            // the target. Returning true keeps receiving the rest
                                            // of the gesture.
                                            if (Float.valueOf(event.getY()) < swipeY) {
                                                triggerTopNotification(false, true);
                                            } else {
                                                TopNotClick(type);
                                            }
                                        }

                                        int action = event.getAction();
                                        return true;
                                    }
                                });

                                // The 5 second auto-hide is restarted for every new banner.
                                topNotHandler.removeCallbacks(topNotRunnable);
                                topNotHandler.postDelayed(topNotRunnable, 5000);
                                triggerTopNotification(true, false);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void triggerTopNotification(boolean trigger, boolean fast) {
        // Showing releases the previous alert player, creates a new one, plays it and slides the
        // banner to 0; hiding cancels the auto-hide and slides it up 86 dp, in 100 ms after a
        // swipe or 300 ms otherwise.
        if (trigger) {
            try {
                if (topNotSound != null) topNotSound.release();
                topNotSound = MediaPlayer.create(getActivity(), R.raw.mylolalert);
                Utils.executeSound(topNotSound, getActivity(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            topNotWrapper.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

        } else {
            topNotHandler.removeCallbacks(topNotRunnable);
            topNotWrapper.animate()
                    .translationY(-Utils.dpToPx(getActivity(), 86))
                    .setDuration(fast ? 100 : 300)
                    .start();
        }
    }

    private void SetTopDefault(int gender) {
        // Picks the boy, girl or no-gender picture by comparing with Constant.Male and
        // Constant.FeMale.
        if (gender == Constant.Male)
            topNotImage.setImageResource(R.drawable.no_pic_boy);
        else if (gender == Constant.FeMale)
            topNotImage.setImageResource(R.drawable.no_pic_girl);
        else
            topNotImage.setImageResource(R.drawable.no_gender);

    }

    private void TopNotClick(String type) {
        // Translates banner types "1" to "6" into 0 to 5, hides the banner, then acts on the
        // member id in its tag: 0 and 4 open the profile, 1 the conversation, 3 sets the friends
        // flag and clicks the requests tab, 5 sets the votes flag and clicks the alerts tab; 2 and
        // unknown types only hide. The tab clicks go through mTabClickListner, which finishes this
        // screen.
        int newType;
        switch (type){
            case "1":
                newType = 0;
                break;
            case "2":
                newType = 1;
                break;
            case "3":
                newType = 2;
                break;
            case "4":
                newType = 3;
                break;
            case "5":
                newType = 4;
                break;
            case "6":
                newType = 5;
                break;
            default:
                newType = -1;
                break;
        }

        triggerTopNotification(false, false);
        String tag = (String) topNotWrapper.getTag();
        switch (newType){
            case 0:
                Utils.GoToProfile(getActivity(), tag);
                break;
            case 1:
                Utils.GoToConversation(getActivity(), tag);
                break;
            case 3:
                Utils.setPref(getActivity(), PreferenceField.notificationToFriends, true);
                lay_tab_request.performClick();
                break;
            case 4:
                Utils.GoToProfile(getActivity(), tag);
                break;
            case 5:
                Utils.setPref(getActivity(), PreferenceField.notificationToVotes, true);
                lay_tab_alert_on.performClick();
        }
    }

    private class OnlineUserData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.e(TAG, "OnlineUserDataBreadcast");
            if (intent.hasExtra("type")) {
                String type = intent.getStringExtra("type");
                String id = intent.getStringExtra("id");

                // Broadcast type "11" shows the friend-request banner and "17" the
                // accepted-request banner; other types are ignored.
                if (type.equals("11")) {
                    GetTopNotification(id, "4","");
                } else if (type.equals("17")) {
                    GetTopNotification(id, "5","");
                }
            }
        }
    }

    private void getQuizList() {
        String url = URLs.getToQuizList(Utils.getPref(getActivity(), PreferenceField.userId, ""), profileId);
        // Hides Next, loads the polls for this viewer and member, sorts them and shows the poll at
        // iPosition. A single poll hides both arrows and the counter; an empty list or an error
        // hides the whole card.
        tvNext.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            PollListResponse pollList = new Gson().fromJson(response, PollListResponse.class);
            if (pollList != null && pollList.getQuiz.error.code == 0) {
                if (pollList.getQuiz.quizList.size() != 0) {
                    quizList = pollList.getQuiz.quizList;

                    Collections.sort(quizList, PollListResponse.sortQuiz);
                    tvQuizTitle.setText(getResources().getString(R.string.polls) + " " + pollList.getQuiz.quizList.size());
                    if (pollList.getQuiz.quizList.size() == 1) {
                        ivLeftArrow.setVisibility(View.GONE);
                        ivRightArrow.setVisibility(View.GONE);
                        tvQuizCounter.setVisibility(View.GONE);
                    }
                    getQuizAnswerList();
                } else {
                    llQuizMain.setVisibility(View.GONE);
                }
            } else {
                llQuizMain.setVisibility(View.GONE);
            }

        }, e -> Log.d("TGA", "失败：" + e.toString())) {

        };

        queue.add(stringRequest);
    }

    private void getQuizAnswerList() {

        // Shows the answer list for an unanswered poll and the results area for an answered one,
        // then loads the options. All eight buttons are reset and only non-empty answers are
        // filled. The text is set even for answered polls because getQuizAnswer labels its rows
        // from the buttons' text, which is why it is called from inside this callback.
        tvQuizQuestion.setText(Html.fromHtml(quizList.get(iPosition).pq_question));
        tvQuizCounter.setText((iPosition + 1) + "/" + quizList.size());

        if (quizList.get(iPosition).pq_voted == 0) {
            llProgress.setVisibility(View.GONE);
            llRadio.setVisibility(View.VISIBLE);
        } else {
            llProgress.setVisibility(View.VISIBLE);
            llRadio.setVisibility(View.GONE);
        }
        tvNext.setVisibility(View.GONE);

        String pq_id = "" + quizList.get(iPosition).pq_id;

        String url = URLs.getQuiz(Utils.getPref(getActivity(), PreferenceField.userId, ""), pq_id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            GetQuizResponse quizResponse = new Gson().fromJson(response, GetQuizResponse.class);
            if (quizResponse != null && quizResponse.getQuiz.error.code == 0) {
                for (RadioButton rb : new RadioButton[]{rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8}) {
                    rb.setVisibility(View.GONE);
                    rb.setText("");
                }
                if (quizResponse.getQuiz.pq_a1.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb1.setVisibility(View.VISIBLE);
                    rb1.setText(Html.fromHtml(quizResponse.getQuiz.pq_a1));
                }
                if (quizResponse.getQuiz.pq_a2.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb2.setVisibility(View.VISIBLE);
                    rb2.setText(Html.fromHtml(quizResponse.getQuiz.pq_a2));
                }
                if (quizResponse.getQuiz.pq_a3.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb3.setVisibility(View.VISIBLE);
                    rb3.setText(Html.fromHtml(quizResponse.getQuiz.pq_a3));
                }

                if (quizResponse.getQuiz.pq_a4.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb4.setVisibility(View.VISIBLE);
                    rb4.setText(Html.fromHtml(quizResponse.getQuiz.pq_a4));
                }

                if (quizResponse.getQuiz.pq_a5.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb5.setVisibility(View.VISIBLE);
                    rb5.setText(Html.fromHtml(quizResponse.getQuiz.pq_a5));
                }
                if (quizResponse.getQuiz.pq_a6.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb6.setVisibility(View.VISIBLE);
                    rb6.setText(Html.fromHtml(quizResponse.getQuiz.pq_a6));
                }
                if (quizResponse.getQuiz.pq_a7.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb7.setVisibility(View.VISIBLE);
                    rb7.setText(Html.fromHtml(quizResponse.getQuiz.pq_a7));
                }
                if (quizResponse.getQuiz.pq_a8.length() != 0) {
                    if (quizList.get(iPosition).pq_voted == 0)
                        rb8.setVisibility(View.VISIBLE);
                    rb8.setText(Html.fromHtml(quizResponse.getQuiz.pq_a8));
                }
                if (quizList.get(iPosition).pq_voted != 0) {
                    tvNext.setVisibility(View.GONE);
                    getQuizAnswer(true);
                }
            }
        }, e -> Log.d("TGA", "失败：" + e.toString())) {

        };

        queue.add(stringRequest);
    }

    private void getQuizAnswerList(int pq_choice) {

        // Marks the poll answered locally before the vote is sent, so coming back to it shows
        // results. After the vote is stored, the results load with finish false, which allows
        // Next, and 300 ms later the rbExtra buttons are checked again.
        quizList.get(iPosition).pq_voted = 1;
        String pq_id = "" + quizList.get(iPosition).pq_id;
        String url = URLs.giveQuizVotes(Utils.getPref(getActivity(), PreferenceField.userId, ""), pq_id, "" + pq_choice);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            getQuizAnswer(false);
            new Handler().postDelayed(() -> {
                rbExtra1.setChecked(true);
                rbExtra2.setChecked(true);
                rbExtra3.setChecked(true);
                rbExtra4.setChecked(true);
            }, 300);

        }, e -> Log.d("TGA", "失败：" + e.toString())) {

        };

        queue.add(stringRequest);
    }

    private void getQuizAnswer(boolean finish) {
        // Each bar's maximum is the total answer count, so with 10 answers and 4 votes for option
        // 2 its bar shows 4 of 10 and its label reads the option text plus "(4 votes)". Options
        // with no votes stay hidden. Next stays hidden when showing an earlier vote and, after a
        // fresh vote, appears only when this is not the last poll: with 3 polls at index 2 it
        // stays hidden.
        String pq_id = "" + quizList.get(iPosition).pq_id;
        String url = URLs.getQuizResult(Utils.getPref(getActivity(), PreferenceField.userId, ""), pq_id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            GetQuizResponse quizResponse = new Gson().fromJson(response, GetQuizResponse.class);
            if (quizResponse != null && quizResponse.getQuiz.error.code == 0) {
                pbAnswer1.setMax(quizResponse.getQuiz.answers);
                pbAnswer2.setMax(quizResponse.getQuiz.answers);
                pbAnswer3.setMax(quizResponse.getQuiz.answers);
                pbAnswer4.setMax(quizResponse.getQuiz.answers);
                pbAnswer5.setMax(quizResponse.getQuiz.answers);
                pbAnswer6.setMax(quizResponse.getQuiz.answers);
                pbAnswer7.setMax(quizResponse.getQuiz.answers);
                pbAnswer8.setMax(quizResponse.getQuiz.answers);

                llAnswer1.setVisibility(View.GONE);
                llAnswer2.setVisibility(View.GONE);
                llAnswer3.setVisibility(View.GONE);
                llAnswer4.setVisibility(View.GONE);
                llAnswer5.setVisibility(View.GONE);
                llAnswer6.setVisibility(View.GONE);
                llAnswer7.setVisibility(View.GONE);
                llAnswer8.setVisibility(View.GONE);

                if (quizResponse.getQuiz.pq_v1 != 0) {
                    llAnswer1.setVisibility(View.VISIBLE);
                    // The label comes from the matching radio button's text, so the options must
                    // be loaded before the results.
                    tvAnswer1.setText(Html.fromHtml(rb1.getText().toString()) + " (" + quizResponse.getQuiz.pq_v1 + " votes)");
                    pbAnswer1.setProgress(quizResponse.getQuiz.pq_v1);
                }

                if (quizResponse.getQuiz.pq_v2 != 0) {
                    llAnswer2.setVisibility(View.VISIBLE);
                    tvAnswer2.setText(Html.fromHtml(rb2.getText().toString()) + " (" + quizResponse.getQuiz.pq_v2 + " votes)");
                    pbAnswer2.setProgress(quizResponse.getQuiz.pq_v2);
                }
                if (quizResponse.getQuiz.pq_v3 != 0) {
                    llAnswer3.setVisibility(View.VISIBLE);
                    tvAnswer3.setText(Html.fromHtml(rb3.getText().toString()) + " (" + quizResponse.getQuiz.pq_v3 + " votes)");
                    pbAnswer3.setProgress(quizResponse.getQuiz.pq_v3);
                }

                if (quizResponse.getQuiz.pq_v4 != 0) {
                    llAnswer4.setVisibility(View.VISIBLE);
                    tvAnswer4.setText(Html.fromHtml(rb4.getText().toString()) + " (" + quizResponse.getQuiz.pq_v4 + " votes)");
                    pbAnswer4.setProgress(quizResponse.getQuiz.pq_v4);
                }
                if (quizResponse.getQuiz.pq_v5 != 0) {
                    llAnswer5.setVisibility(View.VISIBLE);
                    tvAnswer5.setText(Html.fromHtml(rb5.getText().toString()) + " (" + quizResponse.getQuiz.pq_v5 + " votes)");
                    pbAnswer5.setProgress(quizResponse.getQuiz.pq_v5);
                }
                if (quizResponse.getQuiz.pq_v6 != 0) {
                    llAnswer6.setVisibility(View.VISIBLE);
                    tvAnswer6.setText(Html.fromHtml(rb6.getText().toString()) + " (" + quizResponse.getQuiz.pq_v6 + " votes)");
                    pbAnswer6.setProgress(quizResponse.getQuiz.pq_v6);
                }
                if (quizResponse.getQuiz.pq_v7 != 0) {
                    llAnswer7.setVisibility(View.VISIBLE);
                    tvAnswer7.setText(Html.fromHtml(rb7.getText().toString()) + " (" + quizResponse.getQuiz.pq_v7 + " votes)");
                    pbAnswer7.setProgress(quizResponse.getQuiz.pq_v7);
                }
                if (quizResponse.getQuiz.pq_v8 != 0) {
                    llAnswer8.setVisibility(View.VISIBLE);
                    tvAnswer8.setText(Html.fromHtml(rb8.getText().toString()) + " (" + quizResponse.getQuiz.pq_v8 + " votes)");
                    pbAnswer8.setProgress(quizResponse.getQuiz.pq_v8);
                }
                if (finish)
                    tvNext.setVisibility(View.GONE);
                else if ((quizList.size() - 1) != iPosition)
                    tvNext.setVisibility(View.VISIBLE);

                llRadio.setVisibility(View.GONE);
                llProgress.setVisibility(View.VISIBLE);
            }
        }, e -> Log.d("TGA", "失败：" + e.toString())) {

        };

        queue.add(stringRequest);
    }

    private void showReportQuizAlertDialog() {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);


        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.report_poll));

        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.confirm_report_poll));

        TextView txtcancel = v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));

        txtcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        TextView txtaction = v.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.report));
        txtaction.setOnClickListener(v12 -> {
            dialog.dismiss();
            reportAddQuiz();
        });

        dialog.setContentView(v);
        dialog.show();
    }

    private void reportAddQuiz() {

        // Reports the poll at iPosition; the reply sets iPosition back to 0 and shows a success
        // dialog whose OK reloads the list.
        String pq_id = "" + quizList.get(iPosition).pq_id;

        String url = URLs.addQuizReport(Utils.getPref(getActivity(), PreferenceField.userId, ""), pq_id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            iPosition = 0;
            showReportSuccessDialog();
        }, e -> Log.d("TGA", "失败：" + e.toString())) {

        };

        queue.add(stringRequest);
    }

    private void showReportSuccessDialog() {

        // Confirms the report in a full-screen transparent dialog; its OK button closes it and
        // reloads the poll list from the first poll.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);


        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.reported));

        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.report_success));


        TextView txtcancel = v.findViewById(R.id.txtok);
        txtcancel.setText(getResources().getString(R.string.ok));

        txtcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getQuizList();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }
    private void showReportConfirmDialog() {

        // Asks before reporting; the report button closes the dialog and reports the poll at
        // iPosition.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);


        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.report_poll));

        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.confirm_report_poll));

        TextView txtcancel = v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));

        TextView txtaction = v.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.report));
        txtaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                reportAddQuiz();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /* - - - - - MY CUSTOM RECEIVER - - - - - */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs when a broadcast reaches it.
            Log.e("Tag", "MyReceiver onReceive");
        }
    }
}
