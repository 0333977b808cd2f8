/*
 * Lets a user request a password reset by email. The send button either validates the trimmed
 * email and sends it in a GET request to URLs.Send_Password, or, once a success has relabelled it,
 * closes the screen. ResponseHandler shows the progress dialog pd while the request runs. It then
 * switches between the form view and the success view through ShowSuccessMessage, and shows the
 * server's error description when the reset is refused. The email watcher shows the clear icon
 * only while the field has text.
 */
package com.ixdania;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.ForgotPasswordResponse;

import cz.msebera.android.httpclient.Header;

public class ForgotPasswordActivity extends BaseActivity {

    private TextView txtlptitle;
    private LinearLayout lnrlostpassword;
    private TextView txtsuccess, txtsuccessresponse;
    private ImageView imgback, imgclose;
    private TextView txtsend;
    private EditText edtemail;
    private String TAG = ForgotPasswordActivity.class.getSimpleName();
    /**
     * Assigned on each send tap and read by CheckValidation, so validation must run after that
     * assignment.
     */
    private String Email = "";

    /**
     * onTextChanged and afterTextChanged apply the same rule: the clear icon is visible when the
     * length is above zero.
     */
    TextWatcher EmailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                imgclose.setVisibility(View.VISIBLE);
            } else {
                imgclose.setVisibility(View.GONE);
            }
            if (usericonChange != null)
                usericonChange.CheckIcon();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                imgclose.setVisibility(View.VISIBLE);
            } else {
                imgclose.setVisibility(View.GONE);
            }
            if (usericonChange != null)
                usericonChange.CheckIcon();
        }
    };
    View.OnClickListener ClearEmailClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing the text fires the watcher, which hides the clear icon.
            edtemail.setText("");
        }
    };
    /**
     * CheckIcon has an empty body, so the watcher's calls through this field change nothing.
     */
    private IconInterface usericonChange = new IconInterface() {

        @Override
        public void CheckIcon() {
        }
    };

    View.OnClickListener SendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Email = edtemail.getText().toString().trim();
            // The button label doubles as state: if it matches back_to_login_screen, a reset
            // already succeeded and the tap just closes the screen.
            if (txtsend.getText().toString().trim().equals(getResources().getString(R.string.back_to_login_screen))) {
                finish();
            } else {
                // Invalid input shows a toast and hides the keyboard, and no request is sent.
                if (CheckValidation()) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(Constant.TimeOut);
                    client.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
                    client.get(URLs.Send_Password(Email), new ResponseHandler());
                }
            }
        }
    };

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.forgotpassword);
        Utils.googleTrack("Lost Password View", getApplication());
        if (IsInternetConnected())
            initview();
    }

    private void initview() {
        imgclose = (ImageView) findViewById(R.id.imgclose);
        imgclose.setOnClickListener(ClearEmailClick);
        txtlptitle = (TextView) findViewById(R.id.txtlptitle);
        lnrlostpassword = (LinearLayout) findViewById(R.id.lnrlostpassword);
        txtsuccess = (TextView) findViewById(R.id.txtsuccess);
        txtsuccessresponse = (TextView) findViewById(R.id.txtsuccessresponse);
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);

        txtsend = (TextView) findViewById(R.id.txtsend);
        txtsend.setOnClickListener(SendClick);
        edtemail = (EditText) findViewById(R.id.edtemail);
        edtemail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The Done key hides the clear icon and takes the same path as tapping send;
                // returning true consumes every editor action.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    imgclose.setVisibility(View.GONE);
                    txtsend.performClick();
                }
                return true;
            }
        });
        edtemail.addTextChangedListener(EmailWatcher);

    }

    public class ResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // pd comes from BaseActivity; it is opened here and closed in onFinish, whether the
            // request succeeds or fails.
            pd.run();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response" + responseString);
                // An empty body leaves the form as it is and shows no message.
                if (responseString.length() > 0) {
                    ForgotPasswordResponse response = new Gson().fromJson(responseString, ForgotPasswordResponse.class);
                    // A success value of 1 switches to the success view. Any other value keeps the
                    // form and toasts the server's error description. A missing cityclass throws
                    // and is caught below.
                    if (response.cityclass.success == 1) {
                        ShowSuccessMessage(true);
                    } else {
                        ShowSuccessMessage(false);
                        Utils.ShowToast(getActivity(), response.cityclass.error.desc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            pd.ClosePD();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "failure " + statusCode);
            // onFinish still runs after this toast, so the progress dialog closes.
            Utils.ShowToast(getActivity(), R.string.verify_fail);
        }
    }

    /**
     * true hides the title and form, shows both success texts and relabels send so the next tap
     * finishes the screen; false restores the form and the "send" label.
     */
    private void ShowSuccessMessage(boolean showSuccess) {
        if (showSuccess) {
            txtlptitle.setVisibility(View.GONE);
            lnrlostpassword.setVisibility(View.GONE);
            txtsuccess.setVisibility(View.VISIBLE);
            txtsuccessresponse.setVisibility(View.VISIBLE);
            txtsend.setText(getResources().getString(R.string.back_to_login_screen));
        } else {
            txtlptitle.setVisibility(View.VISIBLE);
            lnrlostpassword.setVisibility(View.VISIBLE);
            txtsuccess.setVisibility(View.GONE);
            txtsuccessresponse.setVisibility(View.GONE);
            txtsend.setText(getResources().getString(R.string.send));
        }
    }

    private boolean CheckValidation() {
        if (Email == "") {
            Utils.ShowToast(getActivity(), R.string.enter_valid_email);
            Utils.hideKeyBoard(getActivity(), edtemail);
            return false;
        }
        // Utils.isValidEmail decides the format; both failed checks show the same toast.
        if (!Utils.isValidEmail(Email)) {
            Utils.ShowToast(getActivity(), R.string.enter_valid_email);
            Utils.hideKeyBoard(getActivity(), edtemail);
            return false;
        }
        return true;
    }

}
