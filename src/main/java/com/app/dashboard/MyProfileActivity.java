/*
 * Runs the signed-in user's own profile screen: the square header photo, the cover banner, the
 * description and short-line fields, a horizontal photo strip, a two-column friend grid and a
 * pager over the user's polls. onCreate checks connectivity and then calls initview, which wires
 * the views and starts a chain of requests. loadProfileInfo fetches the polls and the profile, and
 * its handler's onFinish then fetches photos and friends. Text edits are debounced into
 * UpdateDetail, which reloads the profile so the update URL can carry the stored server fields.
 * Chosen images pass through request-code branches in onActivityResult, then optional EXIF
 * rotation or cropping, then the multipart UploadTask. onResume subscribes Pusher channels that
 * drive the bottom-tab badges and a sliding top notification, and onPause tears them down.
 */
package com.app.dashboard;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.adapter.DialogSpinnerAdapter;
import com.app.adapter.MeritalStatusAdapter;
import com.app.adapter.ProfileFriendAdapter;
import com.app.adapter.ProfilePhotoRecyclerAdapter;
import com.app.adapter.SexPreferenceAdapter;
import com.app.cropper.RoundCropActivity;
import com.app.utils.Constant;
import com.app.utils.CustomMultipartEntity;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.ResizeAnimation;
import com.app.utils.URLs;
import com.app.utils.UriHelper;
import com.app.utils.Utils;
import com.app.views.OverScrollView;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import com.sydalor.object.CreatePollResponse;
import com.sydalor.object.GetFriendResponse;
import com.sydalor.object.GetPhotosResponse;
import com.sydalor.object.GetPusherChannelResponse;
import com.sydalor.object.GetQuizResponse;
import com.sydalor.object.IsOnlineResponse;
import com.sydalor.object.MeritalstatusResponse;
import com.sydalor.object.NewMessageResponse;
import com.sydalor.object.PhotoUploadResponse;
import com.sydalor.object.Photos;
import com.sydalor.object.PollListResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.SexPreferenceResponse;
import com.sydalor.object.Spinner;
import com.sydalor.object.UpdateInfoResponse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * All screen state lives in the fields below and is changed on the main thread. The
 * AsyncHttpClient handlers are created on that thread, and the Pusher listeners move their work
 * onto it through runOnUiThread.
 */
public class MyProfileActivity extends BaseActivity {

    private String TAG = MyProfileActivity.class.getSimpleName();
    /**
     * Starts as "0" and is replaced in initview by the stored clean user id. It is then used in
     * the profile, photo and friend URLs and passed to the photo viewer.
     */
    private String profileId = "0";
    private Dialog dialogspinner;
    private ImageView imgback, ivLeftArrow, ivRightArrow;
    private ImageView imgsexori;
    private ImageView imgstatus;
    private EditText edtdesc;
    private ImageView imgprofile, imgbanner;
    /**
     * The image file travelling from picker or camera through rotation or cropping to upload. It
     * is saved in onSaveInstanceState so that a camera result arriving after the activity is
     * recreated can still find the captured file. onPostExecute resets it to null.
     */
    private File temp_filepath;
    private EditText edtline;
    /**
     * Pull-to-stretch state for the header: the Y of the first ACTION_MOVE of a drag, and whether
     * a drag is in progress. ACTION_UP clears the flag.
     */
    private float lastTouchY = 0;
    private boolean readingTouchMove = false;
    private GridView lstfriend;
    private ImageView ivCreatePoll;
    /**
     * The resting header size. It is set to Constant.SCREEN_WIDTH in initview, so the header
     * starts as a square. The stretch, shrink and reset logic all measure against it.
     */
    private int maxHeaderHeight = 0;
    private ImageView topNotImage;
    private FrameLayout topNotWrapper;
    private FrameLayout topWrapLayout;
    private OverScrollView scrollView;
    private LinearLayout scrollViewContent;
    private TextView topNotLogin;
    private View topNotFade, placeholderView;
    private TextView topNotText;
    private MediaPlayer topNotSound;
    /**
     * Tell the shared photo dialog and upload path which image is being changed. BannerClick,
     * ProfileClick and AddPhotosClick set them, and ShowPhotoDialog, the picker request codes and
     * UploadImage read them.
     */
    private boolean isProfile = false, isBanner = false;
    /**
     * The list that currently backs the photo dialog. SpinnerClick looks up the tapped position in
     * it, so each Get...Spinnerlist method reassigns it right before the adapter is filled with
     * the same list.
     */
    private ArrayList<Spinner> dialogspinnerlist = new ArrayList<>();
    private UpdateProfilePic updateProfilePic;
    private int maxPhotosInRow = 3;
    private TextView txtalertlbl, txtmessagelbl,
            txtfriendlbl, txtshoutlbl, emptyFriendText;
    private FrameLayout lay_tab_bar, lay_tab_alert_on, lay_tab_request, lay_tab_home,
            lay_tab_shouts, lay_tab_polls, lay_tab_mail;
    private LinearLayout uploadMorePhoto, descBoxOn, descBoxOff;
    private ListView lvSpinner, lvdialogSpinner;
    private SexPreferenceAdapter sexPreferenceAdapter;
    private MeritalStatusAdapter meritalStatusAdapter;
    private DialogSpinnerAdapter dialogSpinnerAdapter;
    private GetFriendResponse getFriendResponse;
    private GetPhotosResponse getPhotosResponse;
    private GetPusherChannelResponse channelResponse;
    private ProfileFriendAdapter profileFriendAdapter;
    private ProfilePhotoRecyclerAdapter profilePhotoRecyclerAdapter;
    private TextView tvQuizTitle;
    private LinearLayout llQuizMain;
    private TextView profilePhotosNumber;
    private TextView profileFriendsNumber;
    private TextView profileVisitsNumber;
    /**
     * infoResponse holds the user's own loaded profile, used by BindData and BindPrivilegedData.
     * infoResponseTop holds the profile fetched for a top notification, so showing a notification
     * never overwrites the user's own data.
     */
    private ProfileInfoResponse infoResponse;
    private ProfileInfoResponse infoResponseTop;
    private TextView txtnameage;
    private TextView txtlocation;
    private Bitmap bitmap;
    private OnlineUserData onlineUserData;
    private TextView becomePrivileged, addDescButton, photosTitle, friendsTitle;
    private FrameLayout editTutorialWrap;
    private CallbackManager callbackManager;
    private JSONObject privilegedjsonObject;
    private MediaPlayer typingSound;
    private AsyncHttpClient client;
    private LocationManager mLocationManager;
    private Location myLocation;
    /**
     * c_id of the friend tapped last in the grid. It is forwarded to OtherProfileActivity as
     * "friend_id" once the block check allows opening that profile.
     */
    private long mFriendId;
    private NativeExpressAdView mNativeExpressAdView;
    private Pusher pusher;
    private Channel channelMessage, channelAlert, channelTyping, channelShout, channelOnline;
    /**
     * Both ids are filled by setChannel from preferences. The clean id names the per-user Pusher
     * channels, and the other id goes into the channel-lookup URL.
     */
    String myProIdClean;
    String myProId = "";
    @BindView(R.id.userProfileRecyclerView)
    RecyclerView userProfileRecyclerView;
    @BindView(R.id.appodeal_banners_rofile)
    BannerView appodealBannersRofile;

    /**
     * Volley queue for the profile update and poll requests. It is created in onCreate before
     * initview runs, because initview's loadProfileInfo calls getQuizList, which adds to it.
     */
    RequestQueue queue;

    /**
     * Only the capture path needs saving. Everything else is reloaded from the server when the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (temp_filepath != null) {
            outState.putString("temp_filepath", temp_filepath.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprofileactivity);
        ButterKnife.bind(this);
        // Restores the capture path so the 101, 103 and 109 branches of onActivityResult can find
        // the camera output after a process or configuration restart.
        if (savedInstanceState != null && savedInstanceState.getString("temp_filepath") != null) {
            temp_filepath = new File(savedInstanceState.getString("temp_filepath"));
        }
        // The ad SDK is set up here, before ShowGoogleAd asks it for a banner later in onCreate
        // and again in onResume.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 1 << 2);
        Appodeal.disableNetwork(this, "cheetah");
        // Must stay before initview: the poll request started during initview is added to this
        // queue.
        queue = Volley.newRequestQueue(this);
        imgback = findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        LinearLayout bottom_lay = findViewById(R.id.bottom_lay);
        // Brings the bottom bar in front of its siblings so the scroll content never draws over
        // the tab bar.
        bottom_lay.bringToFront();
        Utils.googleTrack("Profile View", getApplication());

        // When offline, the rest of the setup is skipped. The views, the Pusher client, the
        // Facebook callback manager and both broadcast receivers then stay unset for this
        // instance.
        if (IsInternetConnected() == false) {
            ShowNoNetworkScreen();
            return;
        } else {
            // Registered here for the OnlineUserData action and unregistered in onDestroy. It
            // turns friend-request broadcasts into top notifications.
            onlineUserData = new OnlineUserData();
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(onlineUserData, new IntentFilter(Constant.OnlineUserData));
            // Asks for location access early so UpdateProfileInfo can later attach the last known
            // coordinates to a profile update.
            checkLocationPermission();
            initview();
            ShowGoogleAd();
            // Creates the Pusher client that setChannel needs. onResume always runs after
            // onCreate, so the client exists before the first subscription.
            InitBottomTabBar();
            InitializeFacebook();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The default of true means that with no stored flag the user counts as privileged, so
        // this call is skipped.
        if (!Utils.getPref(this, PreferenceField.userIsPrivileged, true)) {
            Utils.adCanShow(getActivity());
        }
    }

    /**
     * Binds the badge labels and the six tab frames to one click listener, and seeds the shout
     * badge from the process-wide counter. It also creates the Pusher client, which is only
     * connected later by GetPusherChannelHandler, and requests fresh badge counts.
     */
    private void InitBottomTabBar() {
        txtalertlbl = findViewById(R.id.txtalertlbl);
        txtfriendlbl = findViewById(R.id.txtfriendlbl);
        txtmessagelbl = findViewById(R.id.txtmessagelbl);
        txtshoutlbl = findViewById(R.id.txtshoutlbl);

        // Constant.liveShoutCounter is shared across screens and capped at 99 by
        // ChannelShoutEventListener. Setting the hidden label to "0" lets the next real count
        // differ from it, so the bubble animation fires.
        if (Constant.liveShoutCounter > 0) {
            txtshoutlbl.setText(Constant.liveShoutCounter + "");
            txtshoutlbl.setVisibility(View.VISIBLE);
        } else {
            txtshoutlbl.setVisibility(View.GONE);
            txtshoutlbl.setText("0");
        }

        lay_tab_bar = findViewById(R.id.lay_tab_bar);
        lay_tab_alert_on = findViewById(R.id.lay_tab_alert_on);
        lay_tab_request = findViewById(R.id.lay_tab_request);
        lay_tab_home = findViewById(R.id.lay_tab_home);
        lay_tab_shouts = findViewById(R.id.lay_tab_shouts);
        lay_tab_polls = findViewById(R.id.lay_tab_polls);
        lay_tab_mail = findViewById(R.id.lay_tab_mail);

        lay_tab_alert_on.setOnClickListener(mTabClickListner);
        lay_tab_request.setOnClickListener(mTabClickListner);
        lay_tab_home.setOnClickListener(mTabClickListner);
        lay_tab_shouts.setOnClickListener(mTabClickListner);
        lay_tab_polls.setOnClickListener(mTabClickListner);
        lay_tab_mail.setOnClickListener(mTabClickListner);

        // Only constructed here. No channel is subscribed and no connection opened until
        // setChannel's request succeeds.
        pusher = new Pusher(Constant.PUSHER_APP_KEY, Constant.pusherOptions());
        getCounters();

    }

