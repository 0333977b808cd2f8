/*
 * Hosts a four-page notifications pager (visits, votes, matches and polls) with a tab bar and a
 * sliding indicator. SetIntitalItem picks the starting page from stored preferences and calls
 * SetBottomTab, which records the section, looks up each child page by its pager tag, and loads
 * each page at most once until the flags are reset. getAlertCounts fetches counters that
 * BindTopBar adds to the tab labels. Page swipes move the slider through onPageScrolled and select
 * the tab through onPageSelected.
 */
package com.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.NotificationsPagerAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.NestingViewPager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.GetNotificationCounterResponse;

import cz.msebera.android.httpclient.Header;

public class NotificationsFragment extends BaseFragment
{
	private AsyncHttpClient asyncHttpClient;

	/**
	 * The last parsed counter reply, which BindTopBar reads.
	 */
	private GetNotificationCounterResponse getNotificationCounterResponse;
	private String TAG = getClass().getName();

	private NestingViewPager pager;
	private NotificationsPagerAdapter adapter;
	/**
	 * One flag per page, set once that page's LoadInitialData has run. SetIntitalItem clears all
	 * four flags so the next selection reloads every page.
	 */
	private boolean visitsLoaded = false;
	private boolean votesLoaded = false;
	private boolean winksLoaded = false;
	private boolean pollsLoaded = false;

	// bottom tab
	private LinearLayout lay_tab_Votes;
	private LinearLayout lay_tab_Visits;
	private LinearLayout lay_tab_Photos;
	private LinearLayout lay_tab_Matches;
	private LinearLayout lay_tab_polls;

	private TextView txt_tab_Votes;
	private TextView txt_tab_Visits;
	private TextView txt_tab_Winks;
	private TextView txt_tab_polls;

