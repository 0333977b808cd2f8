/*
 * Searches users by the typed text and lists them page by page, then opens the tapped user's
 * profile after a blocked-status check. Typing goes through a debounced TextWatcher that calls
 * searchForUser. GetSearchUserHandler filters each page by the viewer's age group, appends it to
 * the adapter and advances Skip. The scroll listener asks for the next page once the end of the
 * list is visible. The fields isFinished, NoLoadMore and Skip are shared by the watcher, the
 * scroll listener and the handler, and tapping an item runs CheckprofileBlocked, whose handler
 * picks the profile screen to start.
 */
package com.app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.MySearchLolUserAdapter;
import com.app.fragments.IxdaNiaFragment;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.ShoutInfoResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class SearchResultsActivity extends BaseActivity {

    private TextView txtsearch;
    private EditText edtsearch;
    private ImageView imgback;
    private ListView lstmylol;
    private MySearchLolUserAdapter ixdaNiaUserAdapter;
    private String TAG = IxdaNiaFragment.class.getSimpleName();
    private AsyncHttpClient client, asyncHttpClient;
    /**
     * Top is the page size sent to the server and Skip is the offset of the next page; Skip grows
     * by Top only after a full page, giving 0, 20, 40 and so on.
     */
    private int Top = 20, Skip = 0;
    /**
     * isFinished is true once the last page request has finished and gates the scroll listener;
     * NoLoadMore becomes true after a short page or a server error code and stops paging until a
     * new search resets it.
     */
    private boolean isFinished = false, NoLoadMore = false;
    private TextView txterror;
    private View Footerview;
    private ProgressWheel wheel;
    /**
     * Viewer's age read from preferences; it decides which half of each result page is shown.
     */
    private int userAge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchresult);
        // A missing or non-numeric preference falls back to 0, which puts the viewer in the
        // under-18 group for result filtering.
        try {
            userAge = Integer.parseInt(Utils.getPref(SearchResultsActivity.this, PreferenceField.userAge, "0"));
        } catch (Exception e) {
            userAge = 0;
        }
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        Utils.googleTrack("Home Search View", getApplication());
        // The list, watcher and footer are only set up when online; offline the no-network screen
        // is shown instead.
        if (IsInternetConnected()) {
            Initview();
        } else {
            ShowNoNetworkScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckSessionExpire();
    }

    private void Initview() {
        txterror = (TextView) findViewById(net.ixdania.R.id.txterror);
        txterror.setVisibility(View.GONE);
        txtsearch = (TextView) findViewById(R.id.txtsearch);
        txtsearch.setOnClickListener(StartSearch);
        edtsearch = (EditText) findViewById(R.id.edtsearch);
        lstmylol = (ListView) findViewById(R.id.lstmylol);
        lstmylol.setOnItemClickListener(ItemClick);
        // The guard keeps a single progress footer, and adding it as non-selectable means tapping
        // it does not fire ItemClick.
        if (lstmylol.getFooterViewsCount() == 0) {
            lstmylol.addFooterView(AddFooterView(), null, false);
        }
        lstmylol.setOnScrollListener(onScrollListener);
        ixdaNiaUserAdapter = new MySearchLolUserAdapter(getActivity());
        lstmylol.setAdapter(ixdaNiaUserAdapter);
        ixdaNiaUserAdapter.addAll(new ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>());
        edtsearch.addTextChangedListener(watch);
        // Setting the text fires the watcher, so a "search" extra of three or more characters
        // starts a search after the debounce delay without any typing.
        edtsearch.setText(getIntent().getStringExtra("search"));
    }

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Builds the list footer holding the spinning progress wheel; the wheel starts INVISIBLE so it
     * keeps its space, and the scroll listener and handlers later switch it between VISIBLE and
     * GONE.
     */
    private View AddFooterView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Footerview = inflater.inflate(R.layout.materialprogress, null);
        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
        wheel.setSpinSpeed(0.5f);
        wheel.setProgress(1.0f);
        wheel.spin();
        return Footerview;
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Paging needs a connection, the previous request finished (isFinished) and more pages
            // available (!NoLoadMore).
            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    if (isFinished) {
                        // The check below is zero only when the last row is on screen, e.g. 25
                        // items with 5 visible and the first visible at 20 gives 25 - 5 - 20 = 0.
                        if (!NoLoadMore) {
                            // Reached the end of the list: load the next page
                            if ((totalItemCount - visibleItemCount) - firstVisibleItem == 0) {
                                // Clearing isFinished before the request stops the repeated
                                // onScroll calls, which arrive while the end stays visible, from
                                // sending duplicate page requests; GetSearchUserHandler.onFinish
                                // sets it back.
                                isFinished = false;
                                wheel.setVisibility(View.VISIBLE);
                                searchForUser();
                            }
                        }
                    }
                } else {
                    ShowNoNetworkScreen();
                }
            }
        }
    };

    View.OnClickListener StartSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only hides the keyboard; the search itself is driven by the text watcher.
            Utils.hideKeyBoard(getActivity(), edtsearch);
        }
    };

    /**
     * The tapped item's numeric id becomes the string profile id passed through the block check to
     * the profile screens.
     */
    AdapterView.OnItemClickListener ItemClick = (parent, view, position, id) -> CheckprofileBlocked("" + ixdaNiaUserAdapter.getItem(position).id);

    /**
     * Cancels any earlier block check so only the latest tap navigates, then sends a GET to the
     * encoded check URL; an encoding failure is only logged and nothing opens.
     */
    private void CheckprofileBlocked(String s) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(com.app.utils.Constant.TimeOut);
        try {
            String encodedurl = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), s), "UTF-8");
            client.get(getActivity(), encodedurl, new CheckprofileBlockedHandler(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the tapped user's id to onSuccess, where it decides which profile screen to open.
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
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String s = null;
            try {
                s = new String(responseBody, "UTF-8");
                if (s.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + s);
                    Gson gson = new Gson();
                    CheckBlockResponse checkBlockResponse = gson.fromJson(s, CheckBlockResponse.class);
                    if (checkBlockResponse != null) {
                        // The own-profile test runs only after a non-empty, parseable reply, so
                        // tapping oneself still waits on the block check; CLEAR_TOP with
                        // SINGLE_TOP brings an existing MyProfileActivity to the front instead of
                        // stacking a new one.
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            intent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            startActivity(intent);
                        } else {
                            // Only blocked == 1 opens the blocked screen; any other value opens
                            // the other user's profile with its id.
                            if (checkBlockResponse.checkBlock.blocked == 1) {
                                Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
                                intent.putExtra("profileId", to_id);
                                startActivity(intent);
                            }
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

        /**
         * A failed block check opens nothing.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    }

    TextWatcher watch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit cancels the pending search, so a search only runs once typing pauses for
            // 500 ms.
            handler.removeCallbacks(runnable);
            // At least three characters of untrimmed text are needed; "ab" clears the list and
            // cancels requests, while "abc" schedules a search. The request itself sends the
            // trimmed text.
            if (edtsearch.getText().toString().length() > 2) {
                handler.postDelayed(runnable, 500);
            } else {
                if (asyncHttpClient != null) {
                    asyncHttpClient.cancelRequests(getActivity(), true);
                }
                // Resetting Skip and isFinished here keeps the scroll listener from paging on a
                // cleared list.
                Skip = 0;
                isFinished = false;
                ixdaNiaUserAdapter.clearAll();
                wheel.setVisibility(View.GONE);
            }
        }
    };

    private Handler handler = new Handler();
    /**
     * A new search starts from offset 0 on an empty list with paging enabled again.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            ixdaNiaUserAdapter.clearAll();
            Skip = 0;
            NoLoadMore = false;
            searchForUser();
        }
    };

    /**
     * Requests one page of Top results at offset Skip for the trimmed text; any earlier page
     * request is cancelled first so replies for an older query are not appended.
     */
    private void searchForUser() {

        Log.e("Tag", "Calling:" + URLs.getMainWall(getActivity(), Top + "", Skip + "", edtsearch.getText().toString().trim()));
        txterror.setVisibility(View.GONE);
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(com.app.utils.Constant.TimeOut);
        asyncHttpClient.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
        asyncHttpClient.get(getActivity(), URLs.getMainWall(getActivity(), Top + "", Skip + "",
                edtsearch.getText().toString().trim()), new GetSearchUserHandler());
    }

    public class GetSearchUserHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + s);
                if (s.length() > 0) {
                    Gson gson = new Gson();
                    ShoutInfoResponse shoutInfoResponse = gson.fromJson(s, ShoutInfoResponse.class);
                    if (shoutInfoResponse != null) {
                        // A non-zero error code stops paging and leaves the current list as it is.
                        if (shoutInfoResponse.shoutInfo.error.code == 0) {
                            ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser> shoutUsers = new ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>();
                            // Only show users from the same age group (adults or minors)
                            for (ShoutInfoResponse.ShoutInfo.ShoutUser user : shoutInfoResponse.shoutInfo.shoutuserlist) {
                                // Adult viewers see only users aged 18 or over, and everyone else
                                // only users under 18; e.g. a viewer of 16 given ages 15, 19 and
                                // 17 gets 15 and 17.
                                if (userAge >= 18) {
                                    if (user.age >= 18) {
                                        shoutUsers.add(user);
                                    }
                                } else {
                                    if (user.age < 18) {
                                        shoutUsers.add(user);
                                    }
                                }
                            }
                            ixdaNiaUserAdapter.addAll(shoutUsers);
                            // Paging is decided on the unfiltered server count, so a full page of
                            // 20 moves Skip on by 20 even if filtering kept fewer rows; a shorter
                            // page ends paging.
                            if (shoutInfoResponse.shoutInfo.shoutuserlist.size() == Top) {
                                Skip = Skip + Top;
                            } else {
                                NoLoadMore = true;
                            }
                        } else {
                            NoLoadMore = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
            // A failed page leaves NoLoadMore and Skip unchanged, so the next scroll to the end
            // asks for the same page again.
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success and failure alike: it re-arms the scroll listener, hides the
            // wheel only once no pages remain, and shows the empty-result text when the adapter
            // holds nothing.
            isFinished = true;
            if (NoLoadMore) {
                wheel.setVisibility(View.GONE);
            }

            if (ixdaNiaUserAdapter.getCount() > 0) {
                txterror.setVisibility(View.GONE);
            } else {
                txterror.setVisibility(View.VISIBLE);
            }

        }
    }
}
