/*
 * Runs a one-to-one chat screen: it loads the other profile and its message history page by page
 * over HTTP, and it keeps messagelist and detailAdapter in step as the rows on screen. Text,
 * stickers, GIF links and uploaded photos all leave through SendMessage, which appends a local row
 * before the server request goes out. Live events come in over four Pusher channels, subscribed
 * only once GetPusherChannel's reply names the conversation channel; they add incoming messages,
 * add a short-lived typing row, or show a top banner built by GetTopNotification. A negative to_id
 * opens a read-only conversation with no input bar, channels, action buttons or emoji panel. On
 * back the activity returns IsUpdate, LastMsg, IsReply, to_id and mResult to its caller, and
 * onDestroy releases the sounds, the channels and the two receivers registered in onCreate.
 */
package com.app.dashboard;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.adapter.DialogSpinnerAdapter;
import com.app.adapter.FriendDetailAdapter;
import com.app.adapter.GiphyAdapter;
import com.app.adapter.InnerEmojiAdapter;
import com.app.adapter.MainEmojiAdapter;
import com.app.utils.Constant;
import com.app.utils.CustomMultipartEntity;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.ResizeAnimationHeight;
import com.app.utils.URLs;
import com.app.utils.UriHelper;
import com.app.utils.Utils;
import com.app.views.HorizontalListView;
import com.app.views.UploadingProgressDialog;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.gson.Gson;
import com.iOSDialog.iOSDialog;
import com.iOSDialog.iOSDialogBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.sydalor.object.GetActionResponse;
import com.sydalor.object.GetPusherChannelResponse;
import com.sydalor.object.GiphyResponse;
import com.sydalor.object.GiphyResponse.Giphy;
import com.sydalor.object.IsOnlineResponse;
import com.sydalor.object.MainEmojiObject;
import com.sydalor.object.MessageConversationResponse;
import com.sydalor.object.MessageConversationResponse.MessageConversation.Message;
import com.sydalor.object.NewMessageResponse;
import com.sydalor.object.PhotoUploadResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.PushAlertResponse;
import com.sydalor.object.SampleResponse;
import com.sydalor.object.Spinner;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;
import io.branch.referral.BranchShortLinkBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows a message conversation between the logged-in user and another profile.
 */
public class ConversationViewActivity extends BaseActivity {

	/**
	 * Id of the other profile, kept as the string from the "to_id" extra. Several places run it
	 * through Integer.parseInt, so it must be an integer string; a value below zero selects the
	 * read-only conversation path.
	 */
	private String to_id = "0";
	private FriendDetailAdapter detailAdapter;

	@BindView(R.id.appodeal_banner_conversation)
	 BannerView appodealBannerConversation;

	/**
	 * String form of the long "friend_id" extra; it stays empty when the intent lacks that extra.
	 */
	private String mFriend_id="";
	private String TAG = ConversationViewActivity.class.getSimpleName();
	private ImageView imgback;
	private TextView txtuname, txtnomessage;
	private ImageView imgnomsgprofile, imgcam, imgsmiley, imggif, imgmore,imggifpower;
	private LinearLayout lnrnomessage, lnremoji;

	private TextView txtsend, noGifText;
	private StickyListHeadersListView lstmessageconv;
	private EditText edtmsg, gifSearchInput;
	private HorizontalListView lstmainemoiji, giphylist;
	private GridView gvdemoji;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Id of the newest row once the first page has loaded. It is written only while still 0, so
	 * later pages and live messages never change it, and ActionReportClick sends it with a report.
	 */
	private long lastMsgId =0;
	/**
	 * topItem is the page size sent to getMessage, and globalMsgSkip is the offset. Each
	 * pull-to-refresh adds topItem to the offset, so the requests go 0, 20, 40 and so on.
	 * BindDataIxdania drops the page size to 1.
	 */
	private int topItem = 20, globalMsgSkip = 0;
	private ProfileInfoResponse infoResponse, infoResponseTop;
	/**
	 * Rows in display order, oldest first. Every insert and removal here is mirrored in
	 * detailAdapter, because click positions and the typing-row index lookups are used on both
	 * collections.
	 */
	private ArrayList<Message> messagelist = new ArrayList<>();
	private ArrayList<Giphy> giflist = new ArrayList<>();
	/**
	 * Photo file being prepared for upload. onSaveInstanceState keeps its path so a camera capture
	 * still finds its output file if the activity is recreated while the camera is open.
	 * UploadTask clears it after each upload.
	 */
	private File temp_filepath;
	private String to_photo;
	private MainEmojiAdapter mainEmojiAdapter;
	private InnerEmojiAdapter innerEmojiAdapter;
	private ImageLoader imageLoader;
	/**
	 * Index of the sticker pack last picked in the strip, set by MainEmojiClick.
	 */
	private int currentEmojoBlock = 0;
	/**
	 * The top menu starts expanded. triggerTopMenu and triggerGifMenu act only when the requested
	 * state differs from these flags, so repeat calls with the same value do nothing.
	 */
	private boolean isMenuOpen = true, gifMenuOn = false;
	private ListView lvdialogSpinner;
	private DialogSpinnerAdapter dialogSpinnerAdapter;
	private GiphyAdapter gifadapter;
	private Dialog dialogspinner, reportdialog, favdialog, sendfrdrequestdialog;
	/**
	 * Shared client for CheckprofileBlocked. Reusing it lets a new profile check cancel the
	 * previous pending one.
	 */
	private AsyncHttpClient client;
	private UploadingProgressDialog uploadingProgressDialog;

	// Channel related properties
	private Pusher pusher;
	/**
	 * Parsed reply from GetPusherChannel; its msg_fr value names the conversation channel.
	 */
	private GetPusherChannelResponse channelResponse;
	private Channel channelMessage, channelOnline, channelAlert, channelTyping;
	private Bitmap bitmap;
	
	// Top menu related properties
	private FrameLayout convTopMenuWrapper, convTopNotWrapper;
	private LinearLayout securityWrapper, lnrtitle, msgInputMainWrap, msgGifSearchWrap;
	private ImageView imgnewprofile;
	private ImageView convFriendButton, convVoteButton, convWinkButton, convForwardButton, convMoreButton;

	private ImageView convActionIcon, convVisitProfile;
	private TextView convActionCancel, convActionCancelMore, convActionTitle, convActionExecute, convActionMessage,
			convActionFavorite, convActionReport, convActionDelete, convActionBlock;
	private LinearLayout convActionNormal, convActionMore, errorWrapper, msgInputWrapper;

	private FrameLayout actionPopMsgWrap;
	private TextView txtnewname, txtnewmsg, securityButton;
	private ImageView convBgImage, convBgImageHeader;
	private LinearLayout lnrprofile, lnrnewmsg;

	/**
	 * Selects what the action popup shows and what ExecuteActionClick runs: 0 add friend, 1
	 * unfriend, 2 vote, 3 already voted, 4 wink, 5 already winked, 6 the more-options list. The
	 * action buttons carry these values as view tags, set by GetActionsHandler and by the call
	 * methods after each action.
	 */
	private int curActionPopType = -1;
	/**
	 * Share link made by Branch on the first forward and reused for later forwards in this
	 * activity.
	 */
	private String forwardUrl = "";
	/**
	 * Blocks a second forward until onResume resets it, so repeated taps during link generation or
	 * while the chooser is open start only one share.
	 */
	private boolean forwardTapped = false;
	/**
	 * Login of the other profile, filled by BindData. The block dialog and the popup message
	 * substitute it into their text.
	 */
	private String to_login = "";
	/**
	 * Set when the server answers the message load with error code 3.
	 * getConversationInfoHandler.onFinish then shows the security view in place of the empty-chat
	 * view and hides the input bar.
	 */
	private boolean chatIsHidden = false;


	/**
	 * Sounds created in initview and released in onDestroy; msgSound plays for every row added by
	 * addNewConversation.
	 */
	private MediaPlayer msgSound, popUpSound;

    /**
     * Registered on the activity context in onCreate, not through LocalBroadcastManager, so it
     * must be unregistered the same way in onDestroy.
     */
    private UpdatePrivilegedData updatePrivilegedData;

