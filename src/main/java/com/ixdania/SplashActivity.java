/*
 * Startup screen that shows a splash image, plays a load sound and writes default preferences,
 * then, when online, fetches a push token and the device IP. It either logs in again with stored
 * credentials or, after a delay, sends the user to the login flow. A successful login saves the
 * user's fields and starts five requests at once: system paths, device record, profile info,
 * search preferences and the blocked list. Only the device chain (get device, then set or update
 * it) opens the dashboard, and every failed login goes through LogOut. Meanwhile onStart opens a
 * Branch session whose referral parameters, when they name an inviter, are saved as invite
 * preferences and broadcast locally.
 */
package com.ixdania;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.dashboard.DashBoardActivity;
import com.app.glide.GlideApp;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydalor.object.BlockedFromResponse;
import com.sydalor.object.DeviceResponse;
import com.sydalor.object.LoginResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.ProfilePrefernceInfoResponse;
import com.sydalor.object.SystemPathResponse;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Relies on the inherited getActivity, IsInternetConnected and reloadFromOffline members from
 * BaseActivity; every network callback below runs on this activity and writes through Utils
 * preferences.
 */
public class SplashActivity extends BaseActivity {
    @BindView(R.id.splash)
    ImageView splash;
    /**
     * The delayed LogOut used when no login is stored; onDestroy removes it so a destroyed splash
     * never starts another screen later.
     */
    Handler handler = new Handler();
    Runnable runnable = () -> LogOut();
    private String TAG = SplashActivity.class.getSimpleName();
    /**
     * Created anew by each CheckLogin call and released in onDestroy.
     */
    private MediaPlayer loadSound;
    /**
     * Assigned in onStart and closed in onStop, so it is only used between those two callbacks.
     */
    private Branch branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ButterKnife.bind(this);
        // DiskCacheStrategy.RESOURCE keeps the decoded image in the disk cache, so later launches
        // load the splash brush from cache instead of decoding it again.
        GlideApp.with(getActivity()).load(R.drawable.splash_brush)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(splash);

        Utils.googleTrack("Loader View", getApplication());
        Utils.GetKey(getActivity());
        // Gives the inherited reloadFromOffline hook GetResumeData, which repeats the key, token
        // and login steps but not the IP lookup.
        reloadFromOffline = this::GetResumeData;
        // When offline, no login attempt and no delayed LogOut is scheduled, so the splash stays
        // up until GetResumeData runs through the hook.
        if (IsInternetConnected()) {
            GetRegID();
            CheckLogin();
            GetIPAdress();
        }

        // The gender default is written when isPrefValid rejects the stored value, while the three
        // toggles below use isPrefExist instead, so a toggle the user already set, even to false,
        // is left alone on later launches.
        if (!Utils.isPrefValid(getActivity(), PreferenceField.homeSearchGender)) {
            Utils.setPref(getActivity(), PreferenceField.homeSearchGender, "2");
        }