	private View pageSlider;

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_notifications, container, false);
		Utils.googleTrack("Notification View",getActivity().getApplication());
		try
		{
			initTab(view);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}
	
	private void initTab(View view)
	{
		InitBottomTabBar(view);
		pager = (NestingViewPager) view.findViewById(R.id.pager_notifications);
		adapter = new NotificationsPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.setPagingEnabled(true);
		// A limit of 4 keeps all four pages created and attached, so the tag lookups in
		// SetBottomTab can find each page.
		pager.setOffscreenPageLimit(4);
		pager.addOnPageChangeListener(onPageChangeListener);

		pageSlider = view.findViewById(net.ixdania.R.id.pageSlider);
	}

	private void InitBottomTabBar(View view)
	{
		lay_tab_Visits=(LinearLayout)view.findViewById(R.id.lay_tab_Visits);
		lay_tab_Votes=(LinearLayout)view.findViewById(R.id.lay_tab_Votes);
		lay_tab_Matches=(LinearLayout)view.findViewById(R.id.lay_tab_Matches);
		lay_tab_polls=(LinearLayout)view.findViewById(R.id.lay_tab_polls);
		txt_tab_Visits=(TextView)view.findViewById(R.id.txt_tab_Visits);
		txt_tab_Votes=(TextView)view.findViewById(R.id.txt_tab_Votes);
		txt_tab_Winks=(TextView)view.findViewById(R.id.txt_tab_Matches);
		txt_tab_polls=(TextView)view.findViewById(R.id.txt_tab_polls);
		lay_tab_Visits.setOnClickListener(mTabClickListner);
		lay_tab_Votes.setOnClickListener(mTabClickListner);
		lay_tab_Matches.setOnClickListener(mTabClickListner);
		lay_tab_polls.setOnClickListener(mTabClickListner);
	}

	View.OnClickListener mTabClickListner = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Tab positions: visits 0, votes 1, matches 2, polls 3.
			if(v==lay_tab_Visits)
				SetBottomTab(0,true);
			else if(v==lay_tab_Votes)
				SetBottomTab(1,true);
			else if(v==lay_tab_Matches)
				SetBottomTab(2,true);
			else if(v==lay_tab_Photos)
				SetBottomTab(3,true);
			else if(v==lay_tab_polls)
				SetBottomTab(3,true);
		}
	};
		
	/**
	 * Selects a page and tries to load every child page, not only the selected one. A page is
	 * skipped while its flag is set.
	 */
	private void SetBottomTab(int pageNumber,boolean smoothscroll)
	{	
		// Stored in a shared constant so that SetIntitalItem can return to this section after a
		// video ad.
		Constant.LastNotSection=pageNumber;
		// Setting the chosen tab's plain label removes any count that BindTopBar appended to it.
		if (pageNumber == 0)
			txt_tab_Visits.setText(R.string.Visits);
		if (pageNumber == 1)
			txt_tab_Votes.setText(R.string.Votes);
		if (pageNumber == 2)
			txt_tab_Winks.setText(R.string.Winks);
		if (pageNumber == 3)
			txt_tab_polls.setText(R.string.polls);

		// The lookup uses the tag format "android:switcher:<pager id>:<position>". If the page
		// does not exist yet, the result is null, its load is skipped and its flag stays false, so
		// a later call tries again.
		VisitsFragment visitsFragment = (VisitsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_notifications + ":0");
		if (visitsFragment != null){
			if (!visitsLoaded) {
				visitsFragment.LoadInitialData();
				visitsLoaded = true;
			}
		}else{
			Debug.e(TAG,"visitsFragment null");
		}

		VotesFragment votesFragment = (VotesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_notifications + ":1");
		if (votesFragment != null){
			if (!votesLoaded) {
				votesFragment.LoadInitialData();
				votesLoaded = true;
			}
		}else{
			Debug.e(TAG,"votesFragment null");
		}

		MatchesFragment matchesFragment = (MatchesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_notifications + ":2");
		if (matchesFragment != null){
			if (!winksLoaded) {
				matchesFragment.LoadInitialData();
				winksLoaded = true;
			}
		}else{
			Debug.e(TAG,"matchesFragment null");
		}

		try {
			PollListFragment pollListFragment = (PollListFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_notifications + ":3");
			if (pollListFragment != null) {
				if (!pollsLoaded) {
					pollListFragment.LoadInitialData();
					pollsLoaded = true;
				}
			} else {
				Debug.e(TAG, "pollListFragment null");
			}
		}
		catch (Exception e){

		}

		// Without a smooth scroll, onPageScrolled may not run, so the slider is placed directly at
		// the page. The argument 1 only passes the non-zero check.
		if (!smoothscroll) {
			changeSliderPosition(1, pageNumber);
		}
		pager.setCurrentItem(pageNumber,smoothscroll);
		CheckSessionExpire();
	}

	/**
	 * Clears all load flags, then picks the start page. A set notificationToVotes preference
	 * selects page 1. The videoAdWatched check runs after it, so when both are present the saved
	 * LastNotSection wins. Both preferences are deleted once read.
	 */
	public void SetIntitalItem(int INITIALITEM){
		visitsLoaded = false;
		votesLoaded = false;
		winksLoaded = false;
		pollsLoaded = false;
		if(Utils.getPref(getActivity(), PreferenceField.notificationToVotes,false)) {
			Utils.delPref(getActivity(), PreferenceField.notificationToVotes);
			INITIALITEM = 1;
		}

		if(Utils.isPrefExist(getActivity(),PreferenceField.videoAdWatched)) {
			Utils.delPref(getActivity(), PreferenceField.videoAdWatched);
			INITIALITEM = Constant.LastNotSection;
		}

		SetBottomTab(INITIALITEM,false);
		// The counters are requested after the tab is set, so the labels reset by SetBottomTab
		// receive their counts when the reply arrives.
		getAlertCounts();
	}

	//Get Alert Counts
	public void getAlertCounts(){
		// Cancels any earlier counter request so that only the newest reply updates the labels.
		if (asyncHttpClient!=null) {
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
		asyncHttpClient =new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		asyncHttpClient.get(getActivity(), URLs.getAlertCounts(getActivity()),new getAlertCountsHandler());
	}

	public class getAlertCountsHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			try {
				String strresponse = new String(arg2, "UTF-8");
				Debug.e(TAG, "getAlertCountsHandler response " + strresponse);
				if (strresponse.length() > 0) {

					getNotificationCounterResponse = new Gson().fromJson(strresponse, GetNotificationCounterResponse.class);
					if (getNotificationCounterResponse != null) {
						// The labels are updated only when the error code is 0. Any exception is
						// printed and the labels stay as they were.
						if (getNotificationCounterResponse.getNotificationCounter.error.code == 0) {
							//bind top bar
							BindTopBar();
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

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
	
	private void BindTopBar()
	{
		try 
		{
			// A count above zero is appended after a space; for example, 3 visits shows the visits
			// label, a space and "3". A count of zero shows only the label.
			if(getNotificationCounterResponse.getNotificationCounter.visits>0)
				txt_tab_Visits.setText(getResources().getString(R.string.Visits)+" "+getNotificationCounterResponse.getNotificationCounter.visits);
			else
				txt_tab_Visits.setText(getResources().getString(R.string.Visits));
			
			if(getNotificationCounterResponse.getNotificationCounter.votes>0)
				txt_tab_Votes.setText(getResources().getString(R.string.Votes)+" "+getNotificationCounterResponse.getNotificationCounter.votes);
			else
				txt_tab_Votes.setText(getResources().getString(R.string.Votes));

			if(getNotificationCounterResponse.getNotificationCounter.matches>0)
				txt_tab_Winks.setText(getResources().getString(R.string.Winks)+" "+getNotificationCounterResponse.getNotificationCounter.matches);
			else
				txt_tab_Winks.setText(getResources().getString(R.string.Winks));

			if(getNotificationCounterResponse.getNotificationCounter.polls>0)
				txt_tab_polls.setText(getResources().getString(R.string.polls)+" "+getNotificationCounterResponse.getNotificationCounter.polls);
			else
				txt_tab_polls.setText(getResources().getString(R.string.polls));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Converts a page index and a pixel offset into the slider's x position. A position of 0
	 * leaves the slider where it is.
	 */
	private void changeSliderPosition(int position, int page) {
		Debug.e("Tag", "position=>" + position);
		Debug.e("Tag", "page=>" + page);
		int pageSliderWidth = Constant.SCREEN_WIDTH;
		if (position != 0) {
			// The width left after subtracting 20dp is split into four with integer division, then
			// scaled by the screen width. For example, with a 1080 width and 60 pixels for 20dp:
			// (1080 − 60) / 4 = 255, and r = 255 / 1080 ≈ 0.236.
			float r = (float) ((pageSliderWidth - Utils.dpToPx(getActivity(), 20)) / 4) / pageSliderWidth;
			// Continuing the example, page 2 with position 1 gives distance 2 × 1080 + 1 = 2161,
			// so the slider x is about 0.236 × 2161 ≈ 510.
			int distance = page * pageSliderWidth + position;
			pageSlider.setX(r * distance);
		}
	}
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// The pager reports an offset of 0 pixels when a page settles, so the slider moves
			// only while a swipe is in progress.
			changeSliderPosition(positionOffsetPixels,position);
		}

		@Override
		public void onPageSelected(int pageNumber)
		{
			// A swipe goes through the same tab and loading logic as a tap. Smooth scrolling is
			// passed so the slider is left to onPageScrolled.
			SetBottomTab(pageNumber,true);
		}
	};

}
