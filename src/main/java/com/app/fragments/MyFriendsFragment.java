/*
 * Shows the user's friends in a two-column grid, loaded page by page from a contacts request and
 * filtered by a search box that waits half a second after typing stops. LoadFreshMyFriends resets
 * the paging state and calls LoadFriend; GetMyFriendHandler adds each page, moves Skip on by Top
 * after a full page and sets NoLoadMore otherwise, and its onFinish sets isFinished so the scroll
 * listener can ask for the next page. When the list is empty and the search box is blank, a list
 * of other users is fetched, and each one can be sent a friend request through a confirmation
 * dialog. Tapping a friend checks block status before opening a profile; a long press records the
 * position for the parent FriendsFragment, which later calls DoUnfriend.
 */
package com.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.MyFriendGridAdapter;
import com.app.adapter.IxdaNiaUserAdapter;
import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.MyFriendResponse;
import com.sydalor.object.IxdaNiaUserResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class MyFriendsFragment extends BaseFragment {
    /**
     * Log tag passed to every Debug.e call in this class and its handlers.
     */
    private String TAG = MyFriendsFragment.class.getSimpleName();
    /**
     * Client for friend-list page requests; LoadFriend cancels its pending requests before
     * replacing it, so only the newest page or search request can deliver a result.
     */
    private AsyncHttpClient asyncHttpClient;

    private LinearLayout lnrfriendsearch, frendsErrorWrap;
    private EditText edtsearch;
    private GridView lstmyfriends;
    private MyFriendGridAdapter myFriendAdapter;

    private ListView friendInterestList;
    private IxdaNiaUserAdapter ixdaNiaUserAdapter;

    /**
     * Page size sent with each request; a page holding exactly Top items is taken to mean more may
     * follow.
     */
    private int Top = 20;
    /**
     * Offset of the next page. It grows by Top after each full page and shrinks by one when a
     * friend is removed, so the next request starts one item earlier to match the one fewer item
     * held locally.
     */
    private int Skip = 0;
    /**
     * True once a page request has finished, whether it succeeded or failed; the scroll listener
     * loads more only when this is true and clears it first, so a run of scroll callbacks starts
     * just one request.
     */
    private boolean isFinished = false;
    /**
     * Set when a page comes back short, empty or with an error code; only LoadFreshMyFriends
     * clears it.
     */
    private boolean NoLoadMore = false;
    /**
     * Friends loaded so far. The grid adapter is refilled from this list after each change, and
     * grid positions index straight into it.
     */
    private ArrayList<MyFriendResponse.FriendContacts> friendContactslist = new ArrayList<MyFriendResponse.FriendContacts>();

    /**
     * Suggested users shown when there are no friends; the Integer position tag read by
     * AddFriendClick indexes into this list.
     */
    private ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser> ixdaNiaUserlist = new ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser>();

    private boolean isLongPress = false;

    private ProgressWheel wheel;

    private boolean clickIsDone = false;

    /**
     * Dialog shown most recently; the cancel and action listeners dismiss whichever instance was
     * assigned last.
     */
    private Dialog sendfrdrequestdialog;

    private FrameLayout deleteImageWrap, deleteFriendBubble;
    private ImageView deleteImageView;
    /**
     * Kept so that a new unfriend call can cancel one that is still pending.
     */
    private AsyncHttpClient unfriendhttphandler;
    /**
     * Shared by CheckprofileBlocked and CheckprofileBlockedMessage, so starting either one cancels
     * a pending check from the other.
     */
    private AsyncHttpClient client;

    private View Footerview;

    /**
     * Grid position of the last long-pressed friend; -1 means none has been chosen, and DoUnfriend
     * then does nothing.
     */
    private int selectedListPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my_friends, container, false);
        SetUpView(view);
        return view;
    }

    /**
     * Builds a small spinning progress wheel, sized from the footer_progress_h_w dimension and
     * drawn in the header colour, stores the view in Footerview and returns it.
     */
    private View AddFooterView() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Footerview = inflater.inflate(R.layout.materialprogress, null);
        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        // INVISIBLE rather than GONE keeps the wheel's space reserved, so the footer height does
        // not jump when it is shown.
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
        wheel.setSpinSpeed(0.5f);

        wheel.setProgress(1f);

        wheel.spin();
        return Footerview;
    }

    /**
     * Binds the views, wires the listeners and attaches both adapters. It must run before any
     * load, because LoadFreshMyFriends and ShowEmptyScreen use these views without null checks.
     */
    private void SetUpView(View view) {
        frendsErrorWrap = (LinearLayout) view.findViewById(R.id.frendsErrorWrap);
        // The error view stays hidden until ShowEmptyScreen decides what to show.
        frendsErrorWrap.setVisibility(View.GONE);
        lnrfriendsearch = (LinearLayout) view.findViewById(R.id.lnrfriendsearch);
        lnrfriendsearch.setVisibility(View.VISIBLE);
        edtsearch = (EditText) view.findViewById(R.id.edtsearch);
        edtsearch.addTextChangedListener(watch);
        lstmyfriends = (GridView) view.findViewById(R.id.lstmyfriends);
        lstmyfriends.setNumColumns(2);
        // Each column gets half of Constant.SCREEN_WIDTH; for example, a width of 1080 gives two
        // columns of 540.
        int gridWidth = Constant.SCREEN_WIDTH / 2;// width of the column
        lstmyfriends.setColumnWidth(gridWidth);
        lstmyfriends.setOnScrollListener(onScrollListener);
        myFriendAdapter = new MyFriendGridAdapter(getActivity());
        lstmyfriends.setAdapter(myFriendAdapter);
        myFriendAdapter.addAll(friendContactslist);
        lstmyfriends.setOnItemClickListener(ItemClick);
        lstmyfriends.setOnItemLongClickListener(LongItemClick);
        myFriendAdapter.clearAll();

        friendInterestList = (ListView) view.findViewById(R.id.friendInterestList);
        // The adapter receives AddFriendClick, which acts only when the clicked view carries an
        // Integer position tag.
        ixdaNiaUserAdapter = new IxdaNiaUserAdapter(getActivity(), AddFriendClick);
        friendInterestList.setAdapter(ixdaNiaUserAdapter);
        ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);


        deleteFriendBubble = (FrameLayout) view.findViewById(R.id.deleteFriendBubble);
        // Alpha 0 leaves the delete bubble laid out but fully transparent.
        deleteFriendBubble.setAlpha(0);

        deleteImageView = (ImageView) view.findViewById(R.id.deleteImageView);
        deleteImageWrap = (FrameLayout) view.findViewById(R.id.deleteImageWrap);
    }

    /**
     * Public entry point that starts a fresh load from offset 0.
     */
    public void LoadInitialData() {
        LoadFreshMyFriends();
    }








    /**
     * Stores the pressed position and asks the parent FriendsFragment to show its delete popup
     * with that friend's login. Returning true consumes the long press, so ItemClick does not fire
     * as well.
     */
    AdapterView.OnItemLongClickListener LongItemClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            Debug.e(TAG, "longPressClick");
            selectedListPosition = position;
            // getParentFragment is null when this fragment is not nested; a bad position throws
            // inside the try and is only printed.
            FriendsFragment frndFrg = ((FriendsFragment) getParentFragment());
            if (frndFrg != null) {
                try {
                    frndFrg.triggerDelPop(true, 0, friendContactslist.get(position).c_login);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return true;
        }
    };

    /**
     * Only afterTextChanged does anything; the other two callbacks are empty.
     */
    TextWatcher watch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // debounce the search so the list reloads only after typing pauses
            handler.removeCallbacks(runnable);
            // For example, typing "ann" quickly removes and reposts the runnable on each key, so a
            // single LoadFreshMyFriends runs 500 ms after the last "n".
            handler.postDelayed(runnable, 500);
        }
    };


    /**
     * Opens the confirmation dialog for the suggested user whose position is stored in the clicked
     * view's tag.
     */
    View.OnClickListener AddFriendClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                int listPosition = (Integer) v.getTag();
                ShowSendFriendRequestDialog(listPosition);
            }
        }
    };

    private void ShowSendFriendRequestDialog(int listPosition) {
        sendfrdrequestdialog = new Dialog(getActivity());
        sendfrdrequestdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendfrdrequestdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A transparent background with MATCH_PARENT size lets the inflated layout draw its own
        // frame over the whole screen.
        sendfrdrequestdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View dialogview = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView title = (TextView) dialogview.findViewById(R.id.txttitle);
        title.setText(getResources().getString(R.string.add_frd_dialog_title));

        TextView repmsgtitle = (TextView) dialogview.findViewById(R.id.txtmsg);
        repmsgtitle
                .setText(getResources().getString(R.string.add_frd_dialog_msg).replace("@replace", ixdaNiaUserlist.get(listPosition).login));

        TextView txtcancel = (TextView) dialogview.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelClickAdd);

        TextView txtaction = (TextView) dialogview.findViewById(R.id.txtaction);
        // The id is stored as a String; ActionClickAdd casts it back to String, and
        // RemoveFriendFromListAdded later parses it with Long.valueOf.
        txtaction.setTag("" + ixdaNiaUserlist.get(listPosition).id);
        txtaction.setText(getResources().getString(R.string.add_frd_dialog_action));
        txtaction.setOnClickListener(ActionClickAdd);

        sendfrdrequestdialog.setContentView(dialogview);
        sendfrdrequestdialog.show();
    }


    View.OnClickListener CancelClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendfrdrequestdialog.dismiss();
        }
    };

    /**
     * The dialog is dismissed first, so it closes even when the tag is missing and no request is
     * sent.
     */
    View.OnClickListener ActionClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendfrdrequestdialog.dismiss();
            if (v.getTag() != null) {
                String to_id = (String) v.getTag();
                AddFriendCall(to_id);
            }
        }
    };

    /**
     * Creates a new client for each call and never cancels it, so several add requests can run at
     * once; AcceptFriendCallHandler removes the user from the suggestions when the server reports
     * success.
     */
    private void AddFriendCall(String to_id) {
        AsyncHttpClient addfriendhttphandler = new AsyncHttpClient();
        addfriendhttphandler.setTimeout(Constant.TimeOut);
        addfriendhttphandler.get(
                URLs.addContact(getActivity(), to_id),
                new AcceptFriendCallHandler(to_id));
    }

    /**
     * Removes the first suggested user whose id matches and refills the adapter, stopping at that
     * match. A non-numeric to_id makes Long.valueOf throw; the calling handler's try block catches
     * it.
     */
    private void RemoveFriendFromListAdded(String to_id) {
        for (int i = 0; i < ixdaNiaUserlist.size(); i++) {
            if (ixdaNiaUserlist.get(i).id == Long.valueOf(to_id)) {
                ixdaNiaUserlist.remove(i);
                ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
                break;
            }
        }
    }


    /**
     * A Handler made with no arguments posts to the looper of the thread that creates the
     * fragment, so the runnable runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * A single shared instance, so removeCallbacks in the text watcher can cancel the pending run.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            LoadFreshMyFriends();
        }
    };

    /**
     * Takes the tapped friend's c_id and checks block status before any profile screen opens.
     */
    AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String to_id = friendContactslist.get(position).c_id + "";
            CheckprofileBlocked(to_id);
        }
    };

    /**
     * Cancels any earlier check, then sends a new one to the query-encoded checkBlocked URL. If
     * encoding or sending throws, the stack trace is printed and no screen opens.
     */
    private void CheckprofileBlocked(String to_id) {
        if (client != null)
            client.cancelRequests(getActivity(), true);


        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URIUtil.encodeQuery(
                    URLs.checkBlocked(getActivity(), to_id), "UTF-8");
            client.get(getActivity(), url, new CheckprofileBlockedHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the parent after it asks for confirmation; it unfriends the last long-pressed
     * friend.
     */
    public void DoUnfriend() {
        if (selectedListPosition != -1) {
            UnFriendCall(friendContactslist.get(selectedListPosition).c_id + "");
        }
    }

    /**
     * Cancels any pending unfriend request before sending a new one; UnFriendCallHandler keeps
     * to_id so the result is applied to that friend.
     */
    private void UnFriendCall(String to_id) {
        if (unfriendhttphandler != null)
            unfriendhttphandler.cancelRequests(getActivity(), true);


        unfriendhttphandler = new AsyncHttpClient();
        unfriendhttphandler.setTimeout(Constant.TimeOut);
        unfriendhttphandler
                .get(URLs.deleteFriend(getActivity(), to_id),
                        new UnFriendCallHandler(to_id));
    }

    /**
     * A null contact is logged and ignored. Otherwise the whole list is reloaded from offset 0
     * instead of inserting the contact locally, so it appears in the order the server returns.
     */
    public void AddFriendFromFriendRequest(MyFriendResponse.FriendContacts friendContacts) {
        if (friendContacts == null) {
            Debug.e(TAG, "friendContacts null");
            return;
        }
        LoadFreshMyFriends();
    }

    /**
     * Removes the matching friend, refills the grid and shrinks Skip. The parent's counters are
     * refreshed even when no id matches, and an empty list leads to ShowEmptyScreen, which may
     * fetch suggestions.
     */
    private void RemoveFriendFromList(String to_id) {
        for (int i = 0; i < friendContactslist.size(); i++) {
            if (friendContactslist.get(i).c_id == Long.valueOf(to_id)) {
                friendContactslist.remove(i);
                // For example, with two full pages loaded Skip is 40; after one removal it becomes
                // 39, so the next page request starts one position earlier.
                if (Skip > 0) Skip--;
                myFriendAdapter.clearAll();
                myFriendAdapter.addAll(friendContactslist);
                break;
            }
        }
        FriendsFragment frndFrg = ((FriendsFragment) getParentFragment());
        if (frndFrg != null) {
            frndFrg.getCounters();
        }
        if (friendContactslist.size() == 0) {
            ShowEmptyScreen();
        }
    }

    /**
     * Loads the next page when the grid is scrolled to its end, as long as the previous request
     * has finished and more data is expected.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Nothing happens on an empty grid, so layout passes before the first page arrives do
            // not start a load.
            if (totalItemCount > 0) {
                // When offline, any scroll of a non-empty grid shows the no-network screen.
                if (IsInternetConnected()) {
                    if (isFinished && !NoLoadMore) {
                        // load the next page once the last item is on screen
                        if ((totalItemCount - visibleItemCount - firstVisibleItem) == 0) {
                            // For example, with total 20, visible 6 and first 14, 20 - 6 - 14 = 0
                            // and a load starts. Clearing isFinished first stops further onScroll
                            // calls from starting more loads until onFinish sets it again.
                            isFinished = false;
                            LoadFriend();
                        }
                    }
                } else {
                    ShowNoNetworkScreen();
                }
            }
        }
    };

    /**
     * Resets paging, hides the error view, empties the list and grid, and requests the first page.
     * When offline it only shows the no-network screen and leaves the current data in place.
     */
    private void LoadFreshMyFriends() {
        if (IsInternetConnected()) {
            Skip = 0;
            NoLoadMore = false;
            isFinished = false;
            frendsErrorWrap.setVisibility(View.GONE);
            friendContactslist.clear();
            myFriendAdapter.clearAll();
            myFriendAdapter.addAll(friendContactslist);
            LoadFriend();
        } else {
            ShowNoNetworkScreen();
        }
    }

    /**
     * Same request and cancellation as CheckprofileBlocked, but its handler opens a conversation
     * instead of a profile.
     */
    private void CheckprofileBlockedMessage(String to_id) {
        if (client != null)
            client.cancelRequests(getActivity(), true);


        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String url = URIUtil.encodeQuery(
                    URLs.checkBlocked(getActivity(), to_id), "UTF-8");
            client.get(getActivity(), url,
                    new CheckprofileBlockedMessageHandler(to_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the trimmed search text when the request is sent, so a delayed debounced run uses
     * whatever is typed at that moment. Top and Skip are passed as strings, together with "1", to
     * URLs.getContacts.
     */
    private void LoadFriend() {
        String search = edtsearch.getText().toString().trim();
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        asyncHttpClient.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
        asyncHttpClient.get(getActivity(), URLs.getContacts(getActivity(), "1",
                        search + "", Top + "", Skip + ""),
                new GetMyFriendHandler());
    }

    /**
     * Handles one page of friends. It adds the page to the list, updates Skip or NoLoadMore, and
     * in onFinish re-enables scroll loading and updates the screen.
     */
    public class GetMyFriendHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // An empty body is ignored. A Gson result with null nested fields throws here, and
                // the catch below only prints it.
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    MyFriendResponse mFriendResponse = new Gson().fromJson(response, MyFriendResponse.class);
                    if (mFriendResponse != null) {
                        // Code 0 takes the data path; any other code ends paging and shows the
                        // empty screen.
                        if (mFriendResponse.myFriend.error.code == 0) {
                            if (mFriendResponse.myFriend.friendContactslist
                                    .size() > 0) {

                                // A first page replaces the list: a load started twice answers twice.
                                if (Skip == 0) friendContactslist.clear();
                                // Later pages are appended after the friends already loaded.
                                friendContactslist
                                        .addAll(mFriendResponse.myFriend.friendContactslist);

                                // The adapter is cleared and refilled from the whole list instead
                                // of receiving only the new page.
                                myFriendAdapter.clearAll();
                                myFriendAdapter.addAll(friendContactslist);

                                // For example, with Top 20 a page of 20 moves Skip from 0 to 20,
                                // while a page of 7 sets NoLoadMore and leaves Skip unchanged.
                                if (mFriendResponse.myFriend.friendContactslist
                                        .size() == Top) {
                                    Skip = Skip + Top;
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            // Failure only logs; onFinish still runs afterwards, so isFinished becomes true again
            // and a later scroll to the end can retry.
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Set on every outcome, success or failure, so paging can never get stuck waiting.
            isFinished = true;
            // Runs after every page, including successful ones, because ShowEmptyScreen also
            // decides whether the grid or the error view is shown.
            ShowEmptyScreen();
        }
    }

    /**
     * The first time it runs, it triggers the dashboard's friends tutorial. It then shows either
     * the search bar or the error view with suggestions, depending on the search text and whether
     * any friends are loaded.
     */
    private void ShowEmptyScreen() {
        if (!Utils.isPrefExist(getActivity(), PreferenceField.friendsDeleteTutorial)) {
            // The preference is written before the tutorial is triggered, so later calls skip this
            // block while the preference exists.
            Utils.setPref(getActivity(), PreferenceField.friendsDeleteTutorial, true);
            DashBoardActivity dsbActivity = (DashBoardActivity) getActivity();
            // getActivity returns null once the fragment is detached; the cast result is checked
            // before use.
            if (dsbActivity != null) {
                dsbActivity.triggerFriendsTutorial(true);
            }
        }
        // While a search is typed, the search bar stays visible even with zero results, so the
        // user can still change the query; the error view is left as it was.
        if (edtsearch.getText().toString().trim().length() > 0) {
            lnrfriendsearch.setVisibility(View.VISIBLE);
        } else {
            if (friendContactslist.size() == 0) {
                // Suggestions are fetched only when the list is empty and the search box is blank.
                searchForUser();
                lnrfriendsearch.setVisibility(View.GONE);
                frendsErrorWrap.setVisibility(View.VISIBLE);
            } else {
                lnrfriendsearch.setVisibility(View.VISIBLE);
                frendsErrorWrap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests suggested users with an empty query and the arguments "0" and "15"; each call uses
     * a new client, and none is ever cancelled.
     */
    private void searchForUser() {
        AsyncHttpClient searchClient = new AsyncHttpClient();
        searchClient.setTimeout(Constant.TimeOut);
        searchClient.get(getActivity(), URLs.searchUsers(getActivity(), "", "0", "15"), new GetSearchUserHandler());
    }

    /**
     * Replaces the suggestion list when the server returns code 0; other codes, empty bodies and
     * failures leave the current suggestions unchanged.
     */
    public class GetSearchUserHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    IxdaNiaUserResponse mSearchResponce = new Gson().fromJson(response, IxdaNiaUserResponse.class);
                    if (mSearchResponce != null) {
                        if (mSearchResponce.ixdaNiaUserClass.error.code == 0) {
                            // Clearing first keeps repeated fetches from duplicating users.
                            ixdaNiaUserlist.clear();
                            ixdaNiaUserlist
                                    .addAll(mSearchResponce.ixdaNiaUserClass.ixdaNiaUserlist);
                            ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Applies an unfriend result to the friend whose id was captured when the request was made,
     * even if another item has been long-pressed since.
     */
    public class UnFriendCallHandler extends AsyncHttpResponseHandler {

        private String to_id = "";

        public UnFriendCallHandler(String to_id) {
            super();
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);

                // There is no length check here; an empty body makes Gson return null, which the
                // check below skips.
                SampleResponse mUnfriendResponse = new Gson().fromJson(response, SampleResponse.class);
                if (mUnfriendResponse != null) {
                    // A success value of 1 removes the friend locally; any other value shows the
                    // server's error description as a toast.
                    if (mUnfriendResponse.commonResponse.success == 1) {
                        RemoveFriendFromList(to_id);
                    } else {
                        Utils.ShowToast(getActivity(), mUnfriendResponse.commonResponse.error.desc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Opens a screen for the checked id. Your own profile goes to MyProfileActivity, and this
     * check comes before the blocked flag; blocked == 1 goes to ProfileBlockedActivity; anything
     * else opens OtherProfileActivity with the id as the "profileId" extra.
     */
    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {
        private String to_id;

        public CheckprofileBlockedHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + response);
                    CheckBlockResponse mblockResponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (mblockResponse != null) {
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent myprofile = new Intent(getActivity(),
                                    MyProfileActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings an existing MyProfileActivity in
                            // the back stack to the front instead of stacking a second copy.
                            myprofile
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(myprofile);
                        } else {
                            if (mblockResponse.checkBlock.blocked == 1) {
                                Intent profileblocked = new Intent(getActivity(),
                                        ProfileBlockedActivity.class);
                                startActivity(profileblocked);
                            } else {
                                Intent otherprofile = new Intent(getActivity(),
                                        OtherProfileActivity.class);
                                otherprofile.putExtra("profileId", to_id);
                                startActivity(otherprofile);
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
         * A failed check is ignored, so tapping the friend opens nothing.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

    }


    /**
     * Makes the same decision as CheckprofileBlockedHandler, but the unblocked case opens
     * ConversationViewActivity with the id as the "to_id" extra.
     */
    public class CheckprofileBlockedMessageHandler extends
            AsyncHttpResponseHandler {
        private String to_id;

        public CheckprofileBlockedMessageHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedMessageHandler " + response);
                    CheckBlockResponse mblockResponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (mblockResponse != null) {
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent myprofile = new Intent(getActivity(),
                                    MyProfileActivity.class);
                            myprofile
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(myprofile);
                        } else {
                            if (mblockResponse.checkBlock.blocked == 1) {
                                Intent profileblocked = new Intent(getActivity(),
                                        ProfileBlockedActivity.class);
                                startActivity(profileblocked);
                            } else {
                                Intent conversationView = new Intent(getActivity(),
                                        ConversationViewActivity.class);
                                conversationView.putExtra("to_id", to_id + "");
                                startActivity(conversationView);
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

    }

    /**
     * On a success value of 1, removes the requested user from the suggestions. Other values do
     * nothing visible, and failures are only logged.
     */
    public class AcceptFriendCallHandler extends AsyncHttpResponseHandler {
        private String to_id = "";

        public AcceptFriendCallHandler(String to_id) {
            super();
            this.to_id = to_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);

                SampleResponse mNearByResponse = new Gson().fromJson(response, SampleResponse.class);
                if (mNearByResponse != null) {
                    if (mNearByResponse.commonResponse.success == 1) {
                        RemoveFriendFromListAdded(to_id);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

}
