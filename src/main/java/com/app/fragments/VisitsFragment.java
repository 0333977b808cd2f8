/*
 * Shows a paged list of visit alerts fetched from the server, with a spinning footer that appears
 * while the next page loads. LoadInitialData resets the paging state and requests the first page.
 * Scrolling to the bottom requests further pages, and GetVisitsHandler appends the results and
 * decides whether more pages remain. Tapping a row checks, for privileged users only, whether the
 * visitor's profile is blocked and opens the matching profile screen. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, redisplays the loaded list when
 * the UPDATE_PRIVILEGED broadcast arrives.
 */
package com.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.GetVisitAlertAdapter;
import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.GetAlertResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class VisitsFragment extends BaseFragment{

	private String TAG = VisitsFragment.class.getSimpleName();
	private ListView lstvisits;
	private View Footerview;
	private ProgressWheel wheel;
	/**
	 * Page size. Skip is the offset of the next page, and it advances by Top only after a full
	 * page arrives.
	 */
	private int Top = 20;
	private int Skip = 0;
	/**
	 * isFinished turns true in onFinish and back to false when a scroll load starts, so only one
	 * page request runs at a time. NoLoadMore stops paging once a short or empty page arrives.
	 */
	private boolean isFinished = false;
	private boolean NoLoadMore = false;
	private ArrayList<GetAlertResponse.GetAlert.Alerts> alertlist = new ArrayList<GetAlertResponse.GetAlert.Alerts>();
	private GetVisitAlertAdapter getAlertAdapter;
	private AsyncHttpClient asyncHttpClient;
	private AsyncHttpClient client;
	private LinearLayout txterror;
	/**
	 * Counts empty-result retries over the fragment's lifetime. LoadFreshAlerts does not reset it.
	 */
	private int retryCounter = 0;
	private UpdatePrivilegedData updatePrivilegedData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_visits, container, false);
		try {
			//Add Broadcast receiver
			updatePrivilegedData = new UpdatePrivilegedData();
			// Registered here and unregistered in onDestroyView, so the two calls pair up with
			// each view creation.
			getActivity().registerReceiver(updatePrivilegedData, new IntentFilter(Constant.UPDATE_PRIVILEGED));

			SetupView(v);
		} catch (Exception e){
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			//Remove broadcast receiver
			getActivity().unregisterReceiver(updatePrivilegedData);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private View AddFooterView(){
		// The footer holds a ProgressWheel that starts spinning now but stays invisible until a
		// further page is requested.
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Footerview = inflater.inflate(R.layout.materialprogress, null);
		wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
		wheel.getLayoutParams().height = (int)getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.getLayoutParams().width = (int)getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.setRimWidth(4);
		wheel.setBarWidth(4);
		wheel.setVisibility(View.INVISIBLE);
		wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
		wheel.setSpinSpeed(0.5f);
		wheel.setProgress(1.0f);
		wheel.spin();
		return Footerview;
	}

	private void SetupView(View v){
		lstvisits = (ListView) v.findViewById(R.id.lstvisits);
		lstvisits.setOnScrollListener(onScrollListener);
		// Adds the footer only once, even when SetupView runs again on a ListView that already has
		// it.
		if (lstvisits.getFooterViewsCount() == 0){
			lstvisits.addFooterView(AddFooterView());
		}
		getAlertAdapter = new GetVisitAlertAdapter(getActivity());
		lstvisits.setAdapter(getAlertAdapter);
		getAlertAdapter.addAll(alertlist);
		lstvisits.setOnItemClickListener(ItemClick);
		TextView tvNoVisit = (TextView) v.findViewById(net.ixdania.R.id.tvNoVisit);
		tvNoVisit.setTypeface(Utils.getAmatic(getActivity()));
		txterror = (LinearLayout) v.findViewById(net.ixdania.R.id.txterror);
		txterror.setVisibility(View.GONE);
	}

	AdapterView.OnItemClickListener ItemClick = (parent, view, position, id) -> {
		// Non-privileged users are sent to BecomePrivilegedActivity instead of a profile.
		if (Utils.UserPrivileged(getActivity())) {
			try {
				// The footer row's position equals alertlist.size(), so this check keeps a tap on
				// the footer from indexing past the list.
				if (alertlist.size() > position) {
					CheckprofileBlocked("" + alertlist.get(position).id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(getActivity(), BecomePrivilegedActivity.class);
			startActivity(intent);
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0){
				if (IsInternetConnected()){
					// Loads the next page once the last row is visible. For example, with 21 rows
					// including the footer, 8 visible and the first at 13, the result is (21 - 8)
					// - 13 = 0.
					if (isFinished && !NoLoadMore && (totalItemCount - visibleItemCount) - firstVisibleItem == 0){
						// Cleared before the request so that further scroll events ignore the
						// bottom until onFinish sets it again.
						isFinished = false;
						wheel.setVisibility(View.VISIBLE);
						GetAlerts();
					}
				} else {
					ShowNoNetworkScreen();
				}
			}
		}
	};

	/**
	 * Re-pushes the loaded alerts to the adapter. If the list is still empty, ShowEmptyScreen may
	 * retry the fetch.
	 */
	private void LoadPrivilegedData(){
		getAlertAdapter.addAll(alertlist);
		ShowEmptyScreen();
	}

	private void CheckprofileBlocked(String id){
		// Cancels any check still in flight, so only the latest tap can navigate.
		if (client != null){
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		try {
			// Percent-encodes the query part of the check URL as UTF-8. An encoding error is
			// caught, and no request is sent.
			String url2 = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), id), "UTF-8");
			client.get(getActivity(), url2, new CheckprofileBlockedHandler(id));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

		private String to_id;

		public CheckprofileBlockedHandler(String to_id){
			this.to_id = to_id;
		}

		@Override
		public void onStart() {	    
			// called before request is started
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {	        	 
			try {
				String str = new String(response, "UTF-8");
				if (str.length() > 0){
					Debug.e(TAG, "CheckprofileBlockedHandler " + str);         
					CheckBlockResponse redeemResponse = new Gson().fromJson(str, CheckBlockResponse.class);
					if (redeemResponse != null){
						// The user's own profile is checked first and always opens
						// MyProfileActivity, whatever the blocked flag says.
						if (Utils.IsMyProfile(getActivity(), to_id)){
							Intent intent = new Intent(getActivity(), MyProfileActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} else{
							// A blocked value of 1 opens ProfileBlockedActivity. Any other value
							// opens the visitor's profile, passing the id as "profileId".
							if (redeemResponse.checkBlock.blocked == 1){
								Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
								startActivity(intent);
							} else{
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
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable error) {

		}
	}


	/**
	 * Load The UI with Initial data
	 */
	public void LoadInitialData(){
		LoadFreshAlerts();
	}

	/**
	 * Load Fresh Alerts
	 */
	private void LoadFreshAlerts(){
		// Without a connection, nothing is reset and the no-network screen is shown instead.
		if (!IsInternetConnected()){
			ShowNoNetworkScreen();
			return;
		}
		// Restarts paging at offset 0 and empties both the list and the adapter before requesting
		// the first page.
		Skip = 0;
		NoLoadMore = false;
		isFinished = false;
		txterror.setVisibility(View.GONE);
		// Needs SetupView to have run first, because wheel comes from the footer built there.
		wheel.setVisibility(View.GONE);
		alertlist.clear();
		getAlertAdapter.addAll(alertlist);
		GetAlerts();
	}

	/**
	 * Get Alerts
	 */
	private void GetAlerts(){
		// Cancels the previous page request before starting a new one, so a stale response cannot
		// append rows.
		if (asyncHttpClient != null){
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		// Requests Top rows starting at offset Skip. The first call asks for rows 0 to 19, and
		// after a full page the next call starts at 20.
		asyncHttpClient.get(getActivity(),
				URLs.GetNotifications(getActivity(), "1", "" + Top, "" + Skip),
				new GetVisitsHandler());
	}

	public class GetVisitsHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			// called before request is started

			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			try {
				String str = new String(response, "UTF-8");
				Debug.e(TAG, "response " + str);
				if (str.length() > 0){
					GetAlertResponse getAlertResponse = new Gson().fromJson(str, GetAlertResponse.class);
					if (getAlertResponse != null){
						// Error codes 0 and 2 are both treated as usable responses. Any other code
						// ends paging and may trigger ShowEmptyScreen.
						if (getAlertResponse.getAlert.error.code == 0
								|| getAlertResponse.getAlert.error.code == 2){
							if (getAlertResponse.getAlert.alertsList != null &&
									getAlertResponse.getAlert.alertsList.size() > 0){
								alertlist.addAll(getAlertResponse.getAlert.alertsList);
								getAlertAdapter.addAll(alertlist);
								// A full page of 20 moves Skip on by 20 and keeps paging. A page
								// of 7, for example, sets NoLoadMore, so no further page is
								// requested.
								if (getAlertResponse.getAlert.alertsList.size() == Top){
									Skip = Skip + Top;
									NoLoadMore = false;
								} else{
									NoLoadMore = true;
								}
							} else{
								NoLoadMore = true;
								ShowEmptyScreen();
							}
						} else{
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
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			Debug.e(TAG, "arg3 " + error.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after both success and failure, which re-enables scroll loading. The footer
			// wheel is hidden only once paging has ended.
			isFinished = true;
			if (NoLoadMore){
				wheel.setVisibility(View.GONE);
			}
		}

	}

	private void ShowEmptyScreen(){
		if (alertlist.size() == 0){
			// When the list is empty, the first and second calls retry GetAlerts (counter 1 and
			// 2). The third call shows the error view instead.
			if (++retryCounter < 3){
				GetAlerts();
			}else {
				txterror.setVisibility(View.VISIBLE);
			}
		}
	}

	private class UpdatePrivilegedData extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LoadPrivilegedData();
		}

	}

}
