/*
 * Lets the signed-in user delete or deactivate their account, each behind a confirmation dialog.
 * Both paths first send a device-removal request for the stored user id and device id. When that
 * reply decodes with alert.success equal to 1, the isDeleteAccount flag set by the dialog button
 * picks the next request: delete-profile, which carries the typed reason and a client description,
 * or deactivate-profile. A successful profile reply runs Utils.LogOut, broadcasts Constant.Log_Out
 * locally and opens SplashActivity. The requests are reachable only through listeners attached in
 * initview, so nothing can be sent when onCreate shows the no-network screen instead.
 */
package com.app.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.AlertResponse;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.httpclient.util.URIUtil;

public class DeleteAccountActivity extends BaseActivity {

    private ImageView imgback;
    private TextView txtdelete, txtdeactivate;
    private EditText edtreason;
    private Dialog reportdialog;
    private String TAG = DeleteAccountActivity.class.getSimpleName();
    /**
     * Userid and AndroidID go into the device-removal URL, and data is sent only with the
     * delete-profile request. All three stay empty strings until initview runs.
     */
    private String Userid = "", AndroidID = "", data = "";
    /**
     * DeleteDeviceHandler reads this flag after the device-removal reply arrives: true sends the
     * delete-profile request, false sends the deactivate one. Only the confirm buttons of the two
     * dialogs set it.
     */
    private boolean isDeleteAccount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deleteaccount);
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(this.BackClick);
        Utils.googleTrack("Delete View", getApplication());
        // Without a connection initview is skipped, so the reason field and both buttons get no
        // listeners and no request can start from this screen.
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
        } else {
            initview();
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
        // The preference lookup defaults to an empty string, so a missing user id gives "" and
        // never null.
        Userid = Utils.getPref(getActivity(), PreferenceField.userId, "");
        AndroidID = Utils.getAndroidId(getActivity());
        String appVersion = Utils.getAppVersion(getActivity());
        // Client description sent with a delete request, e.g. "IxdaNia - Android: <os>, appVersion:
        // <version>".
        data = "IxdaNia - Android: " + Utils.getOsVersion(getActivity())
                + ", appVersion: " + appVersion;
        edtreason = (EditText) findViewById(R.id.edtreason);
        // The keyboard's Done or Go action taps the delete button, so the same empty-reason check
        // applies. txtdelete is assigned a few lines below, which works because the listener only
        // runs after initview returns. It returns true for every action, so other editor actions
        // are consumed too.
        edtreason.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    txtdelete.performClick();
                }

                return true;
            }
        });
        txtdelete = (TextView) findViewById(R.id.txtdelete);
        txtdelete.setOnClickListener(this.DeleteAccountClick);
        txtdeactivate = (TextView) findViewById(R.id.txtdeactivate);
        txtdeactivate.setOnClickListener(this.DeactivateAccountClick);
    }

    View.OnClickListener DeactivateAccountClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DeactivateAccountDialog();

        }
    };

    /**
     * Builds an untitled, full-screen dialog on a transparent background from the shared report
     * layout. Its action button runs DeactivateClick and its cancel button runs ReportCancelClick.
     * The dialog is kept in reportdialog so those listeners can dismiss it.
     */
    private void DeactivateAccountDialog() {
        reportdialog = new Dialog(getActivity());
        reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reportdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.alert));
        TextView txtmsg = (TextView) view.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.deactivate_popup_msg));
        TextView txtaction = (TextView) view.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.deactivate));
        txtaction.setOnClickListener(this.DeactivateClick);
        TextView txtcancel = (TextView) view.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(this.ReportCancelClick);

        reportdialog.setContentView(view);
        reportdialog.show();
    }

    View.OnClickListener DeleteAccountClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A reason made only of spaces counts as empty. If its trimmed length is 0, the error
            // toast shows and no dialog opens.
            if (edtreason.getText().toString().trim().length() > 0) {
                DeleteAccountDialog();
            } else {
                Utils.ShowToast(getActivity(), R.string.error_reason);
            }

        }
    };

    /**
     * Uses the same layout and window setup as the deactivate dialog, but with the last-chance
     * title and delete texts. Its action button runs DeleteClick.
     */
    private void DeleteAccountDialog() {
        reportdialog = new Dialog(getActivity());
        reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reportdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.last_chance));
        TextView txtmsg = (TextView) view.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.delete_popup_msg));
        TextView txtaction = (TextView) view.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.delete));
        txtaction.setOnClickListener(this.DeleteClick);
        TextView txtcancel = (TextView) view.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(this.ReportCancelClick);

        reportdialog.setContentView(view);
        reportdialog.show();
    }

    /**
     * Both dialogs share this listener, so cancelling either one also leaves this screen.
     */
    View.OnClickListener ReportCancelClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reportdialog.dismiss();
            finish();
        }
    };

    /**
     * The request is asynchronous, so setting the flag right after starting it still happens
     * before the reply handler reads it.
     */
    View.OnClickListener DeleteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reportdialog.dismiss();
            DeleteDeviceCall();
            isDeleteAccount = true;
        }
    };

    View.OnClickListener DeactivateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reportdialog.dismiss();
            // isDeleteAccount is cleared here, so the device removal is followed by
            // deactivation.
            isDeleteAccount = false;
            DeleteDeviceCall();
        }
    };

    /**
     * Sends a GET to the device-removal URL built from the user id and device id, with the query
     * encoded as UTF-8. An exception while building or sending is only printed, so the handler
     * never runs and the user sees no message.
     */
    private void DeleteDeviceCall() {
        // Create Async client
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);

        try {
            String url = URLs.DeleteDevice(Userid, AndroidID);

            url = URIUtil.encodeQuery(url, "UTF-8");
            client.get(url, new DeleteDeviceHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two calls, this URL is not passed through URIUtil.encodeQuery. It carries
     * the trimmed reason and the client description built in initview.
     */
    private void DeleteProfileCall() {
        // Create Async client
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);

        try {
            String url = URLs.DeleteProfile(Userid, edtreason.getText().toString().trim(), data);

            client.setURLEncodingEnabled(false); // URLs encodes the text; loopj's re-encoding would lose & + # from it
            client.get(url, new DeleteProfileHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deactivation reuses DeleteProfileHandler, so a successful deactivate reply also logs out and
     * opens SplashActivity.
     */
    private void DeactivateProfileCall() {
        // Create Async client
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);

        try {
            String url = URLs.DeactivateProfile(Userid);

            url = URIUtil.encodeQuery(url, "UTF-8");
            client.get(url, new DeleteProfileHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This handler is the only place a profile request is started. A failed or unsuccessful device
     * removal therefore sends no profile request.
     */
    public class DeleteDeviceHandler extends AsyncHttpResponseHandler {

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
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // called when response HTTP status is "200 OK"

            try {
                // An empty body is ignored. Malformed JSON, or a result with no alert, throws and
                // is only printed. Any success value other than 1 also stops the flow without a
                // message.
                String result = new String(response, "UTF-8");
                if (result.length() > 0) {

                    Gson gson = new Gson();
                    AlertResponse mlAlertResponce = gson.fromJson(result, AlertResponse.class);
                    if (mlAlertResponce.alert.success == 1) {

                        // Follows the flag set by the button that started this chain. For example,
                        // the Delete button leaves it true, so DeleteProfileCall runs.
                        if (isDeleteAccount) {
                            DeleteProfileCall();
                        } else {
                            DeactivateProfileCall();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed request ends the chain here: no profile request follows and no message is
         * shown.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // called when the request fails
            pd.ClosePD();
        }
    }

    /**
     * Handles the reply to both the delete-profile and the deactivate-profile request.
     */
    public class DeleteProfileHandler extends AsyncHttpResponseHandler {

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
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // called when response HTTP status is "200 OK"

            try {
                String result = new String(response, "UTF-8");
                if (result.length() > 0) {

                    Gson gson = new Gson();
                    AlertResponse mlAlertResponce = gson.fromJson(result, AlertResponse.class);
                    if (mlAlertResponce.alert.success == 1) {

                        // On success Utils.LogOut runs, in-app listeners for Constant.Log_Out are
                        // notified, and SplashActivity starts. This activity itself is not
                        // finished here.
                        Utils.LogOut(getActivity());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.Log_Out));
                        Intent in = new Intent(getActivity(), SplashActivity.class);
                        startActivity(in);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // called when the request fails
            pd.ClosePD();
        }
    }
}
