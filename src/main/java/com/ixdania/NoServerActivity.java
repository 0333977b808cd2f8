/*
 * Blocking screen shown while the server cannot be reached; back presses are ignored. Tapping the
 * wrapper or retry calls CheckServer, which pings URLs.GetPing and finishes only when a non-empty
 * response parses to a non-null PingResponse. Failures and parse errors keep the screen open
 * without any message. Log off clears the userLogged preference and opens LoginActivity. No result
 * code is set on finish.
 */
package com.ixdania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.PingResponse;

import cz.msebera.android.httpclient.Header;

public class NoServerActivity extends Activity {

    TextView btn_noservice_retry;
    private int ServerFailCount = 0;
    TextView btn_noservice_logoff;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.noserverview);
        // SET GOOGLE ANALYTICS
        Utils.googleTrack("No Server View", getApplication());

        LinearLayout volumeWrapper = (LinearLayout) findViewById(R.id.noServerWrapper);
        volumeWrapper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CheckServer();
            }

        });

        btn_noservice_retry = (TextView) findViewById(R.id.btn_noservice_retry);
        btn_noservice_retry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CheckServer();
            }

        });

        btn_noservice_logoff = (TextView) findViewById(R.id.btn_noservice_logoff);
        btn_noservice_logoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The flag is cleared before login opens, so the user must sign in again.
                Utils.setPref(NoServerActivity.this, PreferenceField.userLogged, false);
                Intent intent = new Intent(NoServerActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // User can not press back
    }


    /**
     * Each call creates a new client, so repeated taps send separate pings, and any one that
     * succeeds closes the screen.
     */
    public void CheckServer() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetPing(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int s, Header[] h, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    // An empty body or a null Gson result keeps the screen open.
                    if (response.length() > 0) {
                        PingResponse res = new Gson().fromJson(response, PingResponse.class);
                        if (res != null) {
                            finish();
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public boolean IsInternetConnected() {
        boolean isOnline = Utils.isInternetConnected(GetActivity());
        if (!isOnline) {
            return false;
        } else {
            return true;
        }
    }

    public Activity GetActivity() {
        return this;
    }

}
