/*
 * Collects the form into fields and view tags, checks it, then posts one sign-up request. Birthday
 * and city arrive asynchronously through onDateSet and onActivityResult, which store them in
 * mYear, mMonth, mDay and in the tags of txtbirthday and txtcity; CheckValidation treats a null
 * tag as not chosen. The progress dialog pd and the request queue are inherited from
 * LoginActivity, as is SetLoginPreference, where a successful reply continues.
 */
package com.ixdania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.sydalor.object.LoginResponse;

/**
 * Sign-up form: login, email, password, birthday (DatePickerFragment), city (CityScreen) and
 * gender. The server answers a new account as it answers a login, so the session is stored by
 * LoginActivity's own steps (SetLoginPreference: the login's preferences, the server paths, the
 * device, the profile and the search preferences); then the sign-up steps start with
 * SignupPreferenceView and the caller gets RESULT_OK.
 */
public class SignupActivity extends LoginActivity {

    private ImageView imgback;
    private EditText edtlogin, edtemail, edtpassword;
    private TextView txtbirthday, txtcity, txtsignup;
    private RadioGroup rdggender;
    /**
     * The date parts stay 0 until a date is picked; mMonth is stored 1-based.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Utils.googleTrack("Sign Up View", getApplication());
        // Without a connection the views are never looked up or given listeners.
        if (IsInternetConnected()) {
            initview();
        }
    }

    private void initview() {
        // The back arrow's id comes from the net.ixdania R class, the other ids from this
        // package's R.
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        edtlogin = (EditText) findViewById(R.id.edtlogin);
        edtemail = (EditText) findViewById(R.id.edtemail);
        edtpassword = (EditText) findViewById(R.id.edtpassword);
        txtbirthday = (TextView) findViewById(R.id.txtbirthday);
        txtbirthday.setOnClickListener(BirthdayClick);
        txtcity = (TextView) findViewById(R.id.txtcity);
        txtcity.setOnClickListener(CityClick);
        rdggender = (RadioGroup) findViewById(R.id.rdggender);
        txtsignup = (TextView) findViewById(R.id.txtsignup);
        txtsignup.setOnClickListener(SignUpClick);
    }

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener BirthdayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideKeyBoard(getActivity(), v);
            new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
        }
    };

    View.OnClickListener CityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideKeyBoard(getActivity(), v);
            Intent intent = new Intent(getActivity(), CityScreen.class);
            // Request code 101 is matched in onActivityResult to read the chosen city.
            startActivityForResult(intent, 101);
        }
    };

    View.OnClickListener SignUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The connection is checked again at submit time, before validation.
            if (IsInternetConnected() && CheckValidation()) {
                ExecuteSignUp();
            }
        }
    };

    /**
     * Called by DatePickerFragment with the picked date; month is 0-based as the picker gives it.
     */
    public void onDateSet(int year, int month, int day) {
        mYear = year;
        // The picker gives January as 0, so adding 1 keeps the sent month 1-based: year 1990,
        // month 0, day 5 becomes "1990/1/5".
        mMonth = month + 1;
        mDay = day;
        String time = mYear + "/" + mMonth + "/" + mDay;
        txtbirthday.setText(Utils.parseTime(time, "yyyy/MM/dd", "dd MMM yyyy"));
        // The raw yyyy/MM/dd text is kept as the tag, and a non-null tag is what marks the
        // birthday as chosen.
        txtbirthday.setTag(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the city unset.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            txtcity.setText(data.getStringExtra("city"));
            // Stored as a Long, 0 if the extra is absent; ExecuteSignUp turns it into decimal
            // text.
            txtcity.setTag(data.getLongExtra("city_id", 0));
        }
    }

    /**
     * Stops at the first empty or wrong field with the toast the app's other forms use for it.
     */
    private boolean CheckValidation() {
        String email = edtemail.getText().toString().trim();
        if (edtlogin.getText().toString().trim().length() == 0) {
            Utils.ShowToast(getActivity(), R.string.enter_your_username);
            return false;
        } else if (email.length() == 0 || !Utils.isValidEmail(email)) {
            Utils.ShowToast(getActivity(), R.string.enter_valid_email);
            return false;
        } else if (!(edtpassword.getText().toString().trim().length() >= 4)) {
            Utils.ShowToast(getActivity(), R.string.password_length_error);
            return false;
        } else if (txtbirthday.getTag() == null) {
            Utils.ShowToast(getActivity(), R.string.select_birthday);
            return false;
        } else if (rdggender.getCheckedRadioButtonId() == -1) {
            Utils.ShowToast(getActivity(), R.string.select_gender);
            return false;
        } else if (txtcity.getTag() == null) {
            Utils.ShowToast(getActivity(), R.string.select_city);
            return false;
        }
        return true;
    }

    private void ExecuteSignUp() {
        // The female radio button sends "1"; any other checked button sends "0".
        String gender = rdggender.getCheckedRadioButtonId() == R.id.rdbfemale ? "1" : "0";
        // Login, email, gender and the date parts are built into the URL, while the password
        // travels separately in the POST body.
        String url = URLs.SignUp(edtlogin.getText().toString().trim(), edtemail.getText().toString().trim(),
                gender, "" + mDay, "" + mMonth, "" + mYear, "" + txtcity.getTag());
        // The dialog opens before the request; the error callback and any exception while handling
        // the reply close it, while success leaves it open for SetLoginPreference.
        pd.run();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                URLs.Body("pass", edtpassword.getText().toString().trim()),
                response -> {
                    try {
                        SignUpResponse(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        pd.ClosePD();
                    }
                },
                error -> pd.ClosePD()
        );
        queue.add(jsonRequest);
    }

    private void SignUpResponse(String res) {
        // Parses the same LoginResponse shape the login reply uses.
        LoginResponse response = new Gson().fromJson(res, LoginResponse.class);
        if (response.loginclass != null) {
            // Error code 0 means the account was created; a missing err object makes this line
            // throw, and the caller's catch then closes the dialog.
            if (response.loginclass.error.code == 0) {
                SetLoginPreference(response.loginclass);
            } else {
                pd.ClosePD();
                Utils.ShowToast(getActivity(), response.loginclass.error.desc);
            }
        } else {
            // A reply without "d" closes the dialog with no toast.
            pd.ClosePD();
        }
    }

    /**
     * RESULT_OK closes the screen that opened this one (LoginSignUpActivity or
     * FingerPrintViewActivity, request 102).
     */
    @Override
    void GoNextScreen() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        Intent intent = new Intent(getActivity(), SignupPreferenceView.class);
        startActivity(intent);
        finish();
    }
}
