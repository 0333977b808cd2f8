/*
 * Shows a screen for a profile the user has blocked and offers to unblock it or go back. The
 * target id comes from the to_id intent extra; the unblock button sends a GET request for that id,
 * and ProfileUnBlockedInfosHandler closes the screen only when the server replies with error code
 * 0.
 */
package com.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.httpclient.util.URIUtil;

public class ProfileYouBlockedActivity extends BaseActivity {
    private String TAG = ProfileYouBlockedActivity.class.getSimpleName();
    private ImageView imgback;
    private TextView txtunblock, txtgoback;
    /**
     * The back icon and the go-back text share this listener, which only closes the screen.
     */
    View.OnClickListener BackClick = view -> finish();
    /**
     * Defaults to "0" and is replaced only when the intent carries a to_id extra.
     */
    private String to_id = "0";
    View.OnClickListener Unblock = view -> UnblockCall();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_you_blocked);
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        txtgoback = (TextView) findViewById(R.id.txtgoback);
        txtgoback.setOnClickListener(BackClick);
        txtunblock = (TextView) findViewById(R.id.txtunblock);
        txtunblock.setOnClickListener(Unblock);
        Utils.googleTrack("Profile View Blocked", getApplication());
        Intent intent = getIntent();
        if (intent.hasExtra("to_id")) {
            to_id = intent.getStringExtra("to_id");
        }
    }

    private void UnblockCall() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            // The full URL is passed through URIUtil.encodeQuery with UTF-8 so characters in the
            // query are escaped; if encoding throws, the exception is only printed and no request
            // is sent.
            client.get(URIUtil.encodeQuery(URLs.profileUnblock(getActivity(), to_id), "UTF-8"), new ProfileUnBlockedInfosHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty body, a reply that fails to parse, or any error code other than 0 leaves the screen
     * open, and onFailure ignores network failures entirely.
     */
    public class ProfileUnBlockedInfosHandler extends AsyncHttpResponseHandler {
        private String toid;

        private ProfileUnBlockedInfosHandler(String toid) {
            this.toid = toid;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String responseString = new String(arg2, "UTF-8");
                if (responseString.length() > 0) {
                    Debug.e(TAG, "ProfileUnBlockedInfosHandler " + responseString);
                    SampleResponse sampleResponse = new Gson().fromJson(responseString, SampleResponse.class);
                    if (sampleResponse != null && sampleResponse.commonResponse.error.code == 0) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
