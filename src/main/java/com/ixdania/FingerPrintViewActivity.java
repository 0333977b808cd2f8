/*
 * Shows an invite landing screen with the inviter's name, request message and photo. When online,
 * it first broadcasts Constant.closebrachscreen, reads the stored invite values, clears the
 * inviteActive preference and then requests the system paths. SystemPathHandler stores the
 * message, profile, pusher and base paths in preferences, or the Constant defaults when the server
 * reports an error. Its onFinish then fills in the views through SetUserDetail. The login and
 * sign-up buttons open their screens for a result, and this screen closes when either one returns
 * RESULT_OK.
 */
package com.ixdania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.SystemPathResponse;

import cz.msebera.android.httpclient.Header;

public class FingerPrintViewActivity extends BaseActivity {

    private ImageView imgprofile;
    private TextView txtname, txtmsgrequest;
    private TextView txtsignup, txtlogin;
    /**
     * Filled from preferences in initview; an empty value means there is no invite data, and
     * SetUserDetail checks for that by length.
     */
    private String inviteLogin = "";
    private String invitePhoto = "";
    /**
     * Read from preferences only after the path request completes, so it holds whatever the
     * handler stored, or an earlier stored value.
     */
    private String PROFILE_PATH = "";
    private String TAG = FingerPrintViewActivity.class.getSimpleName();
    /**
     * When true, the name reads "Check out" followed by the login, and the request message is
     * hidden.
     */
    private boolean inviteForwarded = false;

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    View.OnClickListener LoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(FingerPrintViewActivity.this.getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 101 is matched in onActivityResult.
            startActivityForResult(intent, 101);
        }
    };

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.fingerprintview);
        Utils.googleTrack("Fingerprint View", getApplication());
        // When offline, no views are bound and no request is sent.
        if (IsInternetConnected())
            initview();
    }

    private void initview() {
        // LoginSignUpActivity's CloseScreenForLink receives this broadcast and finishes that
        // screen.
        LocalBroadcastManager.getInstance(FingerPrintViewActivity.this.getActivity()).sendBroadcast(new Intent(Constant.closebrachscreen));
        txtsignup = (TextView) findViewById(R.id.txtsignup);
        txtsignup.setOnClickListener(SignUpClick);
        txtlogin = (TextView) findViewById(R.id.txtlogin);
        txtlogin.setOnClickListener(LoginClick);
        imgprofile = (ImageView) findViewById(R.id.imgprofile);
        inviteLogin = Utils.getPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.inviteUserLogin, "");
        invitePhoto = Utils.getPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.inviteUserPhoto, "");
        txtname = (TextView) findViewById(R.id.txtname);
        txtmsgrequest = (TextView) findViewById(R.id.txtmsgrequest);
        inviteForwarded = Utils.getPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.inviteUserForwarded, false);
        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.inviteActive, false);
        // Runs last because its completion callback reads the views and invite fields assigned
        // above.
        GetSystemPath();
    }

    View.OnClickListener SignUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(FingerPrintViewActivity.this.getActivity(), SignupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 102);
        }
    };

    private void GetSystemPath() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetSystemPath(), new SystemPathHandler());
    }

    public class SystemPathHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "UTF-8");
                Debug.e(TAG, "SystemPath response" + responseString);
                SystemPathResponse res = new Gson().fromJson(responseString, SystemPathResponse.class);
                if (res != null) {
                    // Error code 0 means the server's own paths are saved; any other code saves
                    // the built-in Constant paths instead.
                    if (res.systempath.error.code == 0) {
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.MESSAGE_PATH, res.systempath.message);
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.PROFILE_PATH, res.systempath.picture);
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.PUSHER_PATH, res.systempath.MyLOLpusher);
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.BASE_PATH, res.systempath.base);
                    } else {
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.MESSAGE_PATH, Constant.messagePath);
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.PROFILE_PATH, Constant.profilePath);
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.PUSHER_PATH, Constant.pusherPath);
                        Utils.setPref(FingerPrintViewActivity.this.getActivity(), PreferenceField.BASE_PATH, Constant.BasePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // onFinish runs after both success and failure, so the details are shown even when the
            // request fails and onFailure does nothing.
            super.onFinish();
            SetUserDetail();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    }

    private void SetUserDetail() {
        // With the empty default, the photo URL below is just the file name.
        PROFILE_PATH = Utils.getPref(getActivity(), PreferenceField.PROFILE_PATH, "");
        // When no login is stored, the layout's own text stays unchanged.
        if (inviteLogin != null && inviteLogin.length() > 0) {
            if (inviteForwarded) {
                txtname.setText("Check out\n" + inviteLogin);
                txtmsgrequest.setVisibility(View.GONE);
            } else {
                txtname.setText("" + inviteLogin);
                // For example, the login "jo" turns "@name" in the string resource into "jo's".
                txtmsgrequest.setText(getResources().getString(R.string.login_sign_frd_req).replace("@name", inviteLogin + "'s"));
            }
        }
        if (invitePhoto != null && invitePhoto.length() > 0) {
            // Every "pro_" is replaced, so "pro_12.jpg" becomes "195_pro_12.jpg", which is then
            // appended to PROFILE_PATH.
            String invite_image = invitePhoto.replace("pro_", "195_pro_");
            String photo_URL = PROFILE_PATH + invite_image;
            // imageLoader is inherited from BaseActivity.
            imageLoader.displayImage(photo_URL, imgprofile);
        } else {
            imgprofile.setImageResource(R.drawable.default_onboard);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave this screen open so the user can choose again.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                finish();
            } else if (requestCode == 102) {
                finish();
            }
        }
    }

}
