/*
 * Entry screen showing the app version with login and sign-up buttons. When online, it registers
 * two local broadcast receivers. The first listens for Constant.FingerView and moves to
 * FingerPrintViewActivity when an invite is active. The second listens for
 * Constant.closebrachscreen, which FingerPrintViewActivity sends when it opens, and closes this
 * screen. Both receivers are unregistered in onDestroy. A RESULT_OK from login or sign-up finishes
 * this screen.
 */
package com.ixdania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.utils.Constant;
import com.app.utils.Utils;

public class LoginSignUpActivity extends BaseActivity {

    private TextView txtsignup, txtlogin, txtversion;
    private GotoFingerPrinetView fingerPrinetView;
    private CloseScreenForLink closeScreenForLink;

    View.OnClickListener LoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginSignUpActivity.this.getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 101 is matched in onActivityResult; sign-up uses 102.
            startActivityForResult(intent, 101);
        }
    };
    View.OnClickListener SignUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginSignUpActivity.this.getActivity(), SignupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 102);
        }
    };


    /**
     * Does nothing when no invite is active. Otherwise it opens the invite screen with NEW_TASK
     * and CLEAR_TOP and finishes this one.
     */
    private void GotoFingerView() {
        boolean INVITE_ACTIVE = Utils.inviteIsActive(getActivity());
        if (INVITE_ACTIVE) {
            Intent intent1 = new Intent(getActivity(), FingerPrintViewActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are still null when initview did not run; any exception here is printed
        // and ignored.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeScreenForLink);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fingerPrinetView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.loginsignup);
        Utils.googleTrack("Index View", getApplication());
        if (IsInternetConnected())
            initview();
    }

    private void initview() {
        String VERSION = Utils.getAppVersion(getActivity());
        txtversion = (TextView) findViewById(R.id.txtversion);
        // For example, version "2.1" is shown as "V2.1".
        txtversion.setText("V" + VERSION);
        txtsignup = (TextView) findViewById(R.id.txtsignup);
        txtsignup.setOnClickListener(SignUpClick);
        txtlogin = (TextView) findViewById(R.id.txtlogin);
        txtlogin.setOnClickListener(LoginClick);
        fingerPrinetView = new GotoFingerPrinetView();
        // Registered only when online, because initview runs only then.
        LocalBroadcastManager.getInstance(LoginSignUpActivity.this.getActivity()).registerReceiver(fingerPrinetView, new IntentFilter(Constant.FingerView));
        closeScreenForLink = new CloseScreenForLink();
        LocalBroadcastManager.getInstance(LoginSignUpActivity.this.getActivity()).registerReceiver(closeScreenForLink, new IntentFilter(Constant.closebrachscreen));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes keep this screen open so the user can try again.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                finish();
            } else if (requestCode == 102) {
                finish();
            }
        }
    }

    private class GotoFingerPrinetView extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GotoFingerView();
        }
    }

    private class CloseScreenForLink extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
