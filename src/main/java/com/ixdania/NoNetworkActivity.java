/*
 * Blocking offline screen that ignores back presses. Tapping the wrapper or retry closes the
 * screen with RESULT_OK only once Utils reports a connection. Log off clears the userLogged
 * preference and opens LoginActivity in place of this screen.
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

import com.app.utils.PreferenceField;
import com.app.utils.Utils;

public class NoNetworkActivity extends Activity {

    TextView btn_nonetwork_retry;
    TextView btn_nonetwork_logoff;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nonetwork);
        // SET GOOGLE ANALYTICS
        Utils.googleTrack("No Network View", getApplication());

        LinearLayout volumeWrapper = (LinearLayout) findViewById(R.id.noNetworkWrapper);
        volumeWrapper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While still offline the tap does nothing, and the screen stays.
                if (IsInternetConnected()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

        });

        btn_nonetwork_retry = (TextView) findViewById(R.id.btn_nonetwork_retry);
        btn_nonetwork_retry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (IsInternetConnected()) {
                    // RESULT_OK lets the caller know the connection is back.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        btn_nonetwork_logoff = (TextView) findViewById(R.id.btn_nonetwork_logoff);
        btn_nonetwork_logoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is cleared before login opens, so the user must sign in again.
                Utils.setPref(NoNetworkActivity.this, PreferenceField.userLogged, false);
                Intent intent = new Intent(NoNetworkActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // User can not press back
    }

    public boolean IsInternetConnected() {
        // Returns the Utils connectivity check for this activity.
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
