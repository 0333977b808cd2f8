/*
 * Shows the user's pending friend requests in a paged ListView, asking the server for Top items at
 * a time from offset Skip and advancing Skip after each full page. Scrolling to the end starts the
 * next page, but only once the previous page request has finished and paging has not ended. Accept
 * and decline buttons call the server. On success the row is removed, a tab refresh is broadcast
 * and the parent FriendsFragment is asked for new counters. Tapping a row first checks whether
 * that profile is blocked, then opens the user's own profile, a blocked screen or the other user's
 * profile. friendrequestlist is the one list the adapter is refilled from after every change, and
 * LoadInitialData must run after onCreateView because the reset uses the footer wheel and the
 * empty-state view.
 */
package com.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.adapter.MyFriendRequestAdapter;
import com.app.dashboard.DashBoardActivity;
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
import com.sydalor.object.MyFriendResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class RequestsFragment extends BaseFragment {

    /**
     * Page size sent to the server; a page of exactly this many items means more may follow.
     */
    private int Top = 20;
    /**
     * Offset of the next page: it grows by Top after each full page and shrinks by one for each
     * request removed, so it stays in step with the rows still pending.
     */
    private int Skip = 0;
    /**
     * isFinished turns true when a page request ends and lets the scroll listener start the next
     * one; NoLoadMore stops paging after a short or empty page or a server error.
     */
    private boolean isFinished = false, NoLoadMore = false;
    private String TAG = RequestsFragment.class.getSimpleName();
    private MyFriendRequestAdapter myFriendRequestAdapter;
    private ListView lstmyfriendsrequests;
    private LinearLayout noRequestWrap;
    /**
     * Backing data for the adapter, which gets the whole list again through addAll after each
     * change.
     */
    private ArrayList<MyFriendResponse.FriendContacts> friendrequestlist = new ArrayList<>();
    /**
     * asyncHttpClient carries page loads and client carries block checks; each is cancelled before
     * being replaced, so only the latest request of each kind stays active.
     */
    private AsyncHttpClient asyncHttpClient, client;
    private View Footerview;
    private ProgressWheel wheel;

    public RequestsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_requests, container, false);
        SetUpView(view);
        return view;
    }

    /**
     * Builds the list footer, a spinning progress wheel that stays invisible until the scroll
     * listener shows it during a next-page load.
     */
    private View AddFooterView() {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Footerview = mInflater.inflate(R.layout.materialprogress, null);
        wheel = Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
        wheel.setSpinSpeed(0.5f);
        // Evaluates to 1.0f, a full bar.
        wheel.setProgress(100 / 100.0f);
        wheel.spin();
        return Footerview;
    }

    private void SetUpView(View view) {
        lstmyfriendsrequests = view.findViewById(R.id.lstmyfriendsrequests);
        lstmyfriendsrequests.setOnScrollListener(onScrollListener);
        // Adds the footer only when the list has none yet.
        if (lstmyfriendsrequests.getFooterViewsCount() == 0)
            lstmyfriendsrequests.addFooterView(AddFooterView());
        myFriendRequestAdapter = new MyFriendRequestAdapter(getActivity(), AcceptClick, DeclineClick);
        lstmyfriendsrequests.setAdapter(myFriendRequestAdapter);
        // Refills the new adapter from the retained list, so rows loaded before the view was
        // rebuilt show again at once.
        myFriendRequestAdapter.addAll(friendrequestlist);
        lstmyfriendsrequests.setOnItemClickListener(ItemClick);
        noRequestWrap = view.findViewById(R.id.noRequestWrap);
        noRequestWrap.setVisibility(View.GONE);
    }

    /**
     * Entry point for the host: resets paging and loads from the first page.
     */
    public void LoadInitialData() {
        LoadFreshMyFriendsRequest();
    }

    /**
     * The button's tag must hold the row's index in friendrequestlist; for example, tag 2 accepts
     * the request at index 2. A non-Integer tag or an out-of-range index throws, and the exception
     * is caught and printed.
     */
    View.OnClickListener AcceptClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    int i = (Integer) v.getTag();
                    if (friendrequestlist.size() > 0) {
                        AcceptCall("" + friendrequestlist.get(i).c_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Uses the same tag contract as AcceptClick, but sends the decline request.
     */
    View.OnClickListener DeclineClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    int i = (Integer) v.getTag();
                    if (friendrequestlist.size() > 0) {
                        DeclineCall("" + friendrequestlist.get(i).c_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only positions inside the list are handled, so a tap on the footer, whose position equals
     * the list size, is ignored.
     */
    AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (friendrequestlist.size() > position) {
                String to_id = "" + friendrequestlist.get(position).c_id;
                CheckprofileBlocked(to_id);
            }
        }
    };

    /**
     * Sends the add-contact GET on a new client for each call, so several accepts can be in flight
     * at once; the handler keeps to_id so it knows which row to drop.
     */
    private void AcceptCall(String to_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        String url = URLs.addContact(getActivity(), to_id);
        client.get(url, new AcceptFriendCallHandler(to_id));
    }

    /**
     * On success code 1, removes the row, broadcasts UPDATE_TAB_Refresh and refreshes the parent's
     * counters; any other code shows the server's error text as a toast.
     */
    public class AcceptFriendCallHandler extends AsyncHttpResponseHandler {
        private String to_id = "";


        public AcceptFriendCallHandler(String to_id) {
            this.to_id = to_id;
        }


        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String responseString = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + responseString);
                SampleResponse data = new Gson().fromJson(responseString, SampleResponse.class);
                if (data != null) {
                    if (data.commonResponse.success == 1) {
                        RemoveFriendFromList(to_id);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.UPDATE_TAB_Refresh));
                        FriendsFragment obj = (FriendsFragment) getParentFragment();
                        if (obj != null)
                            obj.getCounters();
                    } else {
                        Utils.ShowToast(getActivity(), data.commonResponse.error.desc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // Network failures are only logged, and the row stays in the list.
            Debug.e(TAG, "arg3 " + arg3.getMessage());

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    /**
     * Works like AcceptCall but calls the delete-friend URL; UnFriendCallHandler reacts the same
     * way the accept handler does.
     */
    private void DeclineCall(String to_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        String url = URLs.deleteFriend(getActivity(), to_id);
        client.get(url, new UnFriendCallHandler(to_id));
    }

    public class UnFriendCallHandler extends AsyncHttpResponseHandler {
        private String to_id = "";


        public UnFriendCallHandler(String to_id) {
            this.to_id = to_id;
        }


        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            try {
                String responseString = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + responseString);
                SampleResponse data = new Gson().fromJson(responseString, SampleResponse.class);
                if (data != null) {
                    if (data.commonResponse.success == 1) {
                        RemoveFriendFromList(to_id);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.UPDATE_TAB_Refresh));
                        FriendsFragment obj = (FriendsFragment) getParentFragment();
                        if (obj != null)
                            obj.getCounters();
                    } else {
                        Utils.ShowToast(getActivity(), data.commonResponse.error.desc);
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
     * Finds the request by its numeric id, passes it to the friends list, removes it and steps
     * Skip back by one; for example, after two full pages Skip is 40, and one removal makes it 39.
     */
    private void RemoveFriendFromList(String to_id) {
        for (int x = 0; x < friendrequestlist.size(); x++) {
            if (friendrequestlist.get(x).c_id == Long.valueOf(to_id)) {
                AddFriendContactToMyFriendData(friendrequestlist.get(x));
                friendrequestlist.remove(x);
                if (Skip > 0)
                    Skip--;
                myFriendRequestAdapter.addAll(friendrequestlist);
                break;
            }
        }
        // When exactly three requests remain, the list is reloaded from the first page, which also
        // resets Skip and both paging flags.
        if (friendrequestlist.size() == 3)
            LoadFreshMyFriendsRequest();

        // When the list is empty, shows the empty view and asks the parent to switch to its
        // friends page.
        if (friendrequestlist.size() == 0) {
            ShowEmptyScreen();
            FriendsFragment fragment = (FriendsFragment) getParentFragment();
            if (fragment != null)
                fragment.moveToFriends();
        }
    }

    /**
     * Looks up page 2 of the dashboard pager and, inside it, page 0 of the friends pager by their
     * "android:switcher:<pager id>:<position>" tags; if either page has not been created, the
     * contact is not passed on and only a log line is written.
     */
    private void AddFriendContactToMyFriendData(MyFriendResponse.FriendContacts friendContact) {
        DashBoardActivity activity = null;
        if (getActivity() instanceof DashBoardActivity)
            activity = (DashBoardActivity) getActivity();
        if (activity != null) {
            FriendsFragment friendsFragment = (FriendsFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":2");
            if (friendsFragment != null) {
                MyFriendsFragment myFriendsFragment = (MyFriendsFragment) friendsFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":0");
                if (myFriendsFragment != null)
                    myFriendsFragment.AddFriendFromFriendRequest(friendContact);
                else
                    Debug.e(TAG, "myFriendsFragment null");
            } else {
                Debug.e(TAG, "friendsFragment null");
            }
        }
    }

    /**
     * Cancels any earlier block check, so a quick second tap opens only one screen, then sends
     * checkBlocked with the query URL-encoded as UTF-8; an encoding error is printed and no screen
     * opens.
     */
    private void CheckprofileBlocked(String to_id) {
        if (client != null)
            client.cancelRequests(getActivity(), true);
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        String url;
        try {
            url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), to_id), "UTF-8");
            client.get(getActivity(), url, new CheckprofileBlockedHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

        private String to_id = "";

        public CheckprofileBlockedHandler(String to_id) {
            this.to_id = to_id;
        }


        /**
         * Failures are ignored, so the tap simply has no effect.
         */
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String responseString = new String(arg2, "UTF-8");
                if (responseString.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + responseString);
                    CheckBlockResponse response = new Gson().fromJson(responseString, CheckBlockResponse.class);
                    if (response != null) {
                        // The user's own id always opens MyProfileActivity, whatever the block
                        // flag says; SINGLE_TOP with CLEAR_TOP reuses an instance already on the
                        // stack instead of adding another.
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (response.checkBlock.blocked == 1) {
                            Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
                            intent.putExtra("profileId", to_id);
                            startActivity(intent);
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
    }

    /**
     * Without a network, shows the no-network screen and leaves the current list as it is.
     * Otherwise it clears the list and adapter, resets Skip and both flags, hides the footer wheel
     * and loads page one.
     */
    private void LoadFreshMyFriendsRequest() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }
        noRequestWrap.setVisibility(View.GONE);
        friendrequestlist.clear();
        myFriendRequestAdapter.addAll(friendrequestlist);
        Skip = 0;
        NoLoadMore = false;
        isFinished = false;
        wheel.setVisibility(View.GONE);
        LoadFriend();
    }

    /**
     * Cancels any page load still in flight before starting a new one, so only the newest response
     * fills the list.
     */
    private void LoadFriend() {
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        final String url = URLs.getContacts(getActivity(), "0", "", Top + "", Skip + "");
        asyncHttpClient.get(getActivity(), url, new GetMyFriendRequestHandler());
    }

    public class GetMyFriendRequestHandler extends AsyncHttpResponseHandler {
        public GetMyFriendRequestHandler() {
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * A response with error code 0 appends its items to the list; a page that is empty or
         * carries an error code ends paging and shows the empty view, but only if no rows are
         * loaded.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String responseString = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + responseString);
                if (responseString.length() > 0) {
                    MyFriendResponse data = new Gson().fromJson(responseString, MyFriendResponse.class);
                    if (data != null) {
                        if (data.myFriend.error.code == 0) {
                            if (data.myFriend.friendContactslist.size() > 0) {
                                // A first page replaces the list: a load started twice answers twice.
                                if (Skip == 0) friendrequestlist.clear();
                                friendrequestlist.addAll(data.myFriend.friendContactslist);
                                myFriendRequestAdapter.addAll(friendrequestlist);
                                // With Top at 20, a page of 20 items moves Skip from 0 to 20,
                                // while a page of 7 sets NoLoadMore.
                                if (data.myFriend.friendContactslist.size() == Top) {
                                    Skip += Top;
                                } else {
                                    NoLoadMore = true;
                                }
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
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Set on failure as well as success, so after a failed page the next scroll to the end
            // tries again; when paging has not ended, the wheel keeps its current visibility.
            isFinished = true;
            if (NoLoadMore)
                wheel.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the empty view; LoadFreshMyFriendsRequest is what hides it again.
     */
    private void ShowEmptyScreen() {
        if (friendrequestlist.size() == 0) {
            noRequestWrap.setVisibility(View.VISIBLE);
        }
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    if (isFinished && !NoLoadMore) {
                        // Counts the rows below the visible window. For example, 21 rows (20 items
                        // plus the footer), with the first visible row at 12 and 9 rows visible,
                        // gives 0, so the next page starts.
                        final int lastItem = totalItemCount - (visibleItemCount + firstVisibleItem);
                        if (lastItem == 0) {
                            // Cleared before the request so that repeated scroll callbacks do not
                            // start duplicate loads.
                            isFinished = false;
                            wheel.setVisibility(View.VISIBLE);
                            LoadFriend();
                        }
                    }
                } else {
                    // Without a network, every scroll callback on a non-empty list shows the
                    // no-network screen again.
                    ShowNoNetworkScreen();
                }
            }
        }
    };


}
