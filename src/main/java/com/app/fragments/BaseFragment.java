/*
 * Shared base for the app's fragments. It gives subclasses an image loader made on creation, one
 * replaceable progress dialog, network helpers and a session check. CheckSessionExpire sends a GET
 * with the stored user id. When GetPushChannelServerHandler finds a nonzero error code in the
 * reply, it calls SessionExpire, which shows a blocking dialog. The dialog's OK button marks the
 * user logged out, broadcasts Constant.Log_Out locally and opens SplashActivity. Every helper here
 * goes through getActivity(), so they expect the fragment to be attached to an activity.
 */
package com.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.NoNetworkActivity;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.GetPusherChannelResponse;

import cz.msebera.android.httpclient.Header;

public class BaseFragment  extends Fragment{
	
	/**
	 * Session-expired dialog, kept so that a repeated expiry replaces the dialog already showing
	 * instead of stacking a second one.
	 */
	private Dialog dialogspinner;
	public ImageLoader imageLoader;
	/**
	 * The one progress dialog this fragment owns; it is null whenever none is open.
	 */
	private ProgressDialog pd;
	/**
	 * Client of the latest session check, kept so that a new check can cancel the one still
	 * pending.
	 */
	private AsyncHttpClient client;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built only when null, so one loader serves the instance and reaches subclasses through
		// the public field.
		if(imageLoader == null) {
			imageLoader = Utils.initImageLoaderWithCacheFolder(getActivity());
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void CheckSessionExpire() {
		String UserId = Utils.getPref(getActivity(), PreferenceField.userId, "");
		
		// Cancels the previous check first, so only the latest reply can raise an expiry dialog.
		if(client != null) {
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(getActivity(), URLs.GetPushChannelServer(UserId), new GetPushChannelServerHandler());
	}
	
	/**
	 * Reads the reply as UTF-8 JSON and treats any nonzero pusherchannel error code as an expired
	 * session. An empty body, a parse error or a failed request leaves the session as it is.
	 */
	public class GetPushChannelServerHandler extends AsyncHttpResponseHandler {

	    @Override
	    public void onStart() {
	        // called before request is started
	    	super.onStart();
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] res) {
	    	try {
		    	String response = new String(res, "UTF-8");	 
		    	if(response.length() > 0) {
		    		Debug.e("GetPushChannelServerHandler", "" + response);
		    		
		    		if(response.length() > 0) {
		    			Gson gson = new Gson();
		    			GetPusherChannelResponse objgetpushchannel = gson.fromJson(response, GetPusherChannelResponse.class);
		    			if(objgetpushchannel != null) {
		    				if(objgetpushchannel.pusherchannel.error.code != 0) {
		    					SessionExpire(); // Expiring session
		    				}
		    			}
		    		}
		    	} 
	    	}catch(Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	    }

	    @Override
	    public void onFinish() {
	        super.onFinish();
	    }
	}
	
	/**
	 * True closes any open dialog before opening a new one, so at most one is on screen. False
	 * closes it and clears pd. Exceptions from the dialog are printed and swallowed.
	 */
	public void ShowProgressDialog(boolean isshow) {
		// Showing progress dialog 
		if(isshow) {
			try{
				if(pd != null) {
					pd.ClosePD();
					pd = null;
				}	
				pd = new ProgressDialog(getActivity());
				pd.run();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else {
			try{
				if(pd != null) {
					pd.ClosePD();
				}			
				pd = null;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean IsInternetConnected() {
		return Utils.isInternetConnected(getActivity());
	}
	
	public void ShowNoNetworkScreen() {
		try {
			Intent intent = new Intent(getActivity(), NoNetworkActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 101 lets a result handler tell this screen's result apart from others.
			startActivityForResult(intent, 101);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a full-screen, non-cancellable dialog from custom_dialog, so the only way out is the
	 * OK button handled by OKSessionClick.
	 */
	public void SessionExpire() {
		
		// Dismisses and drops a dialog still showing from an earlier expiry before the new one is
		// built.
		if(dialogspinner != null) {
			if(dialogspinner.isShowing()) {
				dialogspinner.dismiss();
			}
			
			dialogspinner = null;
		}
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogspinner.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		dialogspinner.setCancelable(false);
		dialogspinner.setCanceledOnTouchOutside(false);
        
		LayoutInflater inflater =getActivity().getLayoutInflater();
        View promptsView = (View)inflater.inflate(R.layout.custom_dialog, null);
        
        TextView txttitle = (TextView) promptsView.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.session_title));
        TextView txtmsg = (TextView) promptsView.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.session_msg));
        TextView txtok = (TextView) promptsView.findViewById(R.id.txtok);
        txtok.setOnClickListener(OKSessionClick);
        
        dialogspinner.setContentView(promptsView);
        dialogspinner.show();
	}
	
	/**
	 * Logs the user out in three steps: it clears the userLogged preference, notifies local
	 * listeners through the Log_Out broadcast, then opens SplashActivity. The fragment itself is
	 * not closed here.
	 */
	View.OnClickListener OKSessionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogspinner.dismiss();
			
			Utils.setPref(getActivity(), PreferenceField.userLogged, false);
			
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.Log_Out));
			
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			startActivity(intent);
		}
	};

}
