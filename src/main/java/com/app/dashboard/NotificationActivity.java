/*
 * Shows notification settings: three server-side channel toggles (push, email, SMS) and three
 * device-only toggles (sound, vibration, top notifications) kept in preferences. When a connection
 * exists, initview wires the icons and starts two independent GET requests. getCommunications
 * stores each channel's server id as that icon's tag, and getSettings loads the current settings
 * and passes them to BindData. A channel click flips its icon, then updateNotification sends that
 * id and lets updateNotificationsHandler undo the flip on failure. The shared
 * getNotificationSettingResponse field carries the parsed settings from the settings handler to
 * BindData.
 */
package com.app.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.GetCommunicationResponse;
import com.sydalor.object.GetNotificationSettingResponse;

import cz.msebera.android.httpclient.Header;

public class NotificationActivity extends BaseActivity {
	private ImageView imgback, imgmainpush, imgmainemail, imgmainsms, imgmainsound, imgmainvibration,
			imgmaintopnotification;
	private String TAG = NotificationActivity.class.getSimpleName();
	private GetNotificationSettingResponse getNotificationSettingResponse;

	OnClickListener BackClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener MainPushClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is set only when the communications response succeeds, so clicks before
			// that, or after it fails, do nothing.
			if (v.getTag() != null) {
				// The icon flips before the request; a failed request flips it back.
				imgmainpush.setSelected(!imgmainpush.isSelected());
				int id = (Integer) v.getTag();
				// The id goes to the server as a string with an empty value, and
				// updateNotification finds the icon again by comparing this string with each
				// icon's tag.
				updateNotification("" + id, "");
			}

		}
	};

	OnClickListener MainEmailClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				imgmainemail.setSelected(!imgmainemail.isSelected());
				int id = (Integer) v.getTag();
				updateNotification("" + id, "");
			}
		}
	};

	OnClickListener MainSMSClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				imgmainsms.setSelected(!imgmainsms.isSelected());
				int id = (Integer) v.getTag();
				updateNotification("" + id, "");
			}
		}
	};

	OnClickListener MainSoundClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sound, vibration and top notifications never reach the server: each click inverts
			// the stored preference, treating a missing key as false, and shows the new value.
			boolean sound = Utils.getPref(getActivity(), PreferenceField.allowPhoneSound, false);
			Utils.setPref(getActivity(), PreferenceField.allowPhoneSound, !sound);
			imgmainsound.setSelected(!sound);
		}
	};

	OnClickListener MainVibrationClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean vibration = Utils.getPref(getActivity(), PreferenceField.allowPhoneVibration, false);
			Utils.setPref(getActivity(), PreferenceField.allowPhoneVibration, !vibration);
			imgmainvibration.setSelected(!vibration);
		}
	};

	OnClickListener MainTopNotClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean topnot = Utils.getPref(getActivity(), PreferenceField.allowTopNotifications, false);
			Utils.setPref(getActivity(), PreferenceField.allowTopNotifications, !topnot);
			imgmaintopnotification.setSelected(!topnot);
		}
	};

	protected void onResume() {
		super.onResume();
		CheckSessionExpire();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationactivity);
		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);
		Utils.googleTrack("Settings Notification View", getApplication());
		// Without a connection initview never runs, so only the back button is wired and no
		// settings are loaded.
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
		} else {
			initview();
		}
	}

	private void updateNotification(String id, String value) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(Constant.TimeOut);
		updateNotificationsHandler handler = new updateNotificationsHandler();
		// Picks the icon to roll back on failure by matching tag strings: with push tagged 5 and
		// email 7, id "7" selects email, and an id matching neither push nor email falls through
		// to SMS.
		handler.toggled = id.equals("" + imgmainpush.getTag()) ? imgmainpush
				: id.equals("" + imgmainemail.getTag()) ? imgmainemail : imgmainsms;
		httpClient.get(URLs.updateNotifications(getActivity(), id, value), handler);
	}

	private void initview() {

		// Sound and vibration default to on the first time the screen opens; top notifications has
		// no default and so reads as off until toggled.
		if (!Utils.isPrefExist(getActivity(), PreferenceField.allowPhoneSound)) {
			Utils.setPref(getActivity(), PreferenceField.allowPhoneSound, true);
		}
		if (!Utils.isPrefExist(getActivity(), PreferenceField.allowPhoneVibration)) {
			Utils.setPref(getActivity(), PreferenceField.allowPhoneVibration, true);
		}
		imgmainpush = (ImageView) findViewById(R.id.imgmainpush);
		// The channel icons start selected and keep that state unless BindData clears them once
		// settings arrive.
		imgmainpush.setSelected(true);
		imgmainpush.setOnClickListener(MainPushClick);

		imgmainemail = (ImageView) findViewById(R.id.imgmainemail);
		imgmainemail.setSelected(true);
		imgmainemail.setOnClickListener(MainEmailClick);

		imgmainsms = (ImageView) findViewById(R.id.imgmainsms);
		imgmainsms.setSelected(true);
		imgmainsms.setOnClickListener(MainSMSClick);

		imgmainsound = (ImageView) findViewById(R.id.imgmainsound);
		imgmainsound.setSelected(Utils.getPref(getActivity(), PreferenceField.allowPhoneSound, false));
		imgmainsound.setOnClickListener(MainSoundClick);

		imgmainvibration = (ImageView) findViewById(R.id.imgmainvibration);
		imgmainvibration.setSelected(Utils.getPref(getActivity(), PreferenceField.allowPhoneVibration, false));
		imgmainvibration.setOnClickListener(MainVibrationClick);

		imgmaintopnotification = (ImageView) findViewById(R.id.imgmaintopnotification);
		imgmaintopnotification
				.setSelected(Utils.getPref(getActivity(), PreferenceField.allowTopNotifications, false));
		imgmaintopnotification.setOnClickListener(MainTopNotClick);
		// Both requests run at once and may complete in either order; each handler touches
		// different icon state (tags versus selection), so neither waits for the other.
		getCommunications();
		getSettings();
	}

	private void getCommunications() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(Constant.TimeOut);
		httpClient.get(URLs.getCommunications(getActivity()), new getCommunicationsHandler());
	}

	private void getSettings() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(Constant.TimeOut);
		httpClient.get(URLs.getNotificationSettings(getActivity()), new getNotificationSettingsHandler());
	}

	public class updateNotificationsHandler extends AsyncHttpResponseHandler {
		/**
		 * Icon flipped by the click that sent this request, set by updateNotification before the
		 * request starts.
		 */
		ImageView toggled;

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				// A successful response is only logged; the icon keeps the state the click gave
				// it.
				String response = new String(arg2, "UTF-8");
				Debug.e(TAG, "updateNotificationsHandler response " + response);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// arg3 is only logged; the toggled icon is flipped back to its previous state.
			Debug.e(TAG, "arg3 " + arg3.getMessage());
			if (toggled != null) {
				toggled.setSelected(!toggled.isSelected());
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	public class getCommunicationsHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String response = new String(arg2, "UTF-8");
				Debug.e(TAG, "getCommunicationsHandler response " + response);
				// An empty body is skipped, and a body that parses but lacks a nested object
				// throws inside the try and is caught, leaving the tags unset.
				if (response.length() > 0) {
					GetCommunicationResponse getCommunicationResponse = new Gson()
							.fromJson(response, GetCommunicationResponse.class);
					if (getCommunicationResponse != null) {
						// Error code 0 means success; any other code leaves the three channel
						// icons without ids, so their clicks stay ignored.
						if (getCommunicationResponse.getCommunication.error.code == 0) {
							imgmainemail.setTag(getCommunicationResponse.getCommunication.email.id);
							imgmainpush.setTag(getCommunicationResponse.getCommunication.push.id);
							imgmainsms.setTag(getCommunicationResponse.getCommunication.sms.id);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// A failed lookup is only logged, so the channel icons keep null tags.
			Debug.e(TAG, "arg3 " + arg3.getMessage());

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	public class getNotificationSettingsHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String response = new String(arg2, "UTF-8");
				Debug.e(TAG, "getNotificationSettingsHandler response " + response);
				if (response.length() > 0) {
					// Stored in the activity field because BindData reads it from there rather
					// than taking it as an argument.
					getNotificationSettingResponse = new Gson().fromJson(response,
							GetNotificationSettingResponse.class);
					if (getNotificationSettingResponse != null) {
						if (getNotificationSettingResponse.getNotificationSetting.error.code == 0) {
							BindData();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// On failure the channel icons keep the selected state set in initview.
			Debug.e(TAG, "arg3 " + arg3.getMessage());

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	private void BindData() {
		// Each master flag that is true clears its icon, and a false flag leaves the icon selected
		// from initview; for example push true, email false, sms false shows push off and the
		// other two on.
		if (getNotificationSettingResponse.getNotificationSetting.master.push) {
			imgmainpush.setSelected(false);
		}
		if (getNotificationSettingResponse.getNotificationSetting.master.email) {
			imgmainemail.setSelected(false);
		}
		if (getNotificationSettingResponse.getNotificationSetting.master.sms) {
			imgmainsms.setSelected(false);
		}
	}
}