        if (!Utils.isPrefExist(getActivity(), PreferenceField.allowPhoneSound)) {
            Utils.setPref(getActivity(), PreferenceField.allowPhoneSound, true);
        }
        if (!Utils.isPrefExist(getActivity(), PreferenceField.allowPhoneVibration)) {
            Utils.setPref(getActivity(), PreferenceField.allowPhoneVibration, true);
        }
        if (!Utils.isPrefExist(getActivity(), PreferenceField.allowTopNotifications)) {
            Utils.setPref(getActivity(), PreferenceField.allowTopNotifications, true);
        }
    }

    /**
     * Fire-and-forget lookup with a 60-second timeout; ResponseHandler stores the raw body and
     * ignores failures, and nothing else waits for it.
     */
    private void GetIPAdress() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.get("http://api-host.example/jobs/get_ip.asp", new ResponseHandler());
    }

    /**
     * userLogged defaults to false when absent, so a first launch always waits
     * Constant.SPLASH_TIMEOUT and then calls LogOut, while a stored login goes straight to
     * ExecuteLogin with no delay.
     */
    private void CheckLogin() {
        loadSound = MediaPlayer.create(SplashActivity.this, R.raw.loadup);
        Utils.executeSound(loadSound, getActivity(), false);
        if (!Utils.getPref(getActivity(), PreferenceField.userLogged, false)) {
            handler.postDelayed(runnable, Constant.SPLASH_TIMEOUT);
        } else {
            ExecuteLogin();
        }
    }

    /**
     * Shared exit for the timeout, a rejected login and any login error; it clears userLogged
     * first so the next launch does not try the stored credentials again. Both branches clear the
     * top of the task and finish, so the splash is not left in the back stack; inviteIsActive
     * picks the fingerprint view over login/sign-up.
     */
    private void LogOut() {
        Utils.setPref(getActivity(), PreferenceField.userLogged, false);
        if (Utils.inviteIsActive(getActivity())) {
            Intent intent = new Intent(getActivity(), FingerPrintViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getActivity(), LoginSignUpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Public because it is handed to reloadFromOffline; it does nothing while still offline.
     */
    public void GetResumeData() {
        if (IsInternetConnected()) {
            Utils.GetKey(getActivity());
            GetRegID();
            CheckLogin();
        }
    }

    /**
     * Reuses the login key and pass key that SetLoginPreference saved after the last successful
     * login; a missing pref becomes an empty string and the server's answer decides the outcome.
     * The password goes in the POST body as "pass", not in the URL.
     */
    private void ExecuteLogin() {
        String username = Utils.getPref(getActivity(), PreferenceField.userLoginKey, "");
        String password = Utils.getPref(getActivity(), PreferenceField.userPassKey, "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
        client.post(URLs.GetLoginUrl("1", username), new RequestParams("pass", password), new LoginResponseHandler());
    }

    /**
     * Only an error code of 0 with a login block present leads to SetLoginPreference, and every
     * other parsed answer logs out. An empty body parses to null, and the exception it raises
     * reaches LoginResponseHandler's catch, which also logs out.
     */
    private void LoginResponse(String response) {
        LoginResponse data = new Gson().fromJson(response, LoginResponse.class);
        if (data.loginclass != null) {
            if (data.loginclass.error.code == 0) {
                SetLoginPreference(data.loginclass);
            } else {
                LogOut();
            }
        } else {
            LogOut();
        }
    }

    /**
     * Overwrites userLoginKey and userPassKey with the server's values, so the next ExecuteLogin
     * sends these and not what the user first typed.
     */
    private void SetLoginPreference(LoginResponse.LoginClass loginClass) {
        Utils.setPref(getActivity(), PreferenceField.userAge, loginClass.user_age);
        Utils.setPref(getActivity(), PreferenceField.userGender, loginClass.user_gender);
        Utils.setPref(getActivity(), PreferenceField.userId, loginClass.user_id);
        Utils.setPref(getActivity(), PreferenceField.userLogged, true);
        Utils.setPref(getActivity(), PreferenceField.userLogin, Utils.convertString(loginClass.user_login));
        Utils.setPref(getActivity(), PreferenceField.userLoginKey, loginClass.user_login_key);
        Utils.setPref(getActivity(), PreferenceField.userShow, loginClass.user_show);
        // need_auth and need_tuto are mapped the same way: 0 stores false and any other value
        // stores true, so need_tuto = 2 still stores true.
        if (loginClass.need_auth == 0) {
            Utils.setPref(getActivity(), PreferenceField.userNeedAuth, false);
        } else {
            Utils.setPref(getActivity(), PreferenceField.userNeedAuth, true);
        }
        if (loginClass.need_tuto == 0) {
            Utils.setPref(getActivity(), PreferenceField.userFirstIxdaNia, false);
        } else {
            Utils.setPref(getActivity(), PreferenceField.userFirstIxdaNia, true);
        }
        Utils.setPref(getActivity(), PreferenceField.userPassKey, loginClass.user_pass_key);
        Utils.setPref(getActivity(), PreferenceField.userPic, loginClass.user_pic);
        Debug.e(TAG, "loginClass.user_pic " + loginClass.user_pic);
        // The five requests below start together and nothing waits for them as a group. Only
        // GetDevice leads to GoNextScreen, so the dashboard can open before profile info or
        // preferences have been saved.
        GetSystemPath();
        GetDevice();
        GetProfileInfo(loginClass);
        getProfilePreferences();
        ProfileBlockedFrom();
    }

    private void ProfileBlockedFrom() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.profileBlockedFrom(getActivity()), new profileBlockedFromHandler());
    }

    private void getProfilePreferences() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getProfilePreferences(getActivity()), new getProfilePreferencesHandler());
    }

    /**
     * Keyed by the user id from the fresh login response rather than the stored preference.
     */
    private void GetProfileInfo(LoginResponse.LoginClass loginClass) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetProfileInfo(loginClass.user_id), new GetProfileInfoHandler());
    }

    private void GetDevice() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetDevice(getActivity()), new DeviceHandler());
    }

    /**
     * Runs when DeviceHandler reports an existing device record. It needs a stored userId, and it
     * sends an empty token when GetRegID's asynchronous token has not been saved yet. encodeQuery
     * percent-encodes the query part as UTF-8 before the GET; an encoding exception is only
     * printed, and then no request is sent.
     */
    private void UpdateprofileDevice() {
        if (Utils.getPref(getActivity(), PreferenceField.userId, "").length() > 0) {
            String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
            String deviceId = Utils.getAndroidId(getActivity());
            String deviceToken = "";
            if (Utils.getPref(getActivity(), PreferenceField.activePushToken, "").length() > 0) {
                deviceToken = Utils.getPref(getActivity(), PreferenceField.activePushToken, "");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            try {
                client.get(URIUtil.encodeQuery(URLs.UpdateProfileDevice(userId, deviceId, deviceToken), "UTF-8"), new updateDeviceHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the Screen, to_id and innerScreen extras of the launch intent on to the dashboard,
     * each only if present, then finishes so the splash is not kept in the back stack.
     */
    private void GoNextScreen() {
        Intent dashBoardIntent = new Intent(getActivity(), DashBoardActivity.class);
        if (getIntent() != null && getIntent().hasExtra("Screen")) {
            Debug.e(TAG, "Screen " + getIntent().getStringExtra("Screen"));
            dashBoardIntent.putExtra("Screen", getIntent().getStringExtra("Screen"));
        }

        if (getIntent() != null && getIntent().hasExtra("to_id")) {
            Debug.e(TAG, "to_id " + getIntent().getStringExtra("to_id"));
            dashBoardIntent.putExtra("to_id", getIntent().getStringExtra("to_id"));
        }
        if (getIntent() != null && getIntent().hasExtra("innerScreen")) {
            Debug.e(TAG, "innerScreen " + getIntent().getStringExtra("innerScreen"));
            dashBoardIntent.putExtra("innerScreen", getIntent().getStringExtra("innerScreen"));
        }

        startActivity(dashBoardIntent);
        finish();
    }

    /**
     * The registration path for when the server has no device record; unlike the update it also
     * sends the app and OS versions, and it uses the same userId guard and empty-token fallback.
     */
    private void SetProdileDevice() {
        if (Utils.getPref(getActivity(), PreferenceField.userId, "").length() > 0) {
            String mUserId = Utils.getPref(getActivity(), PreferenceField.userId, "");
            String mAppVersion = Utils.getAppVersion(getActivity());
            String mOsVersion = Utils.getOsVersion(getActivity());
            String mDeviceId = Utils.getAndroidId(getActivity());
            String mDeviceToken = "";
            if (Utils.getPref(getActivity(), PreferenceField.activePushToken, "").length() > 0) {
                mDeviceToken = Utils.getPref(getActivity(), PreferenceField.activePushToken, "");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            try {
                Debug.e(TAG, "SetProfileDevice URL# " + URLs.SetProfileDevice(mUserId, mDeviceId, mOsVersion, mDeviceToken, mAppVersion));
                client.get(URIUtil.encodeQuery(URLs.SetProfileDevice(mUserId, mDeviceId, mOsVersion, mDeviceToken, mAppVersion), "UTF-8"), new SetDeviceHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void GetSystemPath() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.GetSystemPath(), new SystemPathHandler());
    }

    /**
     * The token arrives asynchronously and is stored in activePushToken, where the device set and
     * update requests read it later. A failed task is logged and returns, and a null result leaves
     * any earlier token in place.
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
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
        } else {
            Debug.e(TAG, "No valid Google Play Services APK found.");
        }
    }

    @Override
    protected void onStop() {
        // Closes the session opened in onStart, before the superclass stops the activity.
        branch.closeSession();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending LogOut before teardown; the sound player is released after
        // super.onDestroy.
        handler.removeCallbacks(runnable);
        super.onDestroy();
        if (loadSound != null) loadSound.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start opens a new Branch session with the launch intent's data URI as the link to
        // resolve, and the listener runs once the session is ready.
        branch = Branch.getInstance(getActivity());
        branch.setDebug();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    String unid, loginId, profilePic;
                    Debug.e(TAG, "referringParams " + referringParams);
                    try {
                        // An invite is considered only when u_id, p_login and p_photo are all
                        // present; without them, the invite flag is handled as in the else branch
                        // below.
                        if (referringParams.has("u_id")
                                && referringParams.has("p_login")
                                && referringParams.has("p_photo")) {
                            unid = referringParams.getString("u_id");
                            if (unid == null) {
                                unid = Integer.toString(referringParams.getInt("u_id"));
                            }
                            loginId = referringParams.getString("p_login");
                            profilePic = referringParams.getString("p_photo");
                            Debug.e(TAG, "u_id " + referringParams.getString("u_id"));
                            Debug.e(TAG, "p_login " + referringParams.getString("p_login"));
                            Debug.e(TAG, "p_photo " + referringParams.getString("p_photo"));
                            // Saves the invite only when both the inviter id and login are
                            // non-empty; the photo may be empty. The forwarded flag records
                            // whether the key exists, not its value.
                            if (unid != null && unid.length() > 0 && loginId != null && loginId.length() > 0) {
                                Utils.setPref(getActivity(), PreferenceField.inviteActive, true);
                                Utils.setPref(getActivity(), PreferenceField.inviteUserId, unid);
                                Utils.setPref(getActivity(), PreferenceField.inviteUserLogin, loginId);
                                Utils.setPref(getActivity(), PreferenceField.inviteUserPhoto, profilePic);
                                if (referringParams.has("forwarded")) {
                                    Utils.setPref(getActivity(), PreferenceField.inviteUserForwarded, true);
                                } else {
                                    Utils.setPref(getActivity(), PreferenceField.inviteUserForwarded, false);
                                }
                                // AddFriedshipData is sent only after inviteUserResponse has been
                                // written, so a receiver that reads that preference sees the new
                                // invite.
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.FingerView));
                                String jsonStringInviteUser = new Gson().toJson(referringParams);
                                Debug.e(TAG, "referringParams json response " + jsonStringInviteUser);
                                Utils.setPref(getActivity(), PreferenceField.inviteUserResponse, jsonStringInviteUser);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.AddFriedshipData));
                            } else {
                                // An invite saved from an earlier link stays active; inviteActive
                                // is written false only when inviteIsActive already reports it as
                                // inactive.
                                if (!Utils.inviteIsActive(getActivity())) {
                                    Utils.setPref(getActivity(), PreferenceField.inviteActive, false);
                                }
                            }
                        } else {
                            if (!Utils.inviteIsActive(getActivity())) {
                                Utils.setPref(getActivity(), PreferenceField.inviteActive, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Debug.e("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Saves user data and runs the ads check only for a non-empty body whose info error code is 0.
     * Parse errors and a missing info block land in the catch and change nothing.
     */
    public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "GetProfileInfoHandler============== " + response);
                    ProfileInfoResponse data = new Gson().fromJson(response, ProfileInfoResponse.class);
                    if (data != null) {
                        if (data.info.error.code == 0) {
                            Utils.SetUserDataPreference(getActivity(), data);
                            Utils.AdsChecker(getActivity());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Applies the returned search preferences only when the error code is 0; any other answer, or
     * a parse error, leaves the stored search settings as they were.
     */
    public class getProfilePreferencesHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "getProfilePreferencesHandler============== " + response);
                    ProfilePrefernceInfoResponse data = new Gson().fromJson(response, ProfilePrefernceInfoResponse.class);
                    if (data != null) {
                        if (data.info.error.code == 0) {
                            Utils.SetHomeSearchPreference(getActivity(), data, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }


    public class profileBlockedFromHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "profileBlockedFromHandler============== " + response);
                    BlockedFromResponse data = new Gson().fromJson(response, BlockedFromResponse.class);
                    if (data != null) {
                        int code = data.blockedfromclass.error.code;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }


    /**
     * found == 0 chooses SetProdileDevice and any other value chooses UpdateprofileDevice, and the
     * return leaves the move to the dashboard to that request's onFinish. For example, found = 1
     * runs UpdateprofileDevice, and then updateDeviceHandler.onFinish opens the dashboard. An
     * empty body, a null parse or an exception falls through to GoNextScreen directly.
     */
    public class DeviceHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                Debug.e(TAG, "GetDevice response" + response);
                if (response.length() > 0) {
                    DeviceResponse data = new Gson().fromJson(response, DeviceResponse.class);
                    if (data != null) {
                        if (data.getDevice.found == 0) {
                            Debug.e(TAG, "SetDevice");
                            SetProdileDevice();
                        } else {
                            Debug.e(TAG, "UpdateDevice");
                            UpdateprofileDevice();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GoNextScreen();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * A failed device lookup still moves on to the dashboard.
         */
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            GoNextScreen();
        }
    }

    /**
     * Its onFinish is where the dashboard opens after a device registration.
     */
    public class SetDeviceHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                Debug.e(TAG, "SetDeviceHandler response" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * loopj calls onFinish after either onSuccess or onFailure, so the dashboard opens whether
         * or not the registration succeeded.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            GoNextScreen();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "Error " + arg3.getMessage());
        }
    }

    /**
     * Same ending as SetDeviceHandler, for an existing device record.
     */
    public class updateDeviceHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                Debug.e(TAG, "updateDeviceHandler response" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called after success or failure alike, so an update error does not keep the user on the
         * splash.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            GoNextScreen();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

        }
    }

    /**
     * Handles the IP lookup started by GetIPAdress.
     */
    public class ResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {

            super.onStart();
        }

        /**
         * The whole body is taken as the IP address with no parsing, kept in the static
         * Utils.ipAddress for this process and in preferences for later runs.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                Utils.ipAddress = response;
                Utils.setPref(getActivity(), PreferenceField.userIPAddress, Utils.ipAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

        }
    }

    /**
     * Receives the base, picture, message, pusher and banner paths that GetSystemPath asks for
     * after login.
     */
    public class SystemPathHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Error code 0 stores the server's paths, and any other code stores the Constant defaults.
         * A network failure or a parse error writes nothing, so values from an earlier run stay in
         * use.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                Debug.e(TAG, "SystemPath response" + response);
                SystemPathResponse data = new Gson().fromJson(response, SystemPathResponse.class);
                if (data != null) {
                    if (data.systempath.error.code == 0) {
                        Utils.setPref(getActivity(), PreferenceField.MESSAGE_PATH, data.systempath.message);
                        Utils.setPref(getActivity(), PreferenceField.PROFILE_PATH, data.systempath.picture);
                        Utils.setPref(getActivity(), PreferenceField.PUSHER_PATH, data.systempath.MyLOLpusher);
                        Utils.setPref(getActivity(), PreferenceField.BASE_PATH, data.systempath.base);
                        Utils.setPref(getActivity(), PreferenceField.BANNER_PATH, data.systempath.banner);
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
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

        }
    }

    /**
     * Every outcome except a parsed login with code 0 ends in LogOut: an HTTP failure, a decoding
     * or parse exception, or an error code from the server.
     */
    public class LoginResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] byteArray) {
            try {
                String response = new String(byteArray, "UTF-8");
                // The response carries the login and pass keys, so its body is not logged
                Debug.e(TAG, "Login response received");
                LoginResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                LogOut();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Timber.e(arg3.getLocalizedMessage());
            LogOut();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
