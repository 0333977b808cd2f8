/*
 * Shows a prompt that lets the user either reactivate the account or cancel and log out, each by a
 * GET request carrying the stored userId. Reactivate moves to the dashboard when the reply has
 * success 1. Cancel clears the login flag and returns to the splash screen. Each handler opens the
 * shared progress dialog in onStart and closes it in onFinish, which the library calls after
 * either success or failure.
 */
package com.ixdania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.dashboard.DashBoardActivity;
import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.sydalor.object.SampleResponse;
import cz.msebera.android.httpclient.Header;

public class ReactivationView extends BaseActivity {
	
	private TextView cancelReactivation,reactivateButton; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reactivation_view);
		Utils.googleTrack("Reactivation View", getApplication());
		initview();
	}

	private void initview(){
		cancelReactivation = (TextView)findViewById(R.id.cancelReactivation);
		cancelReactivation.setOnClickListener(CancelClick);
		reactivateButton = (TextView)findViewById(R.id.reactivateButton);
		reactivateButton.setOnClickListener(ReactivationClick);
	}
	
	
	View.OnClickListener CancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Cancelling logs out on the server. A non-empty reply or a failed request clears userLogged, broadcasts
			// Log_Out to listeners in the app, and restarts at the splash screen.
			String UID = Utils.getPref(getActivity(),PreferenceField.userId, "");
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.Profile_Logout(UID), new ResponseHandler());
		}
	};
	
	View.OnClickListener ReactivationClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The userId defaults to "", and the request is sent even then.
			String UID = Utils.getPref(getActivity(),PreferenceField.userId,"");
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.ProfileReactivation(UID),new ReactivateionResponse());
		}
	};

	/**
	 * Handles the logout reply. An empty body or a decoding error skips LogOutHere, leaving the
	 * user on this screen.
	 */
	public class ResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			// called before request is started
			super.onStart();
			pd.run();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				String jsonResponse = new String(responseBody, "UTF-8");
				if (jsonResponse.length() > 0) {
					// The reply is not read, so any non-empty reply counts as logged out.
					LogOutHere();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			LogOutHere();
		}

		private void LogOutHere() {
			Utils.setPref(getActivity(),PreferenceField.userLogged, false);
			// LocalBroadcastManager delivers Log_Out only to receivers registered inside this
			// app's process.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.Log_Out));
			Intent myIntent = new Intent(getActivity(),SplashActivity.class);
			startActivity(myIntent);
		}

		/**
		 * Called after onSuccess or onFailure, so the progress dialog closes either way.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			pd.ClosePD();
		}
	}
	
	/**
	 * Handles the reactivation reply. A failure, a success value other than 1, or a parse error
	 * keeps the user here with no message. A missing commonResponse throws, and the empty catch
	 * block swallows it.
	 */
	public class ReactivateionResponse extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			// called before request is started
			super.onStart();
			pd.run();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				String jsonResponse = new String(responseBody, "UTF-8");
				SampleResponse reply = new Gson().fromJson(jsonResponse, SampleResponse.class);
				if (reply != null && reply.commonResponse.success == 1) {
					// A reply with success 1 sets userShow to "1" and goes to the dashboard. finish()
					// stops back from returning here.
					Utils.setPref(getActivity(),PreferenceField.userShow,"1");
					Intent myIntent = new Intent(getActivity(),DashBoardActivity.class);
					startActivity(myIntent);
					finish();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onCancel() {
			super.onCancel();
		}

		/**
		 * Left empty, so a failed request only closes the progress dialog through onFinish.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}

		@Override
		public void onFinish() {
			super.onFinish();
			pd.ClosePD();
		}
	}

}
