/*
 * Shows the user's vote alerts in a paged list and opens the right screen when one is tapped.
 * onCreateView registers a broadcast receiver, builds the list, and fetches the user's own photos.
 * LoadInitialData must then be called, after the view exists, to fetch the first page. Each later
 * page is requested by onScroll once the previous request has finished. Paging state (Top, Skip,
 * isFinished, NoLoadMore) and the accumulated alertlist are shared between the scroll listener,
 * GetAlerts and GetVisitsHandler. Taps go either to a profile, after a server block check, or to
 * one of the user's photos matched in photoslist.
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

import com.app.adapter.GetVotesAlertAdapter;
import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.MyProfilePhotoViewActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.GetAlertResponse;
import com.sydalor.object.GetPhotosResponse;
import com.sydalor.object.Photos;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class VotesFragment extends BaseFragment {

	private String TAG = VotesFragment.class.getSimpleName();
	private View Footerview;
	private ProgressWheel wheel;
	private AsyncHttpClient asyncHttpClient;

	/**
	 * Top is the page size and Skip the server offset. Skip grows by Top only when a full page
	 * arrives: 20 items move Skip from 0 to 20, while 7 items set NoLoadMore instead.
	 */
	private int Top = 20;
	private int Skip = 0;
	/**
	 * isFinished is true only between page requests and keeps the scroll listener from starting
	 * overlapping loads. NoLoadMore stops paging for good until LoadFreshAlerts resets it.
	 */
	private boolean isFinished = false;
	private boolean NoLoadMore = false;
	private ListView lstvotes;
	private GetVotesAlertAdapter getAlertAdapter;
	/**
	 * Holds every page fetched so far; the adapter is always handed this whole list.
	 */
	private ArrayList<GetAlertResponse.GetAlert.Alerts> alertlist = new ArrayList<>();
	private GetPhotosResponse getPhotosResponse;
	/**
	 * The user's own photos, used to resolve the custom links of tapped alerts.
	 */
	private ArrayList<Photos> photoslist = new ArrayList<>();
	/**
	 * Kept apart from asyncHttpClient so that a block check and a page load do not cancel each
	 * other.
	 */
	private AsyncHttpClient client;
	private UpdatePrivilegedData updatePrivilegedData;
	private LinearLayout txterror;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering a receiver that never registered throws, and that exception is caught
		// here.
		try {
			getActivity().unregisterReceiver(updatePrivilegedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UpdatePrivilegedData extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoadPrivilegedData();
		}
	}

	/**
	 * Re-pushes the already loaded list to the adapter without refetching, then shows the empty
	 * message if nothing is loaded.
	 */
	private void LoadPrivilegedData() {
		getAlertAdapter.addAll(alertlist);
		ShowEmptyScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_votes, container, false);
		try {
			// Registered before SetupView, so the receiver exists even if view setup later throws.
			updatePrivilegedData = new UpdatePrivilegedData();
			getActivity().registerReceiver(updatePrivilegedData,
					new IntentFilter(Constant.UPDATE_PRIVILEGED));
			SetupView(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * The spinner starts spinning here but stays invisible until a next-page load begins.
	 */
	private View AddFooterView() {
		Footerview = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.materialprogress, null);
		wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
		wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.setRimWidth(4);
		wheel.setBarWidth(4);
		wheel.setVisibility(View.INVISIBLE);
		wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
		wheel.setSpinSpeed(0.5f);
		wheel.setProgress(1f);
		wheel.spin();
		return Footerview;
	}

	private void SetupView(View rootView) {
		lstvotes = (ListView) rootView.findViewById(R.id.lstvotes);
		lstvotes.setOnScrollListener(onScrollListener);
		// Guards against adding a second footer. Passing false makes the footer row unselectable,
		// so ItemClick never receives its position.
		if (lstvotes.getFooterViewsCount() == 0) {
			lstvotes.addFooterView(AddFooterView(), null, false);
		}
		getAlertAdapter = new GetVotesAlertAdapter(getActivity());
		lstvotes.setAdapter(getAlertAdapter);
		// Shows any alerts already held, for example when the view is recreated while the fragment
		// instance survives.
		getAlertAdapter.addAll(alertlist);
		lstvotes.setOnItemClickListener(ItemClick);

		TextView tvNoVote = (TextView) rootView.findViewById(R.id.tvNoVote);
		tvNoVote.setTypeface(Utils.getAmatic(getActivity()));


		txterror = (LinearLayout) rootView.findViewById(net.ixdania.R.id.txterror);
		txterror.setVisibility(View.GONE);

		// Photos are fetched once per view creation so custom links can be matched later.
		getPhotos();
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {


		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

			// totalItemCount includes the footer row. For example, 20 alerts plus the footer give
			// 21.
			if (totalItemCount > 0) {
				if (IsInternetConnected()) {
					if (isFinished && !NoLoadMore) {
						// load the next page once the last item is on screen
						if ((totalItemCount - visibleItemCount - firstVisibleItem) == 0) {
							// Cleared before the request so further scroll callbacks in the same
							// gesture do not start another load.
							isFinished = false;
							wheel.setVisibility(View.VISIBLE);
							GetAlerts();
						}
					}
				} else {
					ShowNoNetworkScreen();
				}
			}
		}
	};

	private void CheckprofileBlocked(String to_id) {
		// Cancels any earlier block check so only the latest tap can navigate.
		if (client != null) {
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		String encodedUrl = null;
		try {
			// Percent-encodes the query part of the URL before sending it.
			encodedUrl = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), to_id), "UTF-8");
			client.get(getActivity(), encodedUrl,
					new CheckprofileBlockedHandler(to_id));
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
		public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			try {
				String result = new String(response, "UTF-8");
				if (result.length() > 0) {
					Debug.e(TAG, "CheckprofileBlockedHandler " + result);
					CheckBlockResponse checkBlockResponse = new Gson().fromJson(result, CheckBlockResponse.class);
					if (checkBlockResponse != null) {
						// The own-profile test comes before the blocked flag, so any parsed
						// response for the user's own id opens MyProfileActivity, reusing an
						// existing instance.
						if (Utils.IsMyProfile(getActivity(), to_id)) {
							Intent intent = new Intent(getActivity(), MyProfileActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							// Only the value 1 shows the blocked screen; any other value opens the
							// other profile with its id.
							if (checkBlockResponse.checkBlock.blocked ==
									1) {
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

		/**
		 * A failed block check leaves the user on this screen with no feedback.
		 */
		@Override
		public void onFailure(int arg0, Header[] arg1,
							  byte[] responseBody, Throwable error) {
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (Utils.UserPrivileged(getActivity())) {
				// Position indexes alertlist directly, which works because the list has no header
				// views. Types 52 and 4 carry a custom_id link resolved against the user's photos;
				// any other type opens the profile given by id.
				if (alertlist.get(position).type != 52 && alertlist.get(position).type != 4) {
					String toid = "" + alertlist.get(position).id;
					CheckprofileBlocked(toid);

				} else {
					String custom_id = alertlist.get(position).custom_id;
					convertCustomLink(custom_id);
				}
			} else {
				Intent intent = new Intent(getActivity(), BecomePrivilegedActivity.class);
				startActivity(intent);
			}
		}
	};

	public void LoadInitialData() {
		LoadFreshAlerts();
	}

	/**
	 * Resets paging and empties both the list and the adapter before requesting the page at offset
	 * 0.
	 */
	private void LoadFreshAlerts() {
		if (IsInternetConnected()) {
			Skip = 0;
			NoLoadMore = false;
			isFinished = false;
			txterror.setVisibility(View.GONE);
			wheel.setVisibility(View.GONE);
			alertlist.clear();
			getAlertAdapter.addAll(alertlist);
			GetAlerts();
		} else {
			ShowNoNetworkScreen();
		}
	}

	private void GetAlerts() {
		// Only one page request is kept in flight; a newer call cancels the older one.
		if (asyncHttpClient != null) {
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		asyncHttpClient.get(getActivity(), URLs.GetNotifications(
				getActivity(), "6", Top + "", Skip + ""), new GetVisitsHandler());
	}

	public class GetVisitsHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			try {
				String result = new String(response, "UTF-8");
				Debug.e(TAG, "response " + result);
				if (result.length() > 0) {
					GetAlertResponse getAlertResponse = new Gson().fromJson(result, GetAlertResponse.class);
					if (getAlertResponse != null) {
						// Error codes 0 and 2 are both handled as success. Any other code ends
						// paging and shows the empty message if nothing has been loaded.
						if (getAlertResponse.getAlert.error.code == 0 || getAlertResponse.getAlert.error.code == 2) {
							if (getAlertResponse.getAlert.alertsList != null
									&& getAlertResponse.getAlert.alertsList.size() > 0) {
								alertlist.addAll(getAlertResponse.getAlert.alertsList);
								// The whole accumulated list is passed, not only the new page.
								getAlertAdapter.addAll(alertlist);
								// A full page means more may exist. A shorter page means this was
								// the last one.
								if (getAlertResponse.getAlert.alertsList.size() == Top) {
									Skip = Skip + Top;
								} else {
									NoLoadMore = true;
								}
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
		public void onFailure(int arg0, Header[] arg1,
							  byte[] responseBody, Throwable error) {
			// A failure leaves NoLoadMore unchanged, so once onFinish runs, scrolling to the end
			// retries the same Skip.
			Debug.e(TAG, "arg3 " + error.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success or failure and re-enables scroll-triggered loads. The spinner is
			// hidden only when paging has ended; after a full page it stays visible.
			isFinished = true;
			if (NoLoadMore) {
				wheel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only ever shows the message; LoadFreshAlerts is what hides it again.
	 */
	private void ShowEmptyScreen() {
		if (alertlist.size() == 0) {
			txterror.setVisibility(View.VISIBLE);
		}
	}

	private void getPhotos() {
		// A fresh list drops earlier results, and the local client is never cancelled.
		photoslist = new ArrayList<Photos>();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.getProfilePhotos(getActivity(),
				Utils.getPref(getActivity(), PreferenceField.userIdClean, "")),
				new getPhotosHandlerFragment());
	}

	public class getPhotosHandlerFragment extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			try {

				String result = new String(response, "UTF-8");
				Debug.e(TAG, "getPhotosHandler response "
						+ result);
				getPhotosResponse = new Gson().fromJson(result, GetPhotosResponse.class);

				if (getPhotosResponse != null &&
						getPhotosResponse.getPhotosClass.error.code == 0) {

					// A null photos list throws here and is swallowed by the catch, leaving
					// photoslist empty.
					if (getPhotosResponse.getPhotosClass.photoslist.size() > 0) {
						photoslist.addAll(getPhotosResponse.getPhotosClass.photoslist);
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1,
							  byte[] responseBody, Throwable error) {
			Debug.e(TAG, "arg3 " + error.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	private void convertCustomLink(String customlink) {
		// the link carries the photo id and the profile photo id as query parameters
		customlink = customlink.replace("&gal_pic_id=", "uou");
		customlink = customlink.replace("&gal_pp_id=", "uou");

		String customLinkArray[] = customlink.split("uou");
		long pp_id = Long.parseLong(customLinkArray[2]);
		long pt_id = Long.parseLong(customLinkArray[1]);

		Debug.e(TAG, "pp_id " + pp_id);
		Debug.e(TAG, "pt_id " + pt_id);

		boolean isphotoavailable = false;
		// Both ids must match, and only the first matching photo is opened.
		for (int j = 0; j < photoslist.size(); j++) {
			long pp_id1 = photoslist.get(j).pp_id;
			long pt_id1 = photoslist.get(j).pt_id;
			if (pp_id1 == pp_id && pt_id1 == pt_id) {
				isphotoavailable = true;
				goToPhoto("" + pt_id, "" + pp_id);
				break;
			}
		}

		// Also reached when the photo list has not loaded yet or failed to load.
		if (!isphotoavailable) {
			Utils.ShowToast(getActivity(),
					R.string.photo_deleted);
		}
	}


	/**
	 * Sends the whole photo list as JSON together with the chosen ids, so the viewer can open at
	 * that photo. Nothing happens when the list is empty.
	 */
	private void goToPhoto(String photoid, String photoproid) {
		if (photoslist.size() > 0) {
			// The anonymous TypeToken subclass keeps the generic element type that Gson needs to
			// serialize the list.
			Type listType = new TypeToken<ArrayList<Photos>>() {
			}.getType();
			String listString = new Gson().toJson(photoslist, listType);

			Intent intent = new Intent(getActivity(), MyProfilePhotoViewActivity.class);
			intent.putExtra("photolist", listString);
			intent.putExtra("profileId", Utils.getPref(getActivity(), PreferenceField.userIdClean, ""));
			intent.putExtra("pp_id", "" + photoproid);
			intent.putExtra("pt_id", "" + photoid);
			startActivity(intent);
		}
	}

}
