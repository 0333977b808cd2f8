/*
 * Shows the user's own profile photos in a swipeable pager, starting at the photo whose id came
 * with the launching intent, and loads that photo's view count and vote totals from the server
 * each time a page is selected. Every page change resets the four vote labels (OMG, HOT, CUTE,
 * WOW) to a disabled zero state. When the info response arrives, each type with a positive count
 * is enabled and fetches its voters into its own list field. Tapping an enabled label opens an
 * in-layout voter panel whose rows can open a voter's profile or send a vote after a confirm
 * popup. The overflow menu saves the photo, makes it the profile picture, or deletes it; a
 * successful delete hands the photo id back to the caller and closes the screen.
 */
package com.app.dashboard;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.DialogSpinnerAdapter;
import com.app.adapter.ProfilePhotoPagerAdapter;
import com.app.adapter.VoterFriendAdapter;
import com.app.utils.CapturePhotoUtils;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.NestingViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetPhotoActionResponse;
import com.sydalor.object.GetProfilePhotoInfoResponse;
import com.sydalor.object.Photos;
import com.sydalor.object.SampleResponse;
import com.sydalor.object.Spinner;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class MyProfilePhotoViewActivity extends BaseActivity {

    /**
     * Log tag used by every Debug call here; it is built from ProfilePhotoViewActivity's class
     * name, so log lines from this screen carry that tag.
     */
    private String TAG = ProfilePhotoViewActivity.class.getSimpleName();

    private ImageView imgclose;
    private ImageView imgmore;
    private TextView txtomg, txthot, txtcute, txtwow, txtcountimage, txtviews;

    private NestingViewPager pager_profile_photo_viewer;
    private ProfilePhotoPagerAdapter profilePhotoPagerAdapter;

    /**
     * Index into photoslist of the photo on screen. initview sets it from the intent's pt_id and
     * LoadInfo updates it on every page change; the voter fetches, the overflow actions and the
     * delete request all read it when they run.
     */
    private int position = 0;
    private LinearLayout lnrshow;
    private boolean isFavorite = false;
    private FrameLayout actionPopAwesome;
    private TextView photoActionCancel, photoActionExecute;
    private LinearLayout errorWrapper;
    private MediaPlayer popUpSound;
    private FrameLayout votersDialogWrapper;
    private ListView lstvoters;
    private VoterFriendAdapter voterFriendAdapter;

    /**
     * Finishes without calling setResult, so the caller receives a cancelled result and keeps its
     * photo list unchanged.
     */
    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    View.OnClickListener CloseActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            triggerActionPopup(false);
        }
    };
    /**
     * The tag holds the voter row index that VoteAwesome stored just before showing the popup. The
     * popup is hidden first, then the vote request goes out for that row.
     */
    View.OnClickListener ExecuteActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            triggerActionPopup(false);
            int action = (int) v.getTag();
            VoteAndMatchCall(action);
        }
    };

    /**
     * The label is enabled as soon as the count is known, but the voter list fills in later from a
     * separate request. A tap before that response arrives, or after it failed, finds an empty
     * list and does nothing.
     */
    View.OnClickListener OmgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (omgvoterlist.size() > 0) {
                ShowVoterListDialog(Constant.VOTE_TYPE_OMG);
            }
        }
    };
    /**
     * Same guard as the OMG label, applied to the HOT voter list.
     */
    View.OnClickListener HotClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hotvoterlist.size() > 0) {
                ShowVoterListDialog(Constant.VOTE_TYPE_HOT);
            }
        }
    };
    /**
     * Same guard as the OMG label, applied to the CUTE voter list.
     */
    View.OnClickListener CuteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cutevoterlist.size() > 0) {
                ShowVoterListDialog(Constant.VOTE_TYPE_CUTE);
            }
        }
    };
    /**
     * Same guard as the OMG label, applied to the WOW voter list.
     */
    View.OnClickListener WowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (wowvoterlist.size() > 0) {
                ShowVoterListDialog(Constant.VOTE_TYPE_WOW);
            }
        }
    };
    private int openType = 0;
    /**
     * Handed to VoterFriendAdapter, whose row views carry their row index as the tag. For any tag
     * other than -1, the index is stored on photoActionExecute and the confirm popup is shown. No
     * request is sent until the user confirms there.
     */
    View.OnClickListener VoteAwesome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position != -1) {
                //Execute AWESOME ACTION HERE
                photoActionExecute.setTag(position);
                triggerActionPopup(true);
            } else {
                visitVoterProfile(position);
            }

        }
    };
    /**
     * A plain row tap opens the profile of the voter at that row, in the list of whichever vote
     * type the panel was opened for.
     */
    AdapterView.OnItemClickListener VoteFriendItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            visitVoterProfile(i);
        }
    };
    View.OnClickListener CancelDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerVoterPopup(false);
        }
    };
    /**
     * Only onPageSelected does any work. Each selection calls LoadInfo, which resets the labels
     * and refetches the info for the new page.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            LoadInfo(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Most recent successfully parsed info response. Each getPicInfo success overwrites it, and
     * BindInfo reads it straight afterwards.
     */
    private GetProfilePhotoInfoResponse getProfilePhotoInfoResponse;
    private ArrayList<Photos> photoslist = new ArrayList<>();
    /**
     * One voter list per vote type. Each list is cleared on a page change and again before its own
     * fetch, and its handler appends on success. voterid picks which list the panel, the votes and
     * the profile visits use, and adapter row indexes are positions in that list.
     */
    private ArrayList<GetPhotoActionResponse.GetPhotoActionClass.getPhotoAction> omgvoterlist = new ArrayList<>();
    private ArrayList<GetPhotoActionResponse.GetPhotoActionClass.getPhotoAction> hotvoterlist = new ArrayList<>();
    private ArrayList<GetPhotoActionResponse.GetPhotoActionClass.getPhotoAction> cutevoterlist = new ArrayList<>();
    private ArrayList<GetPhotoActionResponse.GetPhotoActionClass.getPhotoAction> wowvoterlist = new ArrayList<>();
    /**
     * Kept in fields so that the next request of the same kind can cancel the one still pending:
     * client for photo info, and one client per vote type for voters.
     */
    AsyncHttpClient client;
    private AsyncHttpClient omgvoterclient, hotvoterclient, cutevoterclient, wowvoterclient;

    /**
     * Without a connection, only the no-network screen is shown and initview never runs. All view
     * fields then stay null, which onDestroy accounts for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprofilephotoviewactivity);
        Utils.googleTrack("Profile Photo View", this.getApplication());
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
        } else {
            initview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session expiry is checked on every resume, including returns from the profile and
        // privilege screens started here.
        CheckSessionExpire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created only in initview, so it is null when that step was skipped (no
        // network or no photo list); release frees the native player.
        if (popUpSound != null) popUpSound.release();
    }

    /**
     * Requires a "photolist" extra holding a JSON array of photos and a "pt_id" string extra. The
     * pt_id must be a decimal number, because Long.parseLong throws on null or non-numeric text.
     * Without "photolist" the screen finishes at once.
     */
    private void initview() {
        if (getIntent() != null && getIntent().hasExtra("photolist")) {
            String photoList = getIntent().getStringExtra("photolist");
            // The TypeToken keeps the generic element type that erasure would otherwise drop, so
            // Gson builds Photos objects. Gson yields null for a JSON null, and the null check
            // further down then finishes the screen.
            photoslist = new Gson().fromJson(photoList, new TypeToken<ArrayList<Photos>>() {
            }.getType());
        } else {
            finish();
            return;
        }
        actionPopAwesome = findViewById(R.id.actionPopAwesome);
        // The action popup starts fully transparent so that triggerActionPopup's fade-in starts
        // from nothing.
        actionPopAwesome.setAlpha(0);
        errorWrapper = findViewById(R.id.errorWrapper);

        // Caps the error box at 440dp and otherwise leaves a 40dp margin. Example at density 3 on
        // a 1080px screen: 440dp is 1320px, which is not less than 1080, so the width is 1080 -
        // 120 = 960px. At density 2 on a 1600px screen the width is 880px.
        if (Constant.SCREEN_WIDTH > Utils.dpToPx(getActivity(), 440))
            errorWrapper.getLayoutParams().width = Utils.dpToPx(getActivity(), 440);
        else errorWrapper.getLayoutParams().width = Constant.SCREEN_WIDTH - Utils.dpToPx(getActivity(), 40);
        errorWrapper.requestLayout();
        // The box starts 50dp down. triggerActionPopup animates its translationY to 0 when showing
        // and back to 50dp when hiding.
        errorWrapper.setY(Utils.dpToPx(getActivity(), 50));

        photoActionCancel = findViewById(R.id.photoActionCancel);
        photoActionCancel.setOnClickListener(CloseActionClick);
        photoActionExecute = findViewById(R.id.photoActionExecute);
        photoActionExecute.setOnClickListener(ExecuteActionClick);
        // Created once and replayed each time the action popup opens. MediaPlayer.create returns
        // null when the resource cannot be prepared.
        popUpSound = MediaPlayer.create(getActivity(), R.raw.notificationpopup);
        votersDialogWrapper = findViewById(R.id.votersDialogWrapper);
        // The voter panel also starts transparent; triggerVoterPopup fades it in and out.
        votersDialogWrapper.setAlpha(0);
        if (photoslist != null) {


            imgclose = findViewById(R.id.imgclose);
            imgclose.setOnClickListener(BackClick);

            txtomg = findViewById(R.id.txtomg);
            txtomg.setOnClickListener(OmgClick);

            txthot = findViewById(R.id.txthot);
            txthot.setOnClickListener(HotClick);

            txtcute = findViewById(R.id.txtcute);
            txtcute.setOnClickListener(CuteClick);

            txtwow = findViewById(R.id.txtwow);
            txtwow.setOnClickListener(WowClick);


            txtcountimage = findViewById(R.id.txtcountimage);
            txtviews = findViewById(R.id.txtviews);

            lnrshow = findViewById(R.id.lnrshow);
            imgmore = findViewById(R.id.imgmore);
            imgmore.setOnClickListener(MoreClick);


            // Finds the photo whose pt_id matches the intent's. Example: ids [11, 42, 57] with
            // pt_id "42" gives position 1. If nothing matches, position stays 0 and the first
            // photo is shown. An empty list never parses the extra.
            for (int i = 0; i < photoslist.size(); i++) {
                if (photoslist.get(i).pt_id == Long.parseLong(getIntent().getStringExtra("pt_id"))) {
                    position = i;
                    break;
                }
            }

            pager_profile_photo_viewer = findViewById(R.id.pager_profile_photo_viewer);
            profilePhotoPagerAdapter = new ProfilePhotoPagerAdapter(getSupportFragmentManager(), photoslist);
            pager_profile_photo_viewer.setAdapter(profilePhotoPagerAdapter);
            pager_profile_photo_viewer.setPagingEnabled(true);
            // An offscreen limit equal to the page count keeps every photo's page alive, so
            // swiping back never rebuilds it. Memory use grows with the number of photos.
            pager_profile_photo_viewer.setOffscreenPageLimit(profilePhotoPagerAdapter.getCount());
            pager_profile_photo_viewer.addOnPageChangeListener(onPageChangeListener);
            pager_profile_photo_viewer.setCurrentItem(position);
            // Fills the counter and the labels for the starting page directly, rather than relying
            // on the pager listener.
            LoadInfo(position);

        } else {
            finish();
        }


    }

    /**
     * The vote is sent for the voter at position in the list of the open dialog's vote type
     * (voterid); the handler then marks that row as voted.
     */
    private void VoteAndMatchCall(int position) {
        Debug.e(TAG, "" + position);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // For any voterid that matches none of the first three types, this chain falls through to
        // wowvoterlist, including the initial 0.
        ArrayList<GetPhotoActionResponse.GetPhotoActionClass.getPhotoAction> voters = voterid == Constant.VOTE_TYPE_OMG ? omgvoterlist
                : voterid == Constant.VOTE_TYPE_HOT ? hotvoterlist : voterid == Constant.VOTE_TYPE_CUTE ? cutevoterlist : wowvoterlist;
        // The row index is stored in the handler so that the response marks the same row it was
        // sent for.
        client.get(URLs.profileVote(getActivity(), voters.get(position).id + "", "2"), new VoteAndMatchCallHandler(position));
    }


    /**
     * Vote type of the most recently opened voter panel. It starts at 0 and only
     * ShowVoterListDialog changes it. Closing the panel leaves it as is, so responses that arrive
     * later still use the same list.
     */
    private int voterid = 0;

    /**
     * Works on views that already sit in the activity layout, not on a Dialog. A fresh adapter is
     * built on every open, so the rows show the list as it is at that moment; a voter fetch
     * finishing later does not add rows to an open panel.
     */
    private void ShowVoterListDialog(int voteId) {
        voterid = voteId;
        TextView txttitle = findViewById(R.id.txttitle);
        FrameLayout frmcancel1 = findViewById(R.id.frmcancel1);
        frmcancel1.setOnClickListener(CancelDialogClick);

        if (voteId == Constant.VOTE_TYPE_OMG) {
            txttitle.setText(getResources().getString(R.string.member_who_voted) + " " + getResources().getString(R.string.omg));
        } else if (voteId == Constant.VOTE_TYPE_HOT) {
            txttitle.setText(getResources().getString(R.string.member_who_voted) + " " + getResources().getString(R.string.hot));

        } else if (voteId == Constant.VOTE_TYPE_CUTE) {
            txttitle.setText(getResources().getString(R.string.member_who_voted) + " " + getResources().getString(R.string.cute));

        } else if (voteId == Constant.VOTE_TYPE_WOW) {
            txttitle.setText(getResources().getString(R.string.member_who_voted) + " " + getResources().getString(R.string.wow));

        }

        lstvoters = findViewById(R.id.lstvoters);
        lstvoters.setOnItemClickListener(VoteFriendItemClick);
        // VoteAwesome is passed in so that each row's vote control reports its row index back
        // here.
        voterFriendAdapter = new VoterFriendAdapter(getActivity(), VoteAwesome);
        lstvoters.setAdapter(voterFriendAdapter);

        if (voteId == Constant.VOTE_TYPE_OMG) {
            voterFriendAdapter.addAll(omgvoterlist);
        } else if (voteId == Constant.VOTE_TYPE_HOT) {
            voterFriendAdapter.addAll(hotvoterlist);
        } else if (voteId == Constant.VOTE_TYPE_CUTE) {
            voterFriendAdapter.addAll(cutevoterlist);
        } else if (voteId == Constant.VOTE_TYPE_WOW) {
            voterFriendAdapter.addAll(wowvoterlist);
        }
        triggerVoterPopup(true);
    }

    /**
     * Closes the panel first. Users who fail Utils.UserPrivileged are sent to
     * BecomePrivilegedActivity instead. The voter id is sent as a string extra "profileId"; if
     * voterid matches no type, no screen is started.
     */
    private void visitVoterProfile(int postion) {

        triggerVoterPopup(false);
        if (Utils.UserPrivileged(getActivity())) {
            Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
            if (voterid == Constant.VOTE_TYPE_OMG) {
                intent.putExtra("profileId", omgvoterlist.get(postion).id + "");
                startActivity(intent);
            } else if (voterid == Constant.VOTE_TYPE_HOT) {
                intent.putExtra("profileId", hotvoterlist.get(postion).id + "");
                startActivity(intent);

            } else if (voterid == Constant.VOTE_TYPE_CUTE) {
                intent.putExtra("profileId", cutevoterlist.get(postion).id + "");
                startActivity(intent);

            } else if (voterid == Constant.VOTE_TYPE_WOW) {
                intent.putExtra("profileId", wowvoterlist.get(postion).id + "");
                startActivity(intent);

            }
        } else {
            startActivity(new Intent(getActivity(), BecomePrivilegedActivity.class));
        }

    }

    /**
     * position is recorded before the fetch because the voter requests started from BindInfo read
     * it when the info arrives. Example: i = 2 of 5 photos shows "3/5". Resetting first keeps the
     * previous photo's counts from showing while the request is pending.
     */
    private void LoadInfo(int i) {
        this.position = i;
        txtcountimage.setText(((i + 1) + "/" + photoslist.size()));
        ResetVoteButton();
        getPicInfo(photoslist.get(i).pt_id + "", photoslist.get(i).pp_id + "");
    }

    /**
     * Empties the voter lists and shows every label as disabled at 0.2 alpha. BindInfo re-enables
     * only types with a positive count. Only SetHotVoteEnable changes the text colour again, so
     * the other three keep photo_txt_color.
     */
    private void ResetVoteButton() {
        omgvoterlist.clear();
        hotvoterlist.clear();
        cutevoterlist.clear();
        wowvoterlist.clear();

        txtomg.setText(getResources().getString(R.string.omg_0));
        txtomg.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txtomg.setEnabled(false);
        txtomg.setAlpha(0.2f);

        txthot.setText(getResources().getString(R.string.hot_0));
        txthot.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txthot.setEnabled(false);
        txthot.setAlpha(0.2f);

        txtcute.setText(getResources().getString(R.string.cute_0));
        txtcute.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txtcute.setEnabled(false);
        txtcute.setAlpha(0.2f);

        txtwow.setText(getResources().getString(R.string.wow_0));
        txtwow.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txtwow.setEnabled(false);
        txtwow.setAlpha(0.2f);
    }


    /**
     * Cancels any pending info request for this context first, so a slow response for an earlier
     * page cannot overwrite the labels of the page now shown.
     */
    private void getPicInfo(String pt_id, String pp_id) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(getActivity(), URLs.getProfilePhotoInfos(getActivity(), pt_id, pp_id), new getPicInfoHandler());
    }

    private class getPicInfoHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Labels are bound only when the error code is 0; any other code leaves them in the reset
         * state. Decoding and parsing exceptions are printed and swallowed.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "getPicInfoHandler response " + JsonResponse);
                getProfilePhotoInfoResponse = new Gson().fromJson(JsonResponse, GetProfilePhotoInfoResponse.class);
                if (getProfilePhotoInfoResponse != null) {
                    if (getProfilePhotoInfoResponse.getProfilePhotoClass.error.code == 0) {
                        BindInfo();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // Failures are only logged, and the labels stay disabled at their reset values.
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }


    /**
     * A view count above 1 shows "N views", for example 5 gives "5 " plus the views string. 0, 1
     * or a missing response show the single-view string. Then each vote entry with a positive
     * count enables its label and fetches its voters.
     */
    private void BindInfo() {
        if (getProfilePhotoInfoResponse != null) {
            if (getProfilePhotoInfoResponse.getProfilePhotoClass.view > 1) {
                txtviews.setText(getProfilePhotoInfoResponse.getProfilePhotoClass.view + " " + getResources().getString(R.string.views));
            } else {
                txtviews.setText(getResources().getString(R.string.oneviews));
            }
        } else {
            txtviews.setText(getResources().getString(R.string.oneviews));
        }

        // check for vote
        if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.size() > 0) {
            for (int i = 0; i < getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.size(); i++) {
                if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).id == Constant.VOTE_TYPE_OMG) {
                    if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count > 0) {
                        SetOMGVoteEnable(getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count + "");
                        getVotersforOmg();
                    }
                } else if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).id == Constant.VOTE_TYPE_HOT) {
                    if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count > 0) {
                        SetHotVoteEnable(getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count + "");
                        getVotersforHot();
                    }
                } else if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).id == Constant.VOTE_TYPE_CUTE) {
                    if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count > 0) {
                        SetCuteVoteEnable(getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count + "");
                        getVotersforCute();
                    }
                } else if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).id == Constant.VOTE_TYPE_WOW) {
                    if (getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count > 0) {
                        SetWowVoteEnable(getProfilePhotoInfoResponse.getProfilePhotoClass.voteslist.get(i).count + "");
                        getVotersforWOW();
                    }
                }
            }
        }
    }


    /**
     * Cancels the previous OMG voter request, empties the list and asks for the voters of the
     * photo at the current position. The handler appends the results.
     */
    private void getVotersforOmg() {
        if (omgvoterclient != null) {
            omgvoterclient.cancelRequests(getActivity(), true);
        }
        omgvoterlist.clear();
        omgvoterclient = new AsyncHttpClient();
        omgvoterclient.setTimeout(Constant.TimeOut);
        // The vote type constant goes into the URL as text, next to the photo's pt_id.
        omgvoterclient.get(getActivity(), URLs.getPhotoActions(getActivity(), photoslist.get(position).pt_id + "", Constant.VOTE_TYPE_OMG + ""), new getVotersforOmgHandler());
    }

    /**
     * Appends the parsed voters only when the error code is 0. Other codes, exceptions and
     * failures leave the list empty, so tapping the label does nothing. onFinish logs the final
     * size.
     */
    private class getVotersforOmgHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Debug.e(TAG, "omgvoterlist Size ========================= " + omgvoterlist.size());
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "getVotersforOmgHandler response " + JsonResponse);

                GetPhotoActionResponse getPhotoActionResponse = new Gson().fromJson(JsonResponse, GetPhotoActionResponse.class);
                if (getPhotoActionResponse != null) {
                    if (getPhotoActionResponse.getPhotoActionClass.error.code == 0) {
                        omgvoterlist.addAll(getPhotoActionResponse.getPhotoActionClass.getphotoactionlist);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Same flow as getVotersforOmg, for HOT voters on their own client and list.
     */
    private void getVotersforHot() {
        if (hotvoterclient != null) {
            hotvoterclient.cancelRequests(getActivity(), true);
        }
        hotvoterlist.clear();
        hotvoterclient = new AsyncHttpClient();
        hotvoterclient.setTimeout(Constant.TimeOut);
        hotvoterclient.get(getActivity(), URLs.getPhotoActions(getActivity(), photoslist.get(position).pt_id + "", Constant.VOTE_TYPE_HOT + ""), new getVotersforHotHandler());
    }

    /**
     * Same parsing rules as the OMG handler, filling hotvoterlist.
     */
    private class getVotersforHotHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Debug.e(TAG, "hotvoterlist Size ========================= " + hotvoterlist.size());
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "getVotersforHotHandler response " + JsonResponse);

                GetPhotoActionResponse getPhotoActionResponse = new Gson().fromJson(JsonResponse, GetPhotoActionResponse.class);
                if (getPhotoActionResponse != null) {
                    if (getPhotoActionResponse.getPhotoActionClass.error.code == 0) {
                        hotvoterlist.addAll(getPhotoActionResponse.getPhotoActionClass.getphotoactionlist);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Same flow as getVotersforOmg, for CUTE voters.
     */
    private void getVotersforCute() {
        if (cutevoterclient != null) {
            cutevoterclient.cancelRequests(getActivity(), true);
        }
        cutevoterlist.clear();
        cutevoterclient = new AsyncHttpClient();
        cutevoterclient.setTimeout(Constant.TimeOut);
        cutevoterclient.get(getActivity(), URLs.getPhotoActions(getActivity(), photoslist.get(position).pt_id + "", Constant.VOTE_TYPE_CUTE + ""), new getVotersforCuteHandler());
    }

    /**
     * Same parsing rules as the OMG handler, filling cutevoterlist.
     */
    private class getVotersforCuteHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Debug.e(TAG, "cutevoterlist Size ========================= " + cutevoterlist.size());
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "getVotersforCuteHandler response " + JsonResponse);

                GetPhotoActionResponse getPhotoActionResponse = new Gson().fromJson(JsonResponse, GetPhotoActionResponse.class);
                if (getPhotoActionResponse != null) {
                    if (getPhotoActionResponse.getPhotoActionClass.error.code == 0) {
                        cutevoterlist.addAll(getPhotoActionResponse.getPhotoActionClass.getphotoactionlist);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }


    /**
     * Same flow as getVotersforOmg, for WOW voters.
     */
    private void getVotersforWOW() {
        if (wowvoterclient != null) {
            wowvoterclient.cancelRequests(getActivity(), true);
        }
        wowvoterlist.clear();
        wowvoterclient = new AsyncHttpClient();
        wowvoterclient.setTimeout(Constant.TimeOut);
        wowvoterclient.get(getActivity(), URLs.getPhotoActions(getActivity(), photoslist.get(position).pt_id + "", Constant.VOTE_TYPE_WOW + ""), new getVotersforWOWHandler());
    }

    /**
     * Same parsing rules as the OMG handler, filling wowvoterlist.
     */
    private class getVotersforWOWHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Debug.e(TAG, "wowvoterlist Size ========================= " + wowvoterlist.size());
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "getVotersforWOWHandler response " + JsonResponse);

                GetPhotoActionResponse getPhotoActionResponse = new Gson().fromJson(JsonResponse, GetPhotoActionResponse.class);
                if (getPhotoActionResponse != null) {
                    if (getPhotoActionResponse.getPhotoActionClass.error.code == 0) {
                        wowvoterlist.addAll(getPhotoActionResponse.getPhotoActionClass.getphotoactionlist);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Utils.GetPhotoVoteString builds the label from the type name and the count. Enabling also
     * restores full alpha, and only this type switches to the highlight colour.
     */
    private void SetHotVoteEnable(String hotvotecount) {
        txthot.setText(Utils.GetPhotoVoteString(getActivity(), getResources().getString(R.string.hot), hotvotecount + ""));
        txthot.setTextColor(Utils.getColor(getActivity(), R.color.txt_ff6d00));
        txthot.setEnabled(true);
        txthot.setAlpha(1f);
    }

    /**
     * Enables the CUTE label with its count. The text colour stays at the value ResetVoteButton
     * set.
     */
    private void SetCuteVoteEnable(String cutevotecount) {
        txtcute.setText(Utils.GetPhotoVoteString(getActivity(), getResources().getString(R.string.cute), cutevotecount + ""));
        txtcute.setEnabled(true);
        txtcute.setAlpha(1f);
    }

    /**
     * Enables the WOW label with its count. The colour is left as reset.
     */
    private void SetWowVoteEnable(String wowvotecount) {
        txtwow.setText(Utils.GetPhotoVoteString(getActivity(), getResources().getString(R.string.wow), wowvotecount + ""));
        txtwow.setEnabled(true);
        txtwow.setAlpha(1f);
    }

    /**
     * Enables the OMG label with its count. The colour is left as reset.
     */
    private void SetOMGVoteEnable(String omgvotecount) {
        txtomg.setText(Utils.GetPhotoVoteString(getActivity(), getResources().getString(R.string.omg), omgvotecount + ""));
        txtomg.setEnabled(true);
        txtomg.setAlpha(1f);
    }

    View.OnClickListener MoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowMoreDialog();

        }
    };

    /**
     * Any menu still open is dismissed and dropped first, so only one exists at a time. The window
     * is transparent and fills the parent, so the inflated layout draws the visible box.
     */
    private void ShowMoreDialog() {
        if (dialogspinner != null) {
            if (dialogspinner.isShowing())
                dialogspinner.dismiss();
            dialogspinner = null;
        }
        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogspinner, null);
        lvdialogSpinner = view.findViewById(R.id.lvdialogSpinner);
        dialogSpinnerAdapter = new DialogSpinnerAdapter(getActivity());
        lvdialogSpinner.setAdapter(dialogSpinnerAdapter);
        lvdialogSpinner.setOnItemClickListener(SpinnerClick);
        dialogSpinnerAdapter.addAll(GetDialogSpinnerlist());
        dialogspinner.setContentView(view);
        dialogspinner.show();
    }

    /**
     * Builds a fresh list on every open. Actions are dispatched by type_id rather than by row,
     * because the middle item may be missing. Example: when this photo is already the profile
     * picture, the list is [save "0", delete "2"], and tapping row 1 reads "2" and deletes.
     */
    private ArrayList<Spinner> GetDialogSpinnerlist() {

        dialogspinnerlist = new ArrayList<>();
        Spinner spinner = new Spinner();
        spinner.type = getResources().getString(R.string.save_photo);
        spinner.type_id = "0";
        dialogspinnerlist.add(spinner);

        // the current profile picture can't be made the profile picture again
        if (!photoslist.get(position).photo.equals(Utils.getPref(getActivity(), PreferenceField.userPic, ""))) {
            spinner = new Spinner();
            spinner.type = getResources().getString(R.string.make_profile_pic);
            spinner.type_id = "1";
            dialogspinnerlist.add(spinner);
        }

        spinner = new Spinner();
        spinner.type = getResources().getString(R.string.delete_photo);
        spinner.type_id = "2";
        dialogspinnerlist.add(spinner);

        return dialogspinnerlist;
    }

    /**
     * This must be the same list the adapter shows, because SpinnerClick indexes it by the tapped
     * row.
     */
    private ArrayList<Spinner> dialogspinnerlist = new ArrayList<>();
    private DialogSpinnerAdapter dialogSpinnerAdapter;
    private Dialog dialogspinner, savephotodialog;
    private ListView lvdialogSpinner;
    AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The menu closes before the chosen action runs, so any dialog opened next appears on
            // its own.
            dialogspinner.dismiss();
            String report_id = dialogspinnerlist.get(i).type_id;
            if (report_id.equals("0")) {
                //save img
                SavePhoto();
            } else if (report_id.equals("1")) {
                //make
                MakeProfilePic();
            } else if (report_id.equals("2")) {
                // delete img
                DeletePhoto();
            }
        }
    };

    /**
     * saveImage runs on an AsyncTask background thread. Only the dialog is posted back to the UI
     * thread.
     */
    private void SavePhoto() {
        new DownloadImage().execute();
    }

    /**
     * Builds the "big" image URL, then loads it through the image loader into a throwaway
     * ImageView. When loading completes, the bitmap is written with CapturePhotoUtils.insertImage,
     * which gets the URL and an empty string.
     */
    public void saveImage(String image) {
        String url = Utils.GetProfilePath(getActivity(), image, "big");
        final ImageView imageView = new ImageView(getActivity());
        imageLoader.displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                CapturePhotoUtils.insertImage(getContentResolver(), bitmap, url, "");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The confirmation is queued straight after the load is started, without waiting for
        // onLoadingComplete.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowSavePhotoDialog(getResources().getString(R.string.photo_save), getResources().getString(R.string.photo_save_msg));
            }
        });
    }

    /**
     * Reads position when the task runs, which is the photo on screen when the user picked save.
     */
    private class DownloadImage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            saveImage(photoslist.get(position).photo);
            return null;
        }
    }

    /**
     * A new dialog is built each time. The field keeps the latest one so that OkSaveClick can
     * dismiss it.
     */
    private void ShowSavePhotoDialog(String title, String msg) {
        savephotodialog = new Dialog(getActivity());
        savephotodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        savephotodialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        savephotodialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog, null);
        TextView txttitle = view.findViewById(R.id.txttitle);
        txttitle.setText(title);
        TextView txtmsg = view.findViewById(R.id.txtmsg);
        txtmsg.setText(msg);
        TextView txtok = view.findViewById(R.id.txtok);
        txtok.setOnClickListener(OkSaveClick);
        savephotodialog.setContentView(view);
        savephotodialog.show();
    }

    View.OnClickListener OkSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            savephotodialog.dismiss();
        }
    };

    /**
     * Sends the current photo's pt_id. The request is not stored, so nothing cancels it.
     */
    private void MakeProfilePic() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(getActivity(), URLs.setProfilePicture(getActivity(), photoslist.get(position).pt_id + ""), new setProfilePictureHandler());
    }

    private Dialog profilepicupdatedialog;

    private class setProfilePictureHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Only a success value of 1 counts. The photo is then stored locally as the profile
         * picture, which also hides the "make profile picture" item the next time the menu opens
         * for this photo.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "setProfilePicture response " + JsonResponse);

                SampleResponse sampleResponse = new Gson().fromJson(JsonResponse, SampleResponse.class);
                if (sampleResponse != null) {
                    if (sampleResponse.commonResponse.success == 1) {
                        Utils.UpdateProfilePic(getActivity(), photoslist.get(position).photo);
                        ShowProfilePicUpdateDialog();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Plain confirmation using the shared custom_dialog layout. OkClick dismisses the instance
     * kept in the field.
     */
    private void ShowProfilePicUpdateDialog() {
        profilepicupdatedialog = new Dialog(getActivity());
        profilepicupdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profilepicupdatedialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        profilepicupdatedialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog, null);
        TextView txttitle = view.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.profile_photo));
        TextView txtmsg = view.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.profile_photo_msg));
        TextView txtok = view.findViewById(R.id.txtok);
        txtok.setOnClickListener(OkClick);
        profilepicupdatedialog.setContentView(view);
        profilepicupdatedialog.show();
    }

    View.OnClickListener OkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profilepicupdatedialog.dismiss();
        }
    };


    /**
     * Only asks for confirmation; the delete request is sent from ActionDeleteClick.
     */
    private void DeletePhoto() {
        deletephotodialog = new Dialog(getActivity());
        deletephotodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deletephotodialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        deletephotodialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog_report_0, null);
        TextView txttitle = view.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.delete_photo));
        TextView txtmsg = view.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.delete_photo_msg));
        TextView txtcancels = view.findViewById(R.id.txtcancel);
        txtcancels.setText(getResources().getString(R.string.cancel));
        txtcancels.setOnClickListener(CancelReportClick);
        TextView txtaction = view.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.delete));
        txtaction.setOnClickListener(ActionDeleteClick);
        deletephotodialog.setContentView(view);
        deletephotodialog.show();
    }

    private Dialog deletephotodialog;
    View.OnClickListener CancelReportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deletephotodialog.dismiss();
        }
    };
    /**
     * Closes the confirmation, then requests deletion of the photo at the current position.
     */
    View.OnClickListener ActionDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deletephotodialog.dismiss();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(getActivity(), URLs.deletePhoto(getActivity(), photoslist.get(position).pt_id + ""), new deletePhotoHandler());
        }
    };

    private class deletePhotoHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Decoding or parsing exceptions are printed and swallowed, so the screen stays open as it
         * does for a refused delete.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "deletePhotoHandler response " + JsonResponse);

                SampleResponse sampleResponse = new Gson().fromJson(JsonResponse, SampleResponse.class);
                if (sampleResponse != null && sampleResponse.commonResponse.success == 1) {
                    // If the deleted photo is the current profile picture, the stored picture is
                    // cleared. The deleted pt_id is then returned with RESULT_OK so the caller can
                    // drop it from its own list. A refused delete leaves both as they are.
                    if (Utils.getPref(getActivity(), PreferenceField.userPic, "").equals(photoslist.get(position).photo)) {
                        Utils.UpdateProfilePic(getActivity(), "");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("pt_id", photoslist.get(position).pt_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }


    // <region photo-Vote related code>
    public void triggerActionPopup(boolean bShow) {
        // Showing plays the pop sound, makes the popup visible as its 300ms fade-in starts, and
        // slides the error box to translationY 0 over 400ms. Hiding fades to 0, sets GONE when the
        // fade ends, and slides the box back down 50dp. Each listener clears itself on end because
        // the view's animator is reused, and a stale listener would fire on the next animation.
        if (bShow) {
            Utils.executeSound(popUpSound, getActivity(), true);
            actionPopAwesome.animate().alpha(1f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            actionPopAwesome.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            actionPopAwesome.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
            errorWrapper.animate().translationY(0)
                    .setDuration(400)
                    .start();
        } else {
            actionPopAwesome.animate().alpha(0).setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            actionPopAwesome.setVisibility(View.GONE);
                            actionPopAwesome.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
            errorWrapper.animate().translationY(Utils.dpToPx(getActivity(), 50)).setDuration(400).start();

        }
    }

    /**
     * Holds the row index the vote was sent for. The list is chosen by voterid when the response
     * arrives.
     */
    public class VoteAndMatchCallHandler extends AsyncHttpResponseHandler {
        private int position = 0;

        private VoteAndMatchCallHandler(int position) {
            this.position = position;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String JsonResponse = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + JsonResponse);
                SampleResponse sampleResponse = new Gson().fromJson(JsonResponse, SampleResponse.class);
                if (sampleResponse != null) {
                    if (voterid == Constant.VOTE_TYPE_OMG) {
                        omgvoterlist.get(position).isVoted = true;
                        // Marks the row as voted and passes the list to the adapter again so the
                        // row can show the new state.
                        voterFriendAdapter.addAll(omgvoterlist);
                    } else if (voterid == Constant.VOTE_TYPE_HOT) {
                        hotvoterlist.get(position).isVoted = true;
                        voterFriendAdapter.addAll(hotvoterlist);
                    } else if (voterid == Constant.VOTE_TYPE_CUTE) {
                        cutevoterlist.get(position).isVoted = true;
                        voterFriendAdapter.addAll(cutevoterlist);
                    } else if (voterid == Constant.VOTE_TYPE_WOW) {
                        wowvoterlist.get(position).isVoted = true;
                        voterFriendAdapter.addAll(wowvoterlist);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * The panel is made visible as the 300ms fade-in starts and set to GONE only after the
     * fade-out ends, so it stays visible for the whole animation. Each listener clears itself so a
     * later animation on the same view does not run it again.
     */
    private void triggerVoterPopup(final boolean toShow) {
        if (toShow) {
            votersDialogWrapper.animate().alpha(1f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            votersDialogWrapper.setAlpha(0);
                            votersDialogWrapper.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            votersDialogWrapper.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        } else {
            votersDialogWrapper.animate().alpha(0).setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            votersDialogWrapper.setVisibility(View.GONE);
                            votersDialogWrapper.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
        }
    }

    // </region photo-Vote related code>
}
