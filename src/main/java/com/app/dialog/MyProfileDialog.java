/*
 * Builds a dimmed dialog anchored to the bottom of the screen. It shows the signed-in user's name
 * and avatar, a membership strip, and links to the profile, friends, membership and settings
 * screens. The constructor inflates the layout, wires the click and swipe handlers and registers
 * two receivers: a context-wide one for Constant.UPDATE_PRIVILEGED that reruns BindPrivilegedData,
 * and a LocalBroadcastManager one for Constant.UPDATE_PROFILE_INFO that reruns UpdateNameAndPic.
 * BindPrivilegedData sets privActionType, which renewClick reads later to pick the screen to open.
 * The owner calls ShowDialog to display and refresh, CloseDialog to dismiss, and onDestroy to
 * release the receivers.
 */
package com.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.dashboard.AddFriendActivity;
import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.MemberShipActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.SettingActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileDialog {
    private String TAG = MyProfileDialog.class.getSimpleName();
    /**
     * Every handler and receiver uses the host activity to start screens, read preferences and
     * resolve strings.
     */
    private Activity activity;
    private Dialog dialog;
    private UpdatePrivilegedData updatePrivilegedData;
    private ImageLoader imageLoader;
    private JSONObject privilegedjsonObject;
    /**
     * BindPrivilegedData sets this for the membership strip: 0 by default, 1 when the strip offers
     * a video that unlocks minutes, and 2 when a stored renewal date is shown.
     */
    private int privActionType = 0;


    /**
     * BindPrivilegedData looks up its views in this layout on every call, so it can only work once
     * the constructor has assigned it.
     */
    private View view;
    private TextView txtusername;
    private CircleImageView imgprofile;
    private LinearLayout profileLayoutContent;

    private UpdateProfileInfo updateProfileInfo;


    View.OnClickListener MyProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gotoInd = new Intent(activity, MyProfileActivity.class);
            activity.startActivity(gotoInd);
        }
    };

    /**
     * Reads privActionType as BindPrivilegedData last left it: 2 opens MemberShipActivity, while 0
     * and 1 both open BecomePrivilegedActivity.
     */
    View.OnClickListener renewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (privActionType == 2) {
                Intent gotoInd = new Intent(activity, MemberShipActivity.class);
                activity.startActivity(gotoInd);
            } else {
                Intent gotoInd = new Intent(activity, BecomePrivilegedActivity.class);
                activity.startActivity(gotoInd);
            }

        }
    };

    View.OnClickListener MemberShipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gotoInd = new Intent(activity, BecomePrivilegedActivity.class);
            activity.startActivity(gotoInd);
        }
    };

    View.OnClickListener AddFriendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gotoInd = new Intent(activity, AddFriendActivity.class);
            activity.startActivity(gotoInd);
        }
    };

    View.OnClickListener SettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gotoInd = new Intent(activity, SettingActivity.class);
            activity.startActivity(gotoInd);
        }
    };

    public MyProfileDialog(Activity activty) {
        try {
            this.activity = activty;
            updatePrivilegedData = new UpdatePrivilegedData();
            // This receiver is registered on the activity itself, not through
            // LocalBroadcastManager, so only broadcasts sent with Context.sendBroadcast for this
            // action reach it; both CloseDialog and onDestroy unregister it.
            this.activity.registerReceiver(updatePrivilegedData, new IntentFilter(Constant.UPDATE_PRIVILEGED));
            this.imageLoader = Utils.initImageLoaderWithCacheFolder(activty);
            this.dialog = new Dialog(activty);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.dialog.getWindow().setDimAmount((float) 0.7);

            // Cancelling the dialog takes the same bottom-bar step as the swipe-up and smiley
            // paths, which call CloseDialog first.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    slideUpBottomBar();
                }
            });


            // Gravity, dim and the animation style set here stay in place, because SetFullScreen
            // copies these attributes before it resizes the window.
            Window window = this.dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);


            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


            this.view = activty.getLayoutInflater().inflate(R.layout.myprofilelayout, null);

            LinearLayout lnlmain = (LinearLayout) view.findViewById(R.id.lnrmain);

            // An empty click handler makes the root clickable, so it claims ACTION_DOWN even if
            // the swipe listener does not, and the later move and up events of a gesture still
            // reach that listener.
            lnlmain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Only an upward swipe acts: it dismisses the dialog and runs the bottom-bar step,
            // while the other three directions return true and do nothing.
            lnlmain.setOnTouchListener(new OnSwipeTouchListener() {

                @Override
                public boolean onSwipeTop() {
                    CloseDialog();
                    slideUpBottomBar();
                    return true;
                }

                @Override
                public boolean onSwipeBottom() {
                    return true;
                }

                @Override
                public boolean onSwipeLeft() {
                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    return true;
                }

            });

            updateProfileInfo = new UpdateProfileInfo();
            // Registered through LocalBroadcastManager, so it hears in-process local broadcasts
            // such as the one PrivDialog.CloseDialog sends for Constant.UPDATE_PROFILE_INFO.
            LocalBroadcastManager.getInstance(activity).registerReceiver(updateProfileInfo, new IntentFilter(Constant.UPDATE_PROFILE_INFO));
            ImageView btnsmiley = (ImageView) view.findViewById(R.id.smiley);

            btnsmiley.setOnClickListener(SmileyClick);

            this.profileLayoutContent = (LinearLayout) view.findViewById(R.id.profileLayoutContent);
            this.txtusername = (TextView) view.findViewById(R.id.txtusername);
            this.imgprofile = (CircleImageView) view.findViewById(R.id.imgprofile);
            this.imgprofile.setOnClickListener(MyProfileClick);

            // Shrink the avatar on short screens, down to a minimum of 40dp
            if (Utils.pxToDp(Constant.SCREEN_HEIGHT, activty) < 630) {
                // Example: on a 560dp tall screen the avatar becomes 140 - (630 - 560) = 70dp; any
                // height under 530dp would go below 40, so 500dp gives 10 and is clamped to 40.
                float size = 140;
                size = size - (630 - Utils.pxToDp(Constant.SCREEN_HEIGHT, activty));
                if (size < 40) size = 40;

                this.imgprofile.getLayoutParams().width = Utils.dpToPx(activty, size);
                this.imgprofile.getLayoutParams().height = Utils.dpToPx(activty, size);
                this.imgprofile.requestLayout();
                // Lifts the resized avatar by 10dp; screens 630dp or taller keep the layout's own
                // size and position.
                this.imgprofile.setTranslationY(-Utils.dpToPx(activty, 10));
            }


            // Must run after txtusername and imgprofile are assigned above, because it writes to
            // both.
            UpdateNameAndPic();

            // This local reuses the field's name but holds the txtmyprofile label; the field still
            // points at the user-name view.
            TextView txtusername = (TextView) view.findViewById(R.id.txtmyprofile);
            txtusername.setOnClickListener(MyProfileClick);

            TextView txtaddfriend = (TextView) view.findViewById(R.id.txtaddfriend);
            txtaddfriend.setOnClickListener(AddFriendClick);

            TextView txtmembership = (TextView) view.findViewById(R.id.txtmembership);
            txtmembership.setOnClickListener(MemberShipClick);

            TextView txtsetting = (TextView) view.findViewById(R.id.txtsetting);
            txtsetting.setOnClickListener(SettingClick);

            // Runs once while the dialog is built; ShowDialog runs it again on every show.
            BindPrivilegedData();

            this.dialog.setContentView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the membership strip from the JSON returned by Utils.isPrivileged and the stored
     * video-watch time, and sets privActionType. Later blocks overwrite text set by earlier ones,
     * so the order of the blocks decides what the user finally sees.
     */
    public void BindPrivilegedData() {
        try {

            privilegedjsonObject = Utils.isPrivileged(activity);
            Date current_date = new Date();
            Calendar cal = Calendar.getInstance();
            // A stored 0 means no video time was saved, so Constant.videoDate is used instead.
            long videoWatchedL = Utils.getPref(activity, PreferenceField.videoWatchedDate, 0l);
            Date remain_date = null;
            if (videoWatchedL == 0l)
                remain_date = Constant.videoDate;
            else
                remain_date = new Date(videoWatchedL);

            // Milliseconds from now until remain_date: a positive value means that moment is still
            // ahead, and zero or negative means it has passed.
            long DateDiff = remain_date.getTime() - cal.getTime().getTime();
            Debug.e("DATEDIFF", DateDiff + "");
            Debug.e("PrivilegedJsonObject", privilegedjsonObject + "");

            // Reset before the null check, so with no privileged data the strip keeps its current
            // texts and renewClick opens BecomePrivilegedActivity.
            privActionType = 0;
            if (privilegedjsonObject == null) return;

            // getBoolean and getString throw JSONException for a missing key, and the catch below
            // then leaves the strip untouched.
            boolean privileged = privilegedjsonObject.getBoolean("privileged");
            boolean unlocked = privilegedjsonObject.getBoolean("unlocked");

            String date = privilegedjsonObject.getString("date");
            String days_left = privilegedjsonObject.getString("days_left");


            TextView txtmembershiptext = (TextView) view.findViewById(R.id.txtmembershiptext);
            TextView txtrenew = (TextView) view.findViewById(R.id.txtrenew);

            LinearLayout stripBanner = (LinearLayout) view.findViewById(R.id.profileMembershipSettings);
            stripBanner.setOnClickListener(renewClick);
            // For members who are not unlocked, the last day (days_left "1") says the membership
            // expires today, unless the video window is still open; in that case the
            // unlock-minutes text and type 1 replace it.
            if (privileged && !unlocked) {

                if (days_left.equals("1")) {

                    txtmembershiptext.setText(activity.getResources().getString(R.string.membership_expires) + " " + activity.getResources().getString(R.string.today));
                    txtrenew.setText(activity.getResources().getString(R.string.renew));

                    if (DateDiff > 0) {
                        // Whole minutes by integer division, then one is added: a DateDiff of
                        // 150000 ms gives 2 and shows 3. Math.ceil changes nothing because its
                        // input is already whole.
                        long differenceMinutes = DateDiff / (1000 * 60);

                        txtmembershiptext.setText(activity.getResources().getString(R.string.unlock_features) + " "
                                + (int) Math.ceil(differenceMinutes + 1D)
                                + " " + activity.getResources().getString(R.string.minutes));


                        txtrenew.setText(activity.getResources().getString(R.string.watch_video));
                        privActionType = 1;

                    }
                } else {
                    // A days_left of "16" is shown as "15" only when Constant.LastDaysPurchased is
                    // "15"; any other value is shown as received.
                    if (days_left.equals("16") && Constant.LastDaysPurchased.equals("15"))
                        days_left = "15";

                    txtmembershiptext.setText(activity.getResources().getString(R.string.privi_membership) + " " + days_left + " " + activity.getResources().getString(R.string.days_left));
                    txtrenew.setText(activity.getResources().getString(R.string.renew));
                }
            } else {
                // When the user is not unlocked and no video window is open, an empty date string
                // shows the join prompt and any other date shows the expired text.
                if (!unlocked && DateDiff <= 0) {

                    if (date.equals("")) {
                        txtmembershiptext.setText(activity.getResources().getString(R.string.become_pri_member));
                        txtrenew.setText(activity.getResources().getString(R.string.tap_here));
                    } else {
                        txtmembershiptext.setText(activity.getResources().getString(R.string.membership_expire));
                        txtrenew.setText(activity.getResources().getString(R.string.renew));
                    }
                } else {
                    // Reached when unlocked is true or the video window is still open; it uses the
                    // same minute arithmetic as above.
                    long differenceMinutes = DateDiff / (1000 * 60);
                    txtmembershiptext.setText(activity.getResources().getString(R.string.unlock_features) + " "
                            + (int) Math.ceil(differenceMinutes + 1D)
                            + " " + activity.getResources().getString(R.string.minutes));
                    txtrenew.setText(activity.getResources().getString(R.string.watch_video));
                    privActionType = 1;
                }

            }

            // A stored renewal value overrides every text set above with the formatted renewal
            // date and sets type 2, so renewClick opens MemberShipActivity.
            if (!Utils.getPref(activity, PreferenceField.userIsPrivilegedRenewal, "").equals("")) {
                txtmembershiptext.setText(activity.getResources().getString(R.string.renewal_date) + " " + Utils.convertNiceDateNormal(Utils.getPref(activity, PreferenceField.userIsPrivilegedRenewal, "")));
                txtrenew.setText(activity.getResources().getString(R.string.manage));
                privActionType = 2;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Refreshes the name and avatar whenever Constant.UPDATE_PROFILE_INFO arrives through
     * LocalBroadcastManager.
     */
    private class UpdateProfileInfo extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateNameAndPic();
        }
    }

    ;

    /**
     * Rebuilds the membership strip whenever Constant.UPDATE_PRIVILEGED is broadcast to the
     * activity.
     */
    private class UpdatePrivilegedData extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BindPrivilegedData();
        }
    }

    ;

    /**
     * Releases the two receivers registered in the constructor. If the first unregister throws,
     * the second is skipped.
     */
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateProfileInfo);
            this.activity.unregisterReceiver(updatePrivilegedData);
            Debug.e(TAG, "onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Falls back to the app name when the stored login is empty. The gender-based default avatar
     * is shown when no picture path is stored, while the picture loads, and if loading fails or is
     * cancelled.
     */
    private void UpdateNameAndPic() {

        String name = Utils.getPref(activity, PreferenceField.userLogin, "");

        if (name != null && name.length() > 0)
            this.txtusername.setText(name);
        else
            this.txtusername.setText(activity.getResources().getString(R.string.app_name));

        this.imgprofile.setBorderWidth(2);
        this.imgprofile.setBorderColor(Utils.getColor(activity, R.color.txt_white));

        String path = Utils.getPref(activity, PreferenceField.userPic, "");

        if (path.length() > 0) {
            // Utils.GetProfilePath turns the stored value into the location the loader reads; the
            // "195" argument is passed unchanged.
            path = Utils.GetProfilePath(activity, path, "195");

            // onLoadingComplete needs no work because the loader itself puts the downloaded bitmap
            // into the view.
            imageLoader.displayImage(path, this.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    SetDefaultAvtar(activity, imgprofile);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    SetDefaultAvtar(activity, imgprofile);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    SetDefaultAvtar(activity, imgprofile);
                }
            });
        } else SetDefaultAvtar(activity, imgprofile);

    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric gender value, and that
     * exception propagates to the caller.
     */
    private void SetDefaultAvtar(Activity activity, CircleImageView imgprofile) {
        // With no gender preference stored, the image is left as it is.
        String gender = Utils.getPref(activity, PreferenceField.userGender, "");
        if (gender.length() > 0)
            Utils.selectDefaultImageGender(imgprofile, Integer.parseInt(gender));
    }

    /**
     * Copies the current attributes so the constructor's gravity, dim and animation stay, then
     * stretches the window to fill the screen; FILL_PARENT has the same value as MATCH_PARENT.
     */
    private void SetFullScreen() {
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams rlp = new WindowManager.LayoutParams();
        rlp.copyFrom(window.getAttributes());
        rlp.width = WindowManager.LayoutParams.FILL_PARENT;
        rlp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(rlp);
    }

    /**
     * Rebinds the strip on each show, so it stays current even after CloseDialog has removed the
     * privileged receiver.
     */
    public void ShowDialog() {
        try {
            this.dialog.show();
            BindPrivilegedData();
            SetFullScreen();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e("", "run " + e.getMessage());
        }
    }

    /**
     * Dismisses the dialog and stops listening for privileged updates; the profile-info receiver
     * stays registered until onDestroy.
     */
    public void CloseDialog() {
        try {
            this.dialog.dismiss();
            this.activity.unregisterReceiver(updatePrivilegedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same close path as the upward swipe: dismiss, then the bottom-bar step.
     */
    View.OnClickListener SmileyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloseDialog();
            slideUpBottomBar();
        }
    };

    /**
     * Acts only when the host is a DashBoardActivity, calling its triggerBottomBar(false); with
     * any other host it does nothing.
     */
    private void slideUpBottomBar() {

        if (activity instanceof DashBoardActivity) {
            DashBoardActivity dashBoardActivity = (DashBoardActivity) activity;
            if (dashBoardActivity != null)
                dashBoardActivity.triggerBottomBar(false);
        }
    }
}