    /**
     * Runs from onResume and pairs with ClearChannel in onPause. Channels are set up only for a
     * logged-in user whose clean id is a valid string, because that id forms the per-user channel
     * names.
     */
    private void setChannel() {
        if (Utils.IsLoggedIn(getActivity())) {
            myProIdClean = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
            myProId = Utils.getPref(getActivity(), PreferenceField.userId, "");
            if (Utils.IsValidString(myProIdClean)) {
                GetPusherChannel();
            }
        }
    }

    /**
     * A new client per call. The response is parsed by GetPusherChannelHandler, which does the
     * actual subscribing.
     */
    private void GetPusherChannel() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetPushChannel(myProId, "2"), new GetPusherChannelHandler());
    }

    /**
     * Parses the channel lookup and, on error code 0, subscribes five channels and binds one
     * listener to each. All five are subscribed before connect is called. A non-zero code, an
     * empty body or a parse failure leaves the screen without live updates until the next
     * onResume.
     */
    public class GetPusherChannelHandler extends AsyncHttpResponseHandler {


        public GetPusherChannelHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decodes the raw body as UTF-8. A null body throws here, and the catch at the end
                // absorbs it.
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e("GetPusherChannelHandler", "" + response);
                }
                if (response.length() > 0) {
                    channelResponse = new Gson().fromJson(response, GetPusherChannelResponse.class);
                    if (channelResponse != null) {
                        if (channelResponse.pusherchannel.error.code == 0) {
                            // The mail channel name comes from the server's msg_fr value. The
                            // notification, typing and online channels use the clean user id, and
                            // "wall_1" is one shout channel shared by everyone.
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

                            // The connection listener only logs. ConnectionState.ALL asks for
                            // every state change to be reported to it.
                            pusher.connect(new ConnectionEventListener() {
                                @Override
                                public void onConnectionStateChange(ConnectionStateChange change) {
                                    Debug.e(TAG, "State changed to " + change.getCurrentState() +
                                            " from " + change.getPreviousState());
                                }

                                @Override
                                public void onError(String message, String code, Exception e) {
                                    Debug.e(TAG, "There was a problem connecting!" + message);
                                    Debug.e(TAG, "code" + code);
                                    if (e != null) {
                                        Debug.e(TAG, "e : " + e.getMessage());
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
        public void onFinish() {
            super.onFinish();
        }

        /**
         * A failed lookup is ignored. Badges keep whatever getCounters last set.
         */
        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
        }
    }


    /**
     * Unbinds every listener first, then unsubscribes each channel by name, then disconnects. The
     * channel fields are not cleared, so the onDestroy call repeats the same steps after onPause.
     * The outer catch absorbs anything either pass throws, including calls on a pusher that was
     * never created.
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
            if (channelMessage != null) {
                if (channelMessage.getName() != null && channelMessage.getName().length() > 0) {
                    pusher.unsubscribe(channelMessage.getName());
                    Debug.e(TAG, "UnSubscribe new_message channelAlert");
                }
            }
            if (channelAlert != null) {
                if (channelAlert.getName() != null && channelAlert.getName().length() > 0) {
                    pusher.unsubscribe(channelAlert.getName());
                    Debug.e(TAG, "UnSubscribe main channelAlert");
                }
            }

            if (channelTyping != null) {
                if (channelTyping.getName() != null && channelTyping.getName().length() > 0) {
                    pusher.unsubscribe(channelTyping.getName());
                    Debug.e(TAG, "UnSubscribe typing channelTyping");
                }
            }

            if (channelShout != null) {
                if (channelShout.getName() != null && channelShout.getName().length() > 0) {
                    pusher.unsubscribe(channelShout.getName());
                    Debug.e(TAG, "UnSubscribe shout channelTyping");
                }
            }

            if (channelOnline != null) {
                if (channelOnline.getName() != null && channelOnline.getName().length() > 0) {
                    pusher.unsubscribe(channelOnline.getName());
                    Debug.e(TAG, "Unsubscribe shout channelOnline");
                }
            }

            if (pusher != null) {
                pusher.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Refreshes the bottom-bar badges. It runs at startup and again whenever a new alert or
     * message event arrives.
     */
    private void getCounters() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getGlobalCount(getActivity()), new GetCounterHandler());
    }

    public class GetCounterHandler extends AsyncHttpResponseHandler {

        public GetCounterHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    CounterResponse counterResponse = new Gson().fromJson(response, CounterResponse.class);
                    if (counterResponse != null) {
                        // Only error code 0 updates the badges. Any other code leaves the previous
                        // values on screen.
                        if (counterResponse.counter.error.code == 0) {
                            ShowAlertNotificationOnBottomBar(counterResponse.counter);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    /**
     * Drops the badge 10dp over 100ms and brings it back over another 100ms. The second leg clears
     * the listener, because a ViewPropertyAnimator keeps its listener, and without that the return
     * animation's end would start yet another bounce forever.
     */
    private void bottomBubbleAnimation(final View v) {
        v.animate().translationY(Utils.dpToPx(getActivity(), 10)).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.animate().translationY(0).setDuration(100).setListener(null).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Latest message count from the server. clearTypeAnim uses it to put the number back after the
     * typing dots are removed.
     */
    private int msgCounter = 0;

    /**
     * The alert badge shows alerts plus polls: 2 alerts and 1 poll display "3". Each badge bounces
     * only when the text it is about to show differs from what it shows now, so repeated refreshes
     * with the same count stay still.
     */
    private void ShowAlertNotificationOnBottomBar(CounterResponse.Counter counter) {
        int alerts = (counter.alerts + counter.polls);
        if (alerts > 0) {

            if (!txtalertlbl.getText().toString().trim().equals("" + (alerts))) {
                bottomBubbleAnimation(txtalertlbl);
            }

            txtalertlbl.setText("" + (alerts));
            txtalertlbl.setVisibility(View.VISIBLE);
        } else {
            // A hidden badge holds "0", so any later positive count, for example "1", differs from
            // it and triggers the bounce.
            txtalertlbl.setText("" + 0);

            txtalertlbl.setVisibility(View.GONE);
        }
        // Stored before the badge update so a typing animation that ends later restores this count
        // rather than an older one.
        msgCounter = counter.messages;
        if (counter.messages > 0) {
            if (!txtmessagelbl.getText().toString().trim().equals("" + counter.messages)) {
                bottomBubbleAnimation(txtmessagelbl);
            }
            txtmessagelbl.setText("" + counter.messages);
            txtmessagelbl.setVisibility(View.VISIBLE);
        } else {
            txtmessagelbl.setText("" + 0);
            txtmessagelbl.setVisibility(View.GONE);
        }

        if (counter.friends > 0) {
            if (!txtfriendlbl.getText().toString().trim().equals("" + counter.friends)) {
                bottomBubbleAnimation(txtfriendlbl);
            }
            txtfriendlbl.setText("" + counter.friends);
            txtfriendlbl.setVisibility(View.VISIBLE);
        } else {
            txtfriendlbl.setText("" + 0);
            txtfriendlbl.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the tapped frame to a dashboard tab index: home 0, alerts 1, requests 2, shouts 3,
     * polls 4, mail 5. An unmatched view falls back to 0. It then brings DashBoardActivity forward
     * and closes this screen.
     */
    View.OnClickListener mTabClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int pos = 0;
            if (view == lay_tab_home) {
                pos = 0;
            } else if (view == lay_tab_alert_on) {
                pos = 1;
            } else if (view == lay_tab_request) {
                pos = 2;
            } else if (view == lay_tab_shouts) {
                pos = 3;
            } else if (view == lay_tab_polls) {
                pos = 4;
            } else if (view == lay_tab_mail) {
                pos = 5;
            }
            // LocalBroadcastManager delivers this only to receivers registered for
            // UPDATE_TAB_CLICK in this process, carrying the chosen index as "pos".
            Intent intentUpdateTabClick = new Intent(Constant.UPDATE_TAB_CLICK);
            intentUpdateTabClick.putExtra("pos", pos);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentUpdateTabClick);

            Intent in = new Intent(getActivity(), DashBoardActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing dashboard instance below this one
            // instead of stacking a new copy.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
            finish();

        }
    };


    /**
     * A friend coming online produces a type "1" top notification for that friend's id.
     */
    private ChannelEventListener ChannelOnlineEventListener = new ChannelEventListener() {

        @Override
        public void onSubscriptionSucceeded(String channelName) {

        }

        @Override
        public void onEvent(final PusherEvent event) {
            // Pusher delivers events off the main thread, so parsing and all view changes are
            // posted to the UI thread.
            runOnUiThread(() -> {
                IsOnlineResponse friendResponse = new Gson().fromJson(event.getData(), IsOnlineResponse.class);
                if (friendResponse != null) {
                    GetTopNotification(friendResponse.pro_id, "1", "");

                }

            });
        }
    };


    /**
     * A new alert only triggers a badge refresh. The event payload itself is not read.
     */
    private ChannelEventListener NewAlertListener = new ChannelEventListener() {

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }

        @Override
        public void onEvent(final PusherEvent event) {
            runOnUiThread(() -> {
                Debug.e(TAG, "****************** NewAlertListener getCounters call********************");
                getCounters();

            });
        }
    };


    /**
     * On a new message this stops the typing dots, refreshes the counters and shows a type "2" top
     * notification. The body is split on the literal marker [!img!]: "hi[!img!]x.jpg" gives the
     * text "hi" and the image part "x.jpg".
     */
    private ChannelEventListener MessageAlertListener = new ChannelEventListener() {

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }

        @Override
        public void onEvent(final PusherEvent event) {
            runOnUiThread(() -> {
                Debug.e(TAG, "****************** MessageAlertListener getCounters call********************");
                clearTypeAnim();
                getCounters();
                NewMessageResponse message = new Gson().fromJson(event.getData(), NewMessageResponse.class);
                if (message != null) {
                    String my_message = "";
                    String my_img_message = "";
                    // The brackets and exclamation marks are escaped because split takes a regular
                    // expression.
                    String[] my_message_split = message.msg.split("\\[!img!\\]");
                    for (int i = 0; i < my_message_split.length; i++) {
                        Debug.e(TAG, "my_message_split_string i" + i + " =" + my_message_split[i]);
                    }
                    // Java's split drops trailing empty strings, so a message made only of the
                    // marker, such as "[!img!]", yields zero pieces and nothing is shown.
                    if (my_message_split.length == 0) {
                        return;
                    }
                    if (my_message_split[0].length() > 0) {
                        my_message = my_message_split[0];
                    }

                    // A third piece is allowed but ignored. Only the part right after the first
                    // marker is passed on as the image part.
                    if (my_message_split.length == 3 || my_message_split.length == 2) {
                        if (my_message_split[1].length() > 0) {
                            my_img_message = my_message_split[1];
                        }
                    }

                    GetTopNotification(message.fr_pro_id, "2", Utils.topNotTypes(getActivity(), my_message, my_img_message));
                }
            });
        }
    };


    /**
     * Plays the typing sound, starts the badge dots and restarts a 6 second timer. Each new typing
     * event pushes the timeout out again, so the dots stop 6 seconds after the last event, or
     * sooner when a message arrives.
     */
    private ChannelEventListener TypingListener = new ChannelEventListener() {

        @Override
        public void onSubscriptionSucceeded(String channelName) {

        }

        @Override
        public void onEvent(final PusherEvent event) {
            runOnUiThread(() -> {
                Utils.executeSound(typingSound, getActivity(), false);
                startTypingAnim();
                typeGlobalHandler.removeCallbacks(typeGlobalRunnable);
                typeGlobalHandler.postDelayed(typeGlobalRunnable, 6000);
            });

        }
    };


    /**
     * Each shout event adds one to the shared counter, capped at 99, shows the badge and bounces
     * it when the number changes. At 99 the next event leaves both the number and the text at 99,
     * so the badge does not bounce.
     */
    private ChannelEventListener ChannelShoutEventListener = new ChannelEventListener() {

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            Debug.e(TAG, "onSubscriptionSucceeded");
        }

        @Override
        public void onEvent(final PusherEvent event) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Debug.e(TAG, "data " + event.getData());
                        Constant.liveShoutCounter = Constant.liveShoutCounter + 1;
                        if (Constant.liveShoutCounter > 99) {
                            Constant.liveShoutCounter = 99;
                        }

                        if (txtshoutlbl.getVisibility() == View.GONE) {
                            txtshoutlbl.setVisibility(View.VISIBLE);
                        }

                        if (!txtshoutlbl.getText().toString().trim().equals(Constant.liveShoutCounter + "")) {
                            bottomBubbleAnimation(txtshoutlbl);
                        }
                        txtshoutlbl.setText("" + Constant.liveShoutCounter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener RemoveBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RemoveCoverPhoto();
        }
    };

    /**
     * Leaves isProfile unchanged. ShowPhotoDialog tests isBanner first, and the banner flows use
     * request codes 102 and 103, which go through the cropper rather than UploadImage.
     */
    View.OnClickListener BannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isBanner = true;
            ShowPhotoDialog();
        }
    };

    View.OnClickListener PrivilegedClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getActivity(), BecomePrivilegedActivity.class);
            startActivity(in);
        }
    };

    /**
     * No permission check happens here. ChooseFromGallery and ChooseFromCamera each check read and
     * write access themselves once an option is picked.
     */
    View.OnClickListener ProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isProfile = true;
            isBanner = false;
            ShowPhotoDialog();
        }
    };


    /**
     * Adding a gallery photo clears both flags, so the dialog offers the four-item list and
     * UploadTask sends the "gallery" part instead of "isProfile". Without read and write access it
     * only opens the permission dialog.
     */
    View.OnClickListener AddPhotosClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPermission.canReadWritePermission(MyProfileActivity.this)) {
                isProfile = false;
                isBanner = false;
                ShowPhotoDialog();
            } else {
                mPermission.openReadWritePermissionDialog(MyProfileActivity.this);
            }
        }
    };

    private void ShowPhotoLableNotify(boolean isShow, String label) {
    }

    private void ShowFriendLableNotify(boolean isShow, String label) {
    }

    /**
     * Only asks for permission. It never reads a location; UpdateProfileInfo does that later, when
     * permission is present.
     */
    private void checkLocationPermission() {
        if (mPermission.canLocationPermission(getActivity())) {
            Debug.e("Location Manager", "Location Grantet");
        } else {
            try {
                mPermission.openLocationPermissionDialog(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs from onCreate and onResume. A missing privileged flag defaults to true, so the banner
     * is requested only when the stored flag is false and adCanShow allows it.
     */
    private void ShowGoogleAd() {
        if (!Utils.getPref(this, PreferenceField.userIsPrivileged, true)) {
            if (Utils.adCanShow(getActivity())) {
                Appodeal.setBannerViewId(R.id.appodeal_banners_rofile);
                Appodeal.show(this, 64);
            }
        }
    }

    /**
     * Springs the header back to maxHeaderHeight over 300ms, but only when its height has drifted
     * and the list is scrolled to the very top. The placeholder is resized alongside, so the space
     * it reserves keeps matching the image.
     */
    private void ResetHeaderImage() {
        if (imgprofile.getHeight() != maxHeaderHeight && scrollView.getScrollY() == 0) {
            ResizeAnimation resizeAnimation = new ResizeAnimation(imgprofile, maxHeaderHeight);
            resizeAnimation.setDuration(300);
            resizeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            imgprofile.startAnimation(resizeAnimation);

            ResizeAnimation resizeAnimationPlaceholder = new ResizeAnimation(placeholderView, maxHeaderHeight);
            resizeAnimationPlaceholder.setDuration(300);
            resizeAnimationPlaceholder.setInterpolator(new AccelerateDecelerateInterpolator());
            placeholderView.startAnimation(resizeAnimationPlaceholder);
        }
    }

    /**
     * The cover photo options use ids 0 (take), 1 (choose) and 2 (remove). Id 2 also means
     * Facebook import in the gallery list, and SpinnerClick tells them apart through isBanner.
     */
    private ArrayList<Spinner> GetCoverPhotoDialogSpinnerlist() {
        dialogspinnerlist = new ArrayList<Spinner>();
        Spinner spinner = new Spinner();
        spinner.type = getResources().getString(R.string.take_photo);
        spinner.type_id = "0";
        dialogspinnerlist.add(spinner);

        Spinner spinner1 = new Spinner();
        spinner1.type = getResources().getString(R.string.choose_photo_profile);
        spinner1.type_id = "1";
        dialogspinnerlist.add(spinner1);

        Spinner spinner2 = new Spinner();
        spinner2.type = getResources().getString(R.string.remove);
        spinner2.type_id = "2";
        dialogspinnerlist.add(spinner2);

        return dialogspinnerlist;
    }

    /**
     * A tap outside the focused field ends editing of the description: it hides the keyboard,
     * clears focus, saves through UpdateDetail and collapses the box if it is empty. The touch is
     * still dispatched normally afterwards. When the short-line field has focus, nothing happens
     * here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // getRawX and getRawY are screen coordinates, like the rect from
                // getGlobalVisibleRect, so the two can be compared directly.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    if (edtdesc.hasFocus()) {
                        Utils.hideKeyBoard(getActivity(), v);
                        edtdesc.clearFocus();
                        UpdateDetail();
                        if (edtdesc.getText().toString().trim().length() == 0) {
                            descBoxOff.setVisibility(View.VISIBLE);
                            descBoxOn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Deletes the banner with a GET. On any success response the banner image is cleared locally
     * without reading the body.
     */
    private void RemoveCoverPhoto() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.deleteBanner(getActivity()), new deleteBannerHandler());
    }

    public class deleteBannerHandler extends AsyncHttpResponseHandler {
        public deleteBannerHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                Debug.e(TAG, "response " + response);
                imgbanner.setImageDrawable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Replaces any earlier dialog with a full-screen transparent one. Its list is chosen by
     * isBanner first, then isProfile, otherwise the gallery list. Because of that order, a banner
     * tap shows the cover options even if isProfile is still true from an earlier profile tap.
     */
    private void ShowPhotoDialog() {
        if (dialogspinner != null) {
            if (dialogspinner.isShowing())
                dialogspinner.dismiss();
            dialogspinner = null;
        }
        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialogspinner, null);
        lvdialogSpinner = (ListView) view.findViewById(R.id.lvdialogSpinner);
        dialogSpinnerAdapter = new DialogSpinnerAdapter(getActivity());
        lvdialogSpinner.setAdapter(dialogSpinnerAdapter);
        lvdialogSpinner.setOnItemClickListener(SpinnerClick);
        if (isBanner) {
            dialogSpinnerAdapter.addAll(GetCoverPhotoDialogSpinnerlist());
        } else if (isProfile) {
            dialogSpinnerAdapter.addAll(GetDialogSpinnerlist());
        } else {
            dialogSpinnerAdapter.addAll(GetPhotosSpinnerlist());
        }
        dialogspinner.setContentView(view);
        dialogspinner.show();
    }

    /**
     * Positions 0 to 3 carry ids 0, 1, 3 and 2. Display order and id order differ, which is
     * harmless because SpinnerClick dispatches on type_id, not on position.
     */
    private ArrayList<Spinner> GetPhotosSpinnerlist() {
        dialogspinnerlist = new ArrayList<Spinner>();
        Spinner spinner = new Spinner();
        spinner.type = getResources().getString(R.string.take_photo);
        spinner.type_id = "0";
        dialogspinnerlist.add(spinner);

        Spinner spinner1 = new Spinner();
        spinner1.type = getResources().getString(R.string.choose_photo_profile);
        spinner1.type_id = "1";
        dialogspinnerlist.add(spinner1);


        Spinner spinner3 = new Spinner();
        spinner3.type = getResources().getString(R.string.import_instagram);
        spinner3.type_id = "3";
        dialogspinnerlist.add(spinner3);

        Spinner spinner2 = new Spinner();
        spinner2.type = getResources().getString(R.string.import_facebook);
        spinner2.type_id = "2";
        dialogspinnerlist.add(spinner2);

        return dialogspinnerlist;
    }

    /**
     * The profile photo dialog offers only the camera and the gallery; it has no import or remove
     * options.
     */
    private ArrayList<Spinner> GetDialogSpinnerlist() {
        dialogspinnerlist = new ArrayList<Spinner>();
        Spinner spinner = new Spinner();
        spinner.type = getResources().getString(R.string.take_photo);
        spinner.type_id = "0";
        dialogspinnerlist.add(spinner);

        Spinner spinner1 = new Spinner();
        spinner1.type = getResources().getString(R.string.choose_photo_profile);
        spinner1.type_id = "1";
        dialogspinnerlist.add(spinner1);

        return dialogspinnerlist;
    }

    /**
     * Dismisses the dialog, then dispatches on the type_id at the tapped position. For example,
     * position 2 in the banner list is id "2" and removes the cover, while position 3 in the
     * gallery list is id "2" and starts the Facebook import.
     */
    AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

            dialogspinner.dismiss();
            String value = dialogspinnerlist.get(pos).type_id;
            if (isBanner && value.equals("2")) {
                RemoveCoverPhoto();
            } else if (value.equals("0")) {
                ChooseFromCamera();
            } else if (value.equals("1")) {
                ChooseFromGallery();
            } else if (value.equals("2")) {
                UploadFacebookPhotos();
            } else if (value.equals("3")) {
                InstagramPhotos();
            }

        }
    };


    /**
     * Starts Facebook login with photo read permissions. The result returns through
     * onActivityResult into callbackManager, and the callback registered in InitializeFacebook
     * then opens the uploader screen.
     */
    private void UploadFacebookPhotos() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email",
                "user_photos", "user_likes"));
    }


    /**
     * Request 102 sends the picked image to the cropper as a banner, and 100 uploads it as a
     * profile or gallery photo.
     */
    private void ChooseFromGallery() {
        if (mPermission.canReadWritePermission(getActivity())) {
            try {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, isBanner ? 102 : 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPermission.openReadWritePermissionDialog(getActivity());
        }
    }


    /**
     * Has the camera write the full-size image into temp_filepath through EXTRA_OUTPUT, using
     * request 103 for a banner and 101 otherwise. If no camera app resolves the intent, nothing
     * happens and no message is shown. Any exception is only logged.
     */
    private void ChooseFromCamera() {
        try {
            if (mPermission.canReadWritePermission(getActivity())) {
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("android.intent.extra.finishOnCompletion", true);
                        // Assigned before launching so the result branch, and onSaveInstanceState
                        // if the activity is killed meanwhile, know where the photo was written.
                        temp_filepath = Utils.getOutputMediaFile();
                        if (temp_filepath != null) {
                            Uri fileUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                                        .getPackageName() + ".provider", temp_filepath);

                            } else {
                                fileUri = Uri.fromFile(temp_filepath);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            startActivityForResult(intent, isBanner ? 103 : 101);
                        } else {
                            Utils.ShowToast(getActivity(), getString(R.string.camera_pic_saving_error));
                        }
                    }
                } else {
                    Utils.ShowToast(getActivity(), getString(R.string.camera_not_found));
                }
            } else {
                mPermission.openReadWritePermissionDialog(getActivity());
            }
        } catch (Exception e) {
            Debug.e(TAG, "Error Capture Choose " + e.getMessage());
        }
    }

    /**
     * Every result is first offered to the Facebook callback manager; after that only RESULT_OK is
     * handled. The codes are 110 for the photo viewer, 100 for gallery upload, 101 and 109 for
     * camera, 102 and 103 for banner gallery and camera, 105 for the cropper, 201 for social
     * import and 1001 for a new poll.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // If onCreate returned early while offline, callbackManager is null and the catch
            // absorbs that call.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Debug.e("Profile Facebook Auth", "Error " + e.getMessage());
        }

        if (resultCode == RESULT_OK) {
            // The viewer returns the pt_id of a deleted photo, with 0 when the extra is missing.
            // The first matching entry is removed and the strip refreshed.
            if (requestCode == 110) {
                if (data != null) {
                    long pt_id = data.getLongExtra("pt_id", 0);
                    for (int i = 0; i < photoslist.size(); i++) {
                        if (photoslist.get(i).pt_id == pt_id) {
                            photoslist.remove(i);
                            UpdatePhotosView();
                            break;
                        }
                    }
                }
            } else if (requestCode == 100) {
                // Resolves the returned content URI to a file path and continues only if that file
                // exists. bitmap is cleared first so a rotated bitmap from an earlier pick is not
                // reused. Gallery images are uploaded without any EXIF rotation.
                if (data != null) {
                    try {
                        Debug.e(TAG, "Gallery OK ");
                        Uri fileUri = data.getData();
                        String path = UriHelper.getPath(getApplicationContext(), fileUri);
                        File file_temp_filepath = new File(path);
                        if (file_temp_filepath.exists()) {
                            bitmap = null;
                            temp_filepath = file_temp_filepath;
                            if (isProfile) {
                                imageLoader.displayImage("file://" + temp_filepath.getAbsolutePath(), imgprofile);
                            }
                            UploadImage(isProfile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 101 || requestCode == 109) {
                try {
                    // Falls back to the URI in the result when the EXTRA_OUTPUT file is missing,
                    // for example when the camera app returned the image another way.
                    if (temp_filepath == null || temp_filepath.exists() == false) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            Debug.e(TAG, "fileUri Temp : " + fileUri.getPath());
                            String path = UriHelper.getPath(getActivity(), fileUri);
                            temp_filepath = new File(path);
                            Debug.e(TAG, "fileUri : " + temp_filepath.getAbsolutePath());
                        }
                    }

                    // Code 109 sends the capture to the cropper. Code 101 rotates the file if
                    // needed and uploads it directly.
                    if (requestCode == 109) {
                        Intent in = new Intent(getActivity(), RoundCropActivity.class);
                        in.putExtra("Cpath", temp_filepath.getAbsolutePath());
                        startActivityForResult(in, 105);
                    } else if (temp_filepath != null && temp_filepath.exists()) {
                        RotateImage();
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "101 Error " + e.getMessage());
                }
            } else if (requestCode == 102) {
                // Banner gallery picks always go to the round cropper, which returns through code
                // 105.
                if (data != null) {
                    try {
                        Debug.e(TAG, "Gallery OK ");
                        Uri fileUri = data.getData();
                        String path = UriHelper.getPath(getApplicationContext(), fileUri);
                        File file_temp_filepath = new File(path);
                        if (file_temp_filepath.exists()) {
                            Intent in = new Intent(getActivity(), RoundCropActivity.class);
                            in.putExtra("Cpath", file_temp_filepath.getAbsolutePath());
                            startActivityForResult(in, 105);
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "101 Error " + e.getMessage());
                    }
                }
            } else if (requestCode == 103) {
                // Same fallback as the 101 branch, except that it reads data without a null check;
                // the catch logs any failure. The cropper receives "Capture" so it knows the
                // source was the camera.
                try {
                    Debug.e(TAG, "Capture Ok");
                    if (temp_filepath == null || temp_filepath.exists() == false) {
                        Debug.e(TAG, "Capture path Null");
                        Uri fileUri = data.getData();
                        Debug.e("", "fileUri Temp : " + fileUri.getPath());
                        String path = UriHelper.getPath(getActivity(), fileUri);
                        temp_filepath = new File(path);
                    }
                    if (temp_filepath != null && temp_filepath.exists()) {
                        Debug.e(TAG, "Capture Path " + temp_filepath.getAbsolutePath());
                        Intent in = new Intent(getActivity(), RoundCropActivity.class);
                        in.putExtra("Cpath", temp_filepath.getAbsolutePath());
                        in.putExtra("Capture", "Capture");
                        startActivityForResult(in, 105);
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "101 Error " + e.getMessage());
                }
            } else if (requestCode == 105) {
                // The cropper hands back the banner it saved and uploads.
                imageLoader.displayImage("file://" + data.getStringExtra("path"), imgbanner);
            } else if (requestCode == 201) {
                // Instagram And Facbook
                getPhotos();
            } else if (requestCode == 1001) {
                // Reloads the poll list after a poll is created so the new poll appears and the
                // count in the title updates.
                getQuizList();
            }
        }
    }

    /**
     * Reads the EXIF orientation of temp_filepath and, if a rotation applies, writes the rotated
     * image to a fixed PNG file that replaces temp_filepath before uploading. The image is loaded
     * with imageLoader.loadImageSync, which blocks the calling thread until decoding finishes.
     */
    private void RotateImage() {
        bitmap = null;
        try {
            ExifInterface exif = new ExifInterface(temp_filepath.getAbsolutePath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Debug.e(TAG, "orientation : " + rotation);
            // Only 90°, 180° and 270° orientations are rotated. UNDEFINED loads the bitmap and
            // rotates it by 0. Every other value leaves bitmap null, so the original file is
            // uploaded untouched.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    if (bitmap == null) {
                        bitmap = imageLoader.loadImageSync("file://" + temp_filepath);
                    }
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    if (bitmap == null) {
                        bitmap = imageLoader.loadImageSync("file://" + temp_filepath);
                    }
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    if (bitmap == null) {
                        bitmap = imageLoader.loadImageSync("file://" + temp_filepath);
                    }
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    if (bitmap == null) {
                        bitmap = imageLoader.loadImageSync("file://" + temp_filepath);
                    }
                    bitmap = rotateBitmap(bitmap, 0);
                    break;
            }
            // No rotation applied, so the original file is previewed if it is the profile photo
            // and then uploaded as it is.
            if (bitmap == null) {
                if (temp_filepath != null) {
                    if (isProfile) {
                        imageLoader.displayImage("file://" + temp_filepath.getAbsolutePath(), imgprofile);
                    }
                    UploadImage(isProfile);
                }
            } else if (bitmap != null) {
                if (isProfile)
                    imgprofile.setImageBitmap(bitmap);

                // The fixed name means every rotated upload overwrites the previous one. The
                // folder is created first because FileOutputStream does not create missing
                // directories.
                File dir = new File(Environment.getExternalStorageDirectory() + "/inpaint/");
                if (!dir.exists()) dir.mkdirs();
                temp_filepath = new File(Environment.getExternalStorageDirectory() + "/inpaint/seconds.png");

                // try-with-resources closes the stream even if compress throws. The quality
                // argument has no effect for PNG, which is lossless.
                try (OutputStream fOutputStream = new FileOutputStream(temp_filepath)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                    fOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UploadImage(isProfile);
            }
        } catch (IOException e) {
            Debug.e(TAG, "Error Crop Image " + e.getMessage());
        }

    }


    /**
     * Builds a rotated copy through a Matrix. The filter flag smooths the resampled pixels. For 90
     * or 270 degrees the result's width and height are swapped, for example 4000x3000 becomes
     * 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Adds the local file to the strip right away (isLiveURL false), then uploads in the
     * background. After a successful upload getPhotos reloads the strip from the server. When
     * offline, only the no-network screen is shown and temp_filepath is kept.
     */
    private void UploadImage(boolean isProfile) {
        if (IsInternetConnected()) {
            Photos photos = new Photos();
            photos.isLiveURL = false;
            photos.photo = temp_filepath.getAbsolutePath();
            profilePhotoRecyclerAdapter.addItem(photos);
            new UploadTask(isProfile).execute(temp_filepath);
        } else {
            ShowNoNetworkScreen();
        }
    }


    /**
     * Posts the file as multipart form data on a background thread and returns the raw body.
     * onPostExecute parses it on the UI thread. isProfile is captured when the task is built, so
     * later flag changes by the user do not affect an upload already running.
     */
    private class UploadTask extends AsyncTask<File, Integer, String> {
        long totalSize;
        private String responseText = "";
        private boolean isProfile = false;

        @Override
        protected void onPreExecute() {
        }

        public UploadTask(boolean isProfile) {
            this.isProfile = isProfile;
        }

        @Override
        protected String doInBackground(File... params) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(URLs.Profile_Pic_Upload());
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        Debug.e(TAG, "num " + num);
                        // Progress percent is bytes sent over total size: 512 of 2048 bytes gives
                        // 25. totalSize is set from the entity before execute starts sending.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });
                // Sends the file, a fixed "name" part, the user id under "WCF", and either
                // isProfile=1 or gallery=1 to say where the photo belongs.
                multipartContent.addPart("filename", params[0]);
                multipartContent.addPart("name", "file");
                multipartContent.addPart("WCF", Utils.getPref(getActivity(), PreferenceField.userId, ""));
                if (isProfile) {
                    multipartContent.addPart("isProfile", "1");
                } else {
                    multipartContent.addPart("gallery", "1");
                }
                totalSize = multipartContent.getContentLength();
                httppost.setEntity(multipartContent);
                HttpResponse response = httpclient.execute(httppost);
                Debug.e(TAG, "response " + response);
                int statusCode = response.getStatusLine().getStatusCode();
                if (response != null)
                    responseText = EntityUtils.toString(response.getEntity());
                Debug.e(TAG, "responseText " + responseText);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager in finally releases the connection whether
                // execute succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
            // Starts as "" and stays so on any exception, which makes onPostExecute show the
            // verify_fail toast.
            return responseText;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null)
                return;
            if (result != null && result.length() > 0) {
                try {
                    PhotoUploadResponse uploadResponse = new Gson().fromJson(result, PhotoUploadResponse.class);
                    if (uploadResponse != null) {
                        // Success needs err_code 0 and a non-empty result. For a profile upload,
                        // result is the new picture name handed to Utils.UpdateProfilePic.
                        if (uploadResponse.err_code == 0 && !"".equals(uploadResponse.result)) {
                            if (isProfile) {
                                Utils.UpdateProfilePic(getActivity(), uploadResponse.result);
                            }
                            getPhotos();
                        } else {
                            Utils.ShowToast(getActivity(), R.string.verify_fail);
                        }
                    }
                } catch (Exception e) {
                    Utils.ShowToast(getActivity(), R.string.verify_fail);
                }
            } else {
                Utils.ShowToast(getActivity(), R.string.verify_fail);
            }
            // Reached on every path except a null result, so the next pick starts with no leftover
            // file or bitmap.
            temp_filepath = null;
            bitmap = null;
        }

    }

    /**
     * Reuses one client field and cancels its pending requests first, so when friends are tapped
     * quickly only the latest block check can open a screen. The URL's query is percent-encoded as
     * UTF-8 before sending.
     */
    private void CheckprofileBlocked(String to_id) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        String url = null;
        try {
            url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), to_id), "UTF-8");
            client.get(getActivity(), url, new CheckprofileBlockedHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a tapped friend: the user's own id reopens this screen with CLEAR_TOP and SINGLE_TOP,
     * blocked == 1 opens the blocked notice, and anything else opens the other profile with its id
     * and mFriendId.
     */
    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

        private String to_id;

        public CheckprofileBlockedHandler(String id) {
            super();
            this.to_id = id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg2) {
            try {
                String response = new String(arg2, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + response);
                    CheckBlockResponse checkBlockResponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (checkBlockResponse != null) {
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent in = new Intent(getActivity(), MyProfileActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(in);
                        } else {
                            if (checkBlockResponse.checkBlock.blocked == 1) {
                                Intent in = new Intent(getActivity(), ProfileBlockedActivity.class);
                                startActivity(in);
                            } else {
                                Intent in = new Intent(getActivity(), OtherProfileActivity.class);
                                in.putExtra("profileId", to_id);
                                in.putExtra("friend_id", mFriendId);
                                startActivity(in);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
        }

    }


    /**
     * Loads both option lists into memory; nothing is displayed until a dialog reads them.
     */
    private void getPrefArrays() {
        GetSexPreference();
        GetMeritalStatus();
    }

    /**
     * When offline this shows the no-network screen. getPrefArrays calls both loaders, so that
     * screen can be requested twice in a row.
     */
    private void GetMeritalStatus() {
        if (IsInternetConnected() == false) {
            ShowNoNetworkScreen();
            return;
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(URLs.getMeritalStatus(), new GetMeritalStatusHandler());
        }
    }

    private ArrayList<MeritalstatusResponse.MeritalStatusClass.MeritalStatus> merialstatuslist = new ArrayList<>();

    public class GetMeritalStatusHandler extends AsyncHttpResponseHandler {

        public GetMeritalStatusHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                Debug.e(TAG, "GetMeritalStatusHandler response " + response);
                if (response.length() > 0) {
                    MeritalstatusResponse respons = new Gson().fromJson(response, MeritalstatusResponse.class);
                    // Only error code 0 replaces the cached list. Clearing before addAll keeps
                    // repeated loads from duplicating entries.
                    if (respons.meritalStatusClass.error.code == 0) {
                        merialstatuslist.clear();
                        merialstatuslist.addAll(respons.meritalStatusClass.meritallist);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    private void BindTextViewMeritalStatus(String major, String l_id) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("merital_status", major);
            jObj.put("merital_status_id", "" + l_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetSexPreference() {
        if (IsInternetConnected() == false) {
            ShowNoNetworkScreen();
            return;
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(URLs.getSexPreference(), new GetSexPreferenceHandler());
        }
    }

    /**
     * Builds the sexual preference dialog from the cached list. With an empty list the dialog is
     * built but never shown.
     */
    private void BindSexPreference() {
        if (dialogspinner != null) {
            if (dialogspinner.isShowing()) {
                dialogspinner.dismiss();
            }
            dialogspinner = null;
        }
        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.spinner, null);
        TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        tvTitleText.setText(R.string.sexual_preference);
        lvSpinner = (ListView) view.findViewById(R.id.lvSpinner);
        sexPreferenceAdapter = new SexPreferenceAdapter(getActivity());
        lvSpinner.setAdapter(sexPreferenceAdapter);
        sexPreferenceAdapter.addAll(sexpreferencelist);
        dialogspinner.setContentView(view);
        if (sexpreferencelist.size() > 0)
            dialogspinner.show();
    }

    private ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference> sexpreferencelist = new ArrayList<>();

    public class GetSexPreferenceHandler extends AsyncHttpResponseHandler {

        public GetSexPreferenceHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                Debug.e(TAG, "GetSexPreferenceHandler response " + response);
                if (response.length() > 0) {
                    SexPreferenceResponse spresponse = new Gson().fromJson(response, SexPreferenceResponse.class);
                    // Same rule as the marital status handler: only error code 0 replaces the
                    // cached list, and it is cleared first.
                    if (spresponse.sexpreferenceclass.error.code == 0) {
                        sexpreferencelist.clear();
                        sexpreferencelist.addAll(spresponse.sexpreferenceclass.preflist);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    /**
     * Reloads the user's own profile before saving, so the update URL can repeat the server-held
     * fields (registration id, email, city, birth date, gender) next to the edited text. It is
     * called by the 500ms debounce and when the description loses focus.
     */
    private void UpdateDetail() {
        String pro_id = Utils.getPref(getActivity(), PreferenceField.userId, "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetProfileInfo(pro_id), new GetProfileInfoHandler());
    }

    public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

        public GetProfileInfoHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "getInfos  ============== " + response);
                    ProfileInfoResponse infoResponse = new Gson().fromJson(response, ProfileInfoResponse.class);
                    if (infoResponse != null) {
                        // Only error code 0 continues to the save. Otherwise the edit is dropped
                        // without any message.
                        if (infoResponse.info.error.code == 0) {
                            UpdateProfileInfo(infoResponse);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Builds one GET URL carrying the full profile and sends it through Volley. The latitude and
     * longitude stay 0 unless location permission is granted and a last known fix exists; without
     * permission it asks for it again. Any exception in building the URL is caught, and then no
     * request is sent.
     */
    private void UpdateProfileInfo(final ProfileInfoResponse infoResponse) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            double longitude = 0;
            double latitude = 0;
            if (mPermission.canLocationPermission(getActivity())) {
                myLocation = getLastKnownLocation();
                if (myLocation != null) {
                    longitude = myLocation.getLongitude();
                    latitude = myLocation.getLatitude();
                }
            } else {
                try {
                    mPermission.openLocationPermissionDialog(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String pro_id = Utils.getPref(getActivity(), PreferenceField.userId, "");
            // Keeps the date part before the first space and splits it on "/" as month, day, year.
            // "07/15/1990 00:00:00" becomes month "07", day "15", year "1990". A date with fewer
            // than three parts throws, and the outer catch stops the save.
            String[] arrDob = infoResponse.info.p_dob.split(" ")[0].split("/");
            String strDay = arrDob[1];
            String strYear = arrDob[2];
            String strMonth = arrDob[0];

            // These are the values sent when the search and filter preferences were never stored.
            String hsa_from = Utils.getPref(getActivity(), PreferenceField.homeSearchAgeFrom, "13");
            String hsa_to = Utils.getPref(getActivity(), PreferenceField.homeSearchAgeTo, "19");
            String hsa_gender = Utils.getPref(getActivity(), PreferenceField.homeSearchGender, "0");
            String p_main_sf = Utils.getPref(getActivity(), PreferenceField.wallMainFilter, "1");
            String p_desc = edtdesc.getText().toString().trim();
            String p_line = edtline.getText().toString().trim();

            // Text is encoded for emoji before it goes into the URL. BindData decodes it with
            // decodeJava when the profile loads again.
            p_desc = EmojiHandler.encodeJava(p_desc);
            p_line = EmojiHandler.encodeJava(p_line);
            String url = URLs.UpdateProfile(pro_id, "" + infoResponse.info.p_reg_id, infoResponse.info.p_email,
                    "" + infoResponse.info.p_city_id, "" + strDay, "" + strYear, "" + strMonth, "" + infoResponse.info.p_gender,
                    "" + hsa_from, "" + hsa_to, "" + hsa_gender,
                    "" + p_main_sf, p_desc, p_line,
                    "0", "0", latitude, longitude);
            Timber.i("Update Profile------::::-----%s", url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    response -> {
                        Timber.i("Response %s", response.toString());
                        if (response.length() > 0) {
                            UpdateInfoResponse updateInfoResponse = new Gson().fromJson(response.toString(), UpdateInfoResponse.class);
                        }
                    },
                    error -> Timber.e(error)
            );

            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks every enabled provider for its last fix and keeps the one with the smallest accuracy
     * radius; it returns null when none has a fix. If gps reports 12m and network reports 40m, the
     * gps fix wins.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // The permission check runs inside the loop, so without either location permission the
            // method returns null before querying any provider.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return bestLocation;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        Debug.e("BestLocation", "" + bestLocation);
        return bestLocation;
    }

    private ArrayList<GetFriendResponse.GetFriendClass.FriendContact> contactlist = new ArrayList<>();

    /**
     * Reads the clean user id, binds every view and listener, starts the stored-profile loads and
     * schedules the delayed focus and tutorial steps. It runs once from onCreate and only when
     * online.
     */
    private void initview() {
        profileId = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");

        // finish only schedules the close. The rest of initview still runs with an empty
        // profileId.
        if (profileId.length() == 0) {
            finish();
        }

        // Listens for UPDATE_PROFILE_INFO so a new profile picture reported elsewhere in the app
        // is shown here. It is unregistered in onDestroy.
        updateProfilePic = new UpdateProfilePic();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateProfilePic, new IntentFilter(Constant.UPDATE_PROFILE_INFO));

        placeholderView = findViewById(R.id.placeholderView);
        // The placeholder reserves the header's square space, SCREEN_WIDTH on each side, and the
        // stretch and reset code resize it along with the photo.
        placeholderView.getLayoutParams().height = Constant.SCREEN_WIDTH;
        placeholderView.requestLayout();

        profilePhotosNumber = (TextView) findViewById(R.id.profilePhotosNumber);
        profileFriendsNumber = (TextView) findViewById(R.id.profileFriendsNumber);
        profileVisitsNumber = (TextView) findViewById(R.id.profileVisitsNumber);

        txtnameage = (TextView) findViewById(R.id.txtnameage);
        txtlocation = (TextView) findViewById(R.id.txtlocation);

        photosTitle = (TextView) findViewById(R.id.photosTitle);
        friendsTitle = (TextView) findViewById(R.id.friendsTitle);

        uploadMorePhoto = (LinearLayout) findViewById(R.id.uploadMorePhoto);
        uploadMorePhoto.setOnClickListener(AddPhotosClick);

        descBoxOn = (LinearLayout) findViewById(R.id.descBoxOn);
        descBoxOff = (LinearLayout) findViewById(R.id.descBoxOff);

        addDescButton = (TextView) findViewById(R.id.addDescButton);
        addDescButton.setOnClickListener(EditDescClick);

        edtdesc = (EditText) findViewById(R.id.edtdesc);
        edtdesc.setFocusable(true);
        edtdesc.addTextChangedListener(DescTextWatcher);
        // Hides the bottom tab bar while the description is being edited and shows it again when
        // focus leaves.
        edtdesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lay_tab_bar.setVisibility(View.GONE);
                } else {
                    lay_tab_bar.setVisibility(View.VISIBLE);
                }
            }
        });

        imgprofile = (ImageView) findViewById(R.id.imgprofile);
        imgprofile.getLayoutParams().height = Constant.SCREEN_WIDTH;
        imgprofile.requestLayout();
        imgprofile.setOnClickListener(ProfileClick);
        imgbanner = (ImageView) findViewById(R.id.imgbanner);
        imgbanner.setOnClickListener(BannerClick);

        topWrapLayout = (FrameLayout) findViewById(R.id.topWrapLayout);

        edtline = (EditText) findViewById(R.id.edtline);
        edtline.setEnabled(true);
        edtline.addTextChangedListener(LineTextWatcher);
        // Returns true for every editor action, so pressing the keyboard's action key does nothing
        // further in the short-line field.
        edtline.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        edtline.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Scrolls so the short-line field sits 150dp above the bottom of the square
                    // header while it is being edited.
                    scrollView.smoothScrollTo(0, Constant.SCREEN_WIDTH - Utils.dpToPx(getActivity(), 150));
                }
            }
        });

        becomePrivileged = (TextView) findViewById(R.id.becomePrivileged);
        try {
            // Shows the privileged upsell only to users whose stored status is not privileged. Any
            // JSON problem leaves the layout's own visibility in place.
            privilegedjsonObject = Utils.isPrivileged(getActivity());
            if (privilegedjsonObject.getBoolean("privileged")) {
                becomePrivileged.setVisibility(View.GONE);
            } else {
                // not privileged
                becomePrivileged.setVisibility(View.VISIBLE);
                becomePrivileged.setOnClickListener(PrivilegedClick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created once and reused for each typing event, then released in onDestroy.
        typingSound = MediaPlayer.create(getActivity(), R.raw.friendtyping);

        maxHeaderHeight = Constant.SCREEN_WIDTH;
        scrollView = (OverScrollView) findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        scrollView.fullScroll(View.FOCUS_UP);
        // Lets the user stretch the header by pulling down while at the top. The pull is halved,
        // so a 200px drag grows a 1080px header to 1180 in width and height. Returning true
        // consumes the move so the ScrollView does not scroll, and ACTION_UP springs it back.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int eid = event.getAction();
                    switch (eid) {
                        case MotionEvent.ACTION_MOVE:
                            // The first move of a gesture only records its starting Y, so the
                            // offset is measured from where the drag began.
                            if (!readingTouchMove) {
                                readingTouchMove = true;
                                lastTouchY = event.getY();
                            }
                            float next_y = event.getY();
                            // The stretch applies only at scroll position 0 and only for downward
                            // movement. Anything else returns false and the ScrollView scrolls
                            // normally.
                            if (scrollView.getScrollY() == 0 && next_y > lastTouchY) {
                                float off_y = (next_y - lastTouchY);
                                off_y = off_y / 2;
                                imgprofile.getLayoutParams().height = (int) (maxHeaderHeight + off_y);
                                imgprofile.getLayoutParams().width = (int) (maxHeaderHeight + off_y);
                                imgprofile.requestLayout();
                                placeholderView.getLayoutParams().height = (int) (maxHeaderHeight + off_y);
                                placeholderView.requestLayout();
                                return true;
                            } else {
                                return false;
                            }
                        case MotionEvent.ACTION_UP:
                            readingTouchMove = false;
                            ResetHeaderImage();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After ACTION_UP the flag is false, so the release is passed on to the ScrollView
                // as well.
                return readingTouchMove;
            }
        });

        ShowPhotoLableNotify(false, "0");
        ShowFriendLableNotify(false, "0");

        // The strip shares this list with the adapter. A tap serialises the whole list to JSON for
        // the viewer and opens it with request 110 so a deletion comes back to onActivityResult.
        photoslist = new ArrayList<Photos>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        userProfileRecyclerView.setLayoutManager(mLayoutManager);
        profilePhotoRecyclerAdapter = new ProfilePhotoRecyclerAdapter(getActivity(), position -> {
            if (photoslist.size() > 0) {
                Type type = new TypeToken<ArrayList<Photos>>() {
                }.getType();
                String photolist_str = new Gson().toJson(photoslist, type);
                Intent in = new Intent(getActivity(), MyProfilePhotoViewActivity.class);
                in.putExtra("photolist", photolist_str);
                in.putExtra("profileId", profileId + "");
                in.putExtra("pp_id", photoslist.get(position).pp_id + "");
                in.putExtra("pt_id", photoslist.get(position).pt_id + "");
                startActivityForResult(in, 110);
            }
            return true;
        });
        userProfileRecyclerView.setAdapter(profilePhotoRecyclerAdapter);
        profilePhotoRecyclerAdapter.setListOfPhotos(photoslist);

        emptyFriendText = (TextView) findViewById(R.id.emptyFriendText);
        contactlist = new ArrayList<GetFriendResponse.GetFriendClass.FriendContact>();
        lstfriend = (GridView) findViewById(R.id.lstfriend);
        lstfriend.setOnItemClickListener(FriendItemClick);
        lstfriend.setNumColumns(2);
        // Two columns, each half the screen width. getFriendsHandler switches to a single column
        // when only the add-friend tile is present.
        lstfriend.setColumnWidth(Constant.SCREEN_WIDTH / 2);

        profileFriendAdapter = new ProfileFriendAdapter(getActivity());
        lstfriend.setAdapter(profileFriendAdapter);
        profileFriendAdapter.addAll(contactlist);

        scrollViewContent = (LinearLayout) findViewById(R.id.scrollViewContent);
        // After one second the content container takes focus before its children, which stops the
        // text fields from taking it right after launch.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollViewContent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        }, 1000);

        topNotWrapper = findViewById(R.id.topNotWrapper);
        // Starts the top notification 86dp above its slot, the same offset triggerTopNotification
        // slides back to when hiding.
        topNotWrapper.setY(-Utils.dpToPx(getActivity(), 86));
        topNotFade = findViewById(R.id.topNotFade);
        topNotImage = findViewById(R.id.topNotImage);
        topNotLogin = findViewById(R.id.topNotLogin);
        topNotText = findViewById(R.id.topNotText);

        ivCreatePoll = findViewById(net.ixdania.R.id.ivCreatePoll);
        ivCreatePoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CreatePollActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        // The edit tutorial starts transparent. One second later triggerEditTutorial shows it, but
        // only the first time on this install.
        editTutorialWrap = findViewById(R.id.editTutorialWrap);
        editTutorialWrap.setOnClickListener(CloseEditTutorial);
        editTutorialWrap.setAlpha(0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                triggerEditTutorial(true);
            }
        }, 1000);

        tvQuizQuestion = findViewById(net.ixdania.R.id.tvQuizQuestion);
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
        tvQuizTitle = findViewById(R.id.tvQuizTitle);
        llQuizMain = findViewById(R.id.llQuizMain);
        tvDeletePoll = findViewById(net.ixdania.R.id.tvDeletePoll);
        tvQuizCounter = findViewById(R.id.tvQuizCounter);
        ivLeftArrow = findViewById(R.id.ivLeftArrow);
        ivRightArrow = findViewById(R.id.ivRightArrow);

        // The delete button asks for confirmation first. Only the dialog's action button calls
        // deletePoll.
        tvDeletePoll.setOnClickListener(view -> showDeleteQuizAlertDialog());

        // Moves to the previous poll. At index 0 the decrement goes to -1 and is reset to 0
        // without reloading.
        ivLeftArrow.setOnClickListener(view -> {
            iPosition--;
            if (iPosition >= 0) {
                getQuizAnswerList();
            } else {
                iPosition = 0;
            }
        });

        // Moves to the next poll. With 3 polls at index 2 the increment goes to 3 and is reset to
        // 2 without reloading.
        ivRightArrow.setOnClickListener(view -> {
            iPosition++;
            if (iPosition < quizList.size()) {
                getQuizAnswerList();
            } else {
                iPosition = quizList.size() - 1;
            }
        });
        // Shows the gender default avatar first so the header is not empty while the real picture
        // loads.
        SetProfileDefaultAvtart();
        getPrefArrays();
        loadProfileInfo();
        BindPrivilegedData();
    }

    private TextView tvQuizQuestion;

    /**
     * Returns at once while infoResponse is still null. When initview calls it, the profile
     * request has only just started, so this call ends at that return.
     */
    private void BindPrivilegedData() {
        if (infoResponse == null) {
            return;
        }

        JSONObject object = Utils.isPrivileged(getActivity());
        try {
            if (object != null && object.getBoolean("privileged")) {
                becomePrivileged.setVisibility(View.VISIBLE);
            } else {
                becomePrivileged.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shrinks the header as the content scrolls up: its height is maxHeaderHeight minus scrollY,
     * with 100dp as the floor. With a 1080px header and a 100dp floor of 275px, scrolling 500px
     * gives 580 and scrolling 900px gives 275.
     */
    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            int nextY = scrollView.getScrollY();
            if (nextY >= 0) {
                if (maxHeaderHeight - nextY >= Utils.dpToPx(getActivity(), 100)) {
                    imgprofile.getLayoutParams().height = maxHeaderHeight - nextY;
                    imgprofile.requestLayout();
                } else {
                    imgprofile.getLayoutParams().height = Utils.dpToPx(getActivity(), 100);
                    imgprofile.requestLayout();
                }
            }
        }
    };

    AdapterView.OnItemClickListener PhotoItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            if (photoslist.size() > 0) {
                Type type = new TypeToken<ArrayList<Photos>>() {
                }.getType();
                String photolist_str = new Gson().toJson(photoslist, type);
                Intent in = new Intent(getActivity(), MyProfilePhotoViewActivity.class);
                in.putExtra("photolist", photolist_str);
                in.putExtra("profileId", profileId + "");
                in.putExtra("pp_id", photoslist.get(pos).pp_id + "");
                in.putExtra("pt_id", photoslist.get(pos).pt_id + "");
                startActivityForResult(in, 110);
            }
        }
    };

    /**
     * A tile with c_id above 0 runs the block check before opening that profile. The zero-id tile
     * that getFriendsHandler puts first opens the add-friend screen.
     */
    AdapterView.OnItemClickListener FriendItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            mFriendId = contactlist.get(pos).c_id;

            if (contactlist.size() > 0) {

                if (contactlist.get(pos).c_id > 0) {
                    String id_wcf = contactlist.get(pos).c_id + "";
                    CheckprofileBlocked(id_wcf);
                } else {
                    Intent in = new Intent(getActivity(), AddFriendActivity.class);
                    startActivity(in);
                }
            }
        }
    };

    /**
     * Opens the description editor: shows the edit box, hides the empty placeholder, focuses the
     * field and raises the keyboard.
     */
    View.OnClickListener EditDescClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            descBoxOn.setVisibility(View.VISIBLE);
            descBoxOff.setVisibility(View.GONE);
            edtdesc.requestFocus();
            Utils.showKeyBoard(getActivity(), edtdesc);
        }
    };

    /**
     * Each change restarts a 500ms timer on the shared handler and runnable. Both text fields use
     * the same pair, so typing in either one ends in a single UpdateDetail 500ms after the last
     * keystroke.
     */
    TextWatcher LineTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 500);
        }
    };

    TextWatcher DescTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 500);
        }
    };

    /**
     * Created when the activity is constructed, on the main thread, so the debounced save runs
     * there. BindData cancels it after filling the fields from the server.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            UpdateDetail();
        }
    };

    /**
     * Fills the grid with an empty add-friend tile followed by the server's contacts and sizes the
     * grid to fit, since it sits inside the scroll view. The displayed counts subtract that tile.
     * When the server has no contacts, only the tile is shown, in one half-width column, with the
     * empty-list text.
     */
    public class getFriendsHandler extends AsyncHttpResponseHandler {

        public getFriendsHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            GetFriendResponse.GetFriendClass.FriendContact friendContact1 = null;
            try {
                String response = new String(arg3, "UTF-8");
                if (response.length() > 0) {
                    getFriendResponse = new Gson().fromJson(response, GetFriendResponse.class);
                    if (getFriendResponse != null) {
                        // Empty entry shown first; its zero id opens the add-friend screen
                        GetFriendResponse.GetFriendClass mainClass = new GetFriendResponse().new GetFriendClass();
                        friendContact1 = mainClass.new FriendContact();
                        if (getFriendResponse.getFriendClass.error.code == 0) {
                            if (getFriendResponse.getFriendClass.contactlist.size() > 0) {
                                contactlist.add(friendContact1);
                                contactlist.addAll(getFriendResponse.getFriendClass.contactlist);
                                profileFriendAdapter.addAll(contactlist);
                                friendsTitle.setText(getResources().getString(R.string.Friends) + " " + (contactlist.size() - 1));
                                // Rows are entries over two, rounded up, with the tile included. 5
                                // friends make 6 entries and 3 rows, so the grid is 3 × 160dp +
                                // 20dp = 500dp tall.
                                double row = (Math.ceil(((contactlist.size()) / (double) 2)));
                                lstfriend.getLayoutParams().height = (int) ((row) * Utils.dpToPx(getActivity(), 160)) + Utils.dpToPx(getActivity(), 20);
                                lstfriend.requestLayout();
                                profileFriendsNumber.setText("" + (contactlist.size() - 1));
                            }
                        }
                        // Also covers an error code or an empty contact list: the lone tile still
                        // gives the user a way to add a friend.
                        if (contactlist.size() == 0) {
                            contactlist.add(friendContact1);
                            profileFriendAdapter.add(friendContact1);
                            lstfriend.getLayoutParams().height = Utils.dpToPx(getActivity(), 160);
                            lstfriend.requestLayout();
                            lstfriend.getLayoutParams().width = Constant.SCREEN_WIDTH / 2;
                            lstfriend.setNumColumns(1);
                            lstfriend.requestLayout();
                            emptyFriendText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    private ArrayList<Photos> photoslist = new ArrayList<Photos>();

    /**
     * Appends the server's photos to photoslist. getPhotos puts a new empty list there before each
     * request, so reloading after an upload or import does not duplicate entries. The adapter
     * keeps showing the old list until UpdatePhotosView hands it the new one.
     */
    public class getPhotosHandler extends AsyncHttpResponseHandler {

        public getPhotosHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                Debug.e(TAG, "getPhotosHandler response " + response);
                // There is no length check here; an empty body parses to null and nothing changes.
                getPhotosResponse = new Gson().fromJson(response, GetPhotosResponse.class);
                if (getPhotosResponse != null) {
                    if (getPhotosResponse.getPhotosClass.error.code == 0) {
                        if (getPhotosResponse.getPhotosClass.photoslist.size() > 0) {
                            photoslist.addAll(getPhotosResponse.getPhotosClass.photoslist);
                            UpdatePhotosView();
                            photosTitle.setText(getResources().getString(R.string.photos) + " " + photoslist.size());
                            profilePhotosNumber.setText("" + photoslist.size());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    private void UpdatePhotosView() {
        profilePhotoRecyclerAdapter.setListOfPhotos(photoslist);
    }

    /**
     * Keeps a progress dialog open from onStart to onFinish. onFinish starts the photo and friend
     * loads whether the profile loaded or failed.
     */
    public class loadProfileInfoHandler extends AsyncHttpResponseHandler {

        public loadProfileInfoHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
            ShowProgressDialog();
        }

        @Override
        public void onSuccess(int arg0, Header[] header, byte[] arg3) {
            try {
                String response = new String(arg3, "UTF-8");
                Debug.e(TAG, "loadProfileInfoHandler response " + response);

                if (response.length() > 0) {
                    infoResponse = new Gson().fromJson(response, ProfileInfoResponse.class);
                    if (infoResponse != null) {
                        if (infoResponse.info.error.code == 0) {
                            BindData();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            CloseProgressDialog();
            LoadRestCall();
        }
    }

    private void LoadRestCall() {
        getPhotos();
        getFriends();
    }

    /**
     * The contact URL is also logged so the exact request can be checked in debug output.
     */
    private void getFriends() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getContacts(getActivity(), profileId), new getFriendsHandler());
        Debug.e(TAG + " MY PROFILE", URLs.getContacts(getActivity(), profileId));
    }

    /**
     * Puts a new empty list in place before the request; getPhotosHandler fills it.
     */
    private void getPhotos() {
        photoslist = new ArrayList<Photos>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getProfilePhotos(getActivity(), profileId), new getPhotosHandler());
    }

    /**
     * When online, starts the poll request through Volley and the profile request through
     * AsyncHttpClient in parallel. The profile handler then starts the photo and friend loads.
     */
    private void loadProfileInfo() {
        if (IsInternetConnected() == false) {
            ShowNoNetworkScreen();
            return;
        } else {
            getQuizList();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(URLs.getIxdaNiaProfile(getActivity(), profileId), new loadProfileInfoHandler());
        }
    }

    /**
     * Fills the header text as "name, age" and "city, state", decoding emoji and HTML. A short
     * line equal to Constant.ADD_SHORT_LINE is cleared so the field appears empty. The description
     * decides which of the two description boxes is visible.
     */
    private void BindData() {
        Timber.i("Profile data----::::---- %s", infoResponse.toString());
        txtnameage.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_login) + ", "
                + infoResponse.info.p_age));
        txtlocation.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_city)
                + ", " + EmojiHandler.decodeJava(infoResponse.info.p_state)));

        if (!infoResponse.info.p_line.equals("")) {
            edtline.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_line)));
            if (edtline.getText().toString().trim().equals(Constant.ADD_SHORT_LINE)) {
                edtline.setText("");
            }
        }
        profileVisitsNumber.setText("" + infoResponse.info.p_visit);

        if (infoResponse.info.p_desc != null && infoResponse.info.p_desc.length() > 0) {
            edtdesc.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_desc)));
            descBoxOn.setVisibility(View.VISIBLE);
            descBoxOff.setVisibility(View.GONE);
        } else {
            descBoxOn.setVisibility(View.GONE);
            descBoxOff.setVisibility(View.VISIBLE);
        }
        // Filling the fields from the server is no edit: the save the watchers just scheduled is dropped.
        handler.removeCallbacks(runnable);

        // Set Profile Pic
        SetProfilePic(infoResponse.info.p_photo);
        // The banner is loaded only when the profile names one. Otherwise imgbanner keeps whatever
        // it already shows.
        if (infoResponse.info.p_banner != null && infoResponse.info.p_banner.length() > 0) {
            String banner_path = Utils.GetBannerPath(getActivity(), infoResponse.info.p_banner, "ban");
            Debug.e(TAG, "BannerUrl ------- " + banner_path);
            imageLoader.displayImage(banner_path, imgbanner);
        }
    }

    /**
     * Loads the full-size picture with a cross-fade, and shows the gender default when the name is
     * empty or loading fails. Both callbacks return false, so Glide still updates the target
     * itself. The UpdateProfilePic receiver also calls this with a new picture name.
     */
    private void SetProfilePic(String p_pic) {
        if (p_pic != null && p_pic.length() > 0) {
            String pro_path = Utils.GetProfilePath(getActivity(), p_pic, "ori");
            Debug.e(TAG, "imgprofile " + pro_path);
            Glide.with(this)
                    .load(pro_path)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object
                                model, Target<Drawable> target, boolean isFirstResource) {
                            SetProfileDefaultAvtart();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imgprofile);
        } else {
            SetProfileDefaultAvtart();
        }
    }

    private void SetProfileDefaultAvtart() {
        // With no gender preference stored, the image is left as it is.
        String gender = Utils.getPref(getActivity(), PreferenceField.userGender, "");
        if (gender.length() > 0)
            Utils.selectDefaultImageGender(imgprofile, Integer.parseInt(gender));
        // Fades the header to full opacity in every case, including when no gender is stored.
        imgprofile.animate().alpha(1.0f).setDuration(300).start();
    }


    /**
     * Initialises the Facebook SDK only if nothing else has. It registers a login callback whose
     * success opens the photo uploader with request 201; onActivityResult then reloads the photos.
     * Cancel and error only close the progress dialog.
     */
    private void InitializeFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Debug.e("callbackManager", "session open");
                        LoadUpFacebookPhotos();
                    }

                    @Override
                    public void onCancel() {
                        Debug.e("callbackManager", "onCancel");
                        pd.ClosePD();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Debug.e("callbackManager", "onError# " + exception.getMessage());
                        pd.ClosePD();
                    }
                });
    }

    private void LoadUpFacebookPhotos() {
        Intent in = new Intent(getActivity(), SocialUploaderView.class);
        in.putExtra("isFacebook", true);
        startActivityForResult(in, 201);
    }

    /**
     * Instagram import uses the same request code 201 as Facebook, so both end in getPhotos.
     */
    private void InstagramPhotos() {
        Intent in = new Intent(getActivity(), InstagramLoginView.class);
        startActivityForResult(in, 201);
    }

    /**
     * typeRunnable advances the badge dots every 800ms, and typeGlobalRunnable ends the animation
     * after 6 seconds without typing events. typeAnimString holds the dots currently shown.
     */
    private Handler typeHandler = new Handler();
    private Runnable typeRunnable = new Runnable() {

        @Override
        public void run() {
            typingAnim();
        }
    };
    private String typeAnimString = "";

    private Handler typeGlobalHandler = new Handler();
    private Runnable typeGlobalRunnable = new Runnable() {

        @Override
        public void run() {
            clearTypeAnim();
        }
    };


    /**
     * Restarts the 800ms tick. Only a hidden badge is reset to "." and shown, so a visible badge
     * keeps its current text until the next tick changes it.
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

    /**
     * Cycles "." → ".." → "..." → "." and reschedules itself. Any other value, such as the initial
     * "", leaves the text alone but keeps ticking. typeAnimString is never reset, so a later
     * animation resumes from its last value.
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
     * Cancels both timers, then puts the badge back to msgCounter, or hides it and sets it to "0"
     * when there are no messages.
     */
    private void clearTypeAnim() {
        typeGlobalHandler.removeCallbacks(typeGlobalRunnable);
        typeHandler.removeCallbacks(typeRunnable);

        if (msgCounter > 0) {
            txtmessagelbl.setText("" + msgCounter);
        } else {
            txtmessagelbl.setVisibility(View.GONE);
            txtmessagelbl.setText("" + 0);
        }
    }

    /**
     * Showing checks only that the preference exists, not its value, and stores it before the fade
     * starts, so the tutorial appears at most once per install even if the fade is cut short.
     * Hiding fades over 300ms and then sets the view GONE. Both ends clear the listener so it does
     * not fire for later animations on the same view.
     */
    private void triggerEditTutorial(boolean show) {
        if (show) {
            if (Utils.isPrefExist(getActivity(), PreferenceField.editProfileTutorial)) {
                return;
            } else {
                Utils.setPref(getActivity(), PreferenceField.editProfileTutorial, true);
                editTutorialWrap.animate().setDuration(300).alpha(1.0f).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        editTutorialWrap.animate().setListener(null);

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        editTutorialWrap.setAlpha(0.0f);
                        editTutorialWrap.setVisibility(View.VISIBLE);
                    }
                }).start();
            }
        } else {
            editTutorialWrap.animate().setDuration(300).alpha(0.0f).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    editTutorialWrap.setVisibility(View.GONE);
                    editTutorialWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationStart(Animator arg0) {
                    editTutorialWrap.setAlpha(1.0f);
                }
            }).start();
        }
    }

    View.OnClickListener CloseEditTutorial = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            triggerEditTutorial(false);
        }
    };

    /**
     * edtdesc is null only when onCreate returned early while offline, and then back acts
     * normally. Otherwise back drops focus from the text fields, which brings the tab bar back,
     * and when the tutorial is visible the press only hides it.
     */
    @Override
    public void onBackPressed() {
        if (edtdesc == null) {
            super.onBackPressed();
            return;
        }
        if (edtdesc.hasFocus()) {
            edtdesc.clearFocus();
        }
        if (edtline.hasFocus()) {
            edtline.clearFocus();
        }
        if (editTutorialWrap.getVisibility() == View.VISIBLE) {
            triggerEditTutorial(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-subscribes the live channels each time the screen returns, checks the session and asks
     * for the banner again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setChannel();
        CheckSessionExpire();
        ShowGoogleAd();
    }

    /**
     * Drops the Pusher subscriptions and connection before pausing, so no events reach this screen
     * while it is in the background.
     */
    @Override
    protected void onPause() {
        ClearChannel();
        super.onPause();

    }

    /**
     * Releases the typing sound, stops the typing timers, runs the channel teardown again and
     * unregisters both broadcast receivers. If onCreate returned early, the first null field
     * throws and the catch ends the method there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (typingSound != null) {
                typingSound.release();
                typingSound = null;
            }
            clearTypeAnim();
            Utils.hideKeyBoard(getActivity(), edtdesc);
            if (edtdesc.getText().toString().trim().length() == 0) {
                descBoxOff.setVisibility(View.VISIBLE);
                descBoxOn.setVisibility(View.GONE);
            }
            ClearChannel();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateProfilePic);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onlineUserData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the profile picture named by the "pro_pic" extra. Broadcasts without that extra are
     * ignored.
     */
    private class UpdateProfilePic extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("pro_pic")) {
                    String pro_pic = intent.getStringExtra("pro_pic");
                    SetProfilePic(pro_pic);
                }
            }
        }
    }


    /**
     * Does nothing unless allowTopNotifications is stored as true, which defaults to false.
     * Otherwise it fetches the sender's profile and fills the banner for the given type: 1 online,
     * 2 message, 4 request sent, 5 request accepted, 6 liked shout; type 3 changes no text. It
     * then slides the banner in and starts a 5 second auto-hide.
     */
    private void GetTopNotification(String from_id, final String type, final String typeMessage) {
        if (!Utils.getPref(getActivity(), PreferenceField.allowTopNotifications, false)) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getIxdaNiaProfile(getActivity(), from_id), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg3) {
                try {
                    String response = new String(arg3, "UTF-8");
                    Debug.e(TAG, "loadProfileInfoHandler response " + response);
                    if (response.length() > 0) {
                        infoResponseTop = new Gson().fromJson(response, ProfileInfoResponse.class);
                        if (infoResponseTop != null) {
                            if (infoResponseTop.info.error.code == 0) {
                                String pro_path = Utils.GetProfilePath(getActivity(), infoResponseTop.info.p_photo, "195");
                                imageLoader.displayImage(pro_path, topNotImage, Utils.getFadeOption(), new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String arg0, View arg1) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }

                                    @Override
                                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0, View arg1) {
                                        SetTopDefault(infoResponseTop.info.p_gender);
                                    }
                                });

                                // The sender's id is kept on the view tag. TopNotClick reads it to
                                // know whose profile or conversation to open.
                                topNotWrapper.setTag("" + infoResponseTop.info.p_id);
                                // Removes the previous touch handler while the banner's contents
                                // change; a new one bound to this type is set below.
                                topNotWrapper.setOnTouchListener(null);
                                if (type.equals("1")) { // Online Status
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(getResources().getString(R.string.now_online));
                                } else if (type.equals("2")) { // Message
                                    topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_dark));
                                    topNotLogin.setText(infoResponseTop.info.p_login);
                                    topNotText.setText(EmojiHandler.decodeJava(typeMessage));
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
                                            swipeY = (float) event.getY();
                                        }
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            Float newSwipeY = (float) event.getY();
                                            // An upward swipe dismisses the banner quickly. With
                                            // ACTION_DOWN at y=40 and ACTION_UP at y=10, 10 < 40
                                            // counts as a swipe, while an equal or lower Y counts
                                            // as a tap.
                                            if (newSwipeY < swipeY) {
                                                triggerTopNotification(false, true);
                                            } else {
                                                // clicked
                                                TopNotClick(type);
                                            }
                                        }
                                        return true;
                                    }
                                });

                                // Each new notification restarts the 5 second auto-hide, so a
                                // burst of events keeps the banner up until 5 seconds after the
                                // last one.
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
            public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
            }
        });
    }

    private float swipeY;

    /**
     * Sets the gender default image while the sender's picture loads, or when it fails or is
     * cancelled. A gender matching neither constant gets the neutral image.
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
     * Show plays the alert sound, using a new MediaPlayer each time, and slides the banner down
     * over 300ms. Hide cancels the pending auto-hide and slides it up 86dp in 100ms after a swipe,
     * or 300ms otherwise.
     */
    public void triggerTopNotification(boolean show, boolean quickResponse) {
        if (show) {
            try {
                topNotSound = MediaPlayer.create(getActivity(), R.raw.mylolalert);
                Utils.executeSound(topNotSound, getActivity(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            topNotWrapper.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            topNotHandler.removeCallbacks(topNotRunnable);
            topNotWrapper.animate().translationY(-Utils.dpToPx(getActivity(), 86)).setDuration(quickResponse ? 100 : 300).start();
        }
    }

    private Handler topNotHandler = new Handler();
    private Runnable topNotRunnable = new Runnable() {
        @Override
        public void run() {
            triggerTopNotification(false, false);
        }
    };

    /**
     * Hides the banner, then acts on the type. Types 1 and 5 open the sender's profile and 2 opens
     * the conversation. Types 4 and 6 set a preference flag and tap the requests or alerts tab,
     * which switches the dashboard and finishes this screen.
     */
    private void TopNotClick(String type) {
        triggerTopNotification(false, false);
        String to_id = (String) topNotWrapper.getTag();
        if (type.equals("1")) {
            Utils.GoToProfile(getActivity(), to_id);
        } else if (type.equals("2")) {
            Utils.GoToConversation(getActivity(), to_id);
        } else if (type.equals("3")) {

        } else if (type.equals("4")) { // Request
            Utils.setPref(getActivity(), PreferenceField.notificationToFriends, true);
            lay_tab_request.performClick();
        } else if (type.equals("5")) {
            Utils.GoToProfile(getActivity(), to_id);
        } else if (type.equals("6")) {
            Utils.setPref(getActivity(), PreferenceField.notificationToVotes, true);
            lay_tab_alert_on.performClick();
        }
    }

    /**
     * Turns app-wide broadcasts into top notifications: type "11" shows a request sent (type 4)
     * and "17" a request accepted (type 5). Other types are ignored.
     */
    private class OnlineUserData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.e(TAG, "OnlineUserDataBreadcast");
            if (intent.hasExtra("type")) {
                String type = intent.getStringExtra("type");
                String from_id = intent.getStringExtra("id");
                if (type.equals("11")) {
                    GetTopNotification(from_id, "4", "");
                } else if (type.equals("17")) {
                    GetTopNotification(from_id, "5", "");
                }
            }
        }
    }


    /**
     * Index of the poll shown in the pager. The arrow handlers keep it within quizList, and
     * deletePoll resets it to 0.
     */
    private int iPosition = 0;
    private TextView tvDeletePoll;
    private TextView tvQuizCounter;
    private ArrayList<PollListResponse.GetAppFilters.Quiz> quizList;
    private ProgressBar pbAnswer1, pbAnswer2, pbAnswer3, pbAnswer4, pbAnswer5, pbAnswer6, pbAnswer7, pbAnswer8;
    private LinearLayout llAnswer1, llAnswer2, llAnswer3, llAnswer4, llAnswer5;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvAnswer5, tvAnswer6, tvAnswer7, tvAnswer8;
    private LinearLayout llAnswer6, llAnswer7, llAnswer8;

    /**
     * Shows the poll block only when the list is non-empty, titled with the count. The arrows and
     * counter are hidden when there is a single poll. It then loads the results of the poll at
     * iPosition. A Volley error is only logged and leaves the block as it was.
     */
    private void getQuizList() {
        String pro_id_clean = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
        String pro_id = Utils.getPref(getActivity(), PreferenceField.userId, "");
        String url = URLs.getToQuizList(pro_id, pro_id_clean);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    PollListResponse quizResponse = new Gson().fromJson(response, PollListResponse.class);
                    if (quizResponse != null && quizResponse.getQuiz.error.code == 0 && quizResponse.getQuiz.quizList.size() != 0) {
                        llQuizMain.setVisibility(View.VISIBLE);
                        quizList = quizResponse.getQuiz.quizList;
                        tvQuizTitle.setText(getString(R.string.polls) + " " + quizList.size());
                        if (quizResponse.getQuiz.quizList.size() == 1) {
                            ivLeftArrow.setVisibility(View.GONE);
                            ivRightArrow.setVisibility(View.GONE);
                            tvQuizCounter.setVisibility(View.GONE);
                        } else {
                            ivLeftArrow.setVisibility(View.VISIBLE);
                            ivRightArrow.setVisibility(View.VISIBLE);
                            tvQuizCounter.setVisibility(View.VISIBLE);
                        }
                        getQuizAnswerList();
                    } else {
                        llQuizMain.setVisibility(View.GONE);
                        tvQuizTitle.setText(getString(R.string.polls));
                    }
                },
                error -> Log.d("TGA", "失败：" + error.toString()));
        queue.add(stringRequest);
    }

    /**
     * Shows the question and a 1-based counter (index 1 of 3 shows "2/3"), then loads that poll's
     * results. Every bar's maximum is the poll's total answers, and a bar's progress is its vote
     * count, so 4 votes out of 10 fill 40%. All eight rows are hidden first and only answers with
     * text are shown again.
     */
    private void getQuizAnswerList() {
        tvQuizQuestion.setText(Html.fromHtml(quizList.get(iPosition).pq_question));
        tvQuizCounter.setText(iPosition + 1 + "/" + quizList.size());
        String quizId = quizList.get(iPosition).pq_id + "";
        String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
        String url = URLs.getQuiz(userId, quizId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    GetQuizResponse quizResponse = new Gson().fromJson(response, GetQuizResponse.class);
                    if (quizResponse != null) {
                        if (quizResponse.getQuiz.error.code == 0) {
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
                            if (quizResponse.getQuiz.pq_a1.length() != 0) {
                                llAnswer1.setVisibility(View.VISIBLE);
                                tvAnswer1.setText(Html.fromHtml(quizResponse.getQuiz.pq_a1) + " (" + quizResponse.getQuiz.pq_v1 + " votes)");
                                pbAnswer1.setProgress(quizResponse.getQuiz.pq_v1);
                            }
                            if (quizResponse.getQuiz.pq_a2.length() != 0) {
                                llAnswer2.setVisibility(View.VISIBLE);
                                tvAnswer2.setText(Html.fromHtml(quizResponse.getQuiz.pq_a2) + " (" + quizResponse.getQuiz.pq_v2 + " votes)");
                                pbAnswer2.setProgress(quizResponse.getQuiz.pq_v2);
                            }
                            if (quizResponse.getQuiz.pq_a3.length() != 0) {
                                llAnswer3.setVisibility(View.VISIBLE);
                                tvAnswer3.setText(Html.fromHtml(quizResponse.getQuiz.pq_a3) + " (" + quizResponse.getQuiz.pq_v3 + " votes)");
                                pbAnswer3.setProgress(quizResponse.getQuiz.pq_v3);
                            }
                            if (quizResponse.getQuiz.pq_a4.length() != 0) {
                                llAnswer4.setVisibility(View.VISIBLE);
                                tvAnswer4.setText(Html.fromHtml(quizResponse.getQuiz.pq_a4) + " (" + quizResponse.getQuiz.pq_v4 + " votes)");
                                pbAnswer4.setProgress(quizResponse.getQuiz.pq_v4);
                            }
                            if (quizResponse.getQuiz.pq_a5.length() != 0) {
                                llAnswer5.setVisibility(View.VISIBLE);
                                tvAnswer5.setText(Html.fromHtml(quizResponse.getQuiz.pq_a5) + " (" + quizResponse.getQuiz.pq_v5 + " votes)");
                                pbAnswer5.setProgress(quizResponse.getQuiz.pq_v5);
                            }
                            if (quizResponse.getQuiz.pq_a6.length() != 0) {
                                llAnswer6.setVisibility(View.VISIBLE);
                                tvAnswer6.setText(Html.fromHtml(quizResponse.getQuiz.pq_a6) + " (" + quizResponse.getQuiz.pq_v6 + " votes)");
                                pbAnswer6.setProgress(quizResponse.getQuiz.pq_v6);
                            }
                            if (quizResponse.getQuiz.pq_a7.length() != 0) {
                                llAnswer7.setVisibility(View.VISIBLE);
                                tvAnswer7.setText(Html.fromHtml(quizResponse.getQuiz.pq_a7) + " (" + quizResponse.getQuiz.pq_v7 + " votes)");
                                pbAnswer7.setProgress(quizResponse.getQuiz.pq_v7);
                            }
                            if (quizResponse.getQuiz.pq_a8.length() != 0) {
                                llAnswer8.setVisibility(View.VISIBLE);
                                tvAnswer8.setText(Html.fromHtml(quizResponse.getQuiz.pq_a8) + " (" + quizResponse.getQuiz.pq_v8 + " votes)");
                                pbAnswer8.setProgress(quizResponse.getQuiz.pq_v8);
                            }
                        }
                    }
                },
                error -> Log.d("TGA", "失败：" + error.toString()));
        queue.add(stringRequest);
    }

    /**
     * A full-screen confirmation dialog. Cancel only closes it, and the action button closes it
     * and then deletes the poll currently shown.
     */
    private void showDeleteQuizAlertDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.custom_dialog_report_0, null);

        TextView txttitle = view.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.delete_poll));

        TextView deleteMessage = view.findViewById(R.id.txtmsg);
        deleteMessage.setText(getResources().getString(R.string.confirm_delete_poll));

        TextView txtcancel = view.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView txtaction = view.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.delete));
        txtaction.setOnClickListener(view1 -> {
            dialog.dismiss();
            deletePoll();
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Deletes the poll at iPosition. The progress dialog is closed on both the response and the
     * error path. Only error code 0 with success 1 resets the pager to the first poll and reloads
     * the list.
     */
    private void deletePoll() {
        ShowProgressDialog();
        String ppPollId = quizList.get(iPosition).pq_id + "";
        String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
        String url = URLs.deleteQuiz(userId, ppPollId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.e("Taggg", "Response=>" + response);
                    CloseProgressDialog();
                    CreatePollResponse pollResponse = new Gson().fromJson(response, CreatePollResponse.class);
                    if (pollResponse != null) {
                        if (pollResponse.getQuiz.error.code == 0) {
                            if (pollResponse.getQuiz.success == 1) {
                                iPosition = 0;
                                getQuizList();
                            }
                        }
                    }
                },
                error -> {
                    CloseProgressDialog();
                    Log.d("TGA", "失败：" + error.toString());
                });
        queue.add(stringRequest);
    }
}
