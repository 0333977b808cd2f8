/*
 * Drives a login screen that signs a user in with an email and password or a Facebook account,
 * stores the session and then moves on. Clicks and the Facebook callback both lead to
 * ExecuteLogin, which posts the credentials through a Volley queue; LoginResponse either reports
 * the error or hands the login record to SetLoginPreference. That method writes the user fields to
 * preferences and starts four parallel loopj requests. Of these, only the device lookup chain
 * (DeviceHandler, then SetDeviceHandler or updateDeviceHandler) calls GoNextScreen. The progress
 * indicator pd is started only in ExecuteLogin and closed by the failure or finish callbacks,
 * while startLoginAnimation moves between the button panel and the form and two local broadcasts
 * can close or redirect the screen.
 */
package com.ixdania;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.dashboard.DashBoardActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.DeviceResponse;
import com.sydalor.object.FacebookResponse;
import com.sydalor.object.LoginResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.ProfilePrefernceInfoResponse;
import com.sydalor.object.SystemPathResponse;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {
    /*Animation steps of the login screen*/
    private static final int TO_LOGIN_TYPE0 = 0, TO_LOGIN_TYPE1 = 1, TO_LOGIN_TYPE2 = 2;

    private TextView txtlogin;
    private LinearLayout lnrforgotpassword, lnrneedsupport, lnrfacebook, lnremail;
    private ImageView imgback, imgclose, imgclosepass;
    private FrameLayout loginDeleteWrap;
    private LinearLayout loginContent;
    private TextView headerText;
    private EditText edtemail, edtpassword;
    /**
     * Credentials of the latest ExecuteLogin call; they keep their previous values when the login
     * type matches none of its three branches.
     */
    private String username, password;
    /**
     * Filled by the Graph request callback in updateView just before a Facebook login, then sent
     * as the username and password.
     */
    private String FbID = "", FbTokenString = "";
    private String TWToken = "", TWSecret = "";
    private CallbackManager callbackManager;
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * Local broadcast receivers registered in initview and unregistered in onDestroy.
     */
    private GotoFingerPrinetView fingerPrintView;
    private CloseScreenForLink closeScreenForLink;
    private LinearLayout loginButtonWrap;
    private GoogleCloudMessaging gcm;
    /**
     * Read only by registerdoinBackGround, which stores regid under the same push-token preference
     * that GetRegID writes.
     */
    private String SENDER_ID = Constant.SenderID, regid;
    private boolean backToButtons = false;
    private TextView loginDelTerms, loginDelOk;
    /**
     * Volley queue created in onCreate; only ExecuteLogin adds to it, while the follow-up calls
     * each use their own AsyncHttpClient.
     */
    RequestQueue queue;

    /**
     * Runs on the Constant.FingerView broadcast. When Utils.inviteIsActive allows it, this starts
     * FingerPrintViewActivity with NEW_TASK and CLEAR_TOP so that activities above it are dropped,
     * then finishes this screen.
     */
    private void GotoFingerView(){
        if(Utils.inviteIsActive(getActivity())){
            Intent i = new Intent(getActivity(), FingerPrintViewActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering both receivers stops later broadcasts from reaching a destroyed activity.
        // The catch keeps any exception here from escaping teardown, such as the one raised when
        // onCreate skipped initview and the animated views are still null.
        try{
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fingerPrintView);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeScreenForLink);
            clearAllAnimation();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // The queue must exist before any click or Facebook callback can reach ExecuteLogin.
        queue = Volley.newRequestQueue(this);
        Utils.googleTrack ("Log In View", getApplication());
        // Without a connection none of the setup runs: no views are bound, no receivers are
        // registered and callbackManager stays null, which is why onActivityResult checks it.
        if (IsInternetConnected()) {
            GetRegID();
            initview();
            InitializeFacebook();
        }
    }

    /**
     * Registers one callback for the Facebook logins started by FacebookClick. Their results
     * arrive through onActivityResult, which forwards them to callbackManager. A success that
     * carries a token continues in updateView; cancel and error are only logged.
     */
    private void InitializeFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if(loginResult.getAccessToken() != null){
                            updateView();
                        }
                        Debug.e("callbackManager", "Session open");
                    }

                    @Override
                    public void onCancel() {
                        Debug.e("callbackManager", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Debug.e("callbackManager", "onError# " + exception.getMessage());
                    }
                }
        );
    }

    private void updateView() {

        // Asks the Graph API for the current user's profile, limited to the fields listed below.
        // On a response without error, the JSON is mapped to FacebookResponse, its id becomes FbID
        // and the current access token string becomes FbTokenString, and ExecuteLogin sends them
        // as a Facebook login. A Graph error ends the flow with no message to the user.
        GraphRequest me_request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                Debug.e("LoginActivity", response.toString());
                Debug.e("FbLogin", "Response Map KeySet - " + jsonObject);

                if (response.getError() == null) {
                    try {
                        // A null mapping result skips the login; any exception, for example from a
                        // missing current token, is caught and only printed.
                        FacebookResponse object1 =  new Gson().fromJson(jsonObject.toString(), FacebookResponse.class);
                        if(object1 != null){
                            FbID = object1.id;
                            FbTokenString = AccessToken.getCurrentAccessToken().getToken();
                            ExecuteLogin(Constant.LoginWithFacebook);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,first_name,last_name,birthday,location");
        me_request.setParameters(parameters);
        // The request runs in the background, and the callback above fires when it completes.
        me_request.executeAsync();
    }

    /**
     * Fetches the Firebase instance token only when Utils.checkPlayServices passes, and stores it
     * under activePushToken. The device registration calls read that preference and fall back to
     * an empty token while it is unset, so they depend on this listener having run.
     */
    private void GetRegID() {
        if (Utils.checkPlayServices(getActivity())) {

            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                try {
                    if (!task.isSuccessful()) {
                        Timber.e(task.getException(), "getInstanceId failed");
                        return;
                    }

                    if (task.getResult() != null) {
                        String token = task.getResult().getToken();
                        Utils.setPref(getActivity(), PreferenceField.activePushToken, token);
                    }
                } catch (Exception e){
                    e.fillInStackTrace();
                }
            });

        } else {
            Debug.e(TAG, "No valid Google Play Services APK found.");
        }
    }


    /**
     * Binds the views and listeners, registers the two local receivers and preloads the last
     * stored login into the email field. It then sets the hidden starting positions and plays the
     * TYPE1 transition, so the form appears straight away.
     */
    private void initview() {
        loginDeleteWrap = findViewById(R.id.loginDeleteWrap);
        // The deletion popup starts transparent; triggerDelPopup fades it in and out.
        loginDeleteWrap.setAlpha(0f);
        loginDelTerms = findViewById(R.id.loginDelTerms);
        loginDelTerms.setOnClickListener(GoToTerms);
        loginDelOk = findViewById(R.id.loginDelOk);
        loginDelOk.setOnClickListener(CloseDelPopup);

        imgback = findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        loginContent = findViewById(R.id.loginContent);
        headerText = findViewById(R.id.headerText);
        loginButtonWrap = findViewById(R.id.loginButtonWrap);

        imgclose = findViewById(R.id.imgclose);
        imgclose.setOnClickListener(EmailClearClick);
        imgclosepass = findViewById(R.id.imgclosepass);
        imgclosepass.setOnClickListener(PasswordClearClick);

        closeScreenForLink = new CloseScreenForLink();
        // Each registration here pairs with an unregistration in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closeScreenForLink, new IntentFilter(Constant.closebrachscreen));
        fingerPrintView = new GotoFingerPrinetView();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fingerPrintView, new IntentFilter(Constant.FingerView));

        txtlogin = findViewById(R.id.txtlogin);
        txtlogin.setOnClickListener(LoginClick);

        lnrforgotpassword = findViewById(R.id.lnrforgotpassword);
        lnrforgotpassword.setOnClickListener(ForgotPasswordClick);
        lnrneedsupport = findViewById(R.id.lnrneedsupport);
        lnrneedsupport.setOnClickListener(NeedSupportClick);
        lnrfacebook = findViewById(R.id.lnrfacebook);
        lnrfacebook.setOnClickListener(FacebookClick);
        lnremail = findViewById(R.id.lnremail);
        lnremail.setOnClickListener(EmailClick);

        edtemail = findViewById(R.id.edtuname);
        edtpassword = findViewById(R.id.edtpassword);
        edtpassword.setTypeface(Typeface.DEFAULT);
        edtpassword.setTransformationMethod(new PasswordTransformationMethod());
        // Prefills the user login saved by SetLoginPreference after the last successful login; the
        // field stays empty when none is stored.
        edtemail.setText(Utils.getPref(getActivity(), PreferenceField.userLogin, ""));
        edtemail.addTextChangedListener(watcher);
        // The clear icon shows only while the field has focus and holds non-blank text. For
        // example, a field holding only spaces hides the icon on focus because of the trim, but
        // the watcher does not trim, so it shows the icon again as soon as the text changes.
        edtemail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (edtemail.getText().toString().trim().length() > 0) {
                        imgclose.setVisibility(View.VISIBLE);
                    } else {
                        imgclose.setVisibility(View.GONE);
                    }
                } else {
                    imgclose.setVisibility(View.GONE);
                }
            }
        });

        // Applies the same rule as the email field, here to the password clear icon.
        edtpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (edtpassword.getText().toString().trim().length() > 0) {
                        imgclosepass.setVisibility(View.VISIBLE);
                    } else {
                        imgclosepass.setVisibility(View.GONE);
                    }
                } else {
                    imgclosepass.setVisibility(View.GONE);
                }
            }
        });
        edtpassword.addTextChangedListener(passwatcher);
        // Pressing Done hides the clear icon and runs the same path as tapping the login button.
        // Returning true consumes every editor action, including actions other than Done.
        edtpassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imgclosepass.setVisibility(View.GONE);
                    txtlogin.performClick();
                }
                return true;
            }
        });
        // startUpPosition must run first so that the animations start from the offset, transparent
        // state.
        startUpPosition();
        startLoginAnimation(TO_LOGIN_TYPE1);
    }

    /**
     * Checks connectivity again at click time and starts an email and password login; no request
     * is sent when IsInternetConnected returns false.
     */
    View.OnClickListener LoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (IsInternetConnected()) {
                ExecuteLogin(Constant.LoginWithSimple);
            }
        }
    };

    /**
     * Forwards activity results to the Facebook callback manager, which is how the LoginManager
     * result reaches the callbacks set up in InitializeFacebook. The null check covers the case
     * where onCreate skipped setup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener EmailClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text also fires the watcher, which then hides the clear icon.
            edtemail.setText("");
        }
    };

    View.OnClickListener PasswordClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpassword.setText("");
        }
    };

    /*Click on Facebook*/
    View.OnClickListener FacebookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests only the public_profile and email permissions; the outcome comes back
            // through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(
                    getActivity(),
                    Arrays.asList("public_profile", "email"));
        }
    };

    /*Click on Email*/
    View.OnClickListener EmailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Plays the same TYPE1 transition that initview plays at start, moving from the button
            // panel to the form.
            startLoginAnimation(TO_LOGIN_TYPE1);
        }
    };

    /*Back Screen*/
    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /*Click on Forgot Password*/
    View.OnClickListener ForgotPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing ForgotPasswordActivity in the
            // task instead of stacking a second one; this screen stays below it.
            Intent j = new Intent(getActivity(), ForgotPasswordActivity.class);
            j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(j);
        }
    };

    /*Click on Need Support*/
    View.OnClickListener NeedSupportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent j = new Intent(getActivity(), SupportView.class);
            startActivity(j);
        }
    };

    private IconInterface usericonChange = new IconInterface() {

        @Override
        public void CheckIcon() {
        }
    };
    /**
     * Toggles the email clear icon from the untrimmed length. Both onTextChanged and
     * afterTextChanged apply the same rule, so one edit sets the visibility twice with the same
     * result.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                imgclose.setVisibility(View.VISIBLE);
            } else {
                imgclose.setVisibility(View.GONE);
            }
            if (usericonChange != null) {
                usericonChange.CheckIcon();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                imgclose.setVisibility(View.VISIBLE);
            } else {
                imgclose.setVisibility(View.GONE);
            }
            if (usericonChange != null) {
                usericonChange.CheckIcon();
            }
        }
    };

    private IconInterface passiconChange = new IconInterface() {

        @Override
        public void CheckIcon() {
        }
    };
    /**
     * Behaves like watcher, for the password field and its clear icon.
     */
    TextWatcher passwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                imgclosepass.setVisibility(View.VISIBLE);
            } else {
                imgclosepass.setVisibility(View.GONE);
            }
            if (passiconChange != null) {
                passiconChange.CheckIcon();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                imgclosepass.setVisibility(View.VISIBLE);
            } else {
                imgclosepass.setVisibility(View.GONE);
            }
            if (passiconChange != null) {
                passiconChange.CheckIcon();
            }
        }
    };

    /**
     * Chooses the credentials by login type: the Facebook id and token, the Twitter token and
     * secret, or the trimmed email and password fields. The type number and username go into the
     * URL built by URLs.GetLoginUrl, and the password goes into a JSON body under the key pass.
     * pd.run() is called before the request. A network error, or any exception thrown while
     * handling the response, calls pd.ClosePD(); a successful login leaves it open for the device
     * callbacks to close.
     */
    private void ExecuteLogin(int LogType) {
        if (LogType == Constant.LoginWithFacebook) {
            username = FbID;
            password = FbTokenString;
        } else if (LogType == Constant.LoginWithTwitter) {
            username = TWToken;
            password = TWSecret;
        } else if (LogType == Constant.LoginWithSimple) {
            username = edtemail.getText().toString().trim();
            password = edtpassword.getText().toString().trim();
        }

        String url = URLs.GetLoginUrl("" + LogType, username);
        pd.run();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, URLs.Body("pass", password),
                response -> {
                    try {
                        LoginResponse(response.toString(), LogType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pd.ClosePD();
                    }
                },
                error -> pd.ClosePD()
        );
        queue.add(jsonRequest);


    }

    /**
     * Maps the JSON onto LoginResponse. A missing loginclass only closes the progress indicator,
     * and error code 0 stores the session through SetLoginPreference. Any other code clears the
     * password field. A failed Facebook or Twitter login then opens SignupActivity and finishes
     * this screen. A failed simple login shows a result chosen by user_show: the
     * login_error_delete string for "5", the deletion popup for "18", and the server's error text
     * for any other value.
     */
    private void LoginResponse(String res, int LogType) {
        LoginResponse response = new Gson().fromJson(res, LoginResponse.class);
        if (response.loginclass != null) {
            if (response.loginclass.error.code == 0) {
                SetLoginPreference(response.loginclass);
            } else {
                edtpassword.setText("");
                pd.ClosePD();
                if (LogType == Constant.LoginWithFacebook || LogType == Constant.LoginWithTwitter) {
                    Intent goNextScreen = new Intent(getActivity(), SignupActivity.class);
                    startActivity(goNextScreen);
                    finish();
                } else {
                    if (response.loginclass.user_show.equals("5")) {
                        Utils.ShowToast(getActivity(), getResources().getString(R.string.login_error_delete));
                    } else if (response.loginclass.user_show.equals("18")) {
                        triggerDelPopup(true);
                    } else {
                        Utils.ShowToast(getActivity(), response.loginclass.error.desc);
                    }

                }
            }
        } else {
            pd.ClosePD();
        }
    }

    /**
     * Writes the login record to preferences before any follow-up request starts. SetProdileDevice
     * and UpdateprofileDevice read userId from preferences and GoNextScreen reads userShow, so
     * these writes must come before the calls below. need_auth and need_tuto map 0 to false and
     * any other value to true; for example, need_tuto 2 stores true.
     */
    void SetLoginPreference(LoginResponse.LoginClass loginClass) {
        Utils.setPref(getActivity(), PreferenceField.userAge, loginClass.user_age);
        Utils.setPref(getActivity(), PreferenceField.userGender, loginClass.user_gender);
        Utils.setPref(getActivity(), PreferenceField.userId, loginClass.user_id);
        Utils.setPref(getActivity(), PreferenceField.userLogged, true);
        Utils.setPref(getActivity(), PreferenceField.userLogin, Utils.convertString(loginClass.user_login));
        Utils.setPref(getActivity(), PreferenceField.userLoginKey, loginClass.user_login_key);
        Utils.setPref(getActivity(), PreferenceField.userShow, loginClass.user_show);
        /*If User needs authentication*/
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
        // The four requests below run in parallel with no ordering between them. Only the
        // GetDevice chain leads to GoNextScreen, so the screen can change before the system paths,
        // profile info or preferences have been stored.
        GetSystemPath();

        GetDevice();
        GetProfileInfo(loginClass);
        getProfilePreferences();
    }

    /**
     * Fetches the home search preferences; getProfilePreferencesHandler stores them on success and
     * only logs a failure.
     */
    private void getProfilePreferences(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getProfilePreferences(getActivity()), new LoginActivity.getProfilePreferencesHandler());

    }

    /**
     * Fetches profile details for the logged-in user id; GetProfileInfoHandler stores them when
     * the error code is 0.
     */
    private void GetProfileInfo(LoginResponse.LoginClass loginClass) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetProfileInfo(loginClass.user_id), new LoginActivity.GetProfileInfoHandler());
    }

    /**
     * Fetches the server path settings; SystemPathHandler stores them, or the built-in defaults.
     */
    private void GetSystemPath() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetSystemPath(), new SystemPathHandler());
    }

    /**
     * Asks whether this device is already known; DeviceHandler then chooses between registering it
     * and updating it.
     */
    private void GetDevice() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetDevice(getActivity()), new DeviceHandler());
    }

    /**
     * Sends the update only when a user id is stored, and the push token falls back to an empty
     * string when none has been saved. URIUtil.encodeQuery escapes the query of the assembled URL
     * as UTF-8. If no user id is stored or the encoding throws, no request is made, so
     * updateDeviceHandler never runs and this path does not reach GoNextScreen.
     */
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
                client.get(URIUtil.encodeQuery(URLs.UpdateProfileDevice(UserID, AndroidID, pushToken), "UTF-8"), new updateDeviceHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*Device Registration*/
    private void SetProdileDevice() {
        // Works like UpdateprofileDevice but also sends the app and OS versions. The same rules
        // apply to a missing user id, an unset push token and an encoding failure; in those cases
        // SetDeviceHandler never runs.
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
     * Result handler for device registration. loopj calls onFinish after either onSuccess or
     * onFailure, so the progress indicator closes and GoNextScreen runs whether or not the
     * registration succeeded.
     */
    public class SetDeviceHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The decoded body is only logged; nothing in it affects the flow.
                String res = new String(responseBody, "UTF-8");
                // called when response HTTP status is "200 OK"
                Debug.e(TAG, "SetDeviceHandler response" + res);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            pd.ClosePD();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            pd.ClosePD();
            GoNextScreen();
        }
    }


    /**
     * Follows the SetDeviceHandler pattern for the update call: the body is logged, and onFinish
     * closes the indicator and moves on after either success or failure.
     */
    public class updateDeviceHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                // called when response HTTP status is "200 OK"
                Debug.e(TAG, "updateDeviceHandler response" + res);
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

    /**
     * Reads the device lookup. A parsed response whose getDevice.found equals 0 leads to
     * SetProdileDevice, and any other value leads to UpdateprofileDevice. An empty body, a null
     * parse result or an exception falls through to closing the indicator and calling GoNextScreen
     * directly.
     */
    public class DeviceHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                // called when response HTTP status is "200 OK"
                Debug.e(TAG, "DeviceHandler response" + res);
                if (res.length() > 0) {
                    DeviceResponse response = new Gson().fromJson(res, DeviceResponse.class);
                    if (response != null) {
                        if (response.getDevice.found == 0) {
                            Debug.e(TAG, "SetDevice");
                            SetProdileDevice();
                        } else {
                            Debug.e(TAG, "UpdateDevice");
                            UpdateprofileDevice();
                        }
                        // Returning skips the fallback below, which would otherwise navigate
                        // before the registration call had completed.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pd.ClosePD();
            GoNextScreen();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed lookup closes the indicator but starts no navigation, so the user stays on
            // the login screen.
            pd.ClosePD();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Stores the server path settings: the five paths from the response when its error code is 0,
     * otherwise the Constant defaults. A null parse result or an exception leaves the stored paths
     * unchanged.
     */
    public class SystemPathHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                // called when response HTTP status is "200 OK"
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

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Routes by the userShow preference written in SetLoginPreference: "4" opens ReactivationView,
     * and any other value, including a missing preference, opens DashBoardActivity. RESULT_OK is
     * set before finish so that the activity which started this screen receives it.
     */
    void GoNextScreen() {
        String userShow = "";
        if (Utils.isPrefExist(getActivity(), PreferenceField.userShow)) {
            userShow = Utils.getPref(getActivity(), PreferenceField.userShow, "");
        }
        setResult(RESULT_OK);
        if (userShow.equals("4")) {
            Intent goNextScreen = new Intent(getActivity(), ReactivationView.class);
            startActivity(goNextScreen);
        } else {

            Intent goNextScreen = new Intent(getActivity(), DashBoardActivity.class);
            startActivity(goNextScreen);
        }
        finish();
    }

    /**
     * Puts the panels into their starting state: the Facebook button and the form at a Y position
     * of 50dp, the email button at 200dp, and all of them transparent. The transitions in
     * startLoginAnimation later bring alpha back to 1 and translationY to 0.
     */
    private void startUpPosition() {
        lnrfacebook.setY(Utils.dpToPx(getActivity(), 50));
        lnrfacebook.setAlpha(0);
        lnremail.setY(Utils.dpToPx(getActivity(), 200));
        lnremail.setAlpha(0);
        loginContent.setY(Utils.dpToPx(getActivity(), 50));
        loginContent.setAlpha(0);
        loginButtonWrap.setAlpha(0);
    }

    /**
     * Plays one of three transitions. TYPE0 fades in the button panel over 800ms and brings the
     * Facebook and email buttons up after delays of 200ms and 400ms. TYPE1 sends the email button
     * away at once, the Facebook button after 200ms and the panel after 400ms; the panel's start
     * callback shows the form and its end callback hides the panel. TYPE2 fades the form out,
     * brings the panel back with the buttons at 400ms and 600ms delays as that fade starts, and
     * then hides the form.
     */
    private void startLoginAnimation(int type) {
        clearAllAnimation();
        if (type == TO_LOGIN_TYPE0) {

            loginButtonWrap.setVisibility(View.VISIBLE);
            loginButtonWrap.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
                    .setDuration(800);
            lnrfacebook.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
                    .setDuration(400).translationY(0).setStartDelay(200);
            lnremail.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
                    .setDuration(400).translationY(0).setStartDelay(400);

        } else if (type == TO_LOGIN_TYPE1) {
            // View.animate() returns the same animator each time for a given view, so the delay,
            // interpolator and listener set earlier carry over. The explicit zero start delay
            // resets a delay left by TYPE0 or TYPE2.
            lnremail.animate().alpha(0).setInterpolator(new AccelerateInterpolator())
                    .setDuration(400).setStartDelay(0).translationY(Utils.dpToPx(getActivity(), 200));
            lnrfacebook.animate().alpha(0).setInterpolator(new AccelerateInterpolator())
                    .setDuration(400).translationY(Utils.dpToPx(getActivity(), 50)).setStartDelay(200);
            // For example, the panel starts after 400ms and runs for 800ms, so it ends about
            // 1200ms after the call, and the end callback then hides it.
            loginButtonWrap.animate().alpha(0).setInterpolator(new DecelerateInterpolator())
                    .setStartDelay(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Debug.e(TAG, "start animation type 1");
                    headerText.setText(R.string.login);
                    loginContent.setVisibility(View.VISIBLE);
                    loginContent.animate().alpha(1).setStartDelay(200).translationY(0).setDuration(400);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    backToButtons = true;
                    loginButtonWrap.setVisibility(View.GONE);
                    // Removing the listener matters because the panel's animator is reused:
                    // otherwise a later TYPE0 or TYPE2 fade-in on this view would run these
                    // callbacks again and hide the panel.
                    loginButtonWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(800);
        } else if (type == TO_LOGIN_TYPE2) {
            loginContent.animate().alpha(0).setStartDelay(0).translationY(Utils.dpToPx(getActivity(), 50)).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    backToButtons = false;
                    headerText.setText(R.string.login);
                    // The panel is made visible before its fade-in starts, so it appears as soon
                    // as its alpha rises.
                    loginButtonWrap.setVisibility(View.VISIBLE);
                    loginButtonWrap.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
                            .setStartDelay(200).setDuration(800);
                    lnrfacebook.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
                            .setDuration(400).translationY(0).setStartDelay(400);
                    lnremail.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
                            .setDuration(400).translationY(0).setStartDelay(600);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loginContent.setVisibility(View.GONE);
                    // The form's listener is cleared here for the same reason as the panel's in
                    // TYPE1.
                    loginContent.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            })
                    .setDuration(400);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void clearAllAnimation() {
        lnremail.clearAnimation();
        lnrfacebook.clearAnimation();
        loginContent.clearAnimation();
        loginButtonWrap.clearAnimation();
    }

    /**
     * Registers with the GoogleCloudMessaging sender id in the background and stores the id under
     * activePushToken, the same key that GetRegID writes. An IOException leaves regid and the
     * preference unchanged, and onPostExecute only logs the id.
     */
    private class registerdoinBackGround extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(getActivity());
                }
                regid = gcm.register(SENDER_ID);
                Utils.setPref(getActivity(), PreferenceField.activePushToken, regid);
            } catch (IOException ex) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Debug.e(TAG, "RegID " + regid);
        }
    }


    /**
     * Finishes the login screen when the Constant.closebrachscreen broadcast arrives.
     */
    private class CloseScreenForLink extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }


    /**
     * Delegates to GotoFingerView when the Constant.FingerView broadcast arrives.
     */
    private class GotoFingerPrinetView extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GotoFingerView();
        }
    }

    /**
     * Shows or hides the deletion popup with a 300ms fade. Showing resets alpha to 0 and makes the
     * wrapper visible as the fade starts; hiding sets the wrapper to GONE when the fade ends. Each
     * path removes its listener at the end because the wrapper's animator is reused, and an old
     * listener would otherwise fire on the next fade.
     */
    private void triggerDelPopup(boolean visible) {
        if (visible) {
            loginDeleteWrap.animate().setDuration(300).alpha(1f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    loginDeleteWrap.setAlpha(0);
                    loginDeleteWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loginDeleteWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            loginDeleteWrap.animate().setDuration(300).alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginDeleteWrap.setVisibility(View.GONE);
                    loginDeleteWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            }).start();
        }

    }

    /*Click Term*/
    View.OnClickListener GoToTerms = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the popup, then opens WebViewUrl with the term extra.
            triggerDelPopup(false);
            Intent i = new Intent(LoginActivity.this.getActivity(), WebViewUrl.class);
            i.putExtra("term", "term");
            startActivity(i);
        }
    };

    View.OnClickListener CloseDelPopup = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            triggerDelPopup(false);
        }
    };

    /**
     * Stores the profile through Utils.SetUserDataPreference and runs Utils.AdsChecker only when
     * the error code is 0. An empty body, any other code or a parse exception stores nothing, and
     * a failure is only logged. This handler touches neither the progress indicator nor
     * navigation.
     */
    public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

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

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Follows the same pattern for the home search preferences, which
     * Utils.SetHomeSearchPreference stores with a false flag when the error code is 0.
     */
    public class getProfilePreferencesHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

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

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }




}
