/*
 * Supplies shared behaviour for the app's screens. onCreate builds a progress dialog, a Volley
 * request queue and an image loader, stores the screen size in Constant, and pings the server,
 * which retries through ServerFailed before opening NoServerActivity. A Log_Out local broadcast
 * finishes every live subclass. Between onResume and onPause, an "alert" broadcast shows a
 * privilege dialog and reloads the profile's privilege fields into preferences. Offline checks
 * launch NoNetworkActivity with request code 101, and an OK result from it calls the
 * reloadFromOffline callback that a subclass may set. CheckSessionExpire polls the server and, on
 * a non-zero error code, shows a blocking dialog whose OK button logs the user out.
 */
package com.ixdania;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.dialog.PrivDialog;
import com.app.dialog.PrivDialogExpired;
import com.app.utils.AndroidMPermission;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.GetPusherChannelResponse;
import com.sydalor.object.PingResponse;
import com.sydalor.object.ProfileInfoResponse;

import cz.msebera.android.httpclient.Header;

import java.util.Hashtable;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
	private String TAG = BaseActivity.class.getSimpleName();
	private AsyncHttpClient client;
	private CloseActivity closeActivity;
	public ImageLoader imageLoader;
	public AndroidMPermission mPermission = new AndroidMPermission();
	private PrivDialog privDialog;
	public PrivDialogExpired privDialogExpired;
	private ShowPriAlert showPriAlert;

	private Hashtable connectFlags;

	RequestQueue requestQueue;
	/**
	 * Built in onCreate, so ShowProgressDialog and CloseProgressDialog must not be called before
	 * super.onCreate has run.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd = new ProgressDialog(getActivity());

		// One queue per activity instance; CheckSessionExpire uses it to cancel its earlier
		// request by tag.
		requestQueue = Volley.newRequestQueue(this);
		// Only built when still null, so a loader already assigned to this public field on this
		// instance is kept.
		if (imageLoader == null) {
			imageLoader = Utils.initImageLoaderWithCacheFolder(getActivity());
		}
		closeActivity = new CloseActivity();
		// Every screen built on this class registers here, so one Log_Out broadcast finishes all
		// of them; the receiver is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closeActivity, new IntentFilter(Constant.Log_Out));

		privDialogExpired = new PrivDialogExpired(getActivity());
		showPriAlert = new ShowPriAlert();
		Utils.setPref(getActivity(), PreferenceField.appIsActive, false);

		Utils.checkMembershipGranted(getActivity());

		// The measured size goes into static fields of Constant, so all screens read the size from
		// whichever activity was created most recently.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		Constant.SCREEN_HEIGHT = height;
		Constant.SCREEN_WIDTH = width;
		Debug.e(TAG, width + "");
		Debug.e(TAG, height + "");
		Debug.e(TAG, Utils.pxToDp(Constant.SCREEN_WIDTH, getActivity()) + " dp");
		Debug.e(TAG, Utils.pxToDp(Constant.SCREEN_HEIGHT, getActivity()) + " dp");

		// Starts the ping chain; failed pings are counted per activity instance in
		// ServerFailCount.
		CheckServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// When offline the method returns before registering showPriAlert, so "alert"
			// broadcasts are not handled on this visit.
			if (!Utils.isInternetConnected(getActivity())) {
				ShowNoNetworkScreen();
				return;
			}
			// Registered here and unregistered in onPause, so only the activity in the foreground
			// reacts to the privilege alert.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showPriAlert, new IntentFilter("alert"));
			Utils.setPref(getActivity(), PreferenceField.appIsActive, false);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Wrapped because onResume may have returned early while offline without registering
			// the receiver.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showPriAlert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.setPref(getActivity(), PreferenceField.appIsActive, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the LocalBroadcastManager would keep
		// a reference to this finished activity through the inner receiver.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeActivity);
		super.onDestroy();
	}

	public void CheckSessionExpire() {

		String userid = Utils.getPref(getActivity(), PreferenceField.userId, "");
		String GetBonusBalanceUrl = URLs.GetPushChannelServer(userid);
		// Cancelling by tag first leaves only the latest session check from this activity pending,
		// so repeated calls do not pile up requests.
		requestQueue.cancelAll("CheckSessionExpire");

		JsonObjectRequest postobj = new JsonObjectRequest(Request.Method.GET, GetBonusBalanceUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject resultobj) {
				if (resultobj.toString().length() > 0) {

					Debug.e("GetPushChannelServerHandler", "" + resultobj);
					if (resultobj.length() > 0) {
						GetPusherChannelResponse pusherChannelResponse = new Gson().fromJson(resultobj.toString(), GetPusherChannelResponse.class);
						if (pusherChannelResponse != null) {
							// Any non-zero error code is treated as an expired session.
							if (pusherChannelResponse.pusherchannel.error.code != 0) {
								SessionExpire();
							}
						}
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		postobj.setTag("CheckSessionExpire");
		requestQueue.add(postobj);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that later getIntent calls on a reused activity see the
		// new extras rather than the launch intent.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Registered for Constant.Log_Out in onCreate; receiving that broadcast finishes this
	 * activity, whichever screen it is.
	 */
	private class CloseActivity extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Opens the offline screen as a side effect when returning false, so callers only need to skip
	 * their own work.
	 */
	public boolean IsInternetConnected() {
		if (!Utils.isInternetConnected(getActivity())) {
			ShowNoNetworkScreen();
			return false;
		}
		return true;
	}

	public void ShowNoNetworkScreen() {
		Intent psIntent = new Intent(getActivity(), NoNetworkActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a NoNetworkActivity already in the task instead of
		// stacking another copy.
		psIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 101 is the value onActivityResult checks before calling reloadFromOffline.
		startActivityForResult(psIntent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the offline screen triggers a reload; any other result leaves
		// this screen as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				if (reloadFromOffline != null) {
					reloadFromOffline.RefreshFromOffline();
				}
			}
		}
	}

	public interface ReloadFromOffline {
		public void RefreshFromOffline();
	}

	/**
	 * A subclass sets this to reload its data when the user comes back from the offline screen
	 * with an OK result; while it is null, that result is ignored.
	 */
	public ReloadFromOffline reloadFromOffline;

	public void ShowProgressDialog() {
		pd.run();
	}

	public void CloseProgressDialog() {
		pd.ClosePD();
	}

	/**
	 * Created once by SessionExpire and never reset to null, so the expiry dialog appears at most
	 * once per activity instance.
	 */
	private Dialog dialogspinner;

	public void SessionExpire() {
		// This guard stops repeated expiry checks from opening a second dialog over the first.
		if (dialogspinner == null) {
			dialogspinner = new Dialog(getActivity());
			dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogspinner.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			// Neither the back key nor an outside touch closes it, so the only way out is the OK
			// button and its logout.
			dialogspinner.setCancelable(false);
			dialogspinner.setCanceledOnTouchOutside(false);
			View dialogLayout = getLayoutInflater().inflate(R.layout.custom_dialog, null);
			TextView txttitle = (TextView) dialogLayout.findViewById(R.id.txttitle);
			txttitle.setText(getResources().getString(R.string.session_title));
			TextView txtmsg = (TextView) dialogLayout.findViewById(R.id.txtmsg);
			txtmsg.setText(getResources().getString(R.string.session_msg));
			TextView txtok = (TextView) dialogLayout.findViewById(R.id.txtok);
			txtok.setOnClickListener(OKSessionClick);
			dialogspinner.setContentView(dialogLayout);
			dialogspinner.show();
		}
	}

	View.OnClickListener OKSessionClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clears the logged flag, then sends Log_Out, which finishes every BaseActivity still
			// registered, including this one, before SplashActivity is started.
			dialogspinner.dismiss();
			Utils.setPref(getActivity(), PreferenceField.userLogged, false);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.Log_Out));
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Uses a fresh client for each call; the stored user id, or an empty string if none is stored,
	 * goes into the profile URL.
	 */
	private void GetProfilePriv() {
		String userid = Utils.getPref(getActivity(), PreferenceField.userId, "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);

		client.get(URLs.GetProfileInfo(userid), new GetProfileInfoHandler());
	}

	public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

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
				String res = new String(responseBody, "UTF-8");
				if (res.length() > 0) {
					Debug.e(TAG, "GetProfileInfoHandler ============== " + res);
					Gson gson = new Gson();
					ProfileInfoResponse profileInfoResponse = gson.fromJson(res, ProfileInfoResponse.class);

					if (profileInfoResponse != null) {
						// Preferences are written only when the server reports error code 0. Each
						// field is stored only if it passes IsValidString, so a previously stored
						// value survives when its field fails the check.
						if (profileInfoResponse.info.error.code == 0) {

							// Concatenating with "" turns a null field into the text "null" before
							// it is validated.
							if (Utils.IsValidString("" + profileInfoResponse.info.p_priv)) {
								Utils.setPref(getActivity(), PreferenceField.userIsPrivileged, true);
							}

							if (Utils.IsValidString("" + profileInfoResponse.info.p_priv_until)) {
								Utils.setPref(getActivity(), PreferenceField.userIsPrivilegedDate, profileInfoResponse.info.p_priv_until + "");
							}

							if (Utils.IsValidString("" + profileInfoResponse.info.p_priv_renew)) {
								Utils.setPref(getActivity(), PreferenceField.userIsPrivilegedRenewal, profileInfoResponse.info.p_priv_renew + "");
							}

							Utils.checkSubscription(getActivity());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failures are only logged; stored privilege values stay as they were.
			Debug.e(TAG, "arg3 " + error.getMessage());
		}

	}

	private class ShowPriAlert extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new PrivDialog is built on every broadcast, and the profile request runs alongside
			// it to refresh the stored privilege fields.
			privDialog = new PrivDialog(getActivity());
			privDialog.ShowDialog();

			GetProfilePriv();

		}

	}

	public void CheckServer() {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);

		client.get(URLs.GetPing(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				try {
					String res = new String(responseBody, "UTF-8");
					// An empty body, a null parse result and any exception below all count as a
					// server failure, the same as a transport error in onFailure.
					if (res.length() > 0) {
						Gson gson = new Gson();
						PingResponse pingResponse = gson.fromJson(res, PingResponse.class);

						if (pingResponse != null) {
							// A good response is only logged; it does not reset ServerFailCount.
							Debug.e(TAG, pingResponse.d + "");

						} else {
							Debug.e(TAG, "SERVERCALLFAILED");
							ServerFailed();
						}

					} else {
						Debug.e(TAG, "SERVERCALLFAILED");
						ServerFailed();
					}
				} catch (Exception e) {
					Debug.e(TAG, "SERVERCALLFAILED");
					ServerFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Debug.e(TAG, "SERVERCALLFAILED");
				ServerFailed();
			}

		});
	}

	/**
	 * Counts failed pings for this instance; it is reset only when NoServerActivity is opened,
	 * never by a success.
	 */
	private int ServerFailCount = 0;

	private void ServerFailed() {

		// Retry the ping until it has failed five more times, then show the
		// no-server screen and reset the counter

		if (ServerFailCount == 5) {
			// Trace: failures seen at counts 0 through 4 each send a new ping and raise the count
			// to 1 through 5. The sixth failure finds 5, opens this screen and resets the count to
			// 0.
			Intent intent = new Intent(getActivity(), NoServerActivity.class);
			startActivity(intent);
			ServerFailCount = 0;
		} else {
			CheckServer();
			ServerFailCount++;
		}

	}
}
