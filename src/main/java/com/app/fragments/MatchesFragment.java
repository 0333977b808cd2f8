/*
 * Shows a paged list of alerts loaded from the notifications endpoint and lets the user act on
 * each row. LoadInitialData starts a fresh load of 20 rows, and more pages are appended when the
 * list is scrolled to its end. Paging is coordinated by the shared alertlist, Skip, isFinished and
 * NoLoadMore fields, which the scroll listener reads and GetVisitsHandler updates. A tap sends
 * non-privileged users to the upgrade screen; otherwise it either sends a wink or checks block
 * status before opening a profile. LoadInitialData must only run after onCreateView, because it
 * uses the list, footer wheel and error view set up there.
 */
package com.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.GetMatchesAlertAdapter;
import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.GetAlertResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class MatchesFragment extends BaseFragment {
    private String TAG = MatchesFragment.class.getSimpleName();
    private AsyncHttpClient client, asyncHttpClient;
    /**
     * Page size: sent as the row count of each request, and compared with the returned page size
     * to decide whether another page may exist.
     */
    private int Top = 20;
    /**
     * Offset of the next page. It advances by Top only after a full page, e.g. 20 rows move it
     * from 0 to 20, and a following page of 7 rows leaves it at 20.
     */
    private int Skip = 0;
    private View Footerview;
    private ProgressWheel wheel;
    /**
     * True only while no list request is running. It starts false, so scrolling loads nothing
     * until the first request has finished.
     */
    private boolean isFinished = false;
    /**
     * Set once a page is short, empty or carries an error code. It blocks further paging until
     * LoadFreshAlerts resets it.
     */
    private boolean NoLoadMore = false;
    /**
     * Rows from every loaded page so far; click positions index into this list. Being a fragment
     * field, it outlives a recreated view.
     */
    private ArrayList<GetAlertResponse.GetAlert.Alerts> alertlist = new ArrayList<GetAlertResponse.GetAlert.Alerts>();
    private GetMatchesAlertAdapter getAlertAdapter;
    private UpdatePrivilegedData updatePrivilegedData;
    private TextView tvNoWinks;
    private ListView lstmatch;
    private LinearLayout txterror;
    /**
     * A non-privileged user gets the upgrade screen on any tap. When the adapter reports id -1 the
     * row gets a wink; any other row opens the profile flow via a block check.
     */
    AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Debug.e(TAG, id + "");
            if (Utils.UserPrivileged(getActivity())) {
                if (id == -1) {
                    sendWink(position);
                } else {
                    String otherProfileID = alertlist.get(position).id + "";
                    CheckprofileBlocked(otherProfileID);
                }
            } else {
                Intent PriIntent = new Intent(getActivity(), BecomePrivilegedActivity.class);
                startActivity(PriIntent);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws if the receiver was never registered, e.g. when
            // registration in onCreateView failed, so the error is caught here.
            getActivity().unregisterReceiver(updatePrivilegedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UPDATE_PRIVILEGED broadcast: hands the current rows to the adapter again and
     * updates the empty view.
     */
    private void LoadPrivilegedData() {
        getAlertAdapter.addAll(alertlist);
        ShowEmptyScreen();

    }

    private class UpdatePrivilegedData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadPrivilegedData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_matches, container,
                false);
        // If anything here throws, the view is still returned, but later calls that use the list
        // views may hit unset fields.
        try {
            updatePrivilegedData = new UpdatePrivilegedData();
            getActivity().registerReceiver(
                    updatePrivilegedData,
                    new IntentFilter(Constant.UPDATE_PRIVILEGED));
            SetupView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the spinner footer shown while a further page loads. It starts INVISIBLE, which keeps
     * its space in the list; the scroll listener shows it and it is set GONE once no more pages
     * remain.
     */
    private View AddFooterView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Footerview = inflater.inflate(R.layout.materialprogress, null);
        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.getLayoutParams().width = (int) this.getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
        wheel.setSpinSpeed(0.5F);
        wheel.setProgress(1f);
        wheel.spin();
        return Footerview;
    }

    private void SetupView(View v) {
        lstmatch = (ListView) v.findViewById(R.id.lstmatch);
        lstmatch.setOnScrollListener(onScrollListener);
        // The footer is added as non-selectable and before setAdapter, which older Android
        // versions require for footers.
        if (lstmatch.getFooterViewsCount() == 0)
            lstmatch.addFooterView(AddFooterView(), null, false);
        getAlertAdapter = new GetMatchesAlertAdapter(getActivity());
        lstmatch.setAdapter(getAlertAdapter);
        // Shows rows already held from an earlier view of this fragment.
        getAlertAdapter.addAll(alertlist);
        lstmatch.setOnItemClickListener(ItemClick);
        txterror = (LinearLayout) v.findViewById(net.ixdania.R.id.txterror);
        txterror.setVisibility(View.GONE);
        tvNoWinks = (TextView) v.findViewById(R.id.tvNoWinks);
        tvNoWinks.setTypeface(Utils.getAmatic(getActivity()));
    }

    /**
     * Cancels any earlier block check on the old client before starting a new one, so a later tap
     * does not race an earlier one. The query part of the URL is escaped before sending, and any
     * exception here simply means no screen opens.
     */
    private void CheckprofileBlocked(String to_id) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URLs.checkBlocked(getActivity(), to_id);

            String encodeURL = URIUtil.encodeQuery(url, "UTF-8");
            client.get(getActivity(), encodeURL, new CheckprofileBlockedHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView,
                             int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer, so it is at least 1 even with no rows loaded.
            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    if (isFinished && !NoLoadMore) {
                        // the last item is on screen: load the next page
                        if (totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                            // Cleared before requesting so repeated scroll callbacks do not start
                            // a second load while this one runs.
                            isFinished = false;
                            wheel.setVisibility(View.VISIBLE);
                            GetAlerts();
                        }
                    }
                } else {
                    // Shown on every scroll callback while offline.
                    ShowNoNetworkScreen();
                }
            }
        }
    };

    public void LoadInitialData() {
        LoadFreshAlerts();
    }

    /**
     * When offline, it only shows the no-network screen and keeps the current rows and paging
     * state. Otherwise it resets paging, passes the emptied list to the adapter, and requests the
     * first page at offset 0.
     */
    private void LoadFreshAlerts() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }
        this.Skip = 0;
        NoLoadMore = false;
        isFinished = false;
        txterror.setVisibility(View.GONE);
        wheel.setVisibility(View.GONE);
        this.alertlist.clear();
        getAlertAdapter.addAll(alertlist);
        GetAlerts();
    }

    /**
     * Cancels the previous list request before creating a new client. It requests Top rows
     * starting at Skip, with a fixed "3" as the first argument.
     */
    private void GetAlerts() {
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        asyncHttpClient.get(getActivity(), URLs.GetNotifications(getActivity(), "3", Top + "", Skip + ""), new GetVisitsHandler());
    }

    /**
     * The error layout is shown only when no rows are held. It runs after every request finishes,
     * including failed ones.
     */
    private void ShowEmptyScreen() {
        if (alertlist.size() == 0) {
            txterror.setVisibility(View.VISIBLE);
        } else txterror.setVisibility(View.GONE);
    }

    /**
     * Carries the tapped profile id into the reply, so the right profile opens once the block
     * check returns.
     */
    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {
        private String to_id = "";

        public CheckprofileBlockedHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] response) {
            try {
                String Response = new String(response, "UTF-8");
                if (Response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + Response);
                    Gson gson = new Gson();
                    CheckBlockResponse checkBlockResponse = gson.fromJson(Response, CheckBlockResponse.class);
                    if (checkBlockResponse != null) {
                        // The own-profile check comes before the blocked flag, so the user's own
                        // row always opens MyProfileActivity. CLEAR_TOP with SINGLE_TOP reuses an
                        // instance already on the back stack instead of stacking a new one.
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent Intent = new Intent(getActivity(), MyProfileActivity.class);
                            Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(Intent);
                        } else {
                            // A null checkBlock throws here; the exception is caught below and
                            // nothing opens.
                            if (checkBlockResponse.checkBlock.blocked == 1) {
                                Intent ip = new Intent(getActivity(), ProfileBlockedActivity.class);
                                startActivity(ip);
                            } else {
                                Intent Intent = new Intent(getActivity(), OtherProfileActivity.class);
                                Intent.putExtra("profileId", to_id);
                                startActivity(Intent);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] response, Throwable arg3) {

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    public class GetVisitsHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] response) {
            try {
                String Response = new String(response, "UTF-8");
                Debug.e(TAG, "response " + Response);
                if (Response.length() > 0) {
                    Gson gson = new Gson();
                    GetAlertResponse matchUsers = gson.fromJson(Response, GetAlertResponse.class);
                    if (matchUsers != null) {
                        // Codes 0 and 2 are both accepted as a valid reply; any other code stops
                        // paging.
                        if (matchUsers.getAlert.error.code == 0 || matchUsers.getAlert.error.code == 2) {
                            if (matchUsers.getAlert.alertsList != null && matchUsers.getAlert.alertsList.size() > 0) {
                                alertlist.addAll(matchUsers.getAlert.alertsList);
                                getAlertAdapter.addAll(alertlist);
                                // A full page means more may follow, so the offset moves on. A
                                // short page, e.g. 7 of 20 rows, ends paging.
                                if (matchUsers.getAlert.alertsList.size() == Top)
                                    Skip += Top;
                                else
                                    NoLoadMore = true;
                            } else {
                                NoLoadMore = true;
                                ShowEmptyScreen();
                            }
                        } else {
                            NoLoadMore = true;
                            ShowEmptyScreen();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] response, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        /**
         * Runs after both success and failure. After a failure NoLoadMore is unchanged, so the
         * next scroll to the end requests the same offset again.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            isFinished = true;
            if (NoLoadMore)
                wheel.setVisibility(View.GONE);
            ShowEmptyScreen();
        }
    }

    private void sendWink(int position) {
        // Sends the wink as vote action 20.
        VoteAndMatchCall(20, position);
    }

    /**
     * The row is marked as matched and redrawn before the request is sent, so the list changes
     * without waiting for the server. A local client is used, so this vote is not cancelled by the
     * list or block-check requests.
     */
    private void VoteAndMatchCall(int actionId, int postion) {
        alertlist.get(postion).match = 1;
        getAlertAdapter.notifyDataSetChanged();
        String otherProfileID = alertlist.get(postion).id;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        asyncHttpClient.get(URLs.profileVote(getActivity(), otherProfileID, actionId + ""), new VoteAndMatchCallHandler(actionId + ""));
    }

    public class VoteAndMatchCallHandler extends AsyncHttpResponseHandler {
        private String type = "";

        private VoteAndMatchCallHandler(String type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] response) {
            try {
                String Response = new String(response, "UTF-8");
                Debug.e(TAG, "response " + Response);
                Gson gson = new Gson();
                SampleResponse sr = gson.fromJson(Response, SampleResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] response, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
