/*
 * Runs the main tabbed screen: a seven-page pager driven by a custom bottom bar, live Pusher
 * channels that update badges and slide a banner in from the top, and several fade-in overlays
 * such as the filter fan, the tutorials and a friend picker. onCreate wires the views and local
 * broadcast receivers, onResume subscribes the channels once and registers the shake sensor, and
 * onDestroy unbinds and unregisters them. Every tab change goes through SetBottomTab, which
 * recolours the bar, prepares the target page fragment found by its pager tag and then switches
 * the page. Server counts from getCounters feed the badges, and the typing pulse and live shout
 * counter reuse those same badge views.
 */
package com.app.dashboard;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.adapter.DashboardPagerAdapter;
import com.app.adapter.MsgFriendListAdapter;
import com.app.fragments.FeedFragment;
import com.app.fragments.FriendsFragment;
import com.app.fragments.HomeFragment;
import com.app.fragments.MessagesFragment;
import com.app.fragments.MessagesFragmentFavs;
import com.app.fragments.MessagesFragmentFriends;
import com.app.fragments.MessagesMainFragment;
import com.app.fragments.MyFriendsFragment;
import com.app.fragments.NotificationNewFragment;
import com.app.fragments.PollAllFragment;
import com.app.fragments.PollFragment;
import com.app.fragments.ShoutOutFragment;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.ShakeDetector;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.NestingViewPager;
import com.appodeal.ads.Appodeal;
import com.google.gson.Gson;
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
import com.sydalor.object.GetPusherChannelResponse;
import com.sydalor.object.GetShakeResponse;
import com.sydalor.object.IsOnlineResponse;
import com.sydalor.object.MyFriendResponse;
import com.sydalor.object.NewMessageResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.PushAlertResponse;
import com.sydalor.object.SampleResponse;
import com.sydalor.object.ShoutOutResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class DashBoardActivity extends BaseActivity {
    String TAG = getClass().getName();

    private TextView txtalertlbl, txtfriendlbl, txtmessagelbl, txtshoutlbl;
    private FrameLayout lay_tab_alert_on, lay_tab_request, lay_tab_home, lay_tab_shouts, lay_tab_mail, lay_tab_polls, lay_tab_new_feed;

    private TextView bottom_tab_home, bottom_tab_alert, bottom_tab_request, bottom_tab_shouts, bottom_tab_mail, bottom_tab_polls, bottom_tab_feed;
    private ImageView img_tab_alert_on, img_tab_request, img_tab_home, img_tab_shouts, img_tab_mail, img_tab_polls, img_tab_new_feed;

    private FrameLayout msgFriendListWrap, filterTutorialWrap, messagesTutorialWrap, friendsDelTutorialWrap;
    private LinearLayout bottomBarWrap;

    //filter tutorial
    private View homeFilterFade;
    private FrameLayout homeFilterWrapper;
    private TextView filterToSearch;

    //getFriendsList
    private ArrayList<MyFriendResponse.FriendContacts> friendContactslist = new ArrayList<MyFriendResponse.FriendContacts>();
    /**
     * Paging state for the friend picker: Top is the page size sent to the contacts request and
     * Skip the offset of the next page. Each full page of 20 moves Skip on by 20 (0, 20, 40, ...).
     */
    private int Top = 20, Skip = 0;
    /**
     * NoLoadMore turns true once a page comes back short, empty or with an error, and then stops
     * scroll loading. isFinished is set in onFinish and cleared before each scroll-triggered load,
     * so only one page request is pending at a time.
     */
    private boolean NoLoadMore = false, isFinished = false;

    /**
     * Profile of the user in the current top banner; the image-loading callbacks read its gender
     * when they fall back to a placeholder.
     */
    private ProfileInfoResponse infoResponseTop;

    private ListView friendsListView;
    private MsgFriendListAdapter myFriendAdapter;
    private TextView friendsListError;

    private Intent intent;
    private AsyncHttpClient client;
    private ClickTabItem clickTabItem;
    /**
     * Last unread message count from the server; clearTypeAnim restores the message badge to this
     * number when the typing dots stop.
     */
    private int msgCounter = 0;

    private TextView homeFilterPopular, homeFilterAwesome, homeFilterNew, homeFilterNearby, homeFilterLastConnected;
    private NestingViewPager pager;
    private DashboardPagerAdapter adapter;

    private MediaPlayer typingSound;

    String myProIdClean;

    RequestQueue queue;

    /**
     * Pusher client and the five channels it subscribes to. channelMessage doubles as the "already
     * subscribed" flag checked in setChannel.
     */
    private GetPusherChannelResponse channelResponse;
    private Pusher pusher;
    private Channel channelMessage, channelAlert, channelTyping, channelShout, channelOnline;
    /**
     * Receivers for local broadcasts; each is registered in onCreate and unregistered in
     * onDestroy.
     */
    private AddFriendshipData addFriedshipData;
    private OnlineUserData onlineUserData;
    String myProId = "";
    private LoadTabBarRefresh loadTabBarRefresh;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    private FrameLayout topNotWrapper;
    private View topNotFade;
    private ImageView topNotImage;
    private TextView topNotLogin, topNotText;
    private MediaPlayer topNotSound;

    FrameLayout settingsTutorialWrap;

    private TextView settingOkayTextView;

    /**
     * Handles "friend_online" on the bottom_notification channel by showing the orange "now
     * online" banner (type "1") for the user id in the event.
     */
    private ChannelEventListener ChannelOnlineEventListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // Pusher calls listeners off the main thread, so parsing and every view change are
            // posted to the UI thread.
            runOnUiThread(() -> {
                IsOnlineResponse response = new Gson().fromJson(event.getData(), IsOnlineResponse.class);
                if (response != null) {
                    GetTopNotification(response.pro_id, "1", "");
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String arg0) {
        }
    };

    /**
     * Handles "main" on the shared shout wall channel. When the shout page is open the new shout
     * goes straight to its fragment; otherwise a badge counter on the shouts tab counts it.
     */
    private ChannelEventListener ChannelShoutEventListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            getActivity().runOnUiThread(() -> {
                try {
                    Debug.e(TAG, "data " + event.getData());
                    // shoutPageOn is true only while SetBottomTab(3) is the last tab chosen,
                    // because SetBottomTab resets it on every call.
                    if (shoutPageOn) {
                        ShoutOutResponse response = new Gson().fromJson(event.getData(), ShoutOutResponse.class);
                        if (response != null && response.main != null && response.main.length() > 0) {
                            // Page 3 of the dashboard pager holds the shout fragment; the lookup
                            // yields null until that page has been attached.
                            ShoutOutFragment fragment = ((ShoutOutFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 3));
                            if (fragment != null) {
                                fragment.GetNewShout(response.main);
                                // The counter is reset only when the fragment took the shout; with
                                // no fragment the event is dropped and the counter stays as it
                                // was.
                                Constant.liveShoutCounter = 0;
                            }
                        }
                    } else {
                        // The badge saturates at 99: after 99 events the 100th still shows 99.
                        Constant.liveShoutCounter++;
                        if (Constant.liveShoutCounter > 99) {
                            Constant.liveShoutCounter = 99;
                        }
                        if (txtshoutlbl.getVisibility() == View.GONE)
                            txtshoutlbl.setVisibility(View.VISIBLE);

                        // The bounce plays only when the shown text changes, so a badge held at 99
                        // no longer bounces.
                        if (!txtshoutlbl.getText().toString().trim().equals("" + Constant.liveShoutCounter))
                            bottomBubbleAnimation(txtshoutlbl);

                        txtshoutlbl.setText("" + Constant.liveShoutCounter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String arg0) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }
    };

    /**
     * Handles "start_typing" on the user's global typing channel: plays the typing sound and turns
     * the message badge into pulsing dots.
     */
    private ChannelEventListener TypingListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            runOnUiThread(() -> {
                Utils.executeSound(typingSound, getActivity(), false);
                Debug.e(TAG, "****************** TypingListener started********************");

                // Page 5 holds the messages container, whose own pager holds the conversation list
                // at index 0; the result here is only used for the null log.
                MessagesMainFragment fragment = (MessagesMainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 5);
                if (fragment != null) {
                    MessagesFragment messagesFragment = (MessagesFragment) fragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 0);
                } else {
                    Debug.e(TAG, "messagesFragment null");
                }
                startTypingAnim();
                // Each typing event restarts a 6000 ms timer, so the dots stop 6 s after the last
                // event unless a new message clears them sooner.
                typeGlobalHandler.removeCallbacks(typeGlobalRunnable);
                typeGlobalHandler.postDelayed(typeGlobalRunnable, 6000);
            });
        }

        @Override
        public void onSubscriptionSucceeded(String arg0) {
        }
    };
    /**
     * Timer for the typing dots: typeGlobalRunnable calls clearTypeAnim when no typing event has
     * arrived for 6 s.
     */
    private Handler typeGlobalHandler = new Handler();
    private Runnable typeGlobalRunnable = new Runnable() {
        @Override
        public void run() {
            clearTypeAnim();
        }
    };

    /**
     * Handles "new_message" on the mail channel: stops the typing dots, refetches the badge counts
     * and asks each of the three message lists to pull the updated conversation.
     */
    private ChannelEventListener MessageAlertListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            runOnUiThread(() -> {
                Debug.e(TAG, "****************** MessageAlertListener getCounters call********************");
                clearTypeAnim();
                getCounters();
                // The three lists are children of the page-5 container at inner indices 0 (all), 1
                // (friends) and 2 (favourites); any that is not attached is skipped.
                MessagesMainFragment messagesMainFragment = (MessagesMainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 5);
                if (messagesMainFragment != null) {
                    MessagesFragment fragment = (MessagesFragment) messagesMainFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 0);
                    if (fragment != null) {
                        fragment.GetUpdatedConversation();
                    }

                    MessagesFragmentFriends fragmentFriends = (MessagesFragmentFriends) messagesMainFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 1);
                    if (fragmentFriends != null) {
                        fragmentFriends.GetUpdatedConversation();
                    }

                    MessagesFragmentFavs fragmentFavs = (MessagesFragmentFavs) messagesMainFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 2);
                    if (fragmentFavs != null) {
                        fragmentFavs.GetUpdatedConversation();
                    }
                }

                // The message banner is shown only when the user is not already on the messages
                // page (position 5).
                if (position != 5) {
                    NewMessageResponse response = new Gson().fromJson(event.getData(), NewMessageResponse.class);
                    if (response != null) {
                        // The message text and an image part are joined by the [!img!] marker.
                        // "hi[!img!]pic" splits into ["hi", "pic"]; "[!img!]pic" gives ["",
                        // "pic"], so the text stays empty.
                        String my_message_split_string[] = response.msg.split("\\[!img!\\]");
                        for (int i = 0; i < my_message_split_string.length; i++) {
                            Debug.e(TAG, "my_message_split_string i" + i + " =" + my_message_split_string[i]);
                        }

                        int my_message_split_string_len = my_message_split_string.length;
                        // String.split drops trailing empty parts, so a message that is only
                        // "[!img!]" yields an empty array. This return leaves the posted runnable
                        // only, and no banner is shown.
                        if (my_message_split_string_len == 0)
                            return;

                        String textChars = "";
                        if (my_message_split_string[0].length() > 0) {
                            textChars = my_message_split_string[0];
                        }

                        String chatImage = "";
                        // With two or three parts, part 1 is taken as the image; a single part
                        // means text only.
                        if (my_message_split_string_len == 3 || my_message_split_string_len == 2) {
                            if (my_message_split_string[1].length() > 0) {
                                chatImage = my_message_split_string[1];
                            }
                        }
                        // Banner type "2" shows the sender's login with the preview text
                        // Utils.topNotTypes builds from the text and image parts.
                        GetTopNotification(response.fr_pro_id, "2", Utils.topNotTypes(getActivity(), textChars, chatImage));
                    }
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String arg0) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }
    };

    /**
     * Handles "new_alert" on the notification channel: refreshes the badge counts and, for an
     * event that carries a shout user, shows the "liked your shout" banner (type "6"). The shout
     * id goes in as the message argument, which type "6" does not display.
     */
    private ChannelEventListener NewAlertListener = new ChannelEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            runOnUiThread(() -> {
                Debug.e(TAG, "****************** NewAlertListener getCounters call********************" + event.getData());
                getCounters();
                PushAlertResponse response = new Gson().fromJson(event.getData(), PushAlertResponse.class);
                Debug.e(TAG, "" + response);
                if (response.shout_user != null) {
                    GetTopNotification(response.shout_user, "6", response.shout_id);
                }
            });
        }

        @Override
        public void onSubscriptionSucceeded(String arg0) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }
    };

    /**
     * Sets up the whole dashboard, but only with a network connection; offline it shows the
     * no-network screen and leaves every view field, the request queue and the pusher unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        // Appodeal Configuration //////////////////////////

        String appKey = "YOUR_APPODEAL_APP_KEY";

        // Ad types value passed unchanged to the ad SDK.
        int adType = 7;

        Appodeal.initialize(DashBoardActivity.this, appKey, adType);
        // Turns off one named ad network in the ad SDK right after initialization.
        Appodeal.disableNetwork(this, "cheetah");

        Utils.googleTrack("Tab Bar View", getApplication());
        intent = getIntent();
        if (IsInternetConnected()) {
            // The Volley queue is created first because getCounters, called at the end of this
            // method and from the receivers, adds its request to it.
            queue = Volley.newRequestQueue(this);
            addFriedshipData = new AddFriendshipData();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addFriedshipData, new IntentFilter(Constant.AddFriedshipData));

            onlineUserData = new OnlineUserData();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onlineUserData, new IntentFilter(Constant.OnlineUserData));

            // Binds the bottom bar views before the pager, since SetBottomTab and the Pusher
            // listeners write to these badges and labels.
            InitBottomTabBar();

            pager = (NestingViewPager) findViewById(R.id.pager_dashboard);
            adapter = new DashboardPagerAdapter(getSupportFragmentManager());

            pager.setAdapter(adapter);
            // Swiping is off; pages change only through SetBottomTab.
            pager.setPagingEnabled(false);
            // Keeping as many offscreen pages as there are pages leaves every page alive once
            // created, which lets the tag lookups used throughout the class find each page
            // fragment.
            pager.setOffscreenPageLimit(adapter.getCount());
            pager.addOnPageChangeListener(onPageChangeListener);

            // The client is only created here; subscription and connect happen later in
            // GetPusherChannelHandler, after the channel name arrives.
            pusher = new Pusher(Constant.PUSHER_APP_KEY, Constant.pusherOptions());

            loadTabBarRefresh = new LoadTabBarRefresh();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loadTabBarRefresh, new IntentFilter(Constant.UPDATE_TAB_Refresh));

            //filter tutorial
            homeFilterWrapper = (FrameLayout) findViewById(R.id.homeFilterWrapper);
            // Tapping the dimmed filter background closes the fan.
            homeFilterWrapper.setOnClickListener(HomeFilterClose);
            homeFilterFade = (View) findViewById(R.id.homeFilterFade);

            homeFilterPopular = (TextView) findViewById(R.id.homeFilterPopular);
            // Each filter bubble carries its filter id as an Integer tag (Popular 6, Awesome 4,
            // New 3, Nearby 5, Last connected 1). FilterItemTap passes the tag to
            // HomeFragment.ChangeFilter, and starts at alpha 0 until startFilterAnimation fades
            // the bubbles in.
            homeFilterPopular.setTag(6);
            homeFilterPopular.setOnClickListener(FilterItemTap);
            homeFilterPopular.setAlpha(0f);

            homeFilterAwesome = (TextView) findViewById(R.id.homeFilterAwesome);
            homeFilterAwesome.setTag(4);
            homeFilterAwesome.setOnClickListener(FilterItemTap);
            homeFilterAwesome.setAlpha(0f);

            homeFilterNew = (TextView) findViewById(R.id.homeFilterNew);
            homeFilterNew.setTag(3);
            homeFilterNew.setOnClickListener(FilterItemTap);
            homeFilterNew.setAlpha(0f);

            homeFilterNearby = (TextView) findViewById(R.id.homeFilterNearby);
            homeFilterNearby.setTag(5);
            homeFilterNearby.setOnClickListener(FilterItemTap);
            homeFilterNearby.setAlpha(0f);

            homeFilterLastConnected = (TextView) findViewById(R.id.homeFilterLastConnected);
            homeFilterLastConnected.setTag(1);
            homeFilterLastConnected.setOnClickListener(FilterItemTap);
            homeFilterLastConnected.setAlpha(0f);

            filterToSearch = (TextView) findViewById(R.id.filterToSearch);
            filterToSearch.setOnClickListener(FilterToSearch);

            //messages tutorial
            messagesTutorialWrap = (FrameLayout) findViewById(R.id.messagesTutorialWrap);
            // The tutorial and picker overlays start fully transparent; their trigger methods fade
            // them in and set them visible.
            messagesTutorialWrap.setAlpha(0f);
            messagesTutorialWrap.setOnClickListener(CloseMessageTutorial);

            //friends tutorial
            friendsDelTutorialWrap = (FrameLayout) findViewById(R.id.friendsDelTutorialWrap);
            friendsDelTutorialWrap.setAlpha(0f);
            friendsDelTutorialWrap.setOnClickListener(CloseFriendsTutorial);

            //messages friend list
            msgFriendListWrap = (FrameLayout) findViewById(R.id.msgFriendListWrap);
            msgFriendListWrap.setOnClickListener(CloseFriendList);
            msgFriendListWrap.setAlpha(0f);
            friendsListView = (ListView) findViewById(R.id.friendsListView);
            myFriendAdapter = new MsgFriendListAdapter(getActivity());
            friendsListView.setAdapter(myFriendAdapter);
            // The list is still empty here; the picker fills it through LoadFriend when
            // triggerFriendsList(true) opens it.
            myFriendAdapter.addAll(friendContactslist);
            friendsListView.setOnItemClickListener(ItemClick);
            friendsListView.setOnScrollListener(onScrollListener);

            friendsListError = (TextView) findViewById(R.id.friendsListError);
            friendsListError.setVisibility(View.GONE);

            // One player for the typing sound is kept for the activity's life and released in
            // onDestroy.
            typingSound = MediaPlayer.create(getActivity(), R.raw.friendtyping);

            bottomBarWrap = (LinearLayout) findViewById(R.id.bottomBarWrap);

            // The accelerometer stays null when the sensor service is unavailable; onResume's try
            // block absorbs a failed registration.
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            // A shake only does something on the messages page; handleShakeEvent filters by
            // position.
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(count -> handleShakeEvent(count));

            Utils.UserPrivileged(getActivity());

            // Selects the home tab one message later, after onCreate returns, and then checks the
            // settings tutorial.
            ChangeHomeTab();

            getCounters();

            // Resumes a pending invite, if one was stored, before any screen given by the launch
            // intent is handled.
            SetFingerPrintData();

            // Routes a launch from a push notification to its tab or conversation, reading the
            // Screen extra of the launching intent.
            HandlerPushNotificationScreen();

            settingsTutorialWrap = findViewById(R.id.settingsTutorialWrap);
            settingOkayTextView = findViewById(R.id.settingOkayTextView);
            settingsTutorialWrap.setOnClickListener(CloseSettingsTutorial);
            settingOkayTextView.setOnClickListener(CloseSettingsTutorial);

            filterTutorialWrap = (FrameLayout) findViewById(R.id.filterTutorialWrap);
            // A long press on the filter tutorial closes it and opens the filter fan in its place;
            // returning false does not consume the event.
            filterTutorialWrap.setOnLongClickListener(view -> {
                triggerFilterPop(false);
                return false;
            });

            topNotWrapper = (FrameLayout) findViewById(R.id.topNotWrapper);
            // The banner sits 86 dp above its place and slides down to 0 when shown;
            // triggerTopNotification moves it between the two positions.
            topNotWrapper.setY(-Utils.dpToPx(getActivity(), 86));
            topNotFade = (View) findViewById(R.id.topNotFade);
            topNotImage = (ImageView) findViewById(R.id.topNotImage);
            topNotLogin = (TextView) findViewById(R.id.topNotLogin);
            topNotText = (TextView) findViewById(R.id.topNotText);

            Utils.checkChestRewards(DashBoardActivity.this);
        } else {
            // Offline, none of the setup above runs, so the other callbacks find these fields
            // unset.
            ShowNoNetworkScreen();
        }
    }

    /**
     * Acts on the Screen extra of the launch intent. Friend request and notification screens
     * switch tabs after 1500 ms, once onCreate has returned and the pager has had time to attach
     * its pages, since SetBottomTab skips any page fragment that is still null. A conversation
     * screen opens at once through the block check.
     */
    private void HandlerPushNotificationScreen() {
        if (intent != null && intent.hasExtra("Screen")) {
            String Screen = intent.getStringExtra("Screen");
            Debug.e(TAG, "Screen " + intent.getStringExtra("Screen"));
            if (Screen.equals(Constant.FriendRequestScreen)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The friends page is index 2; it opens on its request sub-page.
                        SetBottomTab(2);
                    }
                }, 1500);

            } else if (Screen.equals(Constant.ConversationScreen)) {
                if (intent.hasExtra("to_id")) {
                    Debug.e(TAG, "to_id " + intent.getStringExtra("to_id"));
                    CheckprofileBlocked(intent.getStringExtra("to_id"));
                    // Clearing the intent keeps later SetBottomTab calls from reading its extras
                    // again.
                    intent = null;
                }
            } else if (Screen.equals(Constant.NotificationScreen)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SetBottomTab(1);
                        // The intent is cleared only after SetBottomTab(1) has read its
                        // innerScreen extra, so that extra picks the alerts list once.
                        intent = null;
                    }
                }, 1500);
            }
        }
    }

    /**
     * Checks whether the other profile is blocked and opens either the blocked screen or the
     * conversation with to_id. Each call cancels the requests still pending on the shared client,
     * so only the latest check can finish.
     */
    private void CheckprofileBlocked(String to_id) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URLs.checkBlocked(getActivity(), to_id);
            // The URL query is percent-encoded as UTF-8 before sending; an encoding error is
            // caught and nothing is opened.
            url = URIUtil.encodeQuery(url, "UTF-8");
            client.get(getActivity(), url, new CheckprofileBlockedHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response handler for the block check; keeps the target id so the conversation can be opened
     * with it.
     */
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
        public void onFinish() {
            super.onFinish();
        }

        /**
         * A blocked value of 1 opens the blocked-profile screen; any other value opens the
         * conversation. An empty body, an unparsable body or a failed request opens nothing.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String response = "";
            try {
                response = new String(arg2, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + response);
                    CheckBlockResponse blockResponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (blockResponse != null) {
                        if (blockResponse.checkBlock.blocked == 1) {
                            Intent i = new Intent(getActivity(), ProfileBlockedActivity.class);
                            startActivity(i);
                        } else {
                            Intent conversationActivity = new Intent(getActivity(), ConversationViewActivity.class);
                            conversationActivity.putExtra("to_id", to_id);
                            startActivity(conversationActivity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        }

    }

    /**
     * Resumes an invite saved in preferences: only a non-empty stored invite response leads on to
     * addFPFriend.
     */
    private void SetFingerPrintData() {
        String inviteUserResponse = Utils.getPref(getActivity(), PreferenceField.inviteUserResponse, "");
        Debug.e(TAG, "inviteUserResponse " + inviteUserResponse);
        if (inviteUserResponse.length() > 0) {
            addFPFriend();
        }
    }

    /**
     * With a stored invite user id, either opens that profile at once when the invite was already
     * forwarded, or first asks the server to add the friendship. An empty id does nothing.
     */
    private void addFPFriend() {
        final String to_id = Utils.getPref(getActivity(), PreferenceField.inviteUserId, "");
        boolean forwarded = Utils.getPref(getActivity(), PreferenceField.inviteUserForwarded, false);
        if (to_id.length() > 0) {
            if (forwarded) {
                Intent i = new Intent(getActivity(), OtherProfileActivity.class);
                i.putExtra("profileId", "" + to_id);
                startActivity(i);
                // Both invite prefs are cleared after opening the profile, so a later
                // SetFingerPrintData call does nothing.
                Utils.setPref(getActivity(), PreferenceField.inviteActive, false);
                Utils.setPref(getActivity(), PreferenceField.inviteUserResponse, "");
            } else {
                // A local client is used here, so this request is not cancelled by
                // CheckprofileBlocked's shared client.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(Constant.TimeOut);
                try {
                    String url = URLs.AddFriendship(to_id, getActivity());
                    url = URIUtil.encodeQuery(url, "UTF-8");
                    client.get(url, new addFPFriendHandler(to_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handler for the add-friendship request; on success it opens the conversation through the
     * block check.
     */
    public class addFPFriendHandler extends AsyncHttpResponseHandler {
        private String to_id = "";

        private addFPFriendHandler(String to_id2) {
            to_id = to_id2;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * The invite prefs are cleared in onFinish, which runs after success and failure alike, so
         * an invite is tried once.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            Utils.setPref(getActivity(), PreferenceField.inviteActive, false);
            Utils.setPref(getActivity(), PreferenceField.inviteUserResponse, "");
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String response = "";
            try {
                response = new String(arg2, "UTF-8");
                Debug.e("", "addFPFriendHandler response " + response);
                if (response.length() > 0) {
                    SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                    if (sampleResponse != null) {
                        // Only error code 0 leads on to the block check and the conversation; any
                        // other code just ends with the prefs cleared.
                        if (sampleResponse.commonResponse.error.code == 0) {
                            CheckprofileBlocked(to_id);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        }
    }

    /**
     * Back is passed to the messages and home fragments and closes every visible overlay.
     * super.onBackPressed is never called, so back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        MessagesMainFragment messagesFragment = (MessagesMainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 5);
        if (messagesFragment != null) {
            messagesFragment.backPressed();

        }

        if (homeFilterWrapper.getVisibility() == View.VISIBLE) {
            closeFilterAnimation();
        }

        // performClick runs CloseSettingsTutorial, which fades the tutorial out.
        if (settingsTutorialWrap.getVisibility() == View.VISIBLE) {
            settingsTutorialWrap.performClick();
        }

        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 0);
        if (homeFragment != null) {
            homeFragment.backPressed();
        } else {
            Debug.e(TAG, "homeFragment null");
        }

        if (messagesTutorialWrap.getVisibility() == View.VISIBLE) {
            triggerMessageTutorial(false);
        }

        if (friendsDelTutorialWrap.getVisibility() == View.VISIBLE) {
            triggerFriendsTutorial(false);
        }

        if (msgFriendListWrap.getVisibility() == View.VISIBLE) {
            triggerFriendsList(false);
        }
    }

    /**
     * Binds the seven tab buttons, their icons and labels, and the four badge views, and registers
     * the receiver that lets other screens switch tabs.
     */
    private void InitBottomTabBar() {
        clickTabItem = new ClickTabItem();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clickTabItem, new IntentFilter(Constant.UPDATE_TAB_CLICK));
        txtalertlbl = (TextView) findViewById(R.id.txtalertlbl);
        txtfriendlbl = (TextView) findViewById(R.id.txtfriendlbl);
        txtmessagelbl = (TextView) findViewById(R.id.txtmessagelbl);
        txtshoutlbl = (TextView) findViewById(R.id.txtshoutlbl);

        // The shout counter lives in Constant, so it survives this activity and is shown again
        // when the dashboard is recreated.
        if (Constant.liveShoutCounter > 0) {
            txtshoutlbl.setText("" + Constant.liveShoutCounter);
            txtshoutlbl.setVisibility(View.VISIBLE);
        } else {
            txtshoutlbl.setVisibility(View.GONE);
            txtshoutlbl.setText("0");
        }

        lay_tab_alert_on = (FrameLayout) findViewById(R.id.lay_tab_alert_on);
        lay_tab_request = (FrameLayout) findViewById(R.id.lay_tab_request);
        lay_tab_home = (FrameLayout) findViewById(R.id.lay_tab_home);
        lay_tab_shouts = (FrameLayout) findViewById(R.id.lay_tab_shouts);
        lay_tab_mail = (FrameLayout) findViewById(R.id.lay_tab_mail);
        lay_tab_polls = (FrameLayout) findViewById(R.id.lay_tab_polls);
        lay_tab_new_feed = (FrameLayout) findViewById(R.id.lay_tab_new_feed);

        img_tab_alert_on = (ImageView) findViewById(R.id.img_tab_alert_on);
        img_tab_request = (ImageView) findViewById(R.id.img_tab_request);
        img_tab_home = (ImageView) findViewById(R.id.img_tab_home);
        img_tab_shouts = (ImageView) findViewById(R.id.img_tab_shouts);
        img_tab_mail = (ImageView) findViewById(R.id.img_tab_mail);
        img_tab_polls = (ImageView) findViewById(R.id.img_tab_polls);
        img_tab_new_feed = (ImageView) findViewById(R.id.img_tab_new_feed);

        lay_tab_alert_on.setOnClickListener(mTabClickListner);
        lay_tab_request.setOnClickListener(mTabClickListner);
        lay_tab_home.setOnClickListener(mTabClickListner);
        lay_tab_shouts.setOnClickListener(mTabClickListner);
        lay_tab_mail.setOnClickListener(mTabClickListner);
        lay_tab_polls.setOnClickListener(mTabClickListner);
        lay_tab_new_feed.setOnClickListener(mTabClickListner);

        bottom_tab_alert = (TextView) findViewById(R.id.bottom_tab_alert_txt);
        bottom_tab_request = (TextView) findViewById(R.id.bottom_tab_request_txt);
        bottom_tab_home = (TextView) findViewById(R.id.bottom_tab_home_txt);
        bottom_tab_shouts = (TextView) findViewById(R.id.bottom_tab_shouts_txt);
        bottom_tab_mail = (TextView) findViewById(R.id.bottom_tab_message_txt);
        bottom_tab_polls = (TextView) findViewById(R.id.bottom_tab_polls_txt);
        bottom_tab_feed = (TextView) findViewById(R.id.bottom_tab_new_feed_txt);
    }

    /**
     * Switches tab when a broadcast carries "pos"; the bottom bar is shown again first, in case a
     * page had slid it away.
     */
    private class ClickTabItem extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null && intent.hasExtra("pos")) {
                setBottomBarOn();
                // The default 2 never applies, since the extra is checked above.
                int pos = intent.getIntExtra("pos", 2);
                SetBottomTab(pos);
            }
        }
    }

    /**
     * Refetches the badge counts whenever another screen sends the tab refresh broadcast.
     */
    private class LoadTabBarRefresh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getCounters();
        }
    }

    /**
     * Called on every onResume; the channels are fetched and subscribed only while none is
     * subscribed yet. It needs a logged-in user with a non-empty clean user id.
     */
    private void setChannel() {
        // myProIdClean names the per-user channels, while myProId goes into the channel request
        // URL.
        if (Utils.IsLoggedIn(getActivity())) {
            myProIdClean = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
            myProId = Utils.getPref(getActivity(), PreferenceField.userId, "");
            if (Utils.IsValidString(myProIdClean) && channelMessage == null) {
                GetPusherChannel();
            }
        }
    }

    /**
     * Resumes a stored invite when another screen broadcasts that invite data has arrived.
     */
    private class AddFriendshipData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SetFingerPrintData();
        }
    }

    /**
     * Type "11" shows the friend request banner (type "4") and type "17", a message as the push
     * services read it, shows the message banner (type "2"), each after 500 ms.
     */
    private class OnlineUserData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.e(TAG, "OnlineUserDataBreadcast");
            if (intent.hasExtra("type")) {
                String type = intent.getStringExtra("type");
                String finalId = intent.getStringExtra("id");
                Handler thisHandler = new Handler();
                if (type.equals("11")) {
                    thisHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GetTopNotification(finalId, "4", "");
                        }
                    }, 500);
                } else if (type.equals("17")) {
                    thisHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GetTopNotification(finalId, "2", "");
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Asks the server for this user's message channel name; the handler subscribes and connects.
     * Any exception while building the request is swallowed.
     */
    private void GetPusherChannel() {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(URLs.GetPushChannel(myProId, "2"), new GetPusherChannelHandler());
        } catch (Exception e) {
        }
    }

    /**
     * Subscribes to all five channels and connects once the server returns error code 0; any other
     * code, an empty body or a failure leaves channelMessage null, so the next onResume asks
     * again.
     */
    public class GetPusherChannelHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String response = new String(arg2, "UTF-8");
                if (response.length() > 0) {
                    Debug.e("GetPusherChannelHandler", "" + response);
                    int status_res = response.length();
                    channelResponse = new Gson().fromJson(response, GetPusherChannelResponse.class);
                    if (channelResponse != null) {
                        if (channelResponse.pusherchannel.error.code == 0) {
                            // The mail channel name comes from the server's msg_fr value, while
                            // the alert, typing and online channels use the clean user id.
                            channelMessage = pusher.subscribe("mail_" + channelResponse.pusherchannel.msg_fr);
                            channelMessage.bind("new_message", MessageAlertListener);

                            channelAlert = pusher.subscribe("notification_" + myProIdClean);
                            channelAlert.bind("new_alert", NewAlertListener);

                            channelTyping = pusher.subscribe("global_type_" + myProIdClean);
                            channelTyping.bind("start_typing", TypingListener);

                            // wall_1 is the same channel for every user; its events feed the shout
                            // counter.
                            channelShout = pusher.subscribe("wall_1");
                            channelShout.bind("main", ChannelShoutEventListener);

                            channelOnline = pusher.subscribe("bottom_notification_" + myProIdClean);
                            channelOnline.bind("friend_online", ChannelOnlineEventListener);

                            // Connecting after subscribing means the subscriptions are sent as
                            // soon as the connection opens; state changes and errors are only
                            // logged.
                            pusher.connect(new ConnectionEventListener() {
                                @Override
                                public void onConnectionStateChange(
                                        ConnectionStateChange change) {
                                    Debug.e(TAG, "State changed to "
                                            + change.getCurrentState() + " from "
                                            + change.getPreviousState());
                                }

                                @Override
                                public void onError(String arg0, String arg1, Exception arg2) {
                                    Debug.e(TAG, "There was a problem connecting!" + arg0);
                                    Debug.e(TAG, "code" + arg1);
                                    if (arg2 != null) {
                                        Debug.e(TAG, "e : " + arg2.getMessage());
                                    }
                                }
                            }, ConnectionState.ALL);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Subscribes the channels if needed, acts on tab-jump prefs set by banner taps, refreshes
     * home's dialog and registers the shake sensor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setChannel();
        CheckSessionExpire();

        // TopNotClick sets these prefs before clicking the tab, so the same tab is opened again on
        // return. They are not cleared here.
        if (Utils.isPrefExist(getActivity(), PreferenceField.notificationToVotes) && Utils.getPref(getActivity(), PreferenceField.notificationToVotes, false)) {
            lay_tab_alert_on.performClick();
        }

        if (Utils.isPrefExist(getActivity(), PreferenceField.notificationToFriends) && Utils.getPref(getActivity(), PreferenceField.notificationToFriends, false)) {
            lay_tab_request.performClick();
        }

        try {
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 0);
            if (fragment != null) {
                fragment.UpdateDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // after a watched video ad, reopen the last notifications section
        if (Utils.isPrefExist(getActivity(), PreferenceField.videoAdWatched)) {
            NotificationNewFragment fragment = ((NotificationNewFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 1));
            if (fragment != null) {
                fragment.setInitialItem(Constant.LastNotSection);
            }
        }

        // Resetting the flag here allows a new shake after returning from the conversation a shake
        // opened, or after a shake request that failed.
        Constant.ShakeIsRunning = false;
        try {
            // SENSOR_DELAY_UI gives a moderate sample rate. Registering here and unregistering in
            // onPause keeps the sensor off while the screen is in the background.
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utils.checkSubscription(getActivity());
    }

    @Override
    protected void onPause() {
        try {
            mSensorManager.unregisterListener(mShakeDetector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Releases both media players, stops the typing timers, closes the Pusher channels and
     * unregisters all four local receivers. The try block absorbs receivers that were never
     * registered on the offline path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (typingSound != null) typingSound.release();
        if (topNotSound != null) topNotSound.release();
        try {
            clearTypeAnim();
            ClearChannel();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clickTabItem);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loadTabBarRefresh);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addFriedshipData);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onlineUserData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unbinds each listener, unsubscribes each channel that has a non-empty name and then
     * disconnects; channels that were never created are skipped.
     */
    private void ClearChannel() {
        try {
            if (channelMessage != null) {
                channelMessage.unbind("new_message", MessageAlertListener);
            }

            if (channelAlert != null) {
                channelAlert.unbind("new_alert", NewAlertListener);
            }

            if (channelTyping != null) {
                channelTyping.unbind("start_typing", TypingListener);
            }

            if (channelShout != null) {
                channelShout.unbind("main", ChannelShoutEventListener);
            }

            if (channelOnline != null) {
                channelOnline.unbind("friend_online", ChannelOnlineEventListener);
            }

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
                Debug.e(TAG, "Unsubscribe online channelOnline");
            }

            // Disconnecting after the unsubscribes closes the single socket all five channels
            // shared.
            if (pusher != null) {
                pusher.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler();

    /**
     * Posting with a 1 ms delay runs the home tab click after the current message, once onCreate
     * has finished wiring the pager and tabs.
     */
    public void ChangeHomeTab() {
        handler.postDelayed(() -> {
            lay_tab_home.performClick();
            CheckSettingsTutorial();
        }, 1);
    }

    /**
     * Page index of the tab last chosen through SetBottomTab: 0 home, 1 alerts, 2 friends, 3
     * shouts, 4 polls, 5 messages, 6 feed. The message banner and shake handling read it.
     */
    private int position;

    /**
     * Resets all seven tabs to grey labels and off icons, lights the chosen one, prepares that
     * page's fragment and switches the pager without animation. When the page really changes,
     * ViewPager then calls onPageSelected, which repeats much of this setup.
     */
    public void SetBottomTab(int position) {
        this.position = position;
        // Cleared on every call and set again only for the shouts tab, so shout events count in
        // the badge whenever another tab is active.
        shoutPageOn = false;
        bottom_tab_alert.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));
        bottom_tab_request.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));
        bottom_tab_home.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));
        bottom_tab_shouts.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));
        bottom_tab_mail.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));
        bottom_tab_polls.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));
        bottom_tab_feed.setTextColor(Utils.getColor(getActivity(), R.color.color_ccc));

        img_tab_alert_on.setImageResource(R.drawable.tab_alert);
        img_tab_request.setImageResource(R.drawable.tab_request);
        img_tab_home.setImageResource(R.drawable.tab_home);
        img_tab_shouts.setImageResource(R.drawable.tab_shouts);
        img_tab_mail.setImageResource(R.drawable.tab_mail);
        img_tab_polls.setImageResource(R.drawable.tab_poll);
        img_tab_new_feed.setImageResource(R.drawable.ic_newsfeed);

        if (position == 0) {
            img_tab_home.setImageResource(R.drawable.tab_home_on);
            bottom_tab_home.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
        } else if (position == 1) {
            img_tab_alert_on.setImageResource(R.drawable.tab_alert_on);
            bottom_tab_alert.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
        } else if (position == 2) {
            img_tab_request.setImageResource(R.drawable.tab_request_on);
            bottom_tab_request.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
        } else if (position == 3) {
            img_tab_shouts.setImageResource(R.drawable.tab_shouts_on);
            bottom_tab_shouts.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));

            // Opening shouts hides its badge and sets the text to "0"; the live counter in
            // Constant is reset only when a shout reaches the fragment.
            txtshoutlbl.setVisibility(View.GONE);
            txtshoutlbl.setText("0");
            shoutPageOn = true;
        } else if (position == 4) {
            img_tab_polls.setImageResource(R.drawable.tab_poll_on);
            bottom_tab_polls.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
        } else if (position == 5) {
            img_tab_mail.setImageResource(R.drawable.tab_mail_on);
            bottom_tab_mail.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
        } else if (position == 6) {
            img_tab_new_feed.setImageResource(R.drawable.ic_newsfeed_on);
            bottom_tab_feed.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
        }

        if (position == 1) {
            NotificationNewFragment notificationsFragment = ((NotificationNewFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
            if (notificationsFragment != null) {
                // The alerts tab has no inner pager: its lists are in its own view.
                if (notificationsFragment.getView() != null) {
                    UpdateNotificationCounter();
                    // "innerScreen" picks the list: a vote profile opens 1 (votes) and a match
                    // profile opens 2 (winks). With no extra, 0 keeps the list shown. An unknown
                    // value leaves the list unchanged.
                    if (intent != null && intent.hasExtra("innerScreen")) {
                        if (intent.getStringExtra("innerScreen").equals(Constant.VoteProfile)) {
                            notificationsFragment.setInitialItem(1);
                        } else if (intent.getStringExtra("innerScreen").equals(Constant.MatchProfile)) {
                            notificationsFragment.setInitialItem(2);
                        }
                    } else {
                        notificationsFragment.setInitialItem(0);
                    }
                } else {
                    Debug.e(TAG, "visitsFragment null");
                }
            } else {
                Debug.e(TAG, "notificationsFragment null");
            }
        } else if (position == 2) {
            // The friends page holds its own pager; its index-0 child reloads its data before the
            // initial sub-page is chosen.
            FriendsFragment friendsFragment = ((FriendsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
            if (friendsFragment != null) {
                MyFriendsFragment myFriendsFragment = ((MyFriendsFragment) friendsFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":" + 0));
                if (myFriendsFragment != null) {
                    myFriendsFragment.LoadInitialData();
                    // A launch from a friend request push opens the request sub-page; otherwise
                    // that sub-page opens only while the friend badge is showing pending requests.
                    if (intent != null && intent.hasExtra("Screen")) {
                        Debug.e("INITIAL ITEM", "true");
                        friendsFragment.SetIntitalItem(true);
                    } else {
                        if (txtfriendlbl.getVisibility() == View.VISIBLE)
                            friendsFragment.SetIntitalItem(true);
                        else
                            friendsFragment.SetIntitalItem(false);
                    }
                    // The intent is dropped after the friends tab reads it, so its extras steer
                    // the first visit only.
                    intent = null;
                } else {
                    Debug.e(TAG, "myFriendsFragment null");
                }
            } else {
                Debug.e(TAG, "friendsFragment null");
            }
        } else if (position == 5) {
            MessagesMainFragment messagesFragment = ((MessagesMainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
            if (messagesFragment != null) {
                MessagesFragment fragment = (MessagesFragment) messagesFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 0);
                if (fragment != null) {
                    // This hides the alerts badge, not the messages badge.
                    UpdateNotificationCounter();
                    fragment.LoadInitialData();
                    // "innerScreen" picks the messages sub-page: all 0, friends 1, favourites 2;
                    // no extra falls back to 0 and an unknown value leaves it unchanged.
                    if (intent != null && intent.hasExtra("innerScreen")) {
                        if (intent.getStringExtra("innerScreen").equals(Constant.MessagesAll)) {
                            messagesFragment.SetIntitalItem(0);
                        } else if (intent.getStringExtra("innerScreen").equals(Constant.MessagesFriends)) {
                            messagesFragment.SetIntitalItem(1);
                        } else if (intent.getStringExtra("innerScreen").equals(Constant.MessagesFavs)) {
                            messagesFragment.SetIntitalItem(2);
                        }
                    } else {
                        messagesFragment.SetIntitalItem(0);
                    }
                } else {
                    Debug.e(TAG, "visitsFragment null");
                }
            } else {
                Debug.e(TAG, "messagesFragment null");
            }
        } else if (position == 6) {
            FeedFragment feedFragment = ((FeedFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
            if (feedFragment == null) {
                Debug.e(TAG, "messagesFragment null");
            }
        }

        // The page switch comes last, after the fragments have been told which sub-page to show.
        pager.setCurrentItem(position, false);
    }

    /**
     * Runs when the visible page changes, including changes made by SetBottomTab. It repeats the
     * per-page setup and, for friends and polls, also refreshes their counts and the quiz to vote
     * on.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                NotificationNewFragment notificationsFragment = ((NotificationNewFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
                if (notificationsFragment != null) {
                    // The alerts tab has no inner pager: its lists are in its own view.
                    if (notificationsFragment.getView() != null) {
                        UpdateNotificationCounter();
                        if (intent != null && intent.hasExtra("innerScreen")) {
                            if (intent.getStringExtra("innerScreen").equals(Constant.VoteProfile)) {
                                notificationsFragment.setInitialItem(1);
                            } else if (intent.getStringExtra("innerScreen").equals(Constant.MatchProfile)) {
                                notificationsFragment.setInitialItem(2);
                            }
                        } else {
                            notificationsFragment.setInitialItem(0);
                        }
                    } else {
                        Debug.e(TAG, "visitsFragment null");
                    }
                } else {
                    Debug.e(TAG, "notificationsFragment null");
                }
            } else if (position == 2) {
                Debug.e("", "onPageChangeListener " + position);
                FriendsFragment friendsFragment = ((FriendsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
                if (friendsFragment != null) {
                    // Unlike SetBottomTab, this path also refetches the friends page's own
                    // counters.
                    friendsFragment.getCounters();
                    MyFriendsFragment myFriendsFragment = ((MyFriendsFragment) friendsFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":" + 0));
                    if (myFriendsFragment != null) {
                        myFriendsFragment.LoadInitialData();
                        if (intent != null && intent.hasExtra("Screen")) {
                            friendsFragment.SetIntitalItem(true);
                        } else {
                            if (txtfriendlbl.getVisibility() == View.VISIBLE)
                                friendsFragment.SetIntitalItem(true);
                            else
                                friendsFragment.SetIntitalItem(false);
                        }
                        // When SetBottomTab has already cleared the intent, the friend badge alone
                        // decides the sub-page here.
                        intent = null;
                    } else {
                        Debug.e(TAG, "myFriendsFragment null");
                    }
                } else {
                    Debug.e(TAG, "friendsFragment null");
                }
            } else if (position == 4) {
                // The polls page's index-0 child fetches the quiz to vote on each time the page is
                // selected.
                PollFragment pollFragment = ((PollFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
                if (pollFragment != null) {
                    PollAllFragment fragment = ((PollAllFragment) pollFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerPolls + ":" + 0));
                    if (fragment != null) {
                        fragment.getQuizToVote();
                    } else {
                        Debug.e(TAG, "visitsFragment null");
                    }
                } else {
                    Debug.e(TAG, "messagesFragment null");
                }
            } else if (position == 5) {
                MessagesMainFragment messagesFragment = ((MessagesMainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
                if (messagesFragment != null) {
                    MessagesFragment fragment = (MessagesFragment) messagesFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 0);
                    if (fragment != null) {
                        UpdateNotificationCounter();
                        fragment.LoadInitialData();
                        if (intent != null && intent.hasExtra("innerScreen")) {
                            if (intent.getStringExtra("innerScreen").equals(Constant.MessagesAll)) {
                                messagesFragment.SetIntitalItem(0);
                            } else if (intent.getStringExtra("innerScreen").equals(Constant.MessagesFriends)) {
                                messagesFragment.SetIntitalItem(1);
                            } else if (intent.getStringExtra("innerScreen").equals(Constant.MessagesFavs)) {
                                messagesFragment.SetIntitalItem(2);
                            }
                        } else {
                            messagesFragment.SetIntitalItem(0);
                        }
                    } else {
                        Debug.e(TAG, "visitsFragment null");
                    }
                } else {
                    Debug.e(TAG, "messagesFragment null");
                }
            } else if (position == 6) {
                FeedFragment feedFragment = ((FeedFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position));
                if (feedFragment == null) {
                    Debug.e(TAG, "messagesFragment null");
                }
            }
        }
    };

    /**
     * Maps each tab view to its page. Most tabs are disabled for 800 ms after a tap so fast
     * repeated taps cannot queue several tab switches and reloads; home and feed also switch
     * without that delay.
     */
    View.OnClickListener mTabClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == lay_tab_home) {
                SetBottomTab(0);

                // The home tab closes the search screen and reloads home data on every tap, even
                // when it was already selected.
                HomeFragment fragment = ((HomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 0));
                if (fragment != null) {
                    fragment.HideSearchScreen();
                    fragment.getHomeData();
                } else {
                    Debug.e(TAG, "homeFragment null");
                }

            } else if (v == lay_tab_alert_on) {
                lay_tab_alert_on.setEnabled(false);
                new Handler().postDelayed(() -> lay_tab_alert_on.setEnabled(true), 800);
                SetBottomTab(1);

            } else if (v == lay_tab_request) {
                lay_tab_request.setEnabled(false);
                new Handler().postDelayed(() -> lay_tab_request.setEnabled(true), 800);
                SetBottomTab(2);

            } else if (v == lay_tab_shouts) {
                // The shouts tab has no tap throttle.
                SetBottomTab(3);
            } else if (v == lay_tab_polls) {
                lay_tab_polls.setEnabled(false);
                new Handler().postDelayed(() -> lay_tab_polls.setEnabled(true), 800);
                SetBottomTab(4);
            } else if (v == lay_tab_mail) {
                lay_tab_mail.setEnabled(false);
                new Handler().postDelayed(() -> lay_tab_mail.setEnabled(true), 800);
                SetBottomTab(5);
            } else if (v == lay_tab_new_feed) {
                SetBottomTab(6);
            }

            // Every tab tap also checks whether the session has expired.
            CheckSessionExpire();
        }
    };

    /**
     * Any successful result that carries data, whatever its request code, reloads each message
     * list that is visible at the moment. super is called last, after that reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode == RESULT_OK) {
            if (imageReturnedIntent != null) {
                try {
                    MessagesMainFragment fragment = (MessagesMainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 5);
                    MessagesFragment messagesFragment = null;
                    if (fragment != null) {
                        messagesFragment = (MessagesFragment) fragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 0);
                    }
                    MessagesFragmentFriends messagesFragmentFriends = null;
                    if (fragment != null) {
                        messagesFragmentFriends = (MessagesFragmentFriends) fragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 1);
                    }
                    MessagesFragmentFavs messagesFragmentFavs = null;
                    if (fragment != null) {
                        messagesFragmentFavs = (MessagesFragmentFavs) fragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":" + 2);
                    }

                    // Only visible lists reload, so hidden tabs are left to load when they are
                    // next selected.
                    if (messagesFragment != null && messagesFragment.isVisible()) {
                        messagesFragment.LoadInitialData();
                    }

                    if (messagesFragmentFriends != null && messagesFragmentFriends.isVisible()) {
                        messagesFragmentFriends.LoadInitialData();
                    }

                    if (messagesFragmentFavs != null && messagesFragmentFavs.isVisible()) {
                        messagesFragmentFavs.LoadInitialData();
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Tracks whether blockUserInteraction last turned touches off.
     */
    protected boolean blocked = false;

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until blockUserInteraction(false)
     * clears it.
     */
    public void blockUserInteraction(boolean block) {
        blocked = block;
        if (!block) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Fetches the global counts with Volley, which delivers the response on the main thread, so
     * the badges can be set directly. Only error code 0 updates them; an error is logged.
     */
    private void getCounters() {
        String url = URLs.getGlobalCount(getActivity());

        StringRequest counterReq = new StringRequest(Request.Method.GET, url,
                response -> {
                    CounterResponse respo = new Gson().fromJson(response, CounterResponse.class);
                    if (respo != null) {
                        if (respo.counter.error.code == 0) {
                            ShowAlertNotificationOnBottomBar(respo.counter);
                        }
                    }
                }, error -> Log.d("TGA", "失败：" + error.toString()));
        queue.add(counterReq);
    }

    /**
     * Asks the alerts page, if attached, to refetch its own counts after the alert badge has gone
     * up.
     */
    private void UpdateAlert() {
        NotificationNewFragment notificationsFragment = ((NotificationNewFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":1"));
        if (notificationsFragment != null) {
            notificationsFragment.getAlertCounts();
        } else {
            Debug.e(TAG, "notificationsFragment null");
        }
    }

    /**
     * Drops the view 10 dp in 100 ms and then lifts it back in another 100 ms; the listener is
     * cleared on the way back so it fires once.
     */
    private void bottomBubbleAnimation(View view) {
        view.animate().translationY(Utils.dpToPx(getActivity(), 10)).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.animate().translationY(0).setDuration(100).setListener(null).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    /**
     * Updates the three badges from the server counts. A badge greater than zero is shown with its
     * number and bounces only when the number differs from the shown text; zero hides it and
     * resets the text to "0".
     */
    private void ShowAlertNotificationOnBottomBar(CounterResponse.Counter global_counts) {

        // Alerts and polls share one badge: 3 alerts and 2 polls show "5".
        int alerts_polls = global_counts.alerts + global_counts.polls;
        if (alerts_polls > 0) {

            if (!txtalertlbl.getText().toString().trim().equals("" + alerts_polls))
                bottomBubbleAnimation(txtalertlbl);

            txtalertlbl.setText("" + alerts_polls);
            txtalertlbl.setVisibility(View.VISIBLE);
            UpdateAlert();
        } else {
            txtalertlbl.setText("0");
            txtalertlbl.setVisibility(View.GONE);
        }

        // Stored before the badge update so clearTypeAnim can restore the count after typing dots.
        msgCounter = global_counts.messages;
        if (global_counts.messages > 0) {

            if (!txtmessagelbl.getText().toString().trim().equals("" + global_counts.messages))
                bottomBubbleAnimation(txtmessagelbl);

            txtmessagelbl.setText("" + global_counts.messages);
            txtmessagelbl.setVisibility(View.VISIBLE);
        } else {
            txtmessagelbl.setText("0");
            txtmessagelbl.setVisibility(View.GONE);
        }

        if (global_counts.friends > 0) {

            if (!txtfriendlbl.getText().toString().trim().equals("" + global_counts.friends))
                bottomBubbleAnimation(txtfriendlbl);

            txtfriendlbl.setText("" + global_counts.friends);
            txtfriendlbl.setVisibility(View.VISIBLE);
        } else {
            txtfriendlbl.setText("0");
            txtfriendlbl.setVisibility(View.GONE);
        }
    }

    /**
     * loopj response handler that applies a counts response to the badges the same way getCounters
     * does.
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
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String response = "";
            try {
                response = new String(arg2, "UTF-8");
                Debug.e(TAG, "GetCounterHandler response " + response);
                if (response.length() > 0) {
                    CounterResponse respo = new Gson().fromJson(response, CounterResponse.class);
                    if (respo != null) {
                        if (respo.counter.error.code == 0) {
                            ShowAlertNotificationOnBottomBar(respo.counter);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Hides the alerts badge when the alerts or messages page opens; resetting the text to "0"
     * makes the next non-zero count bounce.
     */
    private void UpdateNotificationCounter() {
        txtalertlbl.setText("0");
        txtalertlbl.setVisibility(View.GONE);
    }

    /**
     * On first launch records that the settings tutorial was shown and fades it in 1 s later; on
     * every later launch it checks instead whether the membership has expired.
     */
    private void CheckSettingsTutorial() {
        // The pref is written before the tutorial appears, so it shows only once even if the
        // activity closes within that second.
        if (!Utils.isPrefExist(getActivity(), PreferenceField.settingsTutorial)) {
            Utils.setPref(getActivity(), PreferenceField.settingsTutorial, true);

            new Handler().postDelayed(() -> settingsTutorialWrap.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    settingsTutorialWrap.setAlpha(0f);
                    settingsTutorialWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the fade-in, the okay button bobs 30 dp up and down three times
                    // (CycleInterpolator(3)) over 300 ms, starting 200 ms later.
                    settingOkayTextView.animate()
                            .translationY(-Utils.dpToPx(getActivity(), 30))
                            .setDuration(300)
                            .setInterpolator(new CycleInterpolator(3))
                            .setStartDelay(200)
                            .start();
                    settingsTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start(), 1000);
        } else {
            Utils.checkMembershipExpired(this);
        }
    }

    /**
     * Fades the settings tutorial out over 300 ms and sets it GONE at the end; also run from
     * onBackPressed.
     */
    View.OnClickListener CloseSettingsTutorial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            settingsTutorialWrap.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    settingsTutorialWrap.setVisibility(View.GONE);
                    settingsTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    };

    /**
     * true fades the filter tutorial in; false opens the filter fan and fades the tutorial out at
     * the same time.
     */
    public void triggerFilterPop(boolean open) {
        if (open) {
            filterTutorialWrap.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    filterTutorialWrap.setAlpha(0f);
                    filterTutorialWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    filterTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        } else {
            startFilterAnimation();
            filterTutorialWrap.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    filterTutorialWrap.setVisibility(View.GONE);
                    filterTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }

    /**
     * Public entry point for opening the filter tutorial overlay.
     */
    public void popFilterTutorial() {
        triggerFilterPop(true);
    }

    View.OnClickListener HomeFilterClose = view -> closeFilterAnimation();

    /**
     * Greys all five filter bubbles, highlights the tapped one in orange, closes the fan and
     * passes the bubble's tag and label to the home page. A view that matches none of the first
     * four is treated as New.
     */
    View.OnClickListener FilterItemTap = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            homeFilterAwesome.setTextColor(Utils.getColor(getActivity(), R.color.txt_333));
            homeFilterAwesome.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_white_bubble));
            homeFilterNearby.setTextColor(Utils.getColor(getActivity(), R.color.txt_333));
            homeFilterNearby.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_white_bubble));
            homeFilterLastConnected.setTextColor(Utils.getColor(getActivity(), R.color.txt_333));
            homeFilterLastConnected.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_white_bubble));
            homeFilterPopular.setTextColor(Utils.getColor(getActivity(), R.color.txt_333));
            homeFilterPopular.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_white_bubble));
            homeFilterNew.setTextColor(Utils.getColor(getActivity(), R.color.txt_333));
            homeFilterNew.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_white_bubble));

            if (view == homeFilterLastConnected) {
                homeFilterLastConnected.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
                homeFilterLastConnected.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_orange_bubble));
            } else if (view == homeFilterAwesome) {
                homeFilterAwesome.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
                homeFilterAwesome.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_orange_bubble));
            } else if (view == homeFilterNearby) {
                homeFilterNearby.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
                homeFilterNearby.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_orange_bubble));
            } else if (view == homeFilterPopular) {
                homeFilterPopular.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
                homeFilterPopular.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_orange_bubble));
            } else {
                homeFilterNew.setTextColor(Utils.getColor(getActivity(), R.color.txt_white));
                homeFilterNew.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_orange_bubble));
            }

            // The cast needs the Integer tag set in onCreate; a view without one would fail here.
            int ActionId = (Integer) view.getTag();
            String ActionText = ((TextView) view).getText().toString().trim();
            closeFilterAnimation();
            HomeFragment fragment = ((HomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 0));
            if (fragment != null) {
                fragment.ChangeFilter(ActionId, ActionText);
            } else {
                Debug.e(TAG, "homeFragment null");
            }
        }
    };

    /**
     * Fades the filter backdrop in and fans the five bubbles out from the centre with start delays
     * from 200 to 400 ms; Popular goes 100 dp up and the others to the sides and below.
     */
    public void startFilterAnimation() {
        homeFilterWrapper.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                homeFilterWrapper.setAlpha(0f);
                homeFilterWrapper.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                homeFilterWrapper.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
        homeFilterPopular.animate().setStartDelay(200).alpha(1).translationY(-Utils.dpToPx(getActivity(), 100)).setDuration(300).start();
        homeFilterAwesome.animate().setStartDelay(250).alpha(1).translationY(-Utils.dpToPx(getActivity(), 30)).translationX(-Utils.dpToPx(getActivity(), 100)).setDuration(300).start();
        homeFilterNew.animate().setStartDelay(300).alpha(1).translationY(Utils.dpToPx(getActivity(), 80)).translationX(-Utils.dpToPx(getActivity(), 65)).setDuration(300).start();
        homeFilterNearby.animate().setStartDelay(350).alpha(1).translationY(Utils.dpToPx(getActivity(), 80)).translationX(Utils.dpToPx(getActivity(), 65)).setDuration(300).start();
        homeFilterLastConnected.animate().setStartDelay(400).alpha(1).translationY(-Utils.dpToPx(getActivity(), 30)).translationX(Utils.dpToPx(getActivity(), 100)).setDuration(300).start();
    }

    /**
     * Pulls the bubbles back to the centre in reverse order (delays 200 down to 0 ms), then fades
     * the backdrop out after 200 ms and hides it. The bubbles stay opaque and are hidden by the
     * backdrop going GONE.
     */
    private void closeFilterAnimation() {
        homeFilterPopular.animate().setStartDelay(200).alpha(1).translationY(0).setDuration(300).start();
        homeFilterAwesome.animate().setStartDelay(150).alpha(1).translationY(0).translationX(0).setDuration(300).start();
        homeFilterNew.animate().setStartDelay(100).alpha(1).translationY(0).translationX(0).setDuration(300).start();
        homeFilterNearby.animate().setStartDelay(50).alpha(1).translationY(0).translationX(0).setDuration(300).start();
        homeFilterLastConnected.animate().setStartDelay(0).alpha(1).translationY(0).translationX(0).setDuration(300).start();
        homeFilterWrapper.animate().alpha(0f).setStartDelay(200).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                homeFilterWrapper.animate().setListener(null);
                homeFilterWrapper.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Closes the filter fan and opens the home page's search instead.
     */
    View.OnClickListener FilterToSearch = view -> {
        closeFilterAnimation();

        HomeFragment fragment = ((HomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + 0));
        if (fragment != null) {
            fragment.OpenSearch();
        } else {
            Debug.e(TAG, "homeFragment null");
        }
    };

    View.OnClickListener CloseMessageTutorial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerMessageTutorial(false);
        }
    };

    /**
     * Fades the messages tutorial in (reset to alpha 0 and made visible at the start) or out (made
     * GONE at the end) over 300 ms.
     */
    public void triggerMessageTutorial(boolean on) {
        if (on) {
            messagesTutorialWrap.animate().setDuration(300).alpha(1f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    messagesTutorialWrap.setAlpha(0f);
                    messagesTutorialWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    messagesTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        } else {
            messagesTutorialWrap.animate().setDuration(300).alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    messagesTutorialWrap.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    View.OnClickListener CloseFriendsTutorial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerFriendsTutorial(false);
        }
    };

    /**
     * Fades the friend-delete tutorial in or out the same way as the messages tutorial.
     */
    public void triggerFriendsTutorial(boolean on) {
        if (on) {
            friendsDelTutorialWrap.animate().setDuration(300).alpha(1f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    friendsDelTutorialWrap.setAlpha(0f);
                    friendsDelTutorialWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    friendsDelTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        } else {
            friendsDelTutorialWrap.animate().setDuration(300).alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    friendsDelTutorialWrap.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    View.OnClickListener CloseFriendList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerFriendsList(false);
        }
    };

    /**
     * Opening the friend picker restarts paging from an empty list with Skip 0 and fetches the
     * first page while the overlay fades in; closing only fades it out.
     */
    public void triggerFriendsList(boolean on) {
        if (on) {
            friendContactslist.clear();
            Skip = 0;
            NoLoadMore = false;
            LoadFriend();
            msgFriendListWrap.animate().setDuration(300).alpha(1f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    msgFriendListWrap.setAlpha(0f);
                    msgFriendListWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    msgFriendListWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        } else {
            msgFriendListWrap.animate().setDuration(300).alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    msgFriendListWrap.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    /**
     * Loads the next page of friends when the list is scrolled to its end, going offline instead
     * shows the no-network screen.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    // Loading waits for the previous request to finish and stops once a short or
                    // empty page has set NoLoadMore.
                    if (isFinished && !NoLoadMore) {
                        // Zero means the last item is on screen: with 20 items, 8 visible and the
                        // first visible at 12, 20 - 8 - 12 = 0 triggers a load.
                        if (totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                            isFinished = false;
                            LoadFriend();
                        }
                    }
                } else {
                    ShowNoNetworkScreen();
                }
            }
        }
    };

    /**
     * Closes the picker and opens a conversation with the tapped friend through the block check;
     * the tapped position indexes friendContactslist, and an out-of-range index is caught.
     */
    AdapterView.OnItemClickListener ItemClick = (adapterView, view, i, l) -> {
        try {
            triggerFriendsList(false);
            CheckprofileBlocked("" + friendContactslist.get(i).c_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Requests one page of contacts of size Top starting at Skip; the handler appends it and moves
     * Skip on.
     */
    private void LoadFriend() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(getActivity(), URLs.getContacts(getActivity(), "1", "", "" + Top, "" + Skip), new GetMyFriendHandler());
    }

    public class GetMyFriendHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Allowing the next scroll load in onFinish means a failed request also unblocks
            // paging.
            isFinished = true;
            ShowEmptyScreen();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String response = "";
            try {
                response = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    MyFriendResponse respo = new Gson().fromJson(response, MyFriendResponse.class);
                    if (respo != null) {
                        if (respo.myFriend.error.code == 0) {
                            if (respo.myFriend.friendContactslist.size() > 0) {
                                friendsListView.setVisibility(View.VISIBLE);
                                friendsListError.setVisibility(View.GONE);
                                // The new page is appended to friendContactslist before the
                                // adapter is given the list.
                                friendContactslist.addAll(respo.myFriend.friendContactslist);
                                myFriendAdapter.addAll(friendContactslist);

                                // A full page of 20 means more may follow, so Skip moves on by 20;
                                // a page of 13 is the last one and sets NoLoadMore.
                                if (respo.myFriend.friendContactslist.size() == Top)
                                    Skip = Skip + Top;
                                else
                                    NoLoadMore = true;
                            } else {
                                NoLoadMore = true;
                                ShowEmptyScreen();
                            }
                        } else {
                            NoLoadMore = true;
                            ShowEmptyScreen();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Shows the list while it holds friends and the error text while it is empty.
     */
    private void ShowEmptyScreen() {
        if (friendContactslist.size() == 0) {
            friendsListView.setVisibility(View.GONE);
            friendsListError.setVisibility(View.VISIBLE);
        } else {
            friendsListView.setVisibility(View.VISIBLE);
            friendsListError.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the latest touch event in Constant, where code outside this activity can read it.
        Constant.motionEvent = event;
        Debug.e(TAG, "" + event);
        return super.onTouchEvent(event);
    }

    /**
     * Timer for the typing dots, stepping them every 800 ms.
     */
    private Handler typeHandler = new Handler();
    private Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            typingAnim();
        }
    };

    /**
     * Starts the dot pulse; when the message badge is hidden it is first shown with a single ".",
     * so a badge already showing a count keeps it until the first pulse.
     */
    private void startTypingAnim() {
        typeHandler.removeCallbacks(typeRunnable);
        typeHandler.postDelayed(typeRunnable, 800);
        if (txtmessagelbl.getVisibility() == View.GONE) {
            txtmessagelbl.setText(".");
            typeAnimString = ".";
            txtmessagelbl.setVisibility(View.VISIBLE);
        }
    }

    private String typeAnimString = "";

    /**
     * Cycles the badge text "." -> ".." -> "..." -> "." every 800 ms and reschedules itself; a
     * value other than these three leaves the text unchanged but keeps the timer going.
     */
    private void typingAnim() {
        Debug.e(TAG, "TypingAnimationPulse" + typeAnimString);
        if (typeAnimString.equals(".")) {
            typeAnimString = "..";
            txtmessagelbl.setText("..");
        } else if (typeAnimString.equals("..")) {
            typeAnimString = "...";
            txtmessagelbl.setText("...");
        } else if (typeAnimString.equals("...")) {
            typeAnimString = ".";
            txtmessagelbl.setText(".");
        }

        typeHandler.removeCallbacks(typeRunnable);
        typeHandler.postDelayed(typeRunnable, 800);
    }

    /**
     * Stops both typing timers and puts the badge back to the stored unread count, or hides it
     * when that count is zero.
     */
    private void clearTypeAnim() {
        typeGlobalHandler.removeCallbacks(typeGlobalRunnable);
        typeHandler.removeCallbacks(typeRunnable);

        if (msgCounter > 0) {
            txtmessagelbl.setText("" + msgCounter);
        } else {
            txtmessagelbl.setVisibility(View.GONE);
            txtmessagelbl.setText("0");
        }
    }

    /**
     * Lets setBottomBarOn skip work when the bar is already in place.
     */
    private boolean bottomBarVisible = true;

    /**
     * true slides the bottom bar 70 dp down out of view over 300 ms; false slides it back.
     */
    public void triggerBottomBar(boolean hide) {
        if (hide) {
            bottomBarVisible = false;
            bottomBarWrap.animate().setDuration(300).translationY(Utils.dpToPx(getActivity(), 70)).start();
        } else {
            bottomBarVisible = true;
            bottomBarWrap.animate().setDuration(300).translationY(0).start();
        }
    }

    /**
     * Puts a hidden bottom bar back at once, without animation, before a broadcast-driven tab
     * switch.
     */
    public void setBottomBarOn() {
        if (!bottomBarVisible) {
            bottomBarVisible = true;
            bottomBarWrap.setTranslationY(0);
        }
    }

    /**
     * Y of the last ACTION_DOWN on the banner, compared with ACTION_UP to tell a swipe up from a
     * tap.
     */
    private float swipeY = 0;

    /**
     * Fetches a profile and shows a banner about it. type picks the text: "1" online, "2" message
     * (msg as the text), "4" request sent, "5" request accepted, "6" liked a shout, "3" keeps the
     * previous contents. Nothing is shown when the user has not allowed top notifications.
     */
    private void GetTopNotification(String fr_pro_id, String type, String msg) {
        // The preference defaults to false, so banners stay off until it is set.
        if (!Utils.getPref(getActivity(), PreferenceField.allowTopNotifications, false))
            return;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getIxdaNiaProfile(getActivity(), fr_pro_id), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = "";
                try {
                    response = new String(arg2, "UTF-8");
                    Debug.e(TAG, "loadProfileInfoHandler response " + response);
                    if (response.length() > 0) {
                        infoResponseTop = new Gson().fromJson(response, ProfileInfoResponse.class);
                        if (infoResponseTop != null) {
                            if (infoResponseTop.info.error.code == 0) {

                                // Loads the profile photo at size "195"; while it loads, or when
                                // loading fails or is cancelled, a placeholder chosen by gender is
                                // shown.
                                String photo_path = Utils.GetProfilePath(getActivity(), infoResponseTop.info.p_photo, "195");
                                imageLoader.displayImage(photo_path, topNotImage, Utils.getFadeOption(), new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }
                                });
                                // The profile id stored as the banner's tag is what TopNotClick
                                // opens.
                                topNotWrapper.setTag("" + infoResponseTop.info.p_id);

                                // The old touch listener is removed while the contents change, so
                                // a touch during the update cannot act on the previous type.
                                topNotWrapper.setOnTouchListener(null);
                                if (type.equals("1")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(getResources().getString(R.string.now_online));

                                } else if (type.equals("2")) {
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_dark));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(EmojiHandler.decodeJava(msg));

                                } else if (type.equals("3")) {
                                    // type 3 keeps the banner contents unchanged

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

                                // Consumes every touch on the banner: an upward swipe (ACTION_UP
                                // above where ACTION_DOWN was) hides it quickly, any other release
                                // counts as a tap and runs the action for this type.
                                topNotWrapper.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                            swipeY = motionEvent.getY();
                                        }
                                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                            Float endY = motionEvent.getY();
                                            if (Float.valueOf(endY) < swipeY) {
                                                triggerTopNotification(false, true);
                                            } else {
                                                TopNotClick(type);
                                            }
                                        }

                                        int action = motionEvent.getAction();
                                        return true;
                                    }
                                });

                                // Each new banner restarts the 5000 ms auto-hide timer.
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

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }
        });
    }

    /**
     * Picks the placeholder by gender: the Constant.Male and Constant.FeMale values get their own
     * pictures, any other value a neutral one.
     */
    private void SetTopDefault(int gender) {
        if (gender == Constant.Male) {
            topNotImage.setImageResource(R.drawable.no_pic_boy);
        } else if (gender == Constant.FeMale) {
            topNotImage.setImageResource(R.drawable.no_pic_girl);
        } else {
            topNotImage.setImageResource(R.drawable.no_gender);
        }
    }

    /**
     * Auto-hide timer for the banner; triggerTopNotification(false, ...) cancels it when the
     * banner is hidden sooner.
     */
    private Handler topNotHandler = new Handler();
    private Runnable topNotRunnable = new Runnable() {
        @Override
        public void run() {
            triggerTopNotification(false, false);
        }
    };

    /**
     * show slides the banner down to 0 in 300 ms with a decelerating curve and plays the alert
     * sound; hide moves it back 86 dp up, taking 100 ms when fast and 300 ms otherwise.
     */
    public void triggerTopNotification(boolean show, boolean fast) {
        if (show) {
            try {
                // A new player is created for every banner shown; the previous one is released.
                if (topNotSound != null) topNotSound.release();
                topNotSound = MediaPlayer.create(getActivity(), R.raw.mylolalert);
                Utils.executeSound(topNotSound, getActivity(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            topNotWrapper.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            topNotHandler.removeCallbacks(topNotRunnable);
            topNotWrapper.animate().translationY(-Utils.dpToPx(getActivity(), 86)).setDuration(fast ? 100 : 300).start();
        }
    }

    /**
     * Hides the banner and acts on its type: profile for "1" and "5", conversation for "2",
     * friends tab for "4", alerts tab for "6", nothing for "3".
     */
    private void TopNotClick(String type) {
        triggerTopNotification(false, false);
        String id = (String) topNotWrapper.getTag();
        if (type.equals("1")) {
            Utils.GoToProfile(getActivity(), id);
        } else if (type.equals("2")) {
            Utils.GoToConversation(getActivity(), id);
        } else if (type.equals("3")) {
            // type 3 has no tap action
        } else if (type.equals("4")) {
            // The pref makes onResume open the same tab again when the user returns here.
            Utils.setPref(getActivity(), PreferenceField.notificationToFriends, true);
            lay_tab_request.performClick();
        } else if (type.equals("5")) {
            Utils.GoToProfile(getActivity(), id);
        } else if (type.equals("6")) {
            Utils.setPref(getActivity(), PreferenceField.notificationToVotes, true);
            lay_tab_alert_on.performClick();
        }
    }

    /**
     * True only while the shouts tab is the current one, so live shouts go to the fragment instead
     * of the badge.
     */
    private boolean shoutPageOn = false;

    /**
     * A shake starts a match only on the messages page and only when no shake request is already
     * running.
     */
    private void handleShakeEvent(int count) {
        if (position == 5) {
            if (!Constant.ShakeIsRunning) {
                Constant.ShakeIsRunning = true;
                getShake();
            }
        }
    }

    /**
     * Requests a shake match for this user; the handler opens a conversation with the match or
     * shows a toast.
     */
    private void getShake() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.AddProfileShake(Utils.getPref(getActivity(), PreferenceField.userId, "")), new GetShakeHandler());
    }

    /**
     * On error code 0 opens a conversation with the first returned user for result 101; otherwise
     * it clears the running flag and shows a toast. On success, or on a request failure, the flag
     * stays set until the next onResume.
     */
    public class GetShakeHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String response = "";
            try {
                response = new String(arg2, "UTF-8");
                Debug.e(TAG, "GetCounterHandler response " + response);
                if (response.length() > 0) {
                    GetShakeResponse shakeResponse = new Gson().fromJson(response, GetShakeResponse.class);
                    if (shakeResponse != null) {
                        if (shakeResponse.getShakeClass.error.code == 0) {
                            Intent i = new Intent(getActivity(), ConversationViewActivity.class);
                            i.putExtra("to_id", "" + shakeResponse.getShakeClass.shakeUser.get(0).c_id);
                            // Started for a result so that returning with RESULT_OK and data
                            // reloads the visible message lists in onActivityResult.
                            startActivityForResult(i, 101);
                        } else {
                            Constant.ShakeIsRunning = false;
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.no_shake_user));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }
}
