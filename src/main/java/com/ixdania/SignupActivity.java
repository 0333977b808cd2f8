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
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.DeviceResponse;
import com.sydalor.object.LoginResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.ProfilePrefernceInfoResponse;
import com.sydalor.object.SystemPathResponse;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.httpclient.util.URIUtil;

/**
 * Sign-up form: login, email, password, birthday (DatePickerFragment), city (CityScreen) and
 * gender. The server answers a new account as it answers a login, so the session is stored the
 * way LoginActivity stores it; then the sign-up steps start with SignupPreferenceView and the
 * caller gets RESULT_OK.
 */
public class SignupActivity extends BaseActivity {

    private ImageView imgback;
    private EditText edtlogin, edtemail, edtpassword;
    private TextView txtbirthday, txtcity, txtsignup;
    private RadioGroup rdggender;
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private String TAG = SignupActivity.class.getSimpleName();
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        queue = Volley.newRequestQueue(this);
        Utils.googleTrack("Sign Up View", getApplication());
        if (IsInternetConnected()) {
            initview();
        }
    }

    private void initview() {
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
            startActivityForResult(intent, 101);
        }
    };

    View.OnClickListener SignUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
        mMonth = month + 1;
        mDay = day;
        String time = mYear + "/" + mMonth + "/" + mDay;
        txtbirthday.setText(Utils.parseTime(time, "yyyy/MM/dd", "dd MMM yyyy"));
        txtbirthday.setTag(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            txtcity.setText(data.getStringExtra("city"));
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
        String gender = rdggender.getCheckedRadioButtonId() == R.id.rdbfemale ? "1" : "0";
        String url = URLs.SignUp(edtlogin.getText().toString().trim(), edtemail.getText().toString().trim(),
                edtpassword.getText().toString().trim(), gender, "" + mDay, "" + mMonth, "" + mYear,
                "" + txtcity.getTag());
        pd.run();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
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
        LoginResponse response = new Gson().fromJson(res, LoginResponse.class);
        if (response.loginclass != null) {
            if (response.loginclass.error.code == 0) {
                SetLoginPreference(response.loginclass);
            } else {
                pd.ClosePD();
                Utils.ShowToast(getActivity(), response.loginclass.error.desc);
            }
        }
    }

    /**
     * The same session steps as a log-in (LoginActivity.SetLoginPreference): the login's
     * preferences, the server paths, the device, the profile and the search preferences.
     */
    private void SetLoginPreference(LoginResponse.LoginClass loginClass) {
        Utils.setPref(getActivity(), PreferenceField.userAge, loginClass.user_age);
        Utils.setPref(getActivity(), PreferenceField.userGender, loginClass.user_gender);
        Utils.setPref(getActivity(), PreferenceField.userId, loginClass.user_id);
        Utils.setPref(getActivity(), PreferenceField.userLogged, true);
        Utils.setPref(getActivity(), PreferenceField.userLogin, Utils.convertString(loginClass.user_login));
        Utils.setPref(getActivity(), PreferenceField.userLoginKey, loginClass.user_login_key);
        Utils.setPref(getActivity(), PreferenceField.userShow, loginClass.user_show);
        if (loginClass.need_auth == 0)
            Utils.setPref(getActivity(), PreferenceField.userNeedAuth, false);
        else
            Utils.setPref(getActivity(), PreferenceField.userNeedAuth, true);

        if (loginClass.need_tuto == 0)
            Utils.setPref(getActivity(), PreferenceField.userFirstIxdaNia, false);
        else
            Utils.setPref(getActivity(), PreferenceField.userFirstIxdaNia, true);

        Utils.setPref(getActivity(), PreferenceField.userPassKey, loginClass.user_pass_key);
        Utils.setPref(getActivity(), PreferenceField.userPic, loginClass.user_pic);
        GetSystemPath();

        GetDevice();
        GetProfileInfo(loginClass);
        getProfilePreferences();
    }

    private void getProfilePreferences() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getProfilePreferences(getActivity()), new getProfilePreferencesHandler());
    }

    private void GetProfileInfo(LoginResponse.LoginClass loginClass) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetProfileInfo(loginClass.user_id), new GetProfileInfoHandler());
    }

    private void GetSystemPath() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetSystemPath(), new SystemPathHandler());
    }

    private void GetDevice() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetDevice(getActivity()), new DeviceHandler());
    }

    private void UpdateprofileDevice() {
        String UserID, AndroidID, pushToken = "";
        if (Utils.getPref(getActivity(), PreferenceField.userId, "").length() > 0) {
            UserID = Utils.getPref(getActivity(), PreferenceField.userId, "");
            AndroidID = Utils.getAndroidId(getActivity());
            if (Utils.getPref(getActivity(), PreferenceField.activePushToken, "").length() > 0) {
                pushToken = Utils.getPref(getActivity(), PreferenceField.activePushToken, "");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            try {
                client.get(URIUtil.encodeQuery(URLs.UpdateProfileDevice(UserID, AndroidID, pushToken), "UTF-8"), new SetDeviceHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void SetProdileDevice() {
        String UserID, App_ver, osversion, AndroidID, pushToken = "";
        if (Utils.getPref(getActivity(), PreferenceField.userId, "").length() > 0) {
            UserID = Utils.getPref(getActivity(), PreferenceField.userId, "");
            App_ver = Utils.getAppVersion(getActivity());
            osversion = Utils.getOsVersion(getActivity());
            AndroidID = Utils.getAndroidId(getActivity());
            if (Utils.getPref(getActivity(), PreferenceField.activePushToken, "").length() > 0) {
                pushToken = Utils.getPref(getActivity(), PreferenceField.activePushToken, "");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            try {
                client.get(URIUtil.encodeQuery(URLs.SetProfileDevice(UserID, AndroidID, osversion, pushToken, App_ver), "UTF-8"), new SetDeviceHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the set or update device call; the next screen opens once the device is registered,
     * as after a log-in.
     */
    public class SetDeviceHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                Debug.e(TAG, "SetDeviceHandler response" + new String(responseBody, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            pd.ClosePD();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            pd.ClosePD();
            GoNextScreen();
        }
    }

    public class DeviceHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                Debug.e(TAG, "DeviceHandler response" + res);
                if (res.length() > 0) {
                    DeviceResponse response = new Gson().fromJson(res, DeviceResponse.class);
                    if (response != null) {
                        if (response.getDevice.found == 0) {
                            SetProdileDevice();
                        } else {
                            UpdateprofileDevice();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            pd.ClosePD();
        }
    }

    public class SystemPathHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                Debug.e(TAG, "SystemPath response" + res);
                SystemPathResponse response = new Gson().fromJson(res, SystemPathResponse.class);
                if (response != null) {
                    if (response.systempath.error.code == 0) {
                        Utils.setPref(getActivity(), PreferenceField.MESSAGE_PATH, response.systempath.message);
                        Utils.setPref(getActivity(), PreferenceField.PROFILE_PATH, response.systempath.picture);
                        Utils.setPref(getActivity(), PreferenceField.PUSHER_PATH, response.systempath.MyLOLpusher);
                        Utils.setPref(getActivity(), PreferenceField.BASE_PATH, response.systempath.base);
                        Utils.setPref(getActivity(), PreferenceField.BANNER_PATH, response.systempath.banner);
                    } else {
                        Utils.setPref(getActivity(), PreferenceField.MESSAGE_PATH, Constant.messagePath);
                        Utils.setPref(getActivity(), PreferenceField.PROFILE_PATH, Constant.profilePath);
                        Utils.setPref(getActivity(), PreferenceField.PUSHER_PATH, Constant.pusherPath);
                        Utils.setPref(getActivity(), PreferenceField.BASE_PATH, Constant.BasePath);
                        Utils.setPref(getActivity(), PreferenceField.BANNER_PATH, Constant.BannerPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            pd.ClosePD();
        }
    }

    public class GetProfileInfoHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                if (res.length() > 0) {
                    Debug.e(TAG, "GetProfileInfoHandler============== " + res);
                    ProfileInfoResponse response = new Gson().fromJson(res, ProfileInfoResponse.class);
                    if (response != null) {
                        if (response.info.error.code == 0) {
                            Utils.SetUserDataPreference(getActivity(), response);
                            Utils.AdsChecker(getActivity());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }
    }

    public class getProfilePreferencesHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                if (res.length() > 0) {
                    Debug.e(TAG, "getProfilePreferencesHandler============== " + res);
                    ProfilePrefernceInfoResponse response = new Gson().fromJson(res, ProfilePrefernceInfoResponse.class);
                    if (response != null) {
                        if (response.info.error.code == 0) {
                            Utils.SetHomeSearchPreference(getActivity(), response, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }
    }

    /**
     * RESULT_OK closes the screen that opened this one (LoginSignUpActivity or
     * FingerPrintViewActivity, request 102).
     */
    private void GoNextScreen() {
        setResult(RESULT_OK);
        Intent intent = new Intent(getActivity(), SignupPreferenceView.class);
        startActivity(intent);
        finish();
    }
}