	/**
	 * Stores only the photo path; the message list and other state are rebuilt by reloading from
	 * the server.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (temp_filepath != null) {
			outState.putString("temp_filepath", temp_filepath.getAbsolutePath());
		}
	}

	/**
	 * Both receivers are registered before the connectivity check. This way they exist for
	 * onDestroy's unregister calls even when onCreate returns early at the no-network screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationview);
		ButterKnife.bind(this);
		// Restores the camera output file so onActivityResult for request 101 can find the photo
		// after the activity was recreated.
		if (savedInstanceState != null && savedInstanceState.getString("temp_filepath") != null) {
			temp_filepath = new File(savedInstanceState.getString("temp_filepath"));
		}

		// Sets up the banner ad SDK and turns off one ad network. ShowGoogleAd decides later
		// whether a banner is actually shown.
		Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
		Appodeal.disableNetwork(this, "cheetah");

		// Reports the screen view to analytics before any other setup.
		Utils.googleTrack("Conversation View", getApplication());
		updatePrivilegedData = new UpdatePrivilegedData();
		// Lets another screen tell this one that the user's privileged status changed; the
		// receiver redraws the rows.
		getActivity().registerReceiver(updatePrivilegedData, new IntentFilter(Constant.UPDATE_PRIVILEGED));

		onlineUserData = new OnlineUserData();
		// Local broadcasts of friend-request events are turned into top banners by OnlineUserData.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onlineUserData,
				new IntentFilter(Constant.OnlineUserData));

		// Without a connection initview never runs, so every view field and the Pusher client stay
		// null for the life of this instance.
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
			return;
		}

		initview();
		ShowGoogleAd();
	}

	/**
	 * Binds views and listeners, then picks one of two startup paths by the sign of to_id. It
	 * finishes at once when the intent has no "to_id", before any view is looked up.
	 */
	private void initview() {
		msgSound = MediaPlayer.create(this, R.raw.textbubble);
		popUpSound = MediaPlayer.create(this, R.raw.notificationpopup);
		branch = Branch.getInstance(getActivity());

		if (getIntent() == null || !getIntent().hasExtra("to_id")) {
			finish();
			return;
		}
		// Resets the hidden-chat state before the first load.
		chatIsHidden = false;

        lnrnomessage = findViewById(R.id.lnrnomessage);
		lnrnomessage.setVisibility(View.GONE);
		txtnomessage = (TextView) findViewById(R.id.txtnomessage);
		imgnomsgprofile = (ImageView) findViewById(R.id.imgnomsgprofile);
		// Image loader with a disk cache folder, shared by the background, avatar and top-banner
		// loads.
		imageLoader = Utils.initImageLoaderWithCacheFolder(getActivity());

        noGifText = findViewById(R.id.noGifText);

        securityWrapper = findViewById(R.id.securityWrapper);
        securityButton = findViewById(R.id.securityButton);

		convFriendButton = findViewById(R.id.convFriendButton);
		convFriendButton.setOnClickListener(FriendClick);

		convVoteButton = findViewById(R.id.convVoteButton);
		convVoteButton.setOnClickListener(VoteClick);

		convWinkButton = findViewById(R.id.convWinkButton);
		convWinkButton.setOnClickListener(WinkClick);

		convForwardButton = findViewById(R.id.convForwardButton);
		convForwardButton.setOnClickListener(ForwardClick);

		convMoreButton = findViewById(R.id.convMoreButton);
		convMoreButton.setOnClickListener(MoreClick);

		convVisitProfile = findViewById(R.id.convVisitProfile);
		convVisitProfile.setOnClickListener(VisitProfileClick);

        msgInputMainWrap = findViewById(R.id.msgInputMainWrap);
        msgGifSearchWrap = findViewById(R.id.msgGifSearchWrap);

		gifSearchInput = findViewById(R.id.gifSearchInput);
		// Every edit fires a new GIF request; an emptied box falls back to trending GIFs in
		// gifSearch. The setText("") in triggerGifMenu also fires this watcher.
		gifSearchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				gifSearch();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

        lnrtitle = findViewById(R.id.lnrtitle);
        lnrnewmsg = findViewById(R.id.lnrnewmsg);
		lnrnewmsg.setVisibility(View.GONE);
		imgnewprofile = findViewById(R.id.imgnewprofile);
		txtnewname = (TextView) findViewById(R.id.txtnewname);
		txtnewmsg = (TextView) findViewById(R.id.txtnewmsg);

		edtmsg = (EditText) findViewById(R.id.edtmsg);
		// The focus listener closes the sticker panel when the text box gets focus, so the
		// keyboard and the panel are not open together.
		edtmsg.setOnFocusChangeListener(FocusChangeLisner);
		// Sends the throttled start_typing event to the other user while text is entered.
		edtmsg.addTextChangedListener(ChatTextWatcher);
		edtmsg.clearFocus();
		lnremoji = (LinearLayout) findViewById(R.id.lnrsho);
		lnremoji.setVisibility(View.GONE);
		imgcam = (ImageView) findViewById(R.id.imgcam);
		imgcam.setOnClickListener(PicClick);
		imgsmiley = (ImageView) findViewById(R.id.imgsmiley);
		imgsmiley.setOnClickListener(SmileyClick);
		imggif = (ImageView) findViewById(R.id.imggif);
		imggif.setOnClickListener(GifClick);
		imggifpower = findViewById(R.id.imggifpower);
		imggifpower.setOnClickListener(GifClick);
		actionPopMsgWrap = findViewById(R.id.actionPopMsgWrap);
		// Starts fully transparent; triggerActionPopup fades it in and out and switches its
		// visibility.
		actionPopMsgWrap.setAlpha(0f);


		errorWrapper = findViewById(R.id.errorWrapper);
		// Caps the popup card at 440dp. On narrower screens it takes the screen width less 40dp;
		// at density 2, for example, a 720px screen is under 880px, so the card becomes 720 - 80 =
		// 640px wide.
		if (Constant.SCREEN_WIDTH > Utils.dpToPx(getActivity(), 440)) {
			errorWrapper.getLayoutParams().width = Utils.dpToPx(getActivity(), 440);
		} else {
			errorWrapper.getLayoutParams().width = Constant.SCREEN_WIDTH - Utils.dpToPx(getActivity(), 40);
		}
		errorWrapper.requestLayout();
		// The card rests 50dp down; triggerActionPopup slides it to 0 on show and back to 50dp on
		// hide.
		errorWrapper.setY(Utils.dpToPx(getActivity(), 50));

		convActionIcon = findViewById(R.id.convActionIcon);
		convActionCancel = findViewById(R.id.convActionCancel);
		convActionCancel.setOnClickListener(CloseActionClick);
		convActionTitle = findViewById(R.id.convActionTitle);
		convActionExecute = findViewById(R.id.convActionExecute);
		convActionExecute.setOnClickListener(ExecuteActionClick);
		convActionMessage = findViewById(R.id.convActionMessage);
		convActionNormal = findViewById(R.id.convActionNormal);
		convActionMore = findViewById(R.id.convActionMore);
		convActionFavorite = findViewById(R.id.convActionFavorite);
		convActionFavorite.setOnClickListener(FavoriteClick);
		convActionReport = findViewById(R.id.convActionReport);
		convActionReport.setOnClickListener(ActionReportClick);
		convActionDelete = findViewById(R.id.convActionDelete);
		convActionDelete.setOnClickListener(mActionConversationDelete);
		convActionBlock = findViewById(R.id.convActionBlock);
		convActionBlock.setOnClickListener(ActionBlockClick);
		convActionCancelMore = findViewById(R.id.convActionCancelMore);
		convActionCancelMore.setOnClickListener(CloseActionClick);

        convBgImage = findViewById(R.id.convBgImage);
		convBgImageHeader = findViewById(R.id.convBgImageHeader);
		// Sizes the header image to the whole screen so the profile photo copied into it by
		// LoadBgImage fills the area behind the header.
		convBgImageHeader.getLayoutParams().width = Constant.SCREEN_WIDTH;
		convBgImageHeader.getLayoutParams().height = Constant.SCREEN_HEIGHT;
		convBgImageHeader.requestLayout();

		
		giphylist = (HorizontalListView) findViewById(R.id.giphylist);
		giphylist.setOnItemClickListener(GifItemClick);
		gifadapter = new GiphyAdapter(getActivity());
		giphylist.setAdapter(gifadapter);

		convTopMenuWrapper = findViewById(R.id.convTopMenuWrapper);
		// Compares the Y at finger down with the Y at finger up: a downward drag opens the top
		// menu, an upward drag closes it, and equal values do nothing. Returning true keeps the
		// gesture, so ACTION_UP still reaches this listener.
		convTopMenuWrapper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {
						topMenuSwipeY = event.getY();
						break;
					}
					case MotionEvent.ACTION_UP: {
						if(topMenuSwipeY < event.getY()){
							Debug.e("TopMenuSwipe","DOWN");
							triggerTopMenu(true);
						} else if(topMenuSwipeY > event.getY()){
							Debug.e("TopMenuSwipe","UP");
							triggerTopMenu(false);
						}
						break;
					}
				}
				return true;
			}
		});


		// The send button reads, encodes and sends the typed text through SendClick.
		txtsend = (TextView) findViewById(R.id.txtsend);
		txtsend.setOnClickListener(SendClick);

		// Read only after the intent check above, so to_id is present but may still be any string
		// the caller put there.
		to_id = getIntent().getStringExtra("to_id");
		if(getIntent().hasExtra("friend_id")){
			// The extra is read as a long and stored as its decimal string; when the key holds
			// some other type, getLongExtra gives 0.
			mFriend_id = String.valueOf(getIntent().getLongExtra("friend_id", 0));
		}

		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);
		lnrprofile = (LinearLayout) findViewById(R.id.lnrprofile);
		lnrprofile.setOnClickListener(ProfileClick);
		txtuname = (TextView) findViewById(R.id.txtuname);
		imgmore = (ImageView) findViewById(R.id.imgmore);
		imgmore.setOnClickListener(MoreClick);

		mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		// A pull on the list loads the next older page instead of refreshing the current one.
		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.orange_loader, R.color.green_loader, R.color.blue_loader, R.color.orange_loader);
		lstmessageconv = (StickyListHeadersListView) findViewById(R.id.lstmessageconv);
		// Keeps autofill from scanning the message rows on Android 8 and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			lstmessageconv.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}
		// A tap on a row toggles that row's read-time label through MainListClick.
		lstmessageconv.setOnItemClickListener(MainListClick);

		lstmessageconv.setDrawingListUnderStickyHeader(false);
		// Day headers scroll away with the rows instead of sticking to the top.
		lstmessageconv.setAreHeadersSticky(false);

		// Any touch on the list hides the keyboard, GIF panel, top menu and sticker panel. It
		// returns false so scrolling and row clicks still work.
		lstmessageconv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideKeyBoard(getActivity(), v);
				triggerGifMenu(false);
				triggerTopMenu(false);
				HideEmoji();
				return false;
			}
		});
	

		
		msgInputWrapper = (LinearLayout) findViewById(R.id.msgInputWrapper);
		// Starts from an empty list; getConversation fills it later.
		messagelist = new ArrayList<Message>();
		// The adapter gets to_id to tell the partner's rows from the user's own, plus the
		// listeners for image, privileged, profile and GIF taps inside rows.
		detailAdapter = new FriendDetailAdapter(getActivity(), to_id, ImageClick, PrivilegedClick, VisitProfileClick, GifViewClick);
		lstmessageconv.setAdapter(detailAdapter);
		detailAdapter.addAll(messagelist);


        convTopNotWrapper = findViewById(R.id.topNotWrapper);
		// Parks the top banner 86dp above its place; triggerTopNotification slides it between that
		// offset and 0.
		convTopNotWrapper.setY(-Utils.dpToPx(getActivity(), 86));
		topNotFade = findViewById(R.id.topNotFade);
		topNotImage = findViewById(R.id.topNotImage);
		topNotLogin = findViewById(R.id.topNotLogin);
		topNotText = findViewById(R.id.topNotText);

		// Negative ids go straight to the read-only path, which skips profile actions, stickers,
		// live channels, the profile request and the unread update.
		if (Integer.parseInt(to_id) < 0) {
			BindDataIxdania();
		} else {
			// Order of the startup requests: action button states, sticker panel, channel lookup,
			// then the profile load, whose handler calls BindData and so loads the first page of
			// messages, and finally the unread-count update.
			getActions();
			InitialEmaoji();
			setChannel();
			loadMyFriend();
			updateMsgNumber();
		}
	}

	/**
	 * Builds the pack strip and its adapter, then fills the grid with the default pack at index 4.
	 * If index 4 cannot be read, the catch falls back to the first pack.
	 */
	private void InitialEmaoji() {

		lstmainemoiji = (HorizontalListView) findViewById(R.id.lstmainemoiji);
		lstmainemoiji.setOnItemClickListener(MainEmojiClick);
		GetMainEmoji();
		mainEmojiAdapter = new MainEmojiAdapter(getActivity());
		lstmainemoiji.setAdapter(mainEmojiAdapter);
		mainEmojiAdapter.addAll(getemojilist);
		gvdemoji = (GridView) findViewById(R.id.gvdemoji);

		innerEmojiAdapter = new InnerEmojiAdapter(getActivity());
		gvdemoji.setAdapter(innerEmojiAdapter);
		gvdemoji.setOnItemClickListener(InnerEmojiItemClick);

		try {
			BindEmoji(getemojilist.get(4).stickersize, getemojilist.get(4).StickerId);
		} catch (Exception e) {
			BindEmoji(getemojilist.get(0).stickersize, getemojilist.get(0).StickerId);
		}
	}

	/**
	 * Builds the fixed list of 11 sticker packs. Each entry has a strip icon, a folder number and
	 * a sticker id that go into sent sticker messages, and the number of stickers in the pack.
	 * Only the entry at index 4 starts selected, which matches the pack InitialEmaoji shows first.
	 */
	private void GetMainEmoji() {
		getemojilist = new ArrayList<>();

		MainEmojiObject emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_10306086;
		emoji.IsSelected = false;
		emoji.foldername = 2;
		emoji.StickerId = "10306086";
		emoji.stickersize = 32;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_55738890;
		emoji.IsSelected = false;
		emoji.foldername = 3;
		emoji.StickerId = "55738890";
		emoji.stickersize = 18;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_24617504;
		emoji.IsSelected = false;
		emoji.foldername = 4;
		emoji.StickerId = "24617504";
		emoji.stickersize = 12;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_65058560;
		emoji.IsSelected = false;
		emoji.foldername = 5;
		emoji.StickerId = "65058560";
		emoji.stickersize = 17;
		getemojilist.add(emoji);

		// Selected by default
		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_57048644;
		emoji.IsSelected = true;
		emoji.foldername = 6;
		emoji.StickerId = "57048644";
		emoji.stickersize = 32;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_30671646;
		emoji.IsSelected = false;
		emoji.foldername = 7;
		emoji.StickerId = "30671646";
		emoji.stickersize = 9;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_45206465;
		emoji.IsSelected = false;
		emoji.foldername = 8;
		emoji.StickerId = "45206465";
		emoji.stickersize = 30;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_28169936;
		emoji.IsSelected = false;
		emoji.foldername = 9;
		emoji.StickerId = "28169936";
		emoji.stickersize = 25;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_82899522;
		emoji.IsSelected = false;
		emoji.foldername = 10;
		emoji.StickerId = "82899522";
		emoji.stickersize = 12;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_38479608;
		emoji.IsSelected = false;
		emoji.foldername = 11;
		emoji.StickerId = "38479608";
		emoji.stickersize = 12;
		getemojilist.add(emoji);

		emoji = new MainEmojiObject();
		emoji.resid = R.drawable.small_1_show_sticker_17761111;
		emoji.IsSelected = false;
		emoji.foldername = 12;
		emoji.StickerId = "17761111";
		emoji.stickersize = 18;
		getemojilist.add(emoji);
	}

	/**
	 * Looks up drawables named big_<n>_show_sticker_<id> for n from 1 to size. For size 3 and id X
	 * this gives big_1_show_sticker_X through big_3_show_sticker_X. getIdentifier returns 0 for a
	 * name that is not in the resources, and that id goes into the grid as it is.
	 */
	private void BindEmoji(int size, String stickerId) {
		inneremojilist = new ArrayList<>();
		for (int i = 1; i <= size; i++) {
			String resName = "big_" + i + "_show_sticker_" + stickerId;
			int resid = getResources().getIdentifier(resName, "drawable", getPackageName());
			MainEmojiObject emoji = new MainEmojiObject();
			emoji.resid = resid;
			emoji.IsSelected = false;
			inneremojilist.add(emoji);
		}
		innerEmojiAdapter.addAll(inneremojilist);
	}

	/**
	 * Marks only the tapped pack as selected, redraws the strip and loads that pack's grid.
	 * InnerEmojiItemClick reads this flag through GetSelectedItem, so it decides which pack's
	 * numbers go into a sent sticker.
	 */
	private void SetEmojiBlock(int position) {
		for (int i = 0; i < getemojilist.size(); i++) {
			getemojilist.get(i).IsSelected = (i == position);
		}
		mainEmojiAdapter.addAll(getemojilist);
		BindEmoji(getemojilist.get(position).stickersize, getemojilist.get(position).StickerId);
	}

	/**
	 * Swaps the text input row for the GIF search row and back. Opening also fetches trending
	 * GIFs. Closing empties the search box, which fires its watcher and runs one more trending
	 * request through gifSearch.
	 */
	private void triggerGifMenu(boolean show) {
		if(show) {
			if(gifMenuOn != true) {
				getTrendingGifs();
				gifMenuOn = true;
				imggif.setImageResource(R.drawable.conv_gif_icon_on);
				msgInputMainWrap.setVisibility(View.GONE);
				msgGifSearchWrap.setVisibility(View.VISIBLE);
			}
		} else {
			if(gifMenuOn == true) {
				gifMenuOn = false;
				imggif.setImageResource(R.drawable.conv_gif_icon);
				msgInputMainWrap.setVisibility(View.VISIBLE);
				msgGifSearchWrap.setVisibility(View.GONE);
				gifSearchInput.setText("");
			}
		}

	}

	/**
	 * The tag is the row's index in messagelist. A GIF row's message text is the GIF URL itself,
	 * because GifItemClick sends the URL as the message body.
	 */
	View.OnClickListener GifViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			Debug.e(TAG, "GIFTapped" +pos);
			Intent gifView = new Intent(getActivity(), PhotoviewActivity.class);
			gifView.putExtra("isGif", true);
			gifView.putExtra("gifUrl", messagelist.get(pos).mess);

			startActivity(gifView);
		}
	};

	
	/**
	 * Flips the row's isActive flag and shows or hides the matching read-time label. Rows whose
	 * fr_id equals to_id are the partner's. Which label is changed depends on whether that row's
	 * image layout or text layout is visible.
	 */
	AdapterView.OnItemClickListener MainListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			boolean status = !messagelist.get(position).isActive;
			messagelist.get(position).isActive = status;

			if(messagelist.get(position).fr_id.equals(to_id)){
					if (view.findViewById(R.id.lnrotherimgchat).getVisibility() == View.VISIBLE) {
							view.findViewById(R.id.picotherreadtime).setVisibility(!status ? View.GONE : View.VISIBLE);
					} else {
						view.findViewById(R.id.msgotherreadtime).setVisibility(!status ? View.GONE : View.VISIBLE);
					}
			}else{
				if (view.findViewById(R.id.lnrmyimgchat).getVisibility() == View.VISIBLE) {
						view.findViewById(R.id.txtimageread).setVisibility(!status ? View.GONE : View.VISIBLE);
				} else {
					view.findViewById(R.id.txtmsgread).setVisibility(!status ? View.GONE : View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Closes the GIF panel and sends the original-size URL of the tapped GIF as a plain message.
	 * The position indexes giflist, which GiphyHandler keeps in step with the adapter.
	 */
	AdapterView.OnItemClickListener GifItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			triggerGifMenu(false);

			String gifurl = giflist.get(position).imagesObject.original.url;
			Utils.hideKeyBoard(getActivity(), gifSearchInput);
			SendMessage(gifurl, "", "");
		}
	};
	
	/**
	 * Shared by the GIF icon and the powered-by image; it toggles the panel after closing the
	 * keyboard and the sticker panel.
	 */
	View.OnClickListener GifClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utils.hideKeyBoard(getActivity(), v);
			HideEmoji();
			triggerGifMenu(!gifMenuOn);
		}
	};
	
	/**
	 * The button's tag is 0 or 1, set by GetActionsHandler and after each friend call, so the
	 * popup offers adding or removing as fits.
	 */
	View.OnClickListener FriendClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			curActionPopType = (Integer) v.getTag();
			triggerActionPopup(true);
		}
	};
	
	View.OnClickListener VoteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The catch covers a tap made before GetActionsHandler has set a tag on the vote
			// button.
			try {
				curActionPopType = (Integer) v.getTag();
				triggerActionPopup(true);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener WinkClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag 4 opens the wink popup; tag 5 shows the already-winked toast instead.
			curActionPopType = (Integer) v.getTag();
			triggerActionPopup(true);
		}
	};
	
	/**
	 * Closes the popup and then shares at most once until the next onResume. A cached link is
	 * shared at once. Otherwise a short link holding the profile id, login and photo from
	 * infoResponse is built in the background, and the share starts when the link arrives. Both
	 * paths read infoResponse, so the profile must have loaded.
	 */
	View.OnClickListener ForwardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			triggerActionPopup(false);
			if(forwardTapped) return;
			forwardTapped = true;
			if(forwardUrl != null && !forwardUrl.equals("")) {
				StartForward(forwardUrl);
			} else {
				// Generate a Branch share link for this profile
				int shareid = Integer.parseInt(to_id);
				String mLogin = infoResponse.info.p_login;
				String mPhoto = infoResponse.info.p_photo;
				
				JSONObject sharelinkdata = new JSONObject();
				try {
					sharelinkdata.put("u_id", shareid);
					sharelinkdata.put("p_login", mLogin);
					sharelinkdata.put("p_photo", mPhoto);
					sharelinkdata.put("forwarded", "true");
				} catch (JSONException e) {
					e.printStackTrace();
					Debug.e("ERROR", "");
				}
				
				ArrayList<String> tags = new ArrayList<String>();
				tags.add("inviteChallenge");
				tags.add("userInvite");
				if(getActivity() != null) {
					BranchShortLinkBuilder shareLinkBuilder = new BranchShortLinkBuilder(getApplicationContext())
							.addTags(tags)
							.setChannel("text_message")
							.setFeature("share")
							.setCampaign("new_invitation")
							.setParameters(sharelinkdata);
					
					// On failure url is null; nothing is shared then.
					shareLinkBuilder.generateShortUrl((url, error) -> {
								if (url != null) {
									forwardUrl = url;
									StartForward(forwardUrl);
								}
					});
				}
			}
		}
	};
	
	/**
	 * Tag 0 adds the profile to favourites and any other value removes it. GetActionsHandler sets
	 * the tag, and each call flips it afterwards.
	 */
	View.OnClickListener FavoriteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			triggerActionPopup(false);
			int mode = (Integer) v.getTag();
			if(mode == 0){
				AddToFavouriteCall();
			} else {
				RemoveFavoriteCall();
			}

		}
	};
	
	/**
	 * The tag holds the full image URL set by the adapter. A tap on a row with no tag does
	 * nothing, and errors while starting the viewer are ignored.
	 */
	View.OnClickListener ImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				try {
					String url = (String) v.getTag();
					Intent photoviewActivity = new Intent(getActivity(), PhotoviewActivity.class);
					photoviewActivity.putExtra("url", url);
					startActivity(photoviewActivity);
				} catch (Exception e) { }
			}
		}
	};

	private ArrayList<MainEmojiObject> getemojilist = new ArrayList<>();
	private ArrayList<MainEmojiObject> inneremojilist = new ArrayList<>();
	
	/**
	 * Builds the sticker text from the 1-based grid position, the selected pack's folder number
	 * and its sticker id. The third sticker of the default pack gives
	 * "[0].[3].[6].[57048644].[ST1C43R]". The trailing marker is what GenerateNotification and
	 * addNewConversation look for when they label a row as a sticker.
	 */
	AdapterView.OnItemClickListener InnerEmojiItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MainEmojiObject obj = mainEmojiAdapter.GetSelectedItem();
			if (obj != null) {
				int fid = obj.foldername;
				String sid = obj.StickerId;
				int stickerposition = position+1;
				
				String stickerstr = "[0].[" + stickerposition + "].[" + fid + "].[" + sid + "].[ST1C43R]";
				
				Debug.e(TAG, "stickerstr " +stickerstr);
				SendMessage(stickerstr, "", "");
				HideEmoji();
			}

		}
	};
	
	/**
	 * Switches the grid to the tapped pack and remembers its index.
	 */
	AdapterView.OnItemClickListener MainEmojiClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SetEmojiBlock(position);
			currentEmojoBlock = position;

		}
	};

	/*******************************
	 * PUSHER CHANNELS
	 ****************************************/

	private ChannelEventListener MessageAlertListener = new ChannelEventListener() {

		// Pusher reports each channel subscription here; only a log line is written.
		@Override
		public void onSubscriptionSucceeded(String channelName) {
			Debug.e(TAG, "onSubscriptionSucceeded");
		}

		@Override
		public void onEvent(PusherEvent event) {

			// Pusher calls listeners on its own thread, so parsing and every view change are
			// posted to the UI thread.
			runOnUiThread(() -> {
				Debug.e(TAG, "****************** MessageAlertListener ********************" + event.getData());

				Gson gson = new Gson();
				NewMessageResponse response = gson.fromJson(event.getData(), NewMessageResponse.class);

				if (response != null) {
					// The message text can carry fields split by "[!img!]": part 0 is the text and
					// part 2 the attachment when there are exactly three parts.
					// "hi[!img!]x[!img!]a.jpg" gives msg "hi" and attach "a.jpg". split drops
					// trailing empty parts, so a body made only of separators gives zero parts and
					// is ignored.
					String mess[] = response.msg.split("\\[!img!\\]");
					for (int i = 0; i < mess.length; i++) {
						Debug.e(TAG, "my_message_split_string i" + i + " =" + mess[i]);
					}

					if (mess.length == 0)
						return;

					String msg = "";
					if (mess[0].length() > 0)
						msg = mess[0];
					String attach = "";
					if (mess.length == 3) {
						if (mess[2].length() > 0)
							attach = mess[2];
					}

					// A message from the open partner removes the typing row, appends the message,
					// and marks the conversation read on the server. A message from anyone else
					// only raises a type 2 banner.
					if (response.fr_pro_id.equals(to_id)) {
						clearTyping();
						// The attachment name is passed as both attachment and attachment name,
						// since the event carries only one value.
						addNewConversation("" + to_id, response.fr_login, response.fr_pic, msg, attach, attach, response.fr_sex, response.timestamp, false, false);
						updateMsgNumber();
					} else {
						GetTopNotification(response.fr_pro_id, "2", Utils.topNotTypes(getActivity(), msg, attach));
					}
				}
			});

		}
	};

	/**
	 * Alerts on the user's own channel raise a type 6 banner, and only when the payload names a
	 * shout user.
	 */
	private ChannelEventListener NewAlertListener = new ChannelEventListener() {

		@Override
		public void onSubscriptionSucceeded(String channelName) {
			Debug.e(TAG, "onSubscriptionSucceeded");
		}

		@Override
		public void onEvent(PusherEvent event) {
			runOnUiThread(() -> {
				Debug.e(TAG, "****************** NewAlertListener getCounters call********************" + event.getData());
				Gson gson = new Gson();
				PushAlertResponse pushAlertResponse = gson.fromJson(event.getData(), PushAlertResponse.class);
				Debug.e(TAG, "" + pushAlertResponse);

				// The shout id goes to GetTopNotification as its data argument.
				if (pushAlertResponse.shout_user != null) {
					GetTopNotification(pushAlertResponse.shout_user, "6", pushAlertResponse.shout_id);
				}
			});

		}
	};

	/**
	 * A friend coming online raises a type 1 banner for that profile id.
	 */
	private ChannelEventListener ChannelOnlineEventListener = new ChannelEventListener() {

		@Override
		public void onSubscriptionSucceeded(String channelName) {
		}

		@Override
		public void onEvent(PusherEvent event) {
			runOnUiThread(() -> {
				Gson gson = new Gson();
				IsOnlineResponse pushOnlineResponse = gson.fromJson(event.getData(), IsOnlineResponse.class);

				if (pushOnlineResponse != null) {
					GetTopNotification(pushOnlineResponse.pro_id, "1", "");
				}
			});

		}
	};

	/**
	 * Every start_typing event adds the typing row, or extends it if one is already shown.
	 */
	private ChannelEventListener TypingListener = new ChannelEventListener() {

		@Override
		public void onSubscriptionSucceeded(String channelName) {
		}

		@Override
		public void onEvent(PusherEvent event) {
			runOnUiThread(() -> {
				startTypeAnim();
			});

		}
	};

	/**
	 * Runs the one-second ticks that hide the new-message banner.
	 */
	private Handler handlernotification = new Handler();

	// Hides the new message banner after ten ticks of one second
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// GenerateNotification sets the counter to 1 and posts the first tick, so the tick
			// that raises it to 10 comes nine ticks later, about nine seconds after the banner
			// appears.
			NotificationCounter++;
			if (NotificationCounter == 10) {
				Animation myslidelnr;
				myslidelnr = AnimationUtils.loadAnimation(getActivity(), R.anim.profile_back_up);
				// The slide-up runs first; the title row returns only when it ends.
				lnrnewmsg.startAnimation(myslidelnr);

				myslidelnr.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						lnrnewmsg.setVisibility(View.GONE);
						lnrtitle.setVisibility(View.VISIBLE);
					}
				});
				// No tick is reposted on this path, so the chain stops here.
				handlernotification.removeCallbacks(runnable);
			} else {
				handlernotification.postDelayed(runnable, 1000);
			}
		}
	};
	
	/**
	 * The tag is the sender id set by GenerateNotification. It is broadcast as "NewMessage" and
	 * this screen finishes, leaving the receiver to open the other chat.
	 */
	View.OnClickListener NewMessageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				String to_id = (String) v.getTag();

				Intent intent = new Intent("NewMessage");
				intent.putExtra("to_id", to_id);
				sendBroadcast(intent);
				finish();
			}
		}
	};

	/**
	 * Counts banner ticks for runnable; GenerateNotification resets it.
	 */
	private int NotificationCounter = 0;

	/**
	 * Creates the client only; no channel is subscribed until GetPusherChannelHandler gets a valid
	 * reply.
	 */
	private void setChannel() {

		pusher = new Pusher(Constant.PUSHER_APP_KEY, Constant.pusherOptions());
		GetPusherChannel();
	}

	/**
	 * Asks the server which channel carries this conversation, sending the stored user id and
	 * to_id.
	 */
	private void GetPusherChannel() {
		String userid = Utils.getPref(getActivity(), PreferenceField.userId, "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);

		client.get(URLs.GetPushChannel(userid, to_id), new GetPusherChannelHandler());
	}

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
		 * On error code 0 it subscribes the conversation channel named from msg_fr, then the
		 * typing, alert and online channels named with the user's clean id, binds a listener to
		 * each, and then connects. If the reply is missing fields, the catch leaves the screen
		 * with no live updates.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				if (str.length() > 0) {
					Debug.e("GetPusherChannelHandler", "" + str);

					if (str.length() > 0) {
						Gson gson = new Gson();
						channelResponse = gson.fromJson(str, GetPusherChannelResponse.class);
						if (channelResponse != null && channelResponse.pusherchannel.error.code == 0) {

							String mUserId = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
							channelMessage = pusher.subscribe("mail_" + channelResponse.pusherchannel.msg_fr);
							channelMessage.bind("new_message", MessageAlertListener);

							// The partner's ChatTextWatcher sends start_typing to this same
							// global_type_ name built from the receiver's id.
							channelTyping = pusher.subscribe("global_type_" + mUserId);
							channelTyping.bind("start_typing", TypingListener);

							channelAlert = pusher.subscribe("notification_" + mUserId);
							channelAlert.bind("new_alert", NewAlertListener);

							channelOnline = pusher.subscribe("bottom_notification_" + mUserId);
							channelOnline.bind("friend_online", ChannelOnlineEventListener);

							pusher.connect(new ConnectionEventListener() {
								@Override
								public void onConnectionStateChange(ConnectionStateChange change) {
									Debug.e(TAG, "State changed to " + change.getCurrentState() + " from " + change.getPreviousState());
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
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}

	/**
	 * Turns local friend-request broadcasts into banners: type "11" shows banner 4 and type "17"
	 * shows banner 5. Other types and intents without "type" are ignored.
	 */
	private class OnlineUserData extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.e(TAG, "OnlineUserDataBreadcast");
			if (intent.hasExtra("type")) {
				String type = intent.getStringExtra("type");
				String to_id = intent.getStringExtra("id");

				if (type.equals("11")) {
					GetTopNotification(to_id, "4", "");
				} else if (type.equals("17")) {
					GetTopNotification(to_id, "5", "");
				}
			}
		}

	}
	
	private OnlineUserData onlineUserData;
	/**
	 * Tells the server this conversation is being viewed. On success a local UPDATE_TAB_Refresh
	 * broadcast lets other screens refresh their counters.
	 */
	private void updateMsgNumber() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.updateProfileMsgNbr(getActivity(), "" + to_id), new updateMsgNumberHandler());
	}

	public class updateMsgNumberHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "updateMsgNumberHandler response " + str);

				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.UPDATE_TAB_Refresh));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}


	/**
	 * Unbinds each listener, then unsubscribes each channel, then disconnects. The null checks
	 * cover the no-network and negative-id paths, where no channel was ever subscribed.
	 */
	private void ClearChannel() {

		if(channelMessage != null) channelMessage.unbind("new_message", MessageAlertListener);
		if(channelTyping != null) channelTyping.unbind("start_typing", TypingListener);
		if(channelAlert != null) channelAlert.unbind("new_alert", NewAlertListener);
		if(channelOnline != null) channelOnline.unbind("friend_online", ChannelOnlineEventListener);
		
		
		if(channelAlert != null && channelAlert.getName() != null && channelAlert.getName().length() > 0) {
			pusher.unsubscribe(channelAlert.getName());
			Debug.e(TAG, "UnSubscribe main channelAlert");
		}
		
		// Unsubscribe to the new_message channel
		if(channelMessage != null && channelMessage.getName() != null && channelMessage.getName().length() > 0) {
			pusher.unsubscribe(channelMessage.getName());
			Debug.e(TAG, "UnSubscribe new_message channelAlert");
		}

		// Unsubscribe to the typing channel
		if(channelTyping != null && channelTyping.getName() != null && channelTyping.getName().length() > 0) {
			pusher.unsubscribe(channelTyping.getName());
			Debug.e(TAG, "UnSubscribe typing channelTyping");
		}

		// Unsubscribe to the friend_online channel
		if(channelOnline != null && channelOnline.getName() != null && channelOnline.getName().length() > 0) {
			pusher.unsubscribe(channelOnline.getName());
			Debug.e(TAG, "Unsubscribe online channelOnline");
		}

		if(pusher != null)
			pusher.disconnect();
	}

	/*******************************
	 * PUSHER CHANNELS
	 ****************************************/

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgSound != null) msgSound.release();
		if (popUpSound != null) popUpSound.release();
		try {
			ClearChannel();
            getActivity().unregisterReceiver(updatePrivilegedData);

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onlineUserData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	private Branch branch;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Allows a new forward after the user comes back from the share chooser.
		forwardTapped = false;
		
		CheckSessionExpire();
		
	}
	
	/**
	 * A visible action popup is closed first; otherwise onbackpress runs. On the no-network path
	 * initview never ran, so actionPopMsgWrap is null and the catch falls through to onbackpress.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (actionPopMsgWrap.isShown())
				triggerActionPopup(false);
			else
				onbackpress();
		} catch (Exception e) {
			onbackpress();
		}
		
	}
	
	/**
	 * Fetches the sender's profile, then lets the handler show the new-message banner with the
	 * text and login given here.
	 */
	private void ShowNotification(String to_id, String msg, String attach, String login) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.getIxdaNiaProfile(getActivity(), to_id), new ShowNotificationloadProfileInfoHandler(msg, attach, login, to_id));
	}

	/**
	 * Holds the banner text and sender for the asynchronous reply, since the request outlives the
	 * call that started it.
	 */
	public class ShowNotificationloadProfileInfoHandler extends AsyncHttpResponseHandler {
		private String msg, attach, login, to_id;

		public ShowNotificationloadProfileInfoHandler(String msg, String attach, String login, String to_id) {
			super();
			this.msg = msg;
			this.attach = attach;
			this.login = login;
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
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "ShowNotificationloadProfileInfoHandler response " + str);
				if (str.length() > 0) {
					Gson gson = new Gson();
					ProfileInfoResponse sample = gson.fromJson(str, ProfileInfoResponse.class);
					if (sample != null) {
						// The banner is shown only when the profile lookup reports error code 0.
						if (sample.info.error.code == 0) {
							
							GenerateNotification(sample, msg, attach, login, to_id);
						}
					}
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

	/**
	 * Slides the new-message banner down in place of the title and starts the nine-second hide
	 * timer. The line reads "Sent you a photo" for an attachment, the sticker string for a body
	 * with the sticker marker, and the raw text otherwise. The sender id goes into the tag for
	 * NewMessageClick.
	 */
	private void GenerateNotification(ProfileInfoResponse sample, String msg, String attach, String login, String to_id2) {

		if (sample != null) {

			NotificationCounter = 0;
			NotificationCounter++;
			handlernotification.postDelayed(runnable, 1000);
			Animation myslidelnr;
			myslidelnr = AnimationUtils.loadAnimation(getActivity(), R.anim.profile_back_down);
			lnrnewmsg.startAnimation(myslidelnr);
			lnrnewmsg.setVisibility(View.VISIBLE);
			lnrtitle.setVisibility(View.INVISIBLE);
			lnrnewmsg.setTag(to_id2);
			lnrnewmsg.setOnClickListener(NewMessageClick);

			txtnewname.setText("" + login);
			if (attach.length() > 0) {
				txtnewmsg.setText("Sent you a photo");
			} else {
				if(msg.contains("ST1C43R")){
					txtnewmsg.setText(getResources().getString(R.string.send_you_sticker));
				}else{
					txtnewmsg.setText(msg);
				}
			}

			if (sample.info.p_photo != null) {
				sample.info.p_photo.length();
			}
		}
	}

	/**
	 * Views of the top banner, bound in initview and filled by GetTopNotification.
	 */
	private TextView topNotLogin, topNotText;
	private ImageView topNotImage;
	private View topNotFade;

	/**
	 * Created again for each banner in triggerTopNotification.
	 */
	private MediaPlayer topNotSound;

	/**
	 * Acts on type_id, not on position: "0" opens the camera and "1" the gallery, as
	 * GetPhotoDialogSpinnerlist sets them.
	 */
	AdapterView.OnItemClickListener PhotoSpinnerClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			dialogspinner.dismiss();
			Spinner obj = dialogspinnerlist.get(pos);
			String type_id = obj.type_id;
			if (type_id.equals("0")) {
				ChooseFromCamera();
			} else if (type_id.equals("1")) {
				ChooseFromGallery();
			}

		}
	};
	
	/**
	 * Closes the sticker panel before the photo source dialog opens.
	 */
	View.OnClickListener PicClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HideEmoji();
			ShowPhotoDialog();
		}
	};
	
	
	/**
	 * Handles the options list from GetDialogSpinnerlist: "0" friend request dialog, "1"
	 * favourite, "2" profile through the visit button, "3" report dialog. Like PhotoSpinnerClick
	 * it reads dialogspinnerlist, which each Get...list call replaces, so the field must hold the
	 * list of the dialog that is open.
	 */
	AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			dialogspinner.dismiss();
			Spinner obj = dialogspinnerlist.get(pos);
			String type_id = obj.type_id;
			if (type_id.equals("0")) {
				ShowSendFriendRequestDialog();
			} else if (type_id.equals("1")) {
				AddToFavouriteCall();
			} else if (type_id.equals("2")) {
				convVisitProfile.performClick();
			} else if (type_id.equals("3")) {
				ReportConversationDialog();
			}

		}
	};
	
	/**
	 * Opens the upgrade screen; UpdatePrivilegedData later redraws the rows.
	 */
	View.OnClickListener PrivilegedClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent ap = new Intent(getActivity(), BecomePrivilegedActivity.class);
			startActivity(ap);
		}
	};
	
	/**
	 * Hands the same rows to the adapter again so it redraws them with the new privileged state.
	 */
	private void LoadPrivilegedData() {
		detailAdapter.addAll(messagelist);
	}

	private class UpdatePrivilegedData extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoadPrivilegedData();
		}

	}
	
	View.OnClickListener CloseActionClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			triggerActionPopup(false);
		}
	};

	/**
	 * Runs the confirmed action for curActionPopType 0, 1, 2 or 4; types 3, 5 and 6 have no
	 * execute step.
	 */
	View.OnClickListener ExecuteActionClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			triggerActionPopup(false);
			if(curActionPopType == 0){
				AddFriendCall(to_id);
			}else if(curActionPopType == 1) {
				RemoveFriendCall(to_id);
			} else if(curActionPopType == 2) { // Awesome
				SendVoteCall(false);
			} else if(curActionPopType == 4) { // Wink
				SendVoteCall(true);
			}
		}
	};
	
	View.OnClickListener BackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			onbackpress();
		}
	};
	
	/**
	 * The conversation delete entry in the more-options popup.
	 */
	View.OnClickListener mActionConversationDelete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteConversation();
		}
	};
	
	
	/**
	 * Collapses the top menu if open. The read-only conversation has no profile to open. Otherwise
	 * CheckprofileBlocked decides which profile screen opens.
	 */
	View.OnClickListener VisitProfileClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isMenuOpen) {
				triggerTopMenu(!isMenuOpen);
			}
			if (Integer.parseInt(to_id) < 0) {
				return;
			}

			CheckprofileBlocked(to_id);

		}
	};

	View.OnClickListener ProfileClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			triggerTopMenu(!isMenuOpen);
		}
	};

	/**
	 * Type 6 shows the more-options list in place of the single-action layout.
	 */
	View.OnClickListener MoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HideEmoji();
			curActionPopType = 6;
			triggerActionPopup(true);
		}
	};

	/**
	 * Posts the delayed page load for pull-to-refresh.
	 */
	private Handler handler = new Handler();

	// Loads the next page of older messages
	private Runnable runnablemoremsg = new Runnable() {
		@Override
		public void run() {
			// Advances the offset before the request, so each pull asks for the next older page,
			// e.g. skip 20 after the first page of 20.
			globalMsgSkip += topItem;
			getConversation();
		}
	};

	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Removing the pending load first makes rapid repeated pulls collapse into one request
			// after 200ms.
			handler.removeCallbacks(runnablemoremsg);
			handler.postDelayed(runnablemoremsg, 200);
		}
	};

	View.OnFocusChangeListener FocusChangeLisner = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Gaining focus closes the sticker panel so it and the keyboard do not share the
				// screen.
				HideEmoji();
				edtmsg.requestFocus();
			}
		}
	};

	View.OnClickListener SmileyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the sticker panel, then drops focus and the keyboard so the panel is not
			// covered.
			if (lnremoji.getVisibility() == View.VISIBLE) {
				HideEmoji();
			} else {
				ShowEmoji();
			}
			edtmsg.clearFocus();
			Utils.hideKeyBoard(getActivity(), v);
		}
	};

	View.OnClickListener SendClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trims and encodes the text. Blank input, such as only spaces, becomes empty and
			// nothing is sent. Doubled backslashes from the encoder are collapsed to single ones
			// before sending.
			String msg = EmojiHandler.encodeJava(edtmsg.getText().toString().trim());
			if (msg.length() > 0) {
				SendMessage(msg.replace("\\\\", "\\"), "", "");
			}
		}
	};

	/**
	 * Chooses the profile screen from the block check: the user's own id opens MyProfileActivity
	 * with clear-top flags, a blocked result opens the blocked screen, and anything else opens
	 * OtherProfileActivity with profileId. A reply that fails to parse opens nothing.
	 */
	public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

		private String to_id;

		public CheckprofileBlockedHandler(String to_id) {
			super();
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
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				if (str.length() > 0) {
					Debug.e(TAG, "CheckprofileBlockedHandler " + str);

					Gson gson = new Gson();
					CheckBlockResponse sample = gson.fromJson(str, CheckBlockResponse.class);
					if (sample != null) {
						if (Utils.IsMyProfile(getActivity(), to_id)) {
							Intent profileActivity = new Intent(getActivity(), MyProfileActivity.class);
							profileActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(profileActivity);
						} else {
							if (sample.checkBlock.blocked == 1) {
								Intent profileActivity = new Intent(getActivity(), ProfileBlockedActivity.class);
								startActivity(profileActivity);
							} else {
								Intent profileActivity = new Intent(getActivity(), OtherProfileActivity.class);
								profileActivity.putExtra("profileId", "" + to_id);
								startActivity(profileActivity);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}
	
	/**
	 * getVisibility() of 0 is View.VISIBLE, so the first back press closes an open sticker panel.
	 * Otherwise the summary fields go back to the caller with RESULT_OK and the screen finishes.
	 */
	private void onbackpress() {
		try {
			if (lnremoji.getVisibility() == 0) {
				HideEmoji();
			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("IsUpdate", IsUpdate);
				returnIntent.putExtra("LastMsg", LastMsg);
				returnIntent.putExtra("IsReply", IsReply);
				returnIntent.putExtra("to_id", to_id);
				returnIntent.putExtra("result", mResult);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any pending check on the shared client before starting a new one, then encodes the
	 * query part of the URL.
	 */
	private void CheckprofileBlocked(String to_id) {
		if (client != null) {
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		try {
			String query = URLs.checkBlocked(getActivity(), "" + to_id);
			query = URIUtil.encodeQuery(query, "UTF-8");
			client.get(getActivity(), query, new CheckprofileBlockedHandler(to_id));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * A missing privileged preference counts as privileged, so no banner is shown until the flag
	 * is stored as false and adCanShow allows it.
	 */
	private void ShowGoogleAd() {
		if (!Utils.getPref(this, PreferenceField.userIsPrivileged, true)) {
			boolean adCanShow = Utils.adCanShow(this);
			if(adCanShow){
				Appodeal.setBannerViewId(R.id.appodeal_banner_conversation);
				Appodeal.show(this, Appodeal.BANNER_VIEW);
			}
		}
	}

	/**
	 * The items of whichever options dialog was built last; both spinner listeners index into it.
	 */
	private ArrayList<Spinner> dialogspinnerlist = new ArrayList<>();
	
	/**
	 * Lists the gallery first with type_id "1", then the camera with "0"; PhotoSpinnerClick acts
	 * on these ids rather than on position.
	 */
	private ArrayList<Spinner> GetPhotoDialogSpinnerlist() {
		dialogspinnerlist = new ArrayList<>();
		Spinner menu = new Spinner();

		menu.type = getResources().getString(R.string.camera_roll);
		menu.type_id = "1";
		dialogspinnerlist.add(menu);

		Spinner menu1 = new Spinner();

		menu1.type = getResources().getString(R.string.take_photo);
		menu1.type_id = "0";
		dialogspinnerlist.add(menu1);

		return dialogspinnerlist;
	}
	
	/**
	 * Builds the four profile options with type_ids "0" to "3" that SpinnerClick handles.
	 */
	private ArrayList<Spinner> GetDialogSpinnerlist() {
		dialogspinnerlist = new ArrayList<>();
		Spinner menu = new Spinner();

		menu.type = getResources().getString(R.string.add_to_frd);
		menu.type_id = "0";
		dialogspinnerlist.add(menu);

		Spinner menu1 = new Spinner();

		menu1.type = getResources().getString(R.string.add_to_fav);
		menu1.type_id = "1";
		dialogspinnerlist.add(menu1);

		Spinner menu2 = new Spinner();

		menu2.type = getResources().getString(R.string.view_profile);
		menu2.type_id = "2";
		dialogspinnerlist.add(menu2);

		Spinner menu3 = new Spinner();

		menu3.type = getResources().getString(R.string.report_conv);
		menu3.type_id = "3";
		dialogspinnerlist.add(menu3);

		return dialogspinnerlist;
	}
	
	/**
	 * Shared by the report and block dialogs, since both are held in reportdialog.
	 */
	View.OnClickListener CancelReportClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			reportdialog.dismiss();
		}
	};

	/**
	 * Closes the popup and reports the conversation with to_id and lastMsgId.
	 * ReportConversationHandler finishes the screen when any reply parses. The report dialog's
	 * action button uses this listener too.
	 */
	View.OnClickListener ActionReportClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			triggerActionPopup(false);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(getActivity(), URLs.reportMessage(getActivity(), "false", "" + to_id, "" + lastMsgId), new ReportConversationHandler());
			
			
		}
	};

	/**
	 * Builds the report confirmation in the shared two-button layout; its action button runs
	 * ActionReportClick.
	 */
	private void ReportConversationDialog() {
		reportdialog = new Dialog(getActivity());
		reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		reportdialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

		TextView txttitle = (TextView) dialogView.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.report));

		TextView txtmsg = (TextView) dialogView.findViewById(R.id.txtmsg);
		txtmsg.setText(getResources().getString(R.string.report_conv_msg));

		TextView txtcance = (TextView) dialogView.findViewById(R.id.txtcancel);
		txtcance.setText(getResources().getString(R.string.cancel));
		txtcance.setOnClickListener(CancelReportClick);

		TextView txtaction = (TextView) dialogView.findViewById(R.id.txtaction);
		txtaction.setText(getResources().getString(R.string.report));
		txtaction.setOnClickListener(ActionReportClick);
		reportdialog.setContentView(dialogView);
		reportdialog.show();
	}
	
	/**
	 * Closes the popup, then asks for confirmation before blocking.
	 */
	View.OnClickListener ActionBlockClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			triggerActionPopup(false);
			BlockConversationDialog();
		}
	};
	
	
	private void BlockConversationDialog() {
		reportdialog = new Dialog(getActivity());
		reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		reportdialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

		TextView txttitle = (TextView) dialogView.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.block));

		String blockmsg = getResources().getString(R.string.block_msg_0).replace("@replace", to_login);
		blockmsg += "\n\n";
		blockmsg += getResources().getString(R.string.block_msg);

		TextView txtmsg = (TextView) dialogView.findViewById(R.id.txtmsg);
		txtmsg.setText(blockmsg);

		TextView txtcance = (TextView) dialogView.findViewById(R.id.txtcancel);
		txtcance.setText(getResources().getString(R.string.cancel));
		txtcance.setOnClickListener(CancelReportClick);

		TextView txtaction = (TextView) dialogView.findViewById(R.id.txtaction);
		txtaction.setText(getResources().getString(R.string.block));
		txtaction.setOnClickListener(BlockClick);
		reportdialog.setContentView(dialogView);
		reportdialog.show();
	}

	/**
	 * Deletes on the server the conversation with to_id, the one open here (friend_id is absent or not a
	 * conversation id when the chat is opened from a profile, a banner or a push). On success the list
	 * is emptied and reloaded.
	 */
	private void deleteConversation() {
		triggerActionPopup(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(getActivity(), URLs.deleteConversation(getActivity(), to_id), new ConversationDeleteHandler());
	}
	
	/**
	 * Finishes the screen on any parsed reply, whatever the code inside; a reply that fails to
	 * parse leaves the screen open.
	 */
	private class ReportConversationHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "ReportConversationHandler response " + str);
				Gson gson = new Gson();
				SampleResponse sample = gson.fromJson(str, SampleResponse.class);
				if (sample != null) {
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
	
	/**
	 * On success 1 it clears the rows and loads the conversation again, and mResult becomes
	 * "deleted" so the caller learns of it on back. Other results toast the server's text.
	 */
	private class ConversationDeleteHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "response " + str);
				Gson gson = new Gson();
				SampleResponse sample = gson.fromJson(str, SampleResponse.class);
				if (sample != null) {
					if (sample.commonResponse.success == 1) {
						chatIsHidden = false;
						messagelist.clear();
						getConversation();
						Utils.ShowToast(getApplicationContext(), "Conversation deleted");
						mResult= "deleted";
					} else {
						Utils.ShowToast(getActivity(), sample.commonResponse.error.desc);
					}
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

	/**
	 * Closes the confirmation, then asks the server to block to_id. ProfileBlockHandler finishes
	 * the screen on error code 0.
	 */
	View.OnClickListener BlockClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			reportdialog.dismiss();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.profileBlock(getActivity(), to_id), new ProfileBlockHandler());
		}
	};

	public class ProfileBlockHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "ProfileBlockHandler response " + str);
				Gson gson = new Gson();
				SampleResponse sample = gson.fromJson(str, SampleResponse.class);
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

	/**
	 * Closes the friend request dialog without sending.
	 */
	View.OnClickListener CancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			sendfrdrequestdialog.dismiss();
		}
	};

	/**
	 * The tag holds the profile id set by ShowSendFriendRequestDialog; a missing tag closes the
	 * dialog without a request.
	 */
	View.OnClickListener ActionClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			sendfrdrequestdialog.dismiss();
			if (v.getTag() != null) {
				String to_id = (String) v.getTag();
				AddFriendCall(to_id);
			}
		}
	};

	/**
	 * Reads login and id from infoResponse, so it can run only after the profile has loaded.
	 */
	private void ShowSendFriendRequestDialog() {
		sendfrdrequestdialog = new Dialog(getActivity());
		sendfrdrequestdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendfrdrequestdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		sendfrdrequestdialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

		TextView txttitle = (TextView) dialogView.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.add_frd_dialog_title));

		String adddrmsg = getResources().getString(R.string.add_frd_dialog_msg);
		adddrmsg = adddrmsg.replace("@replace", infoResponse.info.p_login);

		TextView txtmsg = (TextView) dialogView.findViewById(R.id.txtmsg);
		txtmsg.setText(adddrmsg);

		TextView txtcance = (TextView) dialogView.findViewById(R.id.txtcancel);
		txtcance.setText(getResources().getString(R.string.cancel));
		txtcance.setOnClickListener(CancelClick);

		TextView txtaction = (TextView) dialogView.findViewById(R.id.txtaction);
		txtaction.setTag(infoResponse.info.p_id + "");
		txtaction.setText(getResources().getString(R.string.add_frd_dialog_action));
		txtaction.setOnClickListener(ActionClick);
		sendfrdrequestdialog.setContentView(dialogView);
		sendfrdrequestdialog.show();
	}

	/**
	 * The label and tag flip as soon as the request is sent. AcceptFriendCallHandler only parses
	 * the reply, so the button state does not depend on the result.
	 */
	private void RemoveFavoriteCall() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.deleteFavorite(getActivity(), to_id), new AcceptFriendCallHandler(to_id));
		
		convActionFavorite.setText(getResources().getString(R.string.add_to_fav));
		convActionFavorite.setTag(0);
	}
	
	/**
	 * Sends vote id "20" for a wink and "2" for a vote. The button then shows its off image with
	 * tag 5 or 3, so the next tap shows the already-done toast.
	 */
	private void SendVoteCall(boolean wink) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		String voteId = wink ? "20": "2";
		client.get(URLs.profileVote(getActivity(), to_id, voteId), new AcceptFriendCallHandler(to_id));
		
		if(wink) {
			convWinkButton.setImageResource(R.drawable.pro_wink_ic_off);
			convWinkButton.setTag(5);
		} else {
			convVoteButton.setImageResource(R.drawable.pro_awesome_ic_off);
			convVoteButton.setTag(3);
		}
	}

	/**
	 * Tag 0 makes the next tap on the friend button offer an add.
	 */
	private void RemoveFriendCall(String to_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.deleteFriend(getActivity(), to_id), new RemoveFriendCallHandler(to_id));
		
		convFriendButton.setImageResource(R.drawable.pro_friend_ic_on);
		convFriendButton.setTag(0);
	}

	/**
	 * Tag 1 makes the next tap offer to unfriend; the server reply is not checked.
	 */
	private void AddFriendCall(String to_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.addContact(getActivity(), to_id), new AcceptFriendCallHandler(to_id));
		
		convFriendButton.setImageResource(R.drawable.pro_friend_ic_off);
		convFriendButton.setTag(1);
	}

	/**
	 * Does nothing until the profile has loaded, since the request uses infoResponse's profile id.
	 */
	private void AddToFavouriteCall() {
		if (infoResponse != null && infoResponse.info != null) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.addFavorite(getActivity(), "" + infoResponse.info.p_id), new AddToFavouriteCallHandler());

			convActionFavorite.setTag(1);
			convActionFavorite.setText(getResources().getString(R.string.remove_from_fav));
		}
	}

	/**
	 * Shares a text made from the forward_user_text string, with "!!SEX!!" replaced by "boy" for
	 * p_gender 0 and "girl" for any other value, then three emoji built from code points and the
	 * link. The same text is the subject and the body.
	 */
	private void StartForward(String forwardUrl){
		Intent targetShareIntent;
		targetShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		String emoji = " " +Utils.getEmojiByUnicode(0x2764)+Utils.getEmojiByUnicode(0x1F609)+Utils.getEmojiByUnicode(0x1F603);
		String autoMessage = getResources().getString(R.string.forward_user_text);
		String mGender = infoResponse.info.p_gender == 0 ? "boy" : "girl";
		autoMessage = autoMessage.replace("!!SEX!!", mGender);
		autoMessage += emoji;
		autoMessage += " " +forwardUrl;
		
		targetShareIntent.setType("text/plain");
		targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, autoMessage);
		targetShareIntent.putExtra(Intent.EXTRA_TEXT, autoMessage);
		startActivity(Intent.createChooser(targetShareIntent, "Forward member"));
	}
	
	/**
	 * The local row is already in the list, so failures only show a toast. The suffix tells the
	 * cases apart: 1 for a reply that parses to null, 2 for an empty body, 3 for an exception.
	 * Transport failures show nothing.
	 */
	public class SendMessageHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				if (str.length() > 0) {
					Debug.e("SendMessageHandler", "response " + str);
					Gson gson = new Gson();
					SampleResponse sample = gson.fromJson(str, SampleResponse.class);
					if (sample != null) {
						if (sample.commonResponse.error.code != 0) {
							Utils.ShowToast(getActivity(), sample.commonResponse.error.desc);
						}
					} else {
						Utils.ShowToast(getActivity(), getResources().getString(R.string.send_msg_err) + "1");
					}
				} else {
					Utils.ShowToast(getActivity(), getResources().getString(R.string.send_msg_err) + "2");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.ShowToast(getActivity(), getResources().getString(R.string.send_msg_err) + "3");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}
	
	/**
	 * Error code 0 shows the success dialog with the login; code 2 shows the server's text under
	 * the favourite title; other codes show it under the error title.
	 */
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
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "AddToFavouriteCallHandler response " + str);
				Gson gson = new Gson();
				SampleResponse sample = gson.fromJson(str, SampleResponse.class);
				if (sample != null) {
					if (sample.commonResponse.error.code == 0) {
						String mMsg = infoResponse.info.p_login + " " + getResources().getString(R.string.fav_msg);
						ShowFavouriteDialog(mMsg, getResources().getString(R.string.fav));

					} else if (sample.commonResponse.error.code == 2) {
						ShowFavouriteDialog(sample.commonResponse.error.desc, getResources().getString(R.string.fav));
					} else {
						ShowFavouriteDialog(sample.commonResponse.error.desc, getResources().getString(R.string.error_occur));
					}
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
	
	/**
	 * Shared by add friend, vote and remove favourite. It only parses and logs the reply, so these
	 * actions never change the screen after the request.
	 */
	public class AcceptFriendCallHandler extends AsyncHttpResponseHandler {
		private String to_id = "";

		public AcceptFriendCallHandler(String to_id) {
			super();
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
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "response " + str);
				Gson gson = new Gson();
				SampleResponse sample = gson.fromJson(str, SampleResponse.class);
				if (sample != null) {
					int success = sample.commonResponse.success;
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

	/**
	 * Parses and logs the unfriend reply; the button was already switched in RemoveFriendCall.
	 */
	public class RemoveFriendCallHandler extends AsyncHttpResponseHandler {
		private String to_id = "";

		public RemoveFriendCallHandler(String to_id) {
			super();
			this.to_id = to_id;
		}

		@Override
		public void onStart( ) {
			super.onStart();    
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "response " + str);
				Gson gson = new Gson();
				SampleResponse sample = gson.fromJson(str, SampleResponse.class);
				if (sample != null) {
					int success = sample.commonResponse.success;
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
	
	/**
	 * One-button dialog for favourite results; OkClick dismisses it through the favdialog field.
	 */
	private void ShowFavouriteDialog(String msg, String title) {
		favdialog = new Dialog(getActivity());
		favdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		favdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		favdialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);

		TextView txttitle = (TextView) dialogView.findViewById(R.id.txttitle);
		txttitle.setText(title);

		TextView txtmsg = (TextView) dialogView.findViewById(R.id.txtmsg);
		txtmsg.setText(msg);
		TextView txtok = (TextView) dialogView.findViewById(R.id.txtok);
		txtok.setText(getResources().getString(R.string.ok));
		txtok.setOnClickListener(OkClick);
		favdialog.setContentView(dialogView);
		favdialog.show();
	}

	View.OnClickListener OkClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			favdialog.dismiss();
		}
	};

	/**
	 * Loads the partner's profile. Its handler binds the header and starts the first message load.
	 */
	private void loadMyFriend() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.getIxdaNiaProfile(getActivity(), "" + to_id), new loadProfileInfoHandler());
	}

	/**
	 * Shows the progress dialog from start to finish. With error code 0, p_show 1, 21 or 99 binds
	 * the profile and any other value leaves for the inactive-user screen. With an error code,
	 * p_show 4, 5, 18 or 25 leaves, and any other value still binds. An empty or unparseable reply
	 * also leaves. An exception, such as a missing info object, leaves the screen as it is.
	 */
	public class loadProfileInfoHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			ShowProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "loadProfileInfoHandler response " + str);
				
				if (str.length() > 0) {
					Gson gson = new Gson();
					infoResponse = gson.fromJson(str, ProfileInfoResponse.class);
					if (infoResponse != null) {
						if (infoResponse.info.error.code == 0) {
							if (infoResponse.info.p_show == 1 || infoResponse.info.p_show == 21 || infoResponse.info.p_show == 99) {
								BindData();
							} else {
								showUserNotActive();
							}

						} else {
							if (infoResponse.info.p_show == 4 || infoResponse.info.p_show == 5 || infoResponse.info.p_show == 18 || infoResponse.info.p_show == 25) {
								showUserNotActive();
							} else {

								BindData();
							}
						}
					} else {
						showUserNotActive();
					}
				} else {
					showUserNotActive();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Debug.e(TAG, "arg3 " + error.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
			CloseProgressDialog();
		}
	}

	/**
	 * Opens the inactive-user screen and closes this one, so back does not return to the chat.
	 */
	private void showUserNotActive() {
		Intent i = new Intent(getActivity(), NoActiveUserActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Read-only setup: one message per page, the header collapsed to 44dp, the input bar hidden, a
	 * fixed title and a dark background, then the first load.
	 */
	private void BindDataIxdania() {

		topItem = 1;
		convTopMenuWrapper.getLayoutParams().height = Utils.dpToPx(getActivity(), 44);
		convTopMenuWrapper.requestLayout();
		msgInputWrapper.setVisibility(View.GONE);
        txtuname.setText(getResources().getString(R.string.ixdania));
		convBgImage.setImageResource(R.drawable.dark_background);
		convBgImageHeader.setImageResource(R.drawable.dark_background);
		getConversation();
	}

	/**
	 * Sets the adapter's gender and the decoded, HTML-rendered name. to_photo and to_login feed
	 * the typing row and the dialogs. With a photo it loads a 195 size for the avatar and the
	 * "ori" size for the background; without one, both get the default image. Then it loads the
	 * first page.
	 */
	private void BindData() {
		detailAdapter.SetSex("" + infoResponse.info.p_gender);
		txtuname.setText(Html.fromHtml(EmojiHandler.decodeJava(infoResponse.info.p_login)));
		txtnomessage.setText(Utils.GetNoMessageString(getActivity(), infoResponse.info.p_login));
		to_photo = infoResponse.info.p_photo;
		to_login = infoResponse.info.p_login;
		if (infoResponse.info.p_photo != null && infoResponse.info.p_photo.length() > 0) {
			String proimageurl = Utils.GetProfilePath(getActivity(), infoResponse.info.p_photo, "195");
			String bgimageurl = Utils.GetProfilePath(getActivity(), infoResponse.info.p_photo, "ori");
			LoadBgImage(bgimageurl);
			LoadProImage(proimageurl);
		} else {
			SetProfileDefaultAvtart(2);
		}
		getConversation();
	}

	/**
	 * On success the same bitmap is copied into the full-screen header. On failure only the
	 * background gets the default, and on cancel the same URL is requested again.
	 */
	private void LoadBgImage(final String url) {
		imageLoader.displayImage(url, convBgImage, Utils.getFadeOption(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				SetProfileDefaultAvtart(1);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				convBgImageHeader.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				LoadBgImage(url);
			}
		});
	}

	/**
	 * The default avatar is set when loading starts, so it shows until the photo arrives or stays
	 * after a failure. A cancelled load is requested again.
	 */
	private void LoadProImage(final String url) {
		imageLoader.displayImage(url, imgnomsgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				SetProfileDefaultAvtart(0);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				SetProfileDefaultAvtart(0);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				LoadProImage(url);
			}
		});
	}

	// type 0: profile image only, 1: background only, 2: both
	private void SetProfileDefaultAvtart(int type) {
		// p_gender values other than Constant.Male and Constant.FeMale get the neutral image.
		if (infoResponse.info.p_gender == Constant.Male) {
			if (type == 0 || type == 2) {
				imgnomsgprofile.setImageResource(R.drawable.no_pic_boy);
			}
			if (type == 1 || type == 2) {
				convBgImage.setImageResource(R.drawable.no_pic_boy);
				convBgImageHeader.setImageResource(R.drawable.no_pic_boy);
			}
		} else if (infoResponse.info.p_gender == Constant.FeMale) {
			if (type == 0 || type == 2) {
				imgnomsgprofile.setImageResource(R.drawable.no_pic_girl);
			}
			if (type == 1 || type == 2) {
				convBgImage.setImageResource(R.drawable.no_pic_girl);
				convBgImageHeader.setImageResource(R.drawable.no_pic_girl);
			}
		} else {
			if (type == 0 || type == 2) {
				imgnomsgprofile.setImageResource(R.drawable.no_gender);
			}
			if (type == 1 || type == 2) {
				convBgImage.setImageResource(R.drawable.no_gender);
				convBgImageHeader.setImageResource(R.drawable.no_gender);
			}
		}
	}

	/**
	 * Client of the latest message page request.
	 */
	private AsyncHttpClient messageclient;

	/**
	 * Requests topItem messages after skipping globalMsgSkip. Without a connection it shows the
	 * no-network screen and sends nothing.
	 */
	private void getConversation() {
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
			return;
		}
		messageclient = new AsyncHttpClient();
		messageclient.setTimeout(Constant.TimeOut);
		messageclient.get(getActivity(), URLs.getMessage(getActivity(), "" + to_id, "" + topItem, "" + globalMsgSkip), new getConversationInfoHandler());
	}

	public class getConversationInfoHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {

			super.onStart();

			// Only the first page shows the blocking dialog; older pages rely on the swipe
			// spinner.
			if (globalMsgSkip == 0)
				ShowProgressDialog();
		}

		@Override
		public void onFinish() {

			super.onFinish();

			if (globalMsgSkip == 0)
				CloseProgressDialog();

			mSwipeRefreshLayout.setRefreshing(false);
			// With no rows, a hidden chat shows the security view and hides the input bar, and any
			// other chat shows the empty-chat view.
			if (messagelist.size() > 0) {
				lnrnomessage.setVisibility(View.GONE);
			} else {
                if (chatIsHidden) {
                    lnrnomessage.setVisibility(View.GONE);
                    securityWrapper.setVisibility(View.VISIBLE);

                    securityButton.setOnClickListener(BackClick);
                    msgInputWrapper.setVisibility(View.GONE);

                } else {
                    lnrnomessage.setVisibility(View.VISIBLE);
                }
            }
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "getConversationInfoHandler response " + str);
				if (str.length() > 0) {
					Gson gson = new Gson();
					MessageConversationResponse sample = gson.fromJson(str, MessageConversationResponse.class);
					if (sample != null) {
						if (sample.msgconv.error.code == 0) {
							// The page is reversed and inserted before the current rows. If the
							// server lists newest first, the page becomes oldest-first and lands
							// ahead of the rows shown, e.g. a page m40..m21 becomes m21..m40 above
							// m41..m60.
							Collections.reverse(sample.msgconv.message);
							messagelist.addAll(0, sample.msgconv.message);

							Debug.e(TAG, "Chat Size " + messagelist.size());
							// Recomputes the day of every row, not just the new ones. Each ma_date
							// is moved to the local timezone, only its date part is kept and
							// parsed to the start of that day, and setTimestamp groups the row
							// under that day's header. Rows with an empty ma_date, such as rows
							// added locally, keep their timestamp.
							for (int i = 0; i < messagelist.size(); i++) {
								Debug.e(TAG, "" + messagelist.get(i).ma_date);
								if(!messagelist.get(i).ma_date.equals("")) {
									String ma_date = Utils.convertCurrentTimezone(messagelist.get(i).ma_date, "MM/dd/yyyy hh:mm:ss a");
									String[] mArr = ma_date.split(" ");
									if (mArr.length > 0) {
										Date date = Utils.parseTime(mArr[0], "MM/dd/yyyy");
										messagelist.get(i).setTimestamp(date.getTime(), getActivity(), messagelist.get(i).ma_date);
									}
								}
							}

							// A short page means no older messages remain, e.g. 12 rows back when
							// 20 were asked, so pulling is turned off.
							if (sample.msgconv.message.size() < topItem) {
								mSwipeRefreshLayout.setEnabled(false);
							}

							if(lastMsgId == 0) {
								lastMsgId = messagelist.get(messagelist.size()-1).id;
							}

							detailAdapter.addAll(messagelist);
							// The first page scrolls to the newest row. Later pages select the
							// last row of the block just inserted, which keeps the view where the
							// user was before the older rows appeared above.
							if (globalMsgSkip == 0) {
								lstmessageconv.post(new Runnable() {
									@Override
									public void run() {
										lstmessageconv.setSelection(detailAdapter.getCount() - 1);
									}
								});
							} else {
								lstmessageconv.post(new Runnable() {
									@Override
									public void run() {
										lstmessageconv.setSelection(sample.msgconv.message.size() - 1);
									}
								});
							}

						} else if (sample.msgconv.error.code == 2) {
							
							mSwipeRefreshLayout.setEnabled(false);
							detailAdapter.addAll(messagelist);
							edtmsg.setHintTextColor(Utils.getColor(getActivity(), R.color.txt_ff6d00));
						} else if(sample.msgconv.error.code == 3) {
                            // Code 3 only sets the flag; onFinish, which runs after onSuccess,
                            // switches to the security view.
                            chatIsHidden = true;
                        } else {
							Utils.ShowToast(getActivity(), sample.msgconv.error.desc);
						}
					} else {
						Utils.ShowToast(getActivity(), getResources().getString(R.string.load_msg_err) + "1");
					}
				} else {
					Utils.ShowToast(getActivity(), getResources().getString(R.string.load_msg_err) + "2");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.ShowToast(getActivity(), getResources().getString(R.string.load_msg_err) + "3");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Debug.e(TAG, "arg3 " + error.getMessage());
			Utils.ShowToast(getActivity(), getResources().getString(R.string.load_msg_err) + "4");
		}
	}

	/**
	 * "deleted" after a successful delete; returned to the caller as "result".
	 */
	private String mResult = "";

	/**
	 * Request 100 uploads the picked gallery file as it is. Request 101 uses the capture file set
	 * before the camera opened, or restored after recreation, and falls back to the path of the
	 * URI in the result. A camera photo then goes through RotateImage before upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100 && data != null) {// Selected from gallery
				try {
					Debug.e(TAG, "Gallery OK ");
					Uri uri = data.getData();
					String select = UriHelper.getPath(getApplicationContext(), uri);

					File file = new File(select);
					if (file.exists()) {
						bitmap = null;
						temp_filepath = file;
						UploadImage();
					}

				} catch (Exception ex) {
					Debug.e(TAG, "101 Error " + ex.getMessage());
				}

			} else if (requestCode == 101) {// Selected from camera
				try {
					if (temp_filepath == null || !temp_filepath.exists()) {
						if (data != null && data.getData() != null) {
							Uri imageUri = data.getData();
							Debug.e(TAG, "fileUri Temp : " + imageUri.getPath());
							String select = UriHelper.getPath(getActivity(), imageUri);
							temp_filepath = new File(select);
							Debug.e(TAG, "fileUri : " + temp_filepath.getAbsolutePath());
						}
					}

					if (temp_filepath != null && temp_filepath.exists()) {
						RotateImage();
					}

				} catch (Exception ex) {
					Debug.e(TAG, "101 Error " + ex.getMessage());
				}

			}

		}
	}

	/**
	 * Loads the whole photo synchronously and turns it upright from its EXIF tag. When a bitmap
	 * results, it is written as a full-quality PNG to one fixed file under external storage, which
	 * replaces temp_filepath and is overwritten by each later photo, and that file is uploaded.
	 */
	private void RotateImage() {
		bitmap = null;
		try {
			ExifInterface ei = new ExifInterface(temp_filepath.getAbsolutePath());
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Debug.e("", "orientation : " + orientation);
			// Only 90, 180 and 270 degree tags are rotated. Other non-zero orientations leave
			// bitmap null, and the original file is uploaded.
			if (orientation != 0) {

				switch (orientation) {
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
				}
			} else {
				if (bitmap == null) {
					bitmap = imageLoader.loadImageSync("file://" + temp_filepath);
				}
				bitmap = rotateBitmap(bitmap, 0);
			}

			if (bitmap == null) {
				if (temp_filepath != null) {
					UploadImage();
				}
				return;
			}
			if (bitmap != null) {
				File target_file = new File(Environment.getExternalStorageDirectory() + "/inpaint/");
				if (!target_file.exists()) {
					target_file.mkdirs();
				}
				temp_filepath = new File(Environment.getExternalStorageDirectory() + "/inpaint/" + "seconds" + ".png");
				try (OutputStream fOut = new FileOutputStream(temp_filepath)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				UploadImage();
			}

		} catch (IOException e) {
			Debug.e(TAG, "Error Crop Image " + e.getMessage());
		}

	}

	/**
	 * Rotates around the origin with a matrix and lets createBitmap shift the result back into
	 * view, with filtering on. For 90 or 270 degrees a 400x300 image comes out 300x400.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Uploads temp_filepath in the background, or shows the no-network screen and leaves the file
	 * in place.
	 */
	private void UploadImage() {
		if (IsInternetConnected()) {
			new UploadTask().execute(new File[]{temp_filepath});
		} else {
			ShowNoNetworkScreen();
		}

	}

	/**
	 * After the storage permission check, it needs a camera and an app that handles capture. It
	 * creates the output file and passes it as EXTRA_OUTPUT. API 24 and later need a content URI
	 * from FileProvider, whose authority must match a provider declared with that name. A missing
	 * output file shows a save-error toast.
	 */
	private void ChooseFromCamera() {
		try {
			if (mPermission.canReadWritePermission(getActivity())) {
				PackageManager pm = getActivity().getPackageManager();
				if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					Utils.ShowToast(getActivity(), getString(R.string.camera_not_found));
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

					intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("android.intent.extra.finishOnCompletion", true);

					temp_filepath = Utils.getOutputMediaFile();
					if (temp_filepath != null) {
						Uri photoURI;
						if (Build.VERSION.SDK_INT >= 24) {
							photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", temp_filepath);
						} else {
							photoURI = Uri.fromFile(temp_filepath);
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						startActivityForResult(intent, 101);
					} else {
						Utils.ShowToast(getActivity(), getString(R.string.camera_pic_saving_error));
					}
				}
			} else {
				mPermission.openReadWritePermissionDialog(getActivity());
			}
		} catch (Exception ex) {
			Debug.e(TAG, "Error Capture Choose " + ex.getMessage());
		}
	}

	/**
	 * Opens the image picker for request 100, or the permission dialog when storage access is not
	 * granted.
	 */
	private void ChooseFromGallery() {
		try {
			if (mPermission.canReadWritePermission(getActivity())) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 100);
			} else {
				mPermission.openReadWritePermissionDialog(getActivity());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Closes any earlier photo dialog before building a new one, so only one is on screen.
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
		dialogspinner.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		View dialogView = getLayoutInflater().inflate(R.layout.dialogspinner, null);

		lvdialogSpinner = (ListView) dialogView.findViewById(R.id.lvdialogSpinner);
		dialogSpinnerAdapter = new DialogSpinnerAdapter(getActivity());
		lvdialogSpinner.setAdapter(dialogSpinnerAdapter);
		lvdialogSpinner.setOnItemClickListener(PhotoSpinnerClick);
		dialogSpinnerAdapter.addAll(GetPhotoDialogSpinnerlist());
		dialogspinner.setContentView(dialogView);
		dialogspinner.show();
	}

	/**
	 * Closes the GIF panel when the sticker panel opens, so only one picker shows at a time.
	 */
	private void ShowEmoji() {
		lnremoji.setVisibility(View.VISIBLE);
		imgsmiley.setImageResource(R.drawable.conv_sticker_icon_on);
		
		if(gifMenuOn) {
			triggerGifMenu(false);
		}
	}

	private void HideEmoji() {

		lnremoji.setVisibility(View.GONE);
		imgsmiley.setImageResource(R.drawable.conv_sticker_icon);
	}

	/**
	 * Summary for the caller: whether a row was added, a preview of the last one, and 1 when the
	 * user wrote it or 0 when the partner did.
	 */
	private boolean IsUpdate = false;
	private String LastMsg = "";
	private int IsReply = 0;
	
	/**
	 * Sending needs a stored profile photo; without one an alert shows and neither the text box
	 * nor the list changes. Otherwise the box is cleared, the hint colour reset, and a local row
	 * with the user's own id, login, photo and gender is added before the request. The gender
	 * preference must be an integer string, since addNewConversation parses it.
	 */
	private void SendMessage(String msg, String attach, String attach_name) {
		String mId = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
		String mLogin = Utils.getPref(getActivity(), PreferenceField.userLogin, "");
		String mPhoto = Utils.getPref(getActivity(), PreferenceField.userPic, "");
		String mSex = Utils.getPref(getActivity(), PreferenceField.userGender, "");

		if (mPhoto.length() < 1) {
			showProfileAlertDialog();
			return;
		}

		edtmsg.setText("");
        edtmsg.setHintTextColor(Utils.getColor(getActivity(), R.color.color_ccc));

		addNewConversation("" + mId, mLogin, mPhoto, msg, attach, attach_name, mSex, "", true, false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.setURLEncodingEnabled(false); // URLs encodes the text; loopj's re-encoding would lose & + # from it
		String queryString;
		try {
			queryString = URLs.sendMessage(getActivity(), to_id, "" + msg, attach, attach_name);

			Debug.e(TAG, "query " + queryString);
			if (queryString != null && queryString.length() > 0) {
				client.get(queryString, new SendMessageHandler());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local rows take their ids from this counter, starting at 2 because of the pre-increment.
	 */
	private int MessageIDCounter = 1;

	/**
	 * Builds a Message through the response's inner classes and appends it to both messagelist and
	 * the adapter. Typing rows copy the date fields of the current last row; other rows take the
	 * given date and a fixed read_date. Every row added here scrolls the list to the bottom after
	 * 100ms and updates the summary returned on back.
	 */
	private void addNewConversation(String to_id, String name, String profile_pic, String msgs, String attach, String attach_name, String sex, String date, boolean isMine, boolean isTyping) {

		MessageConversationResponse mConversation = new MessageConversationResponse();
		MessageConversationResponse.MessageConversation mMessageConversation = mConversation.new MessageConversation();
		MessageConversationResponse.MessageConversation.Message mMsg = mMessageConversation.new Message();

		Debug.e("Msg", "--->"+msgs);
		mMsg.id = ++MessageIDCounter;
		mMsg.fr_id = to_id;
		mMsg.fr_login = name;
		mMsg.pic = profile_pic;
		mMsg.mess = msgs;
		mMsg.attach = attach;
		mMsg.read = "1";
		mMsg.attach_name = attach_name;
        if(isTyping) {
            if (messagelist.size() > 0) {
				mMsg.ma_date = messagelist.get(messagelist.size() - 1).ma_date;
				mMsg.read_date = messagelist.get(messagelist.size() - 1).read_date;
            } else {
                mMsg.ma_date = date;
                mMsg.read_date = "1/1/1990";
            }
        } else {
            mMsg.ma_date = date;
            mMsg.read_date = "1/1/1990";
        }

		// sex must parse as an integer; startTypeAnim passes "0".
		mMsg.sex = Integer.parseInt(sex);
		mMsg.isTyping = isTyping;
		// A message sent or received here is of today: it goes under today's day header.
		mMsg.setTimestamp(Utils.parseTime(Utils.parseCurrentTime("MM/dd/yyyy"), "MM/dd/yyyy").getTime(), getActivity(), "");
		
		messagelist.add(mMsg);
		detailAdapter.add(mMsg);

		// A real message added after the typing row would sit below it, so repositionTyping moves
		// the typing row back to the end.
		if(!isTyping) {
			repositionTyping();
		}
		
		if (isMine) {
			lstmessageconv.postDelayed(new Runnable() {
				public void run() {
					lstmessageconv.setSelection(lstmessageconv.getCount() - 1);
				}
			}, 100);
		} else {
			lstmessageconv.postDelayed(new Runnable() {
				public void run() {
					lstmessageconv.setSelection(lstmessageconv.getCount() - 1);
				}
			}, 100);
		}


		// LastMsg is "Photo Attached" for attachments and one of the sticker strings for sticker
		// text, chosen by who sent it; other text is kept as written.
		IsUpdate = true;
		if(attach.length() > 0){
			LastMsg = "Photo Attached";
		}else {
			if(msgs.contains("ST1C43R")){
				if(isMine){
					LastMsg = getResources().getString(R.string.you_send_sticker);
				}else{
					LastMsg = getResources().getString(R.string.send_you_sticker);
				}
			}else{
				LastMsg = msgs;
			}
		}
		if (isMine) {
			IsReply = 1;
		} else {
			IsReply = 0;
		}

		// Hides the empty-chat view once any row exists.
		if(messagelist.size() > 0){
			lnrnomessage.setVisibility(View.GONE);
		}else{
			lnrnomessage.setVisibility(View.VISIBLE);
		}

		Utils.executeSound(msgSound, getActivity(), true);

	}

	/**
	 * Modal alert shown when a message is attempted without a profile photo; only OK closes it.
	 */
	private void showProfileAlertDialog() {
		new iOSDialogBuilder(this)
				.setTitle(getString(R.string.app_name))
				.setSubtitle(getString(R.string.profile_photo_alert_msg))
				.setBoldPositiveLabel(true)
				.setCancelable(false)
				.setPositiveListener(getString(R.string.ok), iOSDialog::dismiss)
				.build()
				.show();
	}


	/**
	 * Uploads one photo as a multipart POST with progress. On success the returned name is sent as
	 * an attachment message through SendMessage. It clears the photo state at the end whatever the
	 * outcome.
	 */
	private class UploadTask extends AsyncTask<File, Integer, String> {
		private String responseText = "";
		/**
		 * Total body size, set before execute so transferred can turn bytes into a percentage.
		 */
		long totalSize;

		@Override
		protected void onPreExecute() {
			uploadingProgressDialog = new UploadingProgressDialog(getActivity());
			uploadingProgressDialog.run();
		}

		@Override
		protected String doInBackground(File... arg0) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(URLs.Profile_msg_Upload());

				CustomMultipartEntity my_entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						Debug.e(TAG, "num " + num);
						// Percentage of the body sent: 250000 bytes of 1000000 gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				// Parts are the file, a fixed name field and the stored user id.
				my_entity.addPart("filename", arg0[0]);
				my_entity.addPart("name", "file");
				String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
				my_entity.addPart("WCF", userId);

				totalSize = my_entity.getContentLength();
				httpPost.setEntity(my_entity);

				HttpResponse response = httpClient.execute(httpPost);
				Debug.e(TAG, "response " + response);
				int status_code = response.getStatusLine().getStatusCode();
				if (response != null) {
					responseText = EntityUtils.toString(response.getEntity());
				}
				Debug.e(TAG, "responseText " + responseText);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			// Returns the empty starting value when the request throws, which onPostExecute
			// reports as a failed upload.
			return responseText;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			uploadingProgressDialog.SetUploadingText(progress[0]);
		}

		@Override
		protected void onPostExecute(String sResponse) {
			super.onPostExecute(sResponse);

			uploadingProgressDialog.ClosePD();

			if (sResponse == null) {
				return;
			}

			if (sResponse != null && sResponse.length() > 0) {
				try {
					PhotoUploadResponse sample = new Gson().fromJson(sResponse, PhotoUploadResponse.class);
					if (sample != null) {
						// Needs error code 0 and a non-empty result; the result is used as both
						// attachment and attachment name.
						if (sample.err_code == 0 && sample.result != null && sample.result.length() > 0) {
							SendMessage("", sample.result, sample.result);
						} else {
							Utils.ShowToast(getActivity(), R.string.verify_fail);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.ShowToast(getActivity(), R.string.verify_fail);
				}
			} else {
				Utils.ShowToast(getActivity(), R.string.verify_fail);
			}
			// Clears the photo state so the next pick starts fresh.
			temp_filepath = null;
			bitmap = null;
			CloseProgressDialog();
		}

	}

	/**
	 * Animates the header between 44dp closed and 96dp open over 200ms; a call for the state
	 * already set does nothing.
	 */
	private void triggerTopMenu(final boolean isOpen){
		if(isOpen == false) {
			if (isMenuOpen == true) {
				isMenuOpen = false;

				ResizeAnimationHeight mAnimation = new ResizeAnimationHeight(convTopMenuWrapper, Utils.dpToPx(getActivity(), 44));
				mAnimation.setDuration(200);
				mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				convTopMenuWrapper.startAnimation(mAnimation);
			}
		} else {
			if (isMenuOpen != true) {
				isMenuOpen = true;

				ResizeAnimationHeight mAnimation = new ResizeAnimationHeight(convTopMenuWrapper, Utils.dpToPx(getActivity(), 96));
				mAnimation.setDuration(200);
				mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				convTopMenuWrapper.startAnimation(mAnimation);
			}
		}
	}
	
	/**
	 * Fills the single-action popup; the message string has "!!LOGIN!!" replaced by to_login.
	 */
	public void setActionItems(int iconRES, int title, int msg, int exexcute) {
		convActionIcon.setImageResource(iconRES);
		convActionTitle.setText(getResources().getString(title));
		convActionMessage.setText(getResources().getString(msg).replace("!!LOGIN!!", to_login));
		convActionExecute.setText(getResources().getString(exexcute));
	}

	/**
	 * Showing collapses the top menu and sets the content for curActionPopType. Types 3 and 5 only
	 * toast and return, so no popup appears. The card fades in over 300ms, becomes visible when
	 * the fade starts, and slides up to 0. Hiding fades it out, sets GONE when the fade ends and
	 * slides the card back 50dp.
	 */
	public void triggerActionPopup(boolean bol){

		if(bol) {
			if(isMenuOpen) {
				triggerTopMenu(false);
			}

			if(curActionPopType == 6){
				convActionNormal.setVisibility(View.GONE);
				convActionMore.setVisibility(View.VISIBLE);
				convActionMessage.setVisibility(View.GONE);
				convActionIcon.setImageResource(R.drawable.pro_more_ic_on);
				convActionTitle.setText(getResources().getString(R.string.more_options));
			} else {

				convActionNormal.setVisibility(View.VISIBLE);
				convActionMore.setVisibility(View.GONE);
				convActionMessage.setVisibility(View.VISIBLE);

				if (curActionPopType == 0) {
					setActionItems(R.drawable.pro_friend_ic_on, R.string.ap_add_friend_title, R.string.ap_add_friend_msg, R.string.add);
				} else if (curActionPopType == 1) {
					setActionItems(R.drawable.pro_friend_ic_off, R.string.Unfriend, R.string.ap_unfriend_msg, R.string.unfriend);
				} else if (curActionPopType == 2) { // awesome
					setActionItems(R.drawable.pro_awesome_ic_on, R.string.ap_awesome_title, R.string.ap_awesome_msg, R.string.Vote);
				} else if (curActionPopType == 3) { // awesome voted
					Utils.ShowToast(getActivity(), getResources().getString(R.string.ap_voted_error));
					return;
				} else if (curActionPopType == 4) { // wink
					setActionItems(R.drawable.pro_wink_ic_on, R.string.ap_wink_title, R.string.ap_wink_msg, R.string.send);
				} else if (curActionPopType == 5) { // winked
					Utils.ShowToast(getActivity(), getResources().getString(R.string.ap_winked_error));
					return;
				} 
			}

			actionPopMsgWrap.animate()
					.alpha(1f)
					.setDuration(300)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
							actionPopMsgWrap.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animator animator) {
							// A listener set on a view's animator stays for later animations, so
							// it is cleared once this fade ends.
							actionPopMsgWrap.animate().setListener(null);
						}
						@Override
						public void onAnimationCancel(Animator animator) { }
						@Override
						public void onAnimationRepeat(Animator animator) { }
					})
					.start();

			errorWrapper.animate().translationY(0).setDuration(400).start();
		} else {
			actionPopMsgWrap.animate()
					.alpha(0f)
					.setDuration(300)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animator) {
							actionPopMsgWrap.setVisibility(View.GONE);
							actionPopMsgWrap.animate().setListener(null);
						}
						@Override
						public void onAnimationCancel(Animator animator) { }
						@Override
						public void onAnimationRepeat(Animator animator) { }
						@Override
						public void onAnimationStart(Animator animator) { }
					})
					.start();

			errorWrapper.animate().translationY(Utils.dpToPx(getActivity(), 50)).setDuration(400).start();
		}
	}

	/**
	 * Fetches the relation flags that set the action buttons' images and tags.
	 */
	private void getActions() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.getProfileActions(getActivity(), to_id), new GetActionsHandler());
	}

	/**
	 * Maps the flags to the popup type codes stored as tags: friend or pending gives 1, else 0;
	 * voted 3, else 2; matched 5, else 4; favourite 1 to remove, else 0 to add. A null reply or a
	 * non-zero error code leaves the buttons unchanged.
	 */
	public class GetActionsHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "getActionsHandler response " + str);
				Gson gson = new Gson();
				GetActionResponse sample = gson.fromJson(str, GetActionResponse.class);

				if (sample == null || sample.getActionClass.error.code != 0)
					return;

				if(sample.getActionClass.isFriend || sample.getActionClass.isPendingFriendship){
					convFriendButton.setImageResource(R.drawable.pro_friend_ic_off);
					convFriendButton.setTag(1);
				} else {
					convFriendButton.setImageResource(R.drawable.pro_friend_ic_on);
					convFriendButton.setTag(0);
				}

				if(sample.getActionClass.isVoted){
					convVoteButton.setImageResource(R.drawable.pro_awesome_ic_off);
					convVoteButton.setTag(3);
				} else {
					convVoteButton.setImageResource(R.drawable.pro_awesome_ic_on);
					convVoteButton.setTag(2);
				}

				if(sample.getActionClass.isMatched){
					convWinkButton.setImageResource(R.drawable.pro_wink_ic_off);
					convWinkButton.setTag(5);
				} else {
					convWinkButton.setImageResource(R.drawable.pro_wink_ic_on);
					convWinkButton.setTag(4);
				}

				if(sample.getActionClass.isFavorite){
					convActionFavorite.setText(getResources().getString(R.string.remove_from_fav));
					convActionFavorite.setTag(1);
				} else {
					convActionFavorite.setText(getResources().getString(R.string.add_to_fav));
					convActionFavorite.setTag(0);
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

	/**
	 * Empty or blank input shows trending GIFs; any other text searches for it.
	 */
	private void gifSearch(){
		String query = gifSearchInput.getText().toString().trim();
		if(query.length() == 0) {
			getTrendingGifs();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
			client.get(URLs.GiphySearch(query), new GiphyHandler());
		}
	}

	/**
	 * Loads the trending list shown when the panel opens or the search box is empty.
	 */
	private void getTrendingGifs() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.GiphyTrending(), new GiphyHandler());
	}

	/**
	 * A non-empty result replaces giflist, scrolls the strip back to its start and refreshes the
	 * adapter; giflist must stay in step with the adapter for GifItemClick. An empty or null
	 * result shows the no-GIF text.
	 */
	public class GiphyHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String str = new String(responseBody, "UTF-8");
				Debug.e(TAG, "GiphyResponse response " + str);
				Gson gson = new Gson();
				GiphyResponse sample = gson.fromJson(str, GiphyResponse.class);
				Debug.e("GiphyResponse", "" + sample);
				if (sample != null) {
					if(sample.giphy != null && sample.giphy.size() > 0) {
						Debug.e("GiphyItem", "" +sample.giphy.get(0).imagesObject.original);
						noGifText.setVisibility(View.GONE);
                        giphylist.setVisibility(View.VISIBLE);
                        giflist.clear();
						giflist.addAll(sample.giphy);
                        giphylist.scrollTo(0);
                        gifadapter.addAll(giflist);
					} else {
						noGifText.setVisibility(View.VISIBLE);
                        giphylist.setVisibility(View.GONE);
                    }


				} else {
					noGifText.setVisibility(View.VISIBLE);
                    giphylist.setVisibility(View.GONE);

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

	/**
	 * Finger-down Y values for the header swipe and the banner swipe.
	 */
	private float topMenuSwipeY = 0, swipeY = 0;

	/**
	 * Adds the typing row only if none is in the list, then restarts the six-second clear timer,
	 * so each new typing event keeps the row up for six more seconds.
	 */
	private void startTypeAnim(){
		boolean hasTyping = false;
		for (int i = 0; i < messagelist.size(); i++) {
			if (messagelist.get(i).isTyping){
				hasTyping = true;
			}
		}
		if(!hasTyping){
			addNewConversation(to_id, "", to_photo, "", "", "", "0",  "", false, true);
		}
		clearTypeHandler.removeCallbacks(clearTypeRunnable);
		clearTypeHandler.postDelayed(clearTypeRunnable, 6000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!Utils.getPref(this, PreferenceField.userIsPrivileged, true)) {
			boolean adCanShow = Utils.adCanShow(this);
		}
	}

	/**
	 * Runs clearTypeRunnable when no typing event has come in for six seconds.
	 */
	private Handler clearTypeHandler = new Handler();
	private Runnable clearTypeRunnable = new Runnable() {
		@Override
		public void run() {
			clearTyping();
		}
	};

	/**
	 * Stops the timer, drops the shared typeViewHolder, and removes the last typing row at the
	 * same index from messagelist and the adapter, which relies on the two being in step.
	 */
	private void clearTyping() {
		clearTypeHandler.removeCallbacks(clearTypeRunnable);
		Constant.typeViewHolder = null;

		int delPos = -1;
		for (int i = 0; i < messagelist.size(); i++) {
			if (messagelist.get(i).isTyping){
				delPos = i;
			}
		}
		
		if(delPos != -1){
			messagelist.remove(delPos);
			detailAdapter.remove(delPos);
		}
	}
	
	// Moves the typing indicator back to the end of the list
	private void repositionTyping() {
		// The typing row is taken out of both collections; startTypeAnim then finds none and
		// appends a new one at the end, restarting the six-second timer.
		int repos = -1;
		for (int i = 0; i < messagelist.size(); i++) {
			if (messagelist.get(i).isTyping){
				repos = i;
			}
		}
		
		if(repos != -1){
			Constant.typeViewHolder = null;
			messagelist.remove(repos);
			detailAdapter.remove(repos);
			startTypeAnim();
		}
	}

	/**
	 * Sends at most one start_typing event per five seconds while text changes. It goes to the
	 * partner's global_type_ channel with the user's own id in the payload.
	 */
	TextWatcher ChatTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (typingAllowed) {
				typingAllowed = false;

				String myid = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
				Utils.sendPusherMessage(getActivity(), "global_type_" + to_id, "start_typing", "fr_pro_id-_!=" + myid);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						typingAllowed = true;
					}
				}, 5000);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Cleared for five seconds after each typing event sent.
	 */
	private boolean typingAllowed = true;
	
	/**
	 * Does nothing unless top banners are enabled in preferences, where the default is off. It
	 * fetches the profile, fills the banner by type, stores the profile id in the tag for
	 * TopNotClick, slides the banner in and hides it after five seconds. An upward swipe hides it
	 * fast; any other release opens what the type points to.
	 */
	private void GetTopNotification(String to_id, String type, String data) {
		
		boolean allowTopNotification = Utils.getPref(getActivity(), PreferenceField.allowTopNotifications, false);
		if (!allowTopNotification) { return; } 
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.getIxdaNiaProfile(getActivity(), to_id), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String str = new String(responseBody, "UTF-8");
					Debug.e(TAG, "loadProfileInfoHandler response " + str);
					if (str.length() > 0) {
						Gson gson = new Gson();
						infoResponseTop = gson.fromJson(str, ProfileInfoResponse.class);
						if (infoResponseTop != null) {
							if (infoResponseTop.info.error.code == 0) {
								String imageurl = Utils.GetProfilePath(getActivity(), infoResponseTop.info.p_photo, "195");
								imageLoader.displayImage(imageurl, topNotImage, Utils.getFadeOption(), new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										SetTopDefault(infoResponseTop.info.p_gender);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										SetTopDefault(infoResponseTop.info.p_gender);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) { }

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										SetTopDefault(infoResponseTop.info.p_gender);
									}
								});

								convTopNotWrapper.setTag(""+infoResponseTop.info.p_id);
								// Drops the previous banner's touch listener before the new one is
								// set.
								convTopNotWrapper.setOnTouchListener(null);

								if(type.equals("1")) { // Online
									topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
									topNotLogin.setText(infoResponseTop.info.p_login);
									topNotText.setText(getResources().getString(R.string.now_online));
								} else if(type.equals("2")) { // New message
									topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_dark));
									topNotLogin.setText(infoResponseTop.info.p_login);
									topNotText.setText(EmojiHandler.decodeJava(data));
								} else if(type.equals("3")) {
									// no banner content for type 3
								} else if(type.equals("4")) { // Request sent
									topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
									topNotLogin.setText(infoResponseTop.info.p_login);
									topNotText.setText(getResources().getString(R.string.sent_a_request));
								} else if(type.equals("5")) { // Request accepted
									topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
									topNotLogin.setText(infoResponseTop.info.p_login);
									topNotText.setText(getResources().getString(R.string.accepted_a_request));
								} else if(type.equals("6")) { // Shout like
									topNotFade.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_not_bg_orange));
									topNotLogin.setText(infoResponseTop.info.p_login);
									topNotText.setText(getResources().getString(R.string.liked_your_shout));
								}

								convTopNotWrapper.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											swipeY = event.getY();
										}
										
										if (event.getAction() == MotionEvent.ACTION_UP) {
										    if(Float.valueOf(event.getY()) < swipeY){
												triggerTopNotification(false, true);
										    } else {
												TopNotClick(type);
										    }
										}
										
										return true;
									}

								});

								// Removing the old hide timer first gives every new banner a full
								// five seconds.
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
		});
	}


	/**
	 * Fallback banner image by gender, used while the photo loads, after a failure or when a load
	 * is cancelled.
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
	 * Showing plays the alert sound from a new player and slides the banner to 0 in 300ms. Hiding
	 * cancels the pending auto-hide and slides it up 86dp in 100ms when fast, as after a swipe, or
	 * 300ms otherwise.
	 */
	public void triggerTopNotification(boolean show, boolean fast) {
		if(show) {
			try {
				topNotSound = MediaPlayer.create(getActivity(), R.raw.mylolalert);
				Utils.executeSound(topNotSound, getActivity(), false);
			} catch (Exception e) { e.printStackTrace(); }
			
			convTopNotWrapper.animate()
			.translationY(0)
			.setDuration(300)
			.setInterpolator(new DecelerateInterpolator())
			.start();
		} else {
			topNotHandler.removeCallbacks(topNotRunnable);
			convTopNotWrapper.animate()
			.translationY(-Utils.dpToPx(getActivity(), 86))
			.setDuration(fast ? 100 : 300)
			.start();
				
		}
	}

	/**
	 * Posts the five-second auto-hide of the top banner.
	 */
	private Handler topNotHandler = new Handler();
	private Runnable topNotRunnable = new Runnable() {
		@Override
		public void run() {
			triggerTopNotification(false, false);
		}
	};

	/**
	 * Hides the banner and acts on the profile id in its tag: types 1 and 5 open the profile, 2
	 * opens that conversation, and 4 and 6 store a preference flag and close this screen.
	 */
	private void TopNotClick(String type) {

		triggerTopNotification(false, false);
		String toId = (String) convTopNotWrapper.getTag();
		if(type.equals("1")) { // Online
			Utils.GoToProfile(getActivity(), toId);
		} else if(type.equals("2")) { // New message
			Utils.GoToConversation(getActivity(), toId);
		} else if(type.equals("3")) {
			// no action for type 3
		} else if(type.equals("4")) { // Request sent
			Utils.setPref(getActivity(), PreferenceField.notificationToFriends, true);
			finish();
		} else if(type.equals("5")) { // Request accepted
			Utils.GoToProfile(getActivity(), toId);
		} else if(type.equals("6")) { // Shout like
			Utils.setPref(getActivity(), PreferenceField.notificationToVotes, true);
			finish();
		}
		
	}
}
