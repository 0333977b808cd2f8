/*
 * Collects a support request made of an email, an optional username, a subject and a message,
 * checks it on the device, and sends it as one HTTP GET built by URLs.SendToZen. onCreate sets the
 * layout and, only when a connection is found, wires the views and fills in email and username
 * from saved preferences for a logged-in user. The Send listener checks the fields in a fixed
 * order and stops at the first failure with a toast. A valid form goes to AsyncHttpClient with a
 * SendTicketHandler, and a successful reply opens a full-screen confirmation dialog whose OK
 * button closes both the dialog and the screen.
 */
package com.ixdania;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class SupportView extends BaseActivity {

    ////Global Variable ///
    private boolean isActive = true;
    /**
     * Used only as the log tag for the Debug calls in the send listener.
     */
    private String TAG = SupportView.class.getSimpleName();

    ///End Global Variable ///

    /// Dialog
    private Dialog dialogspinner;
    ///End Dialog ///

    ///Java View Defination ///
    private ImageView backButton;

    private TextView supportTitle;
    private TextView supportMessage;
    private TextView supportEmail;
    private TextView supportUsername;
    private TextView supportSendButton;

    ///End Java View Defination ///

    ////Event Handler ///

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Checks run in this order: email format, username (required only for a logged-in user),
     * subject, message. The first one that fails shows its toast and returns, so each tap shows at
     * most one error.
     */
    View.OnClickListener SendSupport = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String email = supportEmail.getText().toString().trim();
            String username = supportUsername.getText().toString().trim();
            String subject = supportTitle.getText().toString().trim();
            String message = supportMessage.getText().toString().trim();

            if (!Utils.isValidEmail(email)) {
                Utils.ShowToast(getActivity(), R.string.enter_valid_email);
                return;
            }

            // initview fills in the username for a logged-in user, so this fires only if they
            // cleared the field; a guest may leave it empty.
            if (username.length() == 0 && Utils.getPref(getActivity(), PreferenceField.userLogged, false)) {
                Utils.ShowToast(getActivity(), R.string.enter_your_username);
                return;
            }

            Debug.e(TAG, username);
            Debug.e(TAG, (username.length() == 0) + "");

            // For a guest who leaves the field empty the request carries the literal text, e.g.
            // username "" is sent as "not_set".
            if (username.length() == 0) {
                username = "not_set";
            }

            if (subject.length() == 0) {
                Utils.ShowToast(getActivity(), R.string.enter_support_subject);
                return;
            }

            if (message.length() == 0) {
                Utils.ShowToast(getActivity(), R.string.enter_support_message);
                return;
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
            try {

                // Only subject and message pass through EmojiHandler.encodeJava; email and
                // username reach the URL builder as typed, after trimming.
                subject = EmojiHandler.encodeJava(subject);
                message = EmojiHandler.encodeJava(message);

                // The string resource is the fallback; if the package lookup succeeds it is
                // replaced, e.g. versionName 2.3 gives "V2.3".
                String version = getResources().getString(R.string.version);

                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = "V" + packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Any exception thrown while encoding or building the URL lands in the outer
                // catch, so nothing is sent and the user sees no message.
                client.get(URLs.SendToZen(username, email, subject, message, version), new SendTicketHandler());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    ///End Event Handler ///

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_view);

        Utils.googleTrack("Support View",getApplication());

        // initview runs only when a connection is found; otherwise the layout is shown with no
        // listeners attached and no fields filled in.
        if (Utils.isInternetConnected(getActivity())){
            initview();
        }
    }

    private void initview(){

        backButton = (ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(BackClick);

        supportEmail=(TextView)findViewById(R.id.supportEmail);
        supportUsername=(TextView)findViewById(R.id.supportUsername);
        supportTitle=(TextView)findViewById(R.id.supportTitle);
        supportMessage=(TextView)findViewById(R.id.supportMessage);
        supportSendButton=(TextView)findViewById(R.id.supportSendButton);
        supportSendButton.setOnClickListener(SendSupport);

        // A logged-in user gets their stored login and email filled in, each falling back to an
        // empty string when the preference is missing; a guest only sees a hint marking the
        // username as optional.
        if (Utils.getPref(getActivity(), PreferenceField.userLogged, false)) {

            String UserName = Utils.getPref(getActivity(), PreferenceField.userLogin, "");
            String UserEmail = Utils.getPref(getActivity(), PreferenceField.userEmail, "");
            supportEmail.setText(UserEmail);
            supportUsername.setText(UserName);

        } else {
            supportUsername.setHint(R.string.username_optional);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * dialogspinner is assigned in SupportDone before this listener can be reached, because the
     * listener is attached only to that dialog's OK view.
     */
    View.OnClickListener OKClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialogspinner.dismiss();
            finish();
        }
    };

    /**
     * The dialog fills the screen over a transparent window background and dims what is behind it
     * by 0.3. Cancel and outside touches are turned off, so OK is the only way out, and it also
     * finishes the activity.
     */
    private void SupportDone() {

        dialogspinner = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogspinner.getWindow().setDimAmount(0.3f);
        dialogspinner.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogspinner.setCancelable(false);
        dialogspinner.setCanceledOnTouchOutside(false);
        final View root = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        ((TextView) root.findViewById(R.id.txttitle)).setText(getResources().getString(R.string.Success));
        ((TextView) root.findViewById(R.id.txtmsg)).setText(getResources().getString(R.string.support_done));
        ((TextView) root.findViewById(R.id.txtok)).setOnClickListener(OKClick);
        dialogspinner.setContentView(root);
        dialogspinner.show();
    }

    /**
     * Inner, non-static class, so its callbacks can reach the activity's pd, isFinishing and
     * SupportDone. onStart calls pd.run and onFinish calls pd.ClosePD around each request, whether
     * it succeeds or fails.
     */
    public class SendTicketHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            pd.run();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            pd.ClosePD();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only a successful response shows the confirmation, and only while the screen is still
            // open; a failed send closes the progress with no message.
            if (!isFinishing()) SupportDone();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    }
}
