/*
 * Shows a paged feed of shouts and lets the member post, like and report a shout, or open its
 * author's profile, while also merging shouts pushed in live. initview wires the list and the
 * input, then starts the settings, profile info and blocked-list requests. A successful settings
 * response stores the age, sex and place filters and loads the first page of ten. When profile
 * info finishes it triggers the shouting-ban check. GetNewShout applies the saved filters to each
 * pushed shout, then either inserts it at the top or queues it until the list is scrolled back up.
 * For non-privileged members, posting is followed by a 30-second countdown overlay driven by
 * timerhandler.
 */
package com.app.fragments;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.adapter.ShoutAdapter;
import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.pusher.client.Pusher;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.NewPusherMessageResponse;
import com.sydalor.object.ProfileBlockedResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.ShoutOutInfoResponse;
import com.sydalor.object.ShoutOutResponse;
import com.sydalor.object.UserSettingResponse;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ShoutOutFragment extends BaseFragment {


    private String TAG = getClass().getName();

    private boolean displayFirstShout = false;


    private ListView lstshout;
    private ShoutAdapter shoutAdapter;
    /**
     * Ids of profiles the member has blocked. Each GetProfileBlockedHandler success replaces the
     * whole list. It is static, so one list is shared by every instance of this fragment.
     */
    public static ArrayList<Long> blockedidlist = new ArrayList<>();
    /**
     * Live filter copies filled from the settings response. SetPreferenceSetting clamps the age
     * bounds into MinAge..MaxAge, while the Saved copies keep the values as received.
     */
    public static int curPrefSex;
    public static int curPrefAgeFrom = 13;
    public static int curPrefAgeTo = 19;
    public static int curPrefFilter = 0;
    private static int curPrefAgeFromSaved = 13;  // the last set min age
    private static int curPrefAgeToSaved = 19;  // the last set max age
    /**
     * Place filter for pushed shouts: 2 means same country, 3 same region and 4 same city; any
     * other value skips the place check in GetNewShout.
     */
    private static int curPrefFilterSaved = 0;
    /**
     * Sex filter for pushed shouts: 2 accepts every sex, and any other value must equal the
     * shout's sex field.
     */
    private int curPrefSexSaved = 0;
    private int curGlobalAlert = 0;
    private View Footerview;
    private ProgressWheel wheel;
    private String UserID = "";
    /**
     * Page size sent to the server. LoadShoutHandler compares each page's length with a literal
     * 10, so the two must change together.
     */
    private int numberDiscover = 10;
    /**
     * Offset of the next page. It advances by 10 after each full page and is reset to 0 by
     * loadShouts.
     */
    private int skipMessage = 0;
    /**
     * Allowed age bounds from the settings response, used by SetPreferenceSetting to clamp the
     * live age filters.
     */
    public static int MinAge = 13;
    public static int MaxAge = 19;
    private UserSettingResponse usersetting;
    private TextView txtshoutcount;
    private LinearLayout lnrnoshout;
    private EditText edtaddshout;
    private TextView imgsendshout;
    /**
     * Shouts currently listed, newest first. The click handlers read a row index from the clicked
     * view's tag and look the shout up here.
     */
    private ArrayList<ShoutOutInfoResponse.ShoutInfo.ShoutUser> shoutuserlist = new ArrayList<>();
    /**
     * Pushed shouts held back while the list is scrolled down, kept in arrival order until
     * TopRefresh moves them into shoutuserlist.
     */
    private ArrayList<ShoutOutInfoResponse.ShoutInfo.ShoutUser> tempshoutuserlist = new ArrayList<>();
    /**
     * Count shown on the new-shouts badge. It rises for each queued shout and is cleared when the
     * top is reached or the badge is tapped.
     */
    private int numberOfUnseenPushedShouts = 0;
    private static long firstVisibleItem = 0;  // we have to keep track of first shout item so that we know if we were on the top or not

	private boolean viewIsActive = false;

	/**
	 * Seconds left on the countdown overlay: startTimer sets it to 30 and each tick of
	 * timerrunnable subtracts one.
	 */
	private int timerCounter = 0;
    /**
     * Cached result of the latest getPrivileged call.
     */
    private boolean isPrivileged = false;
    private CharSequence mNotAllowedCghars = null;
    /**
     * Drives the countdown overlay; each tick reposts itself one second later until timerCounter
     * reaches zero.
     */
    final Handler timerhandler = new Handler();
    final Runnable timerrunnable = new Runnable() {
        @Override
        public void run() {
            timerCounter();
        }
    };
    /**
     * true while the fragment is resumed, false once it is paused;
     * while true, a live shout received on top resets the unseen count instead of raising the live shout counter
     */
    private boolean needToResetShoutCount = true;
    /**
     * isFinished is true while no page request is in flight and is set in
     * LoadShoutHandler.onFinish. NoLoadMore becomes true once a page returns fewer than ten
     * shouts, which stops paging and removes the footer.
     */
    private boolean isFinished = false;
    private boolean NoLoadMore = false;
	private FrameLayout countDownWrap;
	private TextView shoutBannedText;
	private TextView timeLeftText;
	private boolean channelsAreSet = false;
	private LinearLayout lnrshout;
    private TextView shoutNowButton;
    /**
     * The member's own place and status from the profile info response. The place ids drive the
     * place filter in GetNewShout, and statusOfUser picks the not-approved notice in the ban
     * check. They stay zero until that response arrives.
     */
    private ProfileInfoResponse infoResponse;
    private long cityOfUser;
    private long regionOfUser;
    private long countryOfUser;
    private int statusOfUser;

    /**
     * Tapping the new-shouts badge jumps or smooth-scrolls the list to the top, then clears the
     * unseen count and hides the badge.
     */
    View.OnClickListener ShoutNotificationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Debug.e(TAG, Constant.SCREEN_HEIGHT * 5 + "");
            Debug.e(TAG, lstshout.getScrollY() + "");
            if (Constant.SCREEN_HEIGHT * 5 > lstshout.getFirstVisiblePosition()) {
                lstshout.setSelection(0);
            } else {
                lstshout.smoothScrollToPosition(0);
            }
            numberOfUnseenPushedShouts = 0;
            ShowShoutScrollImage();
        }
    };
    View.OnClickListener MembershipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(getActivity(), BecomePrivilegedActivity.class);
            startActivity(in);
        }
    };
	/**
	 * Banner view bound by ButterKnife in onCreateView; ShowGoogleAd targets it by the same view
	 * id.
	 */
	@BindView(R.id.appodeal_banner_shout) BannerView appodealBannerShout;
	Unbinder unbinder;
	private Pusher pusher;
    View.OnClickListener SendShoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Rejects text that contains any blocked character. The input filter only catches
        	// inserts that are themselves part of the blocked set, so a longer paste containing
        	// one of them reaches this check.
        	String data = edtaddshout.getText().toString();
        	if(isBlocked(data)){
				Toast.makeText(getContext(),"Not allowed these characters <>£¥©®\"", Toast.LENGTH_LONG).show();
				return;
			}
            Debug.e(TAG, "SendShoutClick");
            Utils.getPref(getActivity(), PreferenceField.displayFirstShout, false);
            Utils.hideKeyBoard(getActivity(), edtaddshout);
            // sendShoutRec sends asynchronously, so the field still holds the text when the
            // countdown condition below is checked; the success response clears it later.
            sendShoutRec();
            // Only non-privileged members get the overlay, and only when a send was attempted:
            // connected and non-blank text, the same conditions sendShoutRec needs to send.
            if(!getPrivileged() && IsInternetConnected() && edtaddshout.getText().toString().trim().length() > 0) {
				startTimer();
            }
        }
    };

	/**
	 * Drops an insert whose text is a substring of blockCharacterSet by returning an empty
	 * replacement; returning null keeps the input as typed. Typing "<" is dropped, while pasting
	 * "a<" passes here because it is not a substring.
	 */
	public static InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (source != null && blockCharacterSet.contains(("" + source))) {
				return "";
			}
			return null;
		}
	};

    private Calendar cal;
    View.OnClickListener LikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row index into shoutuserlist.
            int i = (Integer) v.getTag();
            LikeShoutItem(i);
        }
    };
    View.OnClickListener ReportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (Integer) v.getTag();
            ReportShoutDialog(i);
            Debug.e(TAG, "Report Shout");
        }
    };
    View.OnClickListener ItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (Integer) v.getTag();
            // Tapping one's own shout does nothing; any other shout goes through the blocked check
            // before a profile opens.
            if (Utils.getPref(getActivity(), PreferenceField.userLogin, "").equals(shoutuserlist.get(i).pro_login))
                return;
            CheckprofileBlocked(shoutuserlist.get(i).pro_id + "");
        }
    };
    private Dialog reportdialog;
	static String blockCharacterSet = "[<>£¥©®\"]";
    private boolean IsShoutSend = false;
    private Handler handler = new Handler();

    /**
     * While TimerInitialValue is above zero, each run counts it down once a second, keeps
     * IsShoutSend true and shows the seconds left as the input hint. At zero it restores the
     * normal hint and re-enables sending. Starting from 31, the first tick shows 30s.
     */
    private Runnable runnabletimer = new Runnable() {
        @Override
        public void run() {
            if (TimerInitialValue > 0) {
                IsShoutSend = true;
                TimerInitialValue--;
                edtaddshout.setHint(TimerInitialValue + "s " + getResources().getString(R.string.untill_next_shout));
                handler.postDelayed(this, 1000);
            } else {
                IsShoutSend = false;
                edtaddshout.setHint(getResources().getString(R.string.shout_here));
                SendShoutEnableOrDisable(true);
                handler.removeCallbacks(runnabletimer);
            }
        }
    };
    private int TimerInitialValue = 31;
    /**
     * Confirms the report dialog: it sends the report for the shout at the tagged index, then
     * removes that shout from both the backing list and the adapter without waiting for the
     * server.
     */
    View.OnClickListener ReportShout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            reportdialog.dismiss();
            int i = (Integer) v.getTag();

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            // The request URL is built before the removal below, since removing the row shifts
            // later rows down by one.
            client.get(URLs.ReportShout(getActivity(), shoutuserlist.get(i).id + "", shoutuserlist.get(i).pro_id + ""), new InsertLikeHandler());

			shoutuserlist.remove(i);
			shoutAdapter.remove(i);
        }
    };
    View.OnClickListener ReportCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportdialog.dismiss();
        }
    };
	/**
	 * True when data contains any character of the blockCharacterSet string.
	 */
	public boolean isBlocked(String data) {
		return StringUtils.containsAny(data, blockCharacterSet);
	}

	/**
	 * Binds ButterKnife before initview so the banner field is set, and installs the input filter
	 * only after initview has looked up edtaddshout. Exceptions from initview are printed and the
	 * view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shout_out, container, false);
		Utils.googleTrack("ShoutOut View", getActivity().getApplication());
		unbinder = ButterKnife.bind(this,view);
		try {
			initview(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		edtaddshout.setFilters(new InputFilter[]{filter});
		return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

    /**
     * Turns a pushed shout string into a list row. Payloads with fewer than ten fields are
     * dropped. Shouts from the member's own login skip every filter. Others must match the saved
     * sex and the saved age range, and, for place filters 2 to 4, the member's country, region or
     * city.
     */
    public void GetNewShout(String data) {
        // The first separator form is replaced by the second so that a single split handles both.
        String tmp = data.replace("-!_*", "%#%%#%");
	    String[] pusheddata = tmp.split("%#%%#%");
	    Debug.e(TAG, pusheddata + "");
	    if(pusheddata.length < 10){
		    Debug.e(TAG, "DEB: We received a shout that was not well parsed");
	    	return;
	    }

        long site_id = Long.parseLong(pusheddata[5]);
        // Fields read from the payload: 1 text, 3 icon, 5 shout id, 10 login, 11 sex, 12
        // pro_ville, 13 birth date, 15 profile id, 25 city, 26 region and 27 country.
        int sex = Integer.parseInt(pusheddata[11]);

        String ownLogin = Utils.getPref(getActivity(), PreferenceField.userLogin, "");

        if(!ownLogin.equals(pusheddata[10])){
        // Example: with curPrefSexSaved 1, a shout with sex 0 is dropped; with 2, no shout is
        // dropped here.
        if (curPrefSexSaved != 2 && curPrefSexSaved != sex){
        	Debug.e(TAG, "Not in sex ");
	        return;
        }

        if (!ageBetweenDates(pusheddata[13])){
        	Debug.e(TAG, "Not in age range");
        	return;
        }

            switch (curPrefFilterSaved) {
                case 2:  //Only members of the same Country
                    // The country field carries a marker that is removed before the number is
                    // parsed.
                    if (Long.parseLong(pusheddata[27].replace("--!@2", "")) != countryOfUser) return;
                    break;
                case 3:  //Only members of the same Region
                    if (Long.parseLong(pusheddata[26]) != regionOfUser) return;
                    break;
                case 4:
                    if (Long.parseLong(pusheddata[25]) != cityOfUser) return;
                    break;
            }
        }

        // Undoes the escapes the payload uses for apostrophes and ampersands in the login and the
        // text.
        String login = pusheddata[10].replace("quote;", "'").replace("and;", "&").replace("&39;", "'");
        String text = pusheddata[1].replace("quote;", "'").replace("and;", "&").replace("&39;", "'");
        String icon_id = pusheddata[3];
        ShoutOutInfoResponse shoutInfoResponse = new ShoutOutInfoResponse();
        ShoutOutInfoResponse.ShoutInfo shoutInfo = shoutInfoResponse.new ShoutInfo();
        ShoutOutInfoResponse.ShoutInfo.ShoutUser shoutUser = shoutInfo.new ShoutUser();
        shoutUser.text = text;
        shoutUser.pro_pic = icon_id;
        // The row's time is the local receive time, not a time taken from the payload.
        String date_added = Utils.parseCurrentTime("MM/dd/yyyy hh:mm:ss a");
        shoutUser.pro_login = login;
        shoutUser.wa_date = date_added;
        shoutUser.id = site_id;
        shoutUser.pro_dob = pusheddata[13] + "";

        shoutUser.pro_id = Long.parseLong(pusheddata[15]);
        shoutUser.pro_ville = pusheddata[12];
        shoutUser.pro_sex = sex;

        shoutUser.date_left = "1";
        Debug.e(TAG, shoutUser.wa_date);
	    Timber.i(shoutUser.toString());

	    /* when we are near the top the new shout goes straight into the list,
	    otherwise it is queued in tempshoutuserlist until we scroll back to the top */
		if(firstVisibleItem < Constant.FIRST_VISIBLE_ITEM){
			// Near the top the shout is shown at once. While resumed the badge count is cleared;
			// while paused, the shared liveShoutCounter is raised instead.
			Timber.i("%s %s", numberOfUnseenPushedShouts, needToResetShoutCount);
			if(needToResetShoutCount){
				numberOfUnseenPushedShouts = 0;
			}else{
				Constant.liveShoutCounter++;
			}
			ShowShoutScrollImage();
			// Inserted at index 0 so the list stays newest first; the adapter is handed the same
			// row.
			shoutuserlist.add(0, shoutUser);
			shoutAdapter.add(shoutUser);
		}else{
			Timber.i("First visible item grater %s", numberOfUnseenPushedShouts);
			// Scrolled down: the shout is queued and counted on the badge, so the rows in view do
			// not shift.
			tempshoutuserlist.add(shoutUser);
			numberOfUnseenPushedShouts++;
			ShowShoutScrollImage();
			shoutAdapter.notifyDataSetChanged();
		}
    }

    /**
     * Moves queued pushed shouts to the head of the list. The queue is in arrival order, so it is
     * reversed first: queuing A then B gives [B, A] ahead of the existing rows, keeping newest
     * first. Clearing it afterwards stops the same shouts being added again on the next visit to
     * the top.
     */
    private void TopRefresh() {
        if (tempshoutuserlist.size() > 0) {
	        Collections.reverse(tempshoutuserlist);
            shoutuserlist.addAll(0, tempshoutuserlist);
	        shoutAdapter.addList(tempshoutuserlist);
            tempshoutuserlist.clear();
        }
    }

    /**
     * Reformats a MM/dd/yyyy birth date to dd MMM yyyy, parses that, and counts whole years up to
     * cal, the time captured in initview. The range is inclusive: with saved bounds 13 to 19, an
     * age of 19 passes and 20 fails.
     */
    private boolean ageBetweenDates(String to_compare) {

        Debug.e(TAG, "date ----------" + to_compare);
        String selecteddate = Utils.parseTime(to_compare, "MM/dd/yyyy", "dd MMM yyyy");
        Debug.e(TAG, "selecteddate ----------" + selecteddate);
        Date selectedDate = Utils.parseTime(selecteddate, "dd MMM yyyy");
        Debug.e(TAG, "curPrefAgeToSaved --------" + curPrefAgeToSaved);
        Debug.e(TAG, "curPrefAgeFromSaved --------" + curPrefAgeFromSaved);
        Debug.e(TAG, "User date --------" + selecteddate);
        int years = Utils.getDiffYears(selectedDate, cal.getTime());
        Debug.e(TAG, "years --------" + years);


        if (years <= curPrefAgeToSaved && years >= curPrefAgeFromSaved) {
            return true;
        }

        return false;
    }

	/**
	 * Fetches the member's blocked list. The message and fromMessage go to the handler, which
	 * forwards the message only if its sender is not blocked. initview passes an empty message and
	 * false, which only refreshes the list.
	 */
	private void GetProfileBlocked(String message, boolean fromMessage) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.gGetProfileBlocked(UserID), new GetProfileBlockedHandler(message, fromMessage));
	}

	/**
	 * Carries the message and its flag from GetProfileBlocked to the response. Failures are
	 * ignored, so the blocked list keeps its previous contents.
	 */
	public class GetProfileBlockedHandler extends AsyncHttpResponseHandler {

		private String data = "";
		private boolean FromMessage = false;

		public GetProfileBlockedHandler(String message, boolean fromMessage) {
			data = message;
			FromMessage = fromMessage;
		}

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e("GetProfileBlockedHandler", response + " data " + data + " FromMessage " + FromMessage);
					if (response.length() > 0) {
						ProfileBlockedResponse profileBlockedResponse = new Gson().fromJson(response, ProfileBlockedResponse.class);
						// Each success assigns a new list to the static field instead of changing
						// the old one in place.
						blockedidlist = new ArrayList<>();
						Debug.e(TAG, "profileBlockedResponse.profileBlock.blockedidlist " + profileBlockedResponse.profileBlock.blockedidlist);
						if(profileBlockedResponse.profileBlock.blockedidlist != null){
							blockedidlist.addAll(profileBlockedResponse.profileBlock.blockedidlist);
						}else{
							blockedidlist = new ArrayList<>();
						}
						// For a forwarded message, the sender id is parsed and compared as a
						// string with each blocked id; a match drops the message. Otherwise it is
						// broadcast locally to the conversation and friend-list receivers. An
						// empty data string skips the check and is still broadcast.
						if(FromMessage){
							if(data.length() > 0){
								String from_profile_id = "";
								NewPusherMessageResponse messageResponse = new Gson().fromJson(data, NewPusherMessageResponse.class);
								if(messageResponse != null && messageResponse.fr_pro_id != null){
									from_profile_id = messageResponse.fr_pro_id;
								}
								if(profileBlockedResponse.profileBlock.blockedidlist != null){
									for (int i = 0; i < profileBlockedResponse.profileBlock.blockedidlist.size(); i++) {
										if(from_profile_id.equals("" + profileBlockedResponse.profileBlock.blockedidlist.get(i))){
											return;
										}
									}
								}
							}
							Intent i1 = new Intent(Constant.CONVERSATION_VIEW_RECEIVER);
							i1.putExtra("data", data);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i1);
							Intent i2 = new Intent(Constant.FRIENDLIST_VIEW_RECEIVER);
							i2.putExtra("data", data);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i2);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Debug.e(TAG, "Error getMessage # "+e.getMessage());
				Debug.e(TAG, "Error getLocalizedMessage # "+e.getLocalizedMessage());
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

		}

	}

	/**
	 * Both countdown runnables are removed before unbinding, so no queued tick touches the views
	 * of a destroyed layout.
	 */
	@Override
	public void onDestroyView() {
        super.onDestroyView();
	    timerhandler.removeCallbacks(timerrunnable);
	    handler.removeCallbacks(runnabletimer);
	    unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
	    viewIsActive = false;
    }

    /**
     * Shows the badge with the unseen count when it is 1 or more, and hides the badge and its
     * container otherwise. Callers change the count first and then call this.
     */
    private void ShowShoutScrollImage() {

        if (numberOfUnseenPushedShouts >= 1) {
            txtshoutcount.setText(numberOfUnseenPushedShouts + "");
            txtshoutcount.setVisibility(View.VISIBLE);
            lnrshout.setVisibility(View.VISIBLE);

        } else {
            txtshoutcount.setVisibility(View.GONE);
            lnrshout.setVisibility(View.GONE);

        }
    }

	/**
	 * Marks the fragment as in front: from now on, pushed shouts at the top clear the badge
	 * instead of counting in liveShoutCounter, which is reset here. appIsActive is stored as false
	 * while resumed and true in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		needToResetShoutCount = true;
        Constant.liveShoutCounter = 0;

        Utils.setPref(getActivity(), PreferenceField.appIsActive, false);

		// A member who became privileged while the countdown was showing has it closed at once,
		// for example after returning from the screen opened by MembershipClick.
		if(countDownWrap.getVisibility() == View.VISIBLE && getPrivileged()){
			stopTimer();
		}

	    shoutAdapter.notifyDataSetChanged();

	    ShowGoogleAd();
	}

    /**
     * Order matters here. The static scroll position and unseen count are reset before any push is
     * handled, and cal fixes the reference time for age checks. The list, footer and input are
     * wired before the requests at the end, whose handlers touch these views.
     */
    private void initview(View v) {



        firstVisibleItem = 0;
        numberOfUnseenPushedShouts = 0;
	    pusher = new Pusher(Constant.PUSHER_APP_KEY, Constant.pusherOptions());

	    UserID = Utils.getPref(getActivity(), PreferenceField.userId, "");
	    Debug.e("USER ID --------------------------------", UserID);
        cal = Calendar.getInstance();
        // default value set to zero
        curGlobalAlert = 0;
        txtshoutcount = (TextView) v.findViewById(R.id.txtshoutcount);
        lnrshout = (LinearLayout) v.findViewById(R.id.lnrshout);
        lnrshout.setOnClickListener(ShoutNotificationClick);
		countDownWrap = (FrameLayout) v.findViewById(R.id.countDownWrap);
		countDownWrap.setVisibility(View.GONE);
		countDownWrap.setAlpha(0);
	    shoutNowButton = (TextView) v.findViewById(R.id.shoutNowButton);
	    shoutNowButton.setOnClickListener(MembershipClick);
	    timeLeftText = (TextView) v.findViewById(R.id.timeLeftText);
	    shoutBannedText = (TextView) v.findViewById(R.id.shoutBannedText);
	    shoutBannedText.setVisibility(View.GONE);

        ShowShoutScrollImage();
        lnrnoshout = (LinearLayout) v.findViewById(R.id.lnrnoshout);
        lnrnoshout.setVisibility(View.GONE);
        lstshout = (ListView) v.findViewById(R.id.lstshout);
        shoutAdapter = new ShoutAdapter(getActivity(), imageLoader, LikeClick, ReportClick, ItemClick);
        // Rows still held in shoutuserlist from an earlier view of this instance are handed to the
        // new adapter.
        shoutAdapter.addAll(shoutuserlist);
        lstshout.setAdapter(shoutAdapter);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Footerview = inflater.inflate(R.layout.materialprogress, null);

        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(getActivity().getResources().getColor(R.color.header_bg_color));
        wheel.setSpinSpeed(0.5f);
        wheel.setProgress(1.0f);
        // The footer spinner is added only once; LoadShoutHandler removes it when no more pages
        // remain.
        if (lstshout.getFooterViewsCount() == 0)
            lstshout.addFooterView(Footerview);
        lstshout.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                Utils.hideKeyBoard(getActivity(), view);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ShoutOutFragment.firstVisibleItem = firstVisibleItem;  // saved for later use by GetNewShout
                // Reaching the top clears the badge and merges the queued shouts. The merge is
                // posted to run after this scroll callback rather than changing the adapter from
                // inside it.
                if (firstVisibleItem == Constant.FIRST_VISIBLE_ITEM)
                {
                    numberOfUnseenPushedShouts = 0;
                    ShowShoutScrollImage();
                    (new Handler()).post(() -> {
                        // we should refresh and add queued shouts into my current shouts
                        TopRefresh();
                    });
                }
                // When no request is in flight and more pages may exist, the next page is
                // requested once the last row is on screen. Example: 21 rows (20 shouts plus
                // footer), 6 visible and first visible 15 give 21 - 6 - 15 = 0, so a page loads.
                // isFinished is cleared first so later scroll events cannot start a second
                // request.
                if (totalItemCount > 0) {
                    if (IsInternetConnected()) {
                        if (isFinished) {
                            if (!NoLoadMore) {
                                if ((totalItemCount - visibleItemCount) - firstVisibleItem == 0) {
                                    isFinished = false;
                                    wheel.setVisibility(View.VISIBLE);
                                    wheel.spin();
                                    loadShouts3();
                                }
                            }
                        }
                    } else {
                        ShowNoNetworkScreen();
                    }
                }

            }
        });


        displayFirstShout = Utils.getPref(getActivity(), PreferenceField.displayFirstShout, false);

        edtaddshout = (EditText) v.findViewById(R.id.edtaddsout);
        edtaddshout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.showKeyBoard(getActivity(), v);
            }
        });
        // Send and Done keyboard actions go through the send button, so they get the same checks.
        // True is returned for every action.
        edtaddshout.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    imgsendshout.performClick();
                }
                return true;
            }
        });
        imgsendshout = (TextView) v.findViewById(R.id.imgsendshout);
        imgsendshout.setOnClickListener(SendShoutClick);
        // If runnabletimer's cooldown is still marked as running, sending starts disabled.
        if (IsShoutSend) {
            SendShoutEnableOrDisable(false);
        } else {
            SendShoutEnableOrDisable(true);
        }
        // Start-up requests. When the settings handler finishes it asks for profile info again,
        // and every profile-info finish runs the ban check.
        GetSetting();
        GetProfileInfo();
        GetProfileBlocked("", false);

	    ShowGoogleAd();
    }

	/**
	 * One client kept for the fragment, so that earlier profile checks can be cancelled before a
	 * new one starts.
	 */
	private final AsyncHttpClient checkBlockedClient = new AsyncHttpClient();

	/**
	 * Opens a profile after asking the server whether it is blocked. Earlier profile checks tied
	 * to this activity are cancelled first.
	 */
	private void CheckprofileBlocked(String toId) {
		checkBlockedClient.cancelRequests(getActivity(), true);
		checkBlockedClient.setTimeout(Constant.TimeOut);
		try {
			// The query part is percent-encoded; if this throws, no request is made and no profile
			// opens.
			String url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), toId), "UTF-8");
			checkBlockedClient.get(getActivity(), url, new CheckprofileBlockedHandler(toId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Opens MyProfileActivity for the member's own id, ProfileBlockedActivity when the server
     * reports blocked as 1, and OtherProfileActivity with the profile id otherwise. An empty or
     * unparsable response opens nothing.
     */
    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

        private String to_id;

        public CheckprofileBlockedHandler(String id) {
            to_id = id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + response);
                    CheckBlockResponse checkBlockResponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (checkBlockResponse != null) {
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP reuses an existing
                            // MyProfileActivity in the task instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            if (checkBlockResponse.checkBlock.blocked == 1) {
                                Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
                                intent.putExtra("profileId", to_id);
                                startActivity(intent);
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

        @Override
        public void onFinish() {
            super.onFinish();

        }

    }

	/**
	 * Shows one of two notices above the input: a ban with its end time, or a not-approved message
	 * for profile status 18 or 21; otherwise the notice is hidden. Only a response with error code
	 * 0 changes it, and a failed request re-enables sending.
	 */
	public class userBlockedFromShoutsHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "userBlockedFromShoutsHandler response " + response);
                if (response.length() > 0) {
                    ShoutOutResponse commonShoutOutResponse = new Gson().fromJson(response, ShoutOutResponse.class);
                    if (commonShoutOutResponse != null) {
                        if (commonShoutOutResponse.sample.error.code == 0) {
                        	if(commonShoutOutResponse.sample.banned){
                        		Date expiry = new Date();
                        		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        		String bannedExpire = commonShoutOutResponse.sample.expire;
		                        Debug.e(TAG, "bannedExpire "+ bannedExpire);
		                        // The expire value is negated and read as seconds from now: an
		                        // expire of -3600 gives an end one hour after the current time,
		                        // formatted as yyyy-MM-dd HH:mm:ss.
		                        long bannedTime = -Long.parseLong(bannedExpire);
		                        long time = expiry.getTime();
		                        expiry.setTime(time + (bannedTime*1000));
                        		shoutBannedText.setText(getResources().getString(R.string.banned_from_shouting) + " " + sdf.format(expiry));
		                        shoutBannedText.setVisibility(View.VISIBLE);
			                }else if(statusOfUser == 18 || statusOfUser == 21) {
                                shoutBannedText.setText(getResources().getString(R.string.not_approved_by_Admin));
                                shoutBannedText.setVisibility(View.VISIBLE);
                            } else {
		                        shoutBannedText.setVisibility(View.GONE);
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
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            SendShoutEnableOrDisable(true);
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

    }

    /**
     * Requires a connection; when offline it shows the no-network screen and no check runs.
     */
    private void UserBlockedFromShouts() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.userBlockedFromShouts(UserID), new userBlockedFromShoutsHandler());
    }

    /**
     * Sends the trimmed text after emoji encoding and URL encoding. Nothing is sent when offline,
     * when the trimmed text is empty, or when encoding throws, since the message then stays empty.
     */
    private void sendShoutRec() {

        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.setURLEncodingEnabled(false); // the text is encoded below; loopj's re-encoding would lose & + # from it
        String message = "";
        try {
            message = URLEncoder.encode(EmojiHandler.encodeJava(edtaddshout.getText().toString().trim()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.e(TAG, "Message " + message);
        if (message != null && message.length() > 0) {
            client.get(URLs.gSendShout(UserID, message), new gSendShoutHandler());
        }
    }

    /**
     * On error code 0 the input is cleared and the list scrolls to the top; any other code is
     * treated as an expired session. Failure or cancellation re-enables the send controls.
     */
    public class gSendShoutHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            Debug.e(TAG, "onStart");
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "gSendShoutHandler response " + response);
                if (response.length() > 0) {
                    ShoutOutResponse commonShoutOutResponse = new Gson().fromJson(response, ShoutOutResponse.class);
                    if (commonShoutOutResponse != null) {
                        if (commonShoutOutResponse.sample.error.code == 0) {
                            edtaddshout.setText("");
							if (shoutuserlist.size() > 0) {
                                lstshout.smoothScrollToPosition(0);
                            }
                        } else {
                            SessionExpire();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCancel() {
            super.onCancel();
            SendShoutEnableOrDisable(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Debug.e(TAG, "onFinish ");
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            SendShoutEnableOrDisable(true);
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

    }

    /**
     * Needs a connection; its handler starts the first page load.
     */
    private void GetSetting() {

        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetSetting(UserID), new SettingHandler());
    }

	public class SettingHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "SettingHandler response " + response);
                if (response.length() > 0) {
                    usersetting = new Gson().fromJson(response, UserSettingResponse.class);
                    // A successful response sets the member's filters (ages, sex, place) for both
                    // the live and the saved copies. The allowed range from the server is then
                    // applied, and the first page is loaded.
                    if (usersetting.usersetting.error.code == 0) {

                        curPrefAgeTo = Integer.parseInt(usersetting.usersetting.to_age);
                        curPrefAgeFrom = Integer.parseInt(usersetting.usersetting.fr_age);
                        curPrefSex = usersetting.usersetting.gender;
                        curPrefFilter = usersetting.usersetting.filter;
                        MinAge = Integer.parseInt(usersetting.usersetting.min_age);
                        MaxAge = Integer.parseInt(usersetting.usersetting.max_age);
                        // The saved copies take the values before SetPreferenceSetting clamps the
                        // live ones. With fr_age 10 and MinAge 13, curPrefAgeFrom becomes 13 while
                        // curPrefAgeFromSaved stays 10, and pushed shouts are filtered with 10.
                        curPrefAgeToSaved = curPrefAgeTo;
                        curPrefAgeFromSaved = curPrefAgeFrom;
                        curPrefSexSaved = curPrefSex;
                        curPrefFilterSaved = curPrefFilter;
                        Debug.e(TAG, "MinAge " + MinAge);
                        Debug.e(TAG, "MaxAge " + MaxAge);
                        SetPreferenceSetting();
                        loadShouts();
                    } else {
                        SessionExpire();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so profile info, and after it the ban check,
            // are requested either way.
            GetProfileInfo();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

    }

    /**
     * Clamps the live range into MinAge..MaxAge, checking each bound on its own: a saved to_age of
     * 25 with MaxAge 19 gives 19.
     */
    private void SetPreferenceSetting() {

        if (curPrefAgeFrom < MinAge)
            curPrefAgeFrom = MinAge;

        if (curPrefAgeTo > MaxAge)
            curPrefAgeTo = MaxAge;

    }

    private void GetProfileInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetProfileInfo(UserID), new GetProfileInfoHandler());
    }

	/**
	 * Stores place and status on error code 0; other codes expire the session. onFinish runs the
	 * ban check whether or not this succeeded.
	 */
	public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String response = new String(arg2, "UTF-8");
                if (response.length() > 0) {
                    Debug.e("", "GetProfileInfoHandler " + response);
                    infoResponse = new Gson().fromJson(response, ProfileInfoResponse.class);
                    if (infoResponse != null) {
                        if (infoResponse.info.error.code == 0) {
                            cityOfUser = infoResponse.info.p_city_id;
                            regionOfUser = infoResponse.info.p_state_id;
                            countryOfUser = infoResponse.info.p_country_id;
                            statusOfUser = infoResponse.info.p_show;
                        } else {
                            SessionExpire();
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
			UserBlockedFromShouts();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

        }

    }

	/**
	 * Requests the next page at the current skipMessage offset for the scroll-driven load. The
	 * false flag means the empty-feed panel is left alone.
	 */
	private void loadShouts3() {

        if (UserID.length() == 0)
            return;
        if (IsInternetConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            Debug.e(TAG, "loadShouts3 Urls # " + URLs.gGetShouts(UserID, numberDiscover + "", skipMessage + ""));
            client.get(URLs.gGetShouts(UserID, numberDiscover + "", skipMessage + ""), new LoadShoutHandler(false));

        } else {
            ShowNoNetworkScreen();
        }


    }

    /**
     * Starts the feed over: offset 0, paging re-enabled, spinner hidden and an empty list handed
     * to the adapter. Page one is then requested with the first-load flag.
     */
    private void loadShouts() {

        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }

        if (UserID.length() == 0) {
            return;
        }

        skipMessage = 0;
        NoLoadMore = false;
        isFinished = false;
        wheel.setVisibility(View.GONE);
        shoutuserlist = new ArrayList<>();
        shoutAdapter.addAll(shoutuserlist);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        Debug.e(TAG, "loadShouts Urls # " + URLs.gGetShouts(UserID, numberDiscover + "", skipMessage + ""));
        client.get(URLs.gGetShouts(UserID, numberDiscover + "", skipMessage + ""), new LoadShoutHandler(true));


    }

    /**
     * Error code 0 appends the page and hands the full accumulated list to the adapter. Code 1
     * expires the session. Code 2, on the first load only, clears the feed and shows the no-shout
     * panel.
     */
    public class LoadShoutHandler extends AsyncHttpResponseHandler {

        private boolean IsFirstLoad = false;

        public LoadShoutHandler(boolean IsFirst) {
            IsFirstLoad = IsFirst;
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "LoadShoutHandler response " + response);
                if (response.length() > 0) {
                    ShoutOutInfoResponse shoutInfoResponse = new Gson().fromJson(response, ShoutOutInfoResponse.class);
                    if (shoutInfoResponse != null) {
                        if (shoutInfoResponse.shoutInfo.error.code == 0) {
                            if (IsFirstLoad) {
                                lnrnoshout.setVisibility(View.GONE);
                            }

                            shoutuserlist.addAll(shoutInfoResponse.shoutInfo.shoutuserlist);
                            shoutAdapter.addAll(shoutuserlist);
                            // A full page of 10 moves the offset on; a shorter page ends paging.
                            // Pages of 10, 10 and 4 move skipMessage from 0 to 10 to 20, then set
                            // NoLoadMore.
                            if (shoutInfoResponse.shoutInfo.shoutuserlist.size() == 10)
                                skipMessage = skipMessage + 10;
                            else
                                NoLoadMore = true;
                        } else if (shoutInfoResponse.shoutInfo.error.code == 1) {
                            SessionExpire();
                        } else if (shoutInfoResponse.shoutInfo.error.code == 2) {
                            if (IsFirstLoad) {
                                shoutuserlist.clear();
                                shoutAdapter.addAll(shoutuserlist);
                                lnrnoshout.setVisibility(View.VISIBLE);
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
            // onFinish runs after success or failure, so isFinished is set back either way and
            // scrolling can retry a failed page.
            if (NoLoadMore && Footerview != null && lstshout.getFooterViewsCount() != 0) {
                try {
                    lstshout.removeFooterView(Footerview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isFinished = true;
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

    }

    /**
     * Enables or disables both the input and the send button, dimming the button to half opacity
     * while disabled.
     */
    private void SendShoutEnableOrDisable(boolean IsEnable) {
        edtaddshout.setEnabled(IsEnable);
        imgsendshout.setEnabled(IsEnable);
        if (!IsEnable) {
            imgsendshout.setAlpha(0.5f);
        } else {
            imgsendshout.setAlpha(1.0f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        // Cleared before the superclass call, so pushed shouts from now on raise liveShoutCounter.
        needToResetShoutCount = false;
        super.onPause();
	    Utils.setPref(getActivity(), PreferenceField.appIsActive, true);
    }

    /**
     * Sends the like and updates the row at once, without waiting for the server: likes_nbr goes
     * up by one and the member's id is appended to likes_ids after a comma. It then pushes a
     * new_alert event to the author's notification channel, carrying the member's id and the shout
     * id.
     */
    private void LikeShoutItem(int i) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.InsertShoutLike(getActivity(), shoutuserlist.get(i).id + ""), new InsertLikeHandler());
        shoutuserlist.get(i).likes_nbr = shoutuserlist.get(i).likes_nbr + 1;
        shoutuserlist.get(i).likes_ids = shoutuserlist.get(i).likes_ids + "," + Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
        shoutAdapter.notifyDataSetChanged();
        String id = Utils.getPref(getActivity(), PreferenceField.userIdClean, "");
        Utils.sendPusherMessage(getActivity(), "notification_" + shoutuserlist.get(i).pro_id, "new_alert", "date-_!=-_!," + "alert-_!=1-_!," + "shout_user-_!=" + id + "-_!," + "shout_id-_!=" + shoutuserlist.get(i).id);
    }

    /**
     * Response handler that ignores every outcome. It is used for likes and reports, whose rows
     * are already updated locally.
     */
    public class InsertLikeHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        }

        @Override
        public void onCancel() {
            super.onCancel();
        }

    }

    /**
     * Builds a full-screen, untitled, transparent dialog that quotes the shout text. The action
     * button carries the row index in its tag for ReportShout to read.
     */
    private void ReportShoutDialog(int i) {

        reportdialog = new Dialog(getActivity());
        reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reportdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);
        ((TextView) view.findViewById(R.id.txttitle)).setText(getResources().getString(R.string.Report));
        ((TextView) view.findViewById(R.id.txtmsg)).setText(getResources().getString(R.string.report_shout_msg) + "\"" + shoutuserlist.get(i).text + "\"?");
        TextView txtaction = (TextView) view.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.report));
        txtaction.setOnClickListener(ReportShout);
        txtaction.setTag(i);
        TextView txtcancel = (TextView) view.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(ReportCancelClick);

        reportdialog.setContentView(view);
        reportdialog.show();


    }

    /**
     * Reads the privileged flag from the JSON that Utils.isPrivileged returns, and null gives
     * false. The result is also stored in isPrivileged, except on a JSON error, which returns
     * false and leaves the field unchanged.
     */
    private boolean getPrivileged() {
        JSONObject jPrivileged = Utils.isPrivileged(getActivity());
        try {
            if (jPrivileged != null) {
                if(jPrivileged.getBoolean("privileged")){
	                isPrivileged = true;
	                return true;
                }
            }
            isPrivileged = false;
            return false;
        } catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    private void ShowGoogleAd() {
	    // The stored flag defaults to true when unset, so no banner appears until it is stored as
	    // false and Utils.adCanShow allows it. This local variable shadows the isPrivileged field.
	    boolean isPrivileged = Utils.getPref(getActivity(), PreferenceField.userIsPrivileged, true);
	    if (!isPrivileged && Utils.adCanShow(getActivity())) {
		    Appodeal.setBannerViewId(R.id.appodeal_banner_shout); // Set your banner view id
		    Appodeal.show(getActivity(), Appodeal.BANNER_VIEW);
	    }
    }

	/**
	 * Sets the countdown to 30, replaces any pending tick with one a second later, and fades the
	 * overlay in over 400 ms, making it visible as the fade starts.
	 */
	private void startTimer() {
    	timerCounter = 30;
		timerhandler.removeCallbacks(timerrunnable);
		timerhandler.postDelayed(timerrunnable, 1000);
		countDownWrap.animate().alpha(1).setDuration(400).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				countDownWrap.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is cleared when the fade ends so it does not fire on later
				// animations of the same view.
				countDownWrap.animate().setListener(null);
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
	 * One tick subtracts one. At zero it fades the overlay out and hides it when the fade ends,
	 * with no further tick; otherwise it shows the seconds left and schedules the next tick. From
	 * 30, the ticks show 29 down to 2 with the plural text, then 1 with the singular text, then
	 * fade at 0.
	 */
	private void timerCounter() {
        try {
            timerCounter = timerCounter - 1;
            if (timerCounter == 0) {
            	countDownWrap.animate().alpha(0).setDuration(400).setListener(new Animator.AnimatorListener() {
		            @Override
		            public void onAnimationStart(Animator animation) {

		            }

		            @Override
		            public void onAnimationEnd(Animator animation) {
		            	countDownWrap.setVisibility(View.GONE);
			            countDownWrap.animate().setListener(null);
		            }

		            @Override
		            public void onAnimationCancel(Animator animation) {

		            }

		            @Override
		            public void onAnimationRepeat(Animator animation) {

		            }
	            }).start();
            } else {
				if(timerCounter > 1){
					timeLeftText.setText(timerCounter + " " + getActivity().getResources().getString(R.string.secs_remaining));
				}else{
					timeLeftText.setText(timerCounter + " " + getActivity().getResources().getString(R.string.sec_remaining));
				}

                // Removing before posting keeps only one tick pending.
                timerhandler.removeCallbacks(timerrunnable);
                timerhandler.postDelayed(timerrunnable, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Setting 1 and running a tick at once makes the count reach zero, so the overlay fades out
	 * immediately. The pending tick is removed first so no other tick follows.
	 */
	private void stopTimer() {
        timerCounter = 1;
        try {
            timerhandler.removeCallbacks(timerrunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

		timerCounter();
    }
}
