/*
 * Shows the settings screen, where each row opens another screen and the log-off row signs the
 * user out through the server. onCreate reads the user id and builds the views only when online;
 * initview wires each row's click listener and, after layout, stretches the deactivate section.
 * LogOutClick sends a GET to the logout URL, and ResponseHandler clears the logged-in state and
 * returns to the splash screen on almost every outcome.
 */
package com.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.ixdania.SupportView;
import com.ixdania.TermsPrivacyView;
import com.ixdania.WebViewUrl;
import com.sydalor.object.LogOutResponse;

import cz.msebera.android.httpclient.Header;

public class SettingActivity extends BaseActivity {

	private ImageView imgback;
	private LinearLayout lnraccount, lnrnotification, lnrblocked,
			lnrcontactus, lnrlogoff, lnrsecurity, lnrmembership;
	private LinearLayout lnrprivacypolicy, lnrtermcondition, lnrsafety;
	private TextView txtversion, txtdeleteaccount;
	/**
	 * Userid is read once in onCreate and used for the logout URL; Version is shown as "V"
	 * followed by the app version.
	 */
	private String Userid = "", Version = "";
	private LinearLayout deactivateLayout;
	private LinearLayout settingsScrollContent;
	private ScrollView settingsScroll;

	private String TAG = SettingActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);
		Utils.googleTrack("Settings View", getApplication());
		Userid = Utils.getPref(getActivity(), PreferenceField.userId, "");
		// Views and listeners are only bound when online; otherwise the no-network screen is
		// shown.
		if (IsInternetConnected()) {
			initview();
		} else {
			ShowNoNetworkScreen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckSessionExpire();
	}

	View.OnClickListener BackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void initview() {
		Version = Utils.getAppVersion(getActivity());

		deactivateLayout = (LinearLayout) findViewById(R.id.deactivateLayout);
		settingsScrollContent = (LinearLayout) findViewById(R.id.settingsScrollContent);
		settingsScroll = (ScrollView) findViewById(R.id.settingsScroll);

		lnraccount = (LinearLayout) findViewById(R.id.lnraccount);
		lnraccount.setOnClickListener(AccountClick);
		lnrnotification = (LinearLayout) findViewById(R.id.lnrnotification);
		lnrnotification.setOnClickListener(NotificationClick);
		lnrblocked = (LinearLayout) findViewById(R.id.lnrblocked);
		lnrblocked.setOnClickListener(BlockedClick);
		lnrcontactus = (LinearLayout) findViewById(R.id.lnrcontactus);
		lnrcontactus.setOnClickListener(ContactUsClick);
		lnrprivacypolicy = (LinearLayout) findViewById(R.id.lnrprivacypolicy);
		lnrprivacypolicy.setOnClickListener(PrivacyPolicyClick);
		lnrtermcondition = (LinearLayout) findViewById(R.id.lnrtermcondition);
		lnrtermcondition.setOnClickListener(TermCondClick);
		lnrsafety = (LinearLayout) findViewById(R.id.lnrsafety);
		lnrsafety.setOnClickListener(SafetyClick);
		lnrsecurity = (LinearLayout) findViewById(R.id.lnrsecurity);
		lnrsecurity.setOnClickListener(SecurityClick);

		lnrmembership = (LinearLayout) findViewById(R.id.lnrmembership);
		lnrmembership.setOnClickListener(MembershipClick);
		lnrlogoff = (LinearLayout) findViewById(R.id.lnrlogoff);
		lnrlogoff.setOnClickListener(LogOutClick);
		txtdeleteaccount = (TextView) findViewById(R.id.txtdeleteaccount);
		txtdeleteaccount.setOnClickListener(DeleteAccountClick);
		txtversion = (TextView) findViewById(R.id.txtversion);
		txtversion.setText("V" + Version);

		final ScrollView ss = settingsScroll;
		final LinearLayout sc = settingsScrollContent;
		// Once laid out, stretch the deactivate section so the content fills the scroll view
		ss.post(new Runnable() {
			@Override
			public void run() {
				Debug.e(TAG, "" + ss.getHeight());
				Debug.e(TAG, "" + sc.getHeight());
				// post runs after layout, so both heights are measured by now. When the scroll
				// view is taller than its content, the deactivate section's height is set to the
				// gap plus 44 dp; e.g. a 1200 px viewport over 900 px of content gives 300 px plus
				// 44 dp in pixels.
				if (ss.getHeight() > sc.getHeight()) {
					LinearLayout deactivateLayout = (LinearLayout) findViewById(R.id.deactivateLayout);
					ViewGroup.LayoutParams params = deactivateLayout
							.getLayoutParams();
					params.height = ss.getHeight()
							- sc.getHeight()
							+ Utils.dpToPx(getActivity(), 44);
					deactivateLayout.setLayoutParams(params);
				}

			}
		});
	}

	/**
	 * Each tap builds a fresh client and sends the logout GET with the stored user id; the
	 * progress dialog opens in onStart and closes in onFinish.
	 */
	View.OnClickListener LogOutClick = view -> {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(com.app.utils.Constant.TimeOut);
		client.get(URLs.Profile_Logout(Userid), new ResponseHandler());
	};

	public class ResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			pd.run();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String s = null;
			try {
				s = new String(responseBody, "UTF-8");
				// An empty success body skips everything here, including LogOutHere.
				if (s.length() > 0) {
					Gson gson = new Gson();
					LogOutResponse logOutResponse = gson.fromJson(s,
							LogOutResponse.class);
					// This preference is reset before the error code is read, so it changes on
					// every non-empty success reply.
					Utils.setPref(getActivity(), PreferenceField.visitGoldenNumberAmount, "5");

					// Both branches log out, so the server's error code does not change the
					// result; a parse failure or missing field lands in the catch, which also logs
					// out.
					if (logOutResponse.cityclass.error.code == 0) {

						LogOutHere();

					} else {
						LogOutHere();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogOutHere();
			}
		}

		@Override
		public void onFailure(int f, Header[] h, byte[] e, Throwable t) {
			// A network or HTTP failure still logs out locally.
			LogOutHere();
		}

		/**
		 * Local sign-out: clears the logged-in flag, notifies local broadcast receivers registered
		 * for Log_Out, then starts the splash screen; this activity itself is not finished here.
		 */
		private void LogOutHere() {
			Utils.setPref(getActivity(), PreferenceField.userLogged, false);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(com.app.utils.Constant.Log_Out));
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			SettingActivity.this.startActivity(intent);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			pd.ClosePD();
		}
	}

	/**
	 * Every row other than log-off only starts its screen, with no request of its own.
	 */
	View.OnClickListener DeleteAccountClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), DeleteAccountActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener TermCondClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// TermCondClick and SafetyClick both open WebViewUrl and differ only in the extra key
			// they put, "term" or "safety".
			Intent intent = new Intent(getActivity(), WebViewUrl.class);
			intent.putExtra("term", "term");
			startActivity(intent);
		}
	};

	View.OnClickListener PrivacyPolicyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TermsPrivacyView.class);
			startActivity(intent);
		}
	};
	View.OnClickListener ContactUsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SupportView.class);
			startActivity(intent);
		}
	};
	View.OnClickListener SafetyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), WebViewUrl.class);
			intent.putExtra("safety", "safety");
			startActivity(intent);
		}
	};
	View.OnClickListener BlockedClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), BlockedActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener NotificationClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), NotificationActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener AccountClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AccountActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener SecurityClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SecurityView.class);
			startActivity(intent);
		}
	};

	View.OnClickListener MembershipClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MemberShipActivity.class);
			startActivity(intent);
		}
	};

}
