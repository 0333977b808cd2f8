/*
 * Shows a swipeable full-screen pager of profile photos passed in as a JSON list, with an image
 * counter, a view count, four vote buttons and a report option for the photo on screen. When there
 * is more than one photo, initview pads the list with a copy of the last photo at the front and a
 * copy of the first at the end. onPageScrollStateChanged then jumps from those copies to the
 * matching real pages without animation, so swiping wraps around. Every page change goes through
 * LoadInfo, which stores the pager index in position, resets the vote buttons and fetches that
 * photo's info; getPicInfoHandler then fills in the view count and marks any existing vote through
 * BindInfo. Votes and reports are sent for photoslist.get(position), so position must always be an
 * index into the padded list.
 */
package com.app.dashboard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.DialogSpinnerAdapter;
import com.app.adapter.ProfilePhotoPagerAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.NestingViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.GetProfilePhotoInfoResponse;
import com.sydalor.object.Photos;
import com.sydalor.object.SampleResponse;
import com.sydalor.object.Spinner;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ProfilePhotoViewActivity extends BaseActivity {
    private String TAG = ProfilePhotoViewActivity.class.getSimpleName();
    private TextView txtomg, txthot, txtcute, txtwow, txtviews, txtcountimage;
    private ImageView imgclose, imgmore;
    /**
     * Holds the padded list once initview has run: for N > 1 photos it has N + 2 entries, with the
     * real photos at indices 1 to N.
     */
    private ArrayList<Photos> photoslist = new ArrayList<Photos>();
    private ProfilePhotoPagerAdapter profilePhotoPagerAdapter;
    private NestingViewPager pager_profile_photo_viewer;
    private GetProfilePhotoInfoResponse getProfilePhotoInfoResponse;
    /**
     * Current pager index into the padded photoslist, not the photo's number in the counter;
     * initview and LoadInfo set it, and the vote and report requests read it.
     */
    private int position = 0;
    private LinearLayout lnrshow;
    View.OnClickListener CloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };
    View.OnClickListener MoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ShowMoreDialog();
        }
    };
    private Dialog dialogspinner, reportdialog;
    private ListView lvdialogSpinner;
    private DialogSpinnerAdapter dialogSpinnerAdapter;
    private ArrayList<Spinner> dialogspinnerlist = new ArrayList<Spinner>();
    /**
     * The tapped row index is looked up in dialogspinnerlist, which GetDialogSpinnerlist rebuilds
     * from the same entries it hands to the adapter, so row i and list item i match; type_id "0"
     * is the only case acted on, and it opens the report confirmation.
     */
    AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            dialogspinner.dismiss();
            if(dialogspinnerlist.get(i).type_id.equals("0")){
                ReportPhotoDialog();
            }
        }
    };
    View.OnClickListener CancelReportClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reportdialog.dismiss();
        }
    };
    View.OnClickListener ActionReportClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses the confirmation and reports the photo at the current index, sending the
            // profileId extra with its pp_id, pt_id and photo values; photoReportHandler closes
            // the screen if the server answers with error code 0.
            reportdialog.dismiss();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            client.get(getActivity(), URLs.photoReport(getActivity(), getIntent().getStringExtra("profileId"), "" + photoslist.get(position).pp_id, "" + photoslist.get(position).pt_id, "" + photoslist.get(position).photo), new photoReportHandler());
        }
    };
    View.OnClickListener OMGClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each of the four vote listeners only passes its vote type constant to votePhoto.
            votePhoto(Constant.VOTE_TYPE_OMG);
        }
    };
    View.OnClickListener HOTClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            votePhoto(Constant.VOTE_TYPE_HOT);
        }
    };
    View.OnClickListener CUTEClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            votePhoto(Constant.VOTE_TYPE_CUTE);
        }
    };
    View.OnClickListener WOWClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            votePhoto(Constant.VOTE_TYPE_WOW);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilephotoviewactivity);
        Utils.googleTrack("Profile Photo View", getApplication());
        // Without a connection initview is skipped, so no views are bound and no photo list is
        // read.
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

    private void initview() {
        // Both the photolist JSON extra and the pos extra are required; if either is missing, the
        // activity closes before any view is touched.
        if (getIntent() != null && getIntent().hasExtra("photolist") && getIntent().hasExtra("pos")) {
            String photoliststring = getIntent().getStringExtra("photolist");
            // The TypeToken keeps the generic ArrayList<Photos> type, so Gson builds Photos
            // objects rather than untyped maps; a null result is handled below.
            photoslist = new Gson().<ArrayList<Photos>>fromJson(photoliststring, new TypeToken<ArrayList<Photos>>() {
            }.getType());
        } else {
            finish();
            return;
        }
        if (photoslist != null) {
            txtomg = (TextView) findViewById(R.id.txtomg);
            txtomg.setOnClickListener(OMGClick);
            txthot = (TextView) findViewById(R.id.txthot);
            txthot.setOnClickListener(HOTClick);
            imgclose = (ImageView) findViewById(R.id.imgclose);
            imgclose.setOnClickListener(CloseClick);
            txtcute = (TextView) findViewById(R.id.txtcute);
            txtcute.setOnClickListener(CUTEClick);
            txtwow = (TextView) findViewById(R.id.txtwow);
            txtwow.setOnClickListener(WOWClick);
            txtcountimage = (TextView) findViewById(R.id.txtcountimage);
            txtviews = (TextView) findViewById(R.id.txtviews);
            position = getIntent().getIntExtra("pos", 0);
            // The requested index is shifted by one when padding will be added, because the padded
            // list starts with a copy of the last photo; for pos 0 among three photos, the pager
            // opens on index 1, the real first photo.
            if (photoslist.size() > 1) {
                position = position + 1;
            }
            lnrshow = (LinearLayout) findViewById(R.id.lnrshow);
            imgmore = (ImageView) findViewById(R.id.imgmore);
            imgmore.setOnClickListener(MoreClick);
            pager_profile_photo_viewer = (NestingViewPager) findViewById(R.id.pager_profile_photo_viewer);
            // Padding for wrap-around: photos A, B, C become C, A, B, C, A, so the page before A
            // shows C and the page after C shows A.
            if (photoslist.size() > 1) {
                Photos photosfirst = photoslist.get(0);
                Photos photoslast = photoslist.get(photoslist.size() - 1);
                photoslist.add(0, photoslast);
                photoslist.add(photosfirst);
            }
            profilePhotoPagerAdapter = new ProfilePhotoPagerAdapter(getSupportFragmentManager(), photoslist);
            pager_profile_photo_viewer.setAdapter(profilePhotoPagerAdapter);
            pager_profile_photo_viewer.setPagingEnabled(true);
            // Setting the offscreen limit to the full count keeps every page alive, including the
            // two copies, so no page is destroyed and recreated while swiping.
            pager_profile_photo_viewer.setOffscreenPageLimit(profilePhotoPagerAdapter.getCount());
            pager_profile_photo_viewer.addOnPageChangeListener(onPageChangeListener);
            // The listener is attached before setCurrentItem, and LoadInfo is also called
            // directly, so the starting page's info loads even if no selection callback fires for
            // it.
            pager_profile_photo_viewer.setCurrentItem(position);
            LoadInfo(position);
        } else {
            finish();
        }
    }

    private void ShowMoreDialog() {
        // Any previous menu dialog is dismissed and dropped, so only one is on screen; the dialog
        // and its list are rebuilt on every tap.
        if (dialogspinner != null) {
            if (dialogspinner.isShowing()) {
                dialogspinner.dismiss();
            }
            dialogspinner = null;
        }
        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background and a match-parent size leave the inflated layout alone
        // to decide what is drawn across the screen.
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View v = getLayoutInflater().inflate(R.layout.dialogspinner, null);
        lvdialogSpinner = (ListView) v.findViewById(R.id.lvdialogSpinner);
        dialogSpinnerAdapter = new DialogSpinnerAdapter(getActivity());
        lvdialogSpinner.setAdapter(dialogSpinnerAdapter);
        lvdialogSpinner.setOnItemClickListener(SpinnerClick);
        dialogSpinnerAdapter.addAll(GetDialogSpinnerlist());
        dialogspinner.setContentView(v);
        dialogspinner.show();
    }

    private ArrayList<Spinner> GetDialogSpinnerlist() {
        // Replaces the field rather than appending to it, so repeated taps do not duplicate the
        // single report entry.
        dialogspinnerlist = new ArrayList<Spinner>();
        Spinner obj = new Spinner();
        obj.type = getResources().getString(R.string.report_photo);
        obj.type_id = "0";
        dialogspinnerlist.add(obj);
        return dialogspinnerlist;
    }

    private void ReportPhotoDialog() {
        // Built fresh each time; the cancel and report listeners dismiss whatever instance is
        // currently held in reportdialog.
        reportdialog = new Dialog(getActivity());
        reportdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reportdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.custom_dialog_report_0, null);
        TextView txttitle = (TextView) v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.report));
        TextView txtmsg = (TextView) v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.report_photo_msg));
        TextView txtcancel = (TextView) v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelReportClick);
        TextView txtaction = (TextView) v.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.report));
        txtaction.setOnClickListener(ActionReportClick);
        reportdialog.setContentView(v);
        reportdialog.show();
    }

    private void votePhoto(int votetype) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // The vote is sent for the photo at the current index along with the profileId extra. The
        // handler is given the index at send time, so a late reply can be matched against the page
        // then on screen.
        client.get(getActivity(), URLs.addPhotoActions(getActivity(), getIntent().getStringExtra("profileId"), "" + photoslist.get(position).pt_id, "" + votetype), new votePhotoHandler(votetype, position));
    }

    /**
     * Carries the vote type and the pager index the vote was made on.
     */
    private class votePhotoHandler extends AsyncHttpResponseHandler {
        private int voteId, position;

        public votePhotoHandler(int voteId, int position) {
            this.voteId = voteId;
            this.position = position;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String responseString = new String(arg2, "UTF-8");
                Debug.e(TAG, "votePhotoHandler response " + responseString);
                SampleResponse sampleResponse = new Gson().fromJson(responseString, SampleResponse.class);
                if (sampleResponse != null) {
                    // Buttons change only if the server reports error code 0 and the user is still
                    // on the same pager index; a reply arriving after a swipe is ignored, because
                    // LoadInfo has already reset the buttons for the new page.
                    if (sampleResponse.commonResponse.error.code == 0) {
                        if (this.position == ProfilePhotoViewActivity.this.position) {
                            updateVoteButtons(voteId);
                        }
                    }
                }
            } catch (Exception e) {
                // Undecodable or unexpected JSON, including a missing nested field, lands here and
                // leaves the buttons unchanged.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Shows or hides the more button and the lnrshow row together.
     */
    public void ShowView(boolean isShow) {
        if (isShow) {
            imgmore.setVisibility(View.VISIBLE);
            lnrshow.setVisibility(View.VISIBLE);

        } else {
            imgmore.setVisibility(View.GONE);
            lnrshow.setVisibility(View.GONE);

        }
    }

    /**
     * A report answered with error code 0 closes the viewer; any other outcome leaves it open and
     * only logs.
     */
    private class photoReportHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String responseString = new String(arg2, "UTF-8");
                Debug.e(TAG, "photoReportHandler response " + responseString);
                SampleResponse sampleResponse = new Gson().fromJson(responseString, SampleResponse.class);
                if (sampleResponse != null) {
                    if (sampleResponse.commonResponse.error.code == 0) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Used only by getPicInfo, so that the previous info request can be cancelled; vote and report
     * requests use their own clients and are not cancelled.
     */
    AsyncHttpClient client;

    private class getPicInfoHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String responseString = new String(arg2, "UTF-8");
                Debug.e(TAG, "getPicInfoHandler response " + responseString);
                // The parsed response is kept in a field because BindInfo reads it from there
                // rather than from a parameter.
                getProfilePhotoInfoResponse = new Gson().fromJson(responseString, GetProfilePhotoInfoResponse.class);
                if (getProfilePhotoInfoResponse != null) {
                    if (getProfilePhotoInfoResponse.getProfilePhotoClass.error.code == 0) {
                        BindInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    private void getPicInfo(String photoid, String profileid) {
        // Cancelling the earlier client's requests for this activity, with interruption allowed,
        // means that while swiping only the newest page's info request stays pending.
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(getActivity(), URLs.getProfilePhotoInfos(getActivity(), photoid, profileid), new getPicInfoHandler());
    }

    private void BindInfo() {
        if (getProfilePhotoInfoResponse != null) {
            // A count above 1 is shown as the number followed by the views string; a count of 1 or
            // 0, or a missing response, shows the single-view string instead.
            if (getProfilePhotoInfoResponse.getProfilePhotoClass.view > 1) {
                txtviews.setText(getProfilePhotoInfoResponse.getProfilePhotoClass.view + " " + getResources().getString(R.string.views));
            } else {
                txtviews.setText(getResources().getString(R.string.oneviews));
            }
        } else {
            txtviews.setText(getResources().getString(R.string.oneviews));
        }
        // A user_voted of -1 leaves the buttons as ResetVoteButton left them; any other value is
        // passed on as a vote type.
        if (getProfilePhotoInfoResponse.getProfilePhotoClass.user_voted != -1) {
            updateVoteButtons(getProfilePhotoInfoResponse.getProfilePhotoClass.user_voted);
        }
    }

    /**
     * Restores all four vote buttons to the normal colour, enabled and fully opaque; LoadInfo
     * calls it before each fetch, so a vote shown for one photo does not carry over to the next.
     */
    private void ResetVoteButton() {
        txtomg.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txtomg.setEnabled(true);
        txtomg.setAlpha(1f);
        txthot.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txthot.setEnabled(true);
        txthot.setAlpha(1f);
        txtcute.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txtcute.setEnabled(true);
        txtcute.setAlpha(1f);
        txtwow.setTextColor(Utils.getColor(getActivity(), R.color.photo_txt_color));
        txtwow.setEnabled(true);
        txtwow.setAlpha(1f);
    }

    /**
     * Locks voting after a vote: all four buttons are disabled and dimmed to half opacity, then
     * the one matching votetype gets the highlight colour and full opacity; an unknown type leaves
     * all four dimmed with none highlighted.
     */
    private void updateVoteButtons(int votetype) {
        txtomg.setEnabled(false);
        txtomg.setAlpha(0.5f);
        txthot.setEnabled(false);
        txthot.setAlpha(0.5f);
        txtcute.setEnabled(false);
        txtcute.setAlpha(0.5f);
        txtwow.setEnabled(false);
        txtwow.setAlpha(0.5f);
        if (votetype == Constant.VOTE_TYPE_OMG) {
            txtomg.setTextColor(Utils.getColor(getActivity(), R.color.txt_ff6d00));
            txtomg.setAlpha(1f);
        } else if (votetype == Constant.VOTE_TYPE_HOT) {
            txthot.setTextColor(Utils.getColor(getActivity(), R.color.txt_ff6d00));
            txthot.setAlpha(1f);
        } else if (votetype == Constant.VOTE_TYPE_CUTE) {
            txtcute.setTextColor(Utils.getColor(getActivity(), R.color.txt_ff6d00));
            txtcute.setAlpha(1f);
        } else if (votetype == Constant.VOTE_TYPE_WOW) {
            txtwow.setTextColor(Utils.getColor(getActivity(), R.color.txt_ff6d00));
            txtwow.setAlpha(1f);
        }
    }

    private void LoadInfo(int pos) {
        // The raw pager index is kept in position for requests, while the local pos is folded back
        // into the range 1 to N for the counter only.
        position = pos;
        ResetVoteButton();
        // Worked example with photos A, B, C: the padded size is 5, so index 4 (the copy of A)
        // shows 1/3 and index 0 (the copy of C) shows 3/3, while indices 1 to 3 show their own
        // numbers.
        if (photoslist.size() > 1) {
            int newpos = photoslist.size();
            if (pos > (newpos - 2)) {
                pos = 1;
            }
            if (pos <= 0) {
                pos = newpos - 2;
            }
            // The denominator subtracts the two padding copies.
            txtcountimage.setText(pos + "/" + (photoslist.size() - 2));
            // Info is fetched for the photo at the raw index, so a copy page requests the same
            // pt_id and pp_id as the photo it mirrors.
            getPicInfo("" + photoslist.get(position).pt_id, "" + photoslist.get(position).pp_id);
        } else {
            // A single photo gets no padding, so index 0 is used as is and the counter stays at
            // 1/1.
            txtcountimage.setText("1/1");
            getPicInfo("" + photoslist.get(position).pt_id, "" + photoslist.get(position).pp_id);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LoadInfo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Waiting for the idle state lets the swipe finish on a copy page before the jump,
            // which is made without animation so the switch to the matching real page is not seen.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int currentpos = pager_profile_photo_viewer.getCurrentItem();
                // With N > 1 real photos the count is N + 2, so lastReal is N, the index of the
                // real last photo; settling on 0 jumps there, and settling on N + 1 jumps to 1.
                int lastReal = pager_profile_photo_viewer.getAdapter().getCount() - 2;
                if (currentpos == 0)
                    pager_profile_photo_viewer.setCurrentItem(lastReal,false);
                else if (currentpos > lastReal)
                    pager_profile_photo_viewer.setCurrentItem(1,false);
            }
        }
    };
}
