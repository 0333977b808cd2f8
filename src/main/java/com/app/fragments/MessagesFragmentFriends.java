/*
 * Shows the user's conversations as a paged ListView, fetching twenty rows at a time from the
 * conversation endpoint and asking for the next page when the last row scrolls into view. A tap,
 * or a "NewMessage" broadcast that names a listed profile, first asks the server whether that
 * profile is blocked. Depending on the answer, it then opens the user's own profile, a blocked
 * screen or the conversation itself. A long press records the row and asks the parent
 * MessagesMainFragment to show a popup, whose choice comes back through DeleteItem, HideItem or
 * CancelItem. myfriendlist is the one list every path edits, and after each change the adapter is
 * handed the whole list.
 */
package com.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.adapter.MyFriendListAdapter;
import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.MyProfileActivity;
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
import com.sydalor.object.FriendListResponse;
import com.sydalor.object.FriendListResponse.FriendListClass.FriendList;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class MessagesFragmentFriends extends BaseFragment {

    private String TAG = getClass().getName();
    /**
     * client is used only for the block check and asyncHttpClient only for page loads, so each can
     * cancel its own pending request before starting another; hide, delete and refresh calls
     * create their own short-lived clients.
     */
    private AsyncHttpClient client, asyncHttpClient;
    private Dialog hideconversationdialog, deleteconversationdialog;
    private LinearLayout txterror;
    /**
     * Page size sent to the server; a page of exactly this many rows means more rows may follow.
     */
    private int Top = 20;
    /**
     * Offset of the next page, advanced by Top after each full page; e.g. after two full pages it
     * is 40.
     */
    private int Skip = 0;
    private ListView lstfrdlist;
    /**
     * Becomes true when a page load finishes, whether it succeeded or failed; the scroll listener
     * starts a new load only while it is true.
     */
    private boolean isFinished = false;
    /**
     * Set once a short page, an empty page or an error code shows the list is complete; only
     * LoadFreshData clears it again.
     */
    private boolean NoLoadMore = false;
    private View Footerview;
    private ProgressWheel wheel;
    private MyFriendListAdapter myFriendListAdapter;
    private ArrayList<FriendList> myfriendlist = new ArrayList<FriendList>();
    /**
     * Row id of the last tapped or broadcast row, read by CheckprofileBlockedHandler when its
     * response arrives, so it holds the most recent selection rather than the one that started the
     * request.
     */
    private long mFriendId;
    /**
     * Row picked by a long press while the parent's popup is open; -1 means no choice is pending.
     */
    private int selectedMessagePosition = -1;
    private LoadNewMessage loadNewMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages_friends, container, false);
        Utils.googleTrack("Message View", getActivity().getApplication());
        //Init view
        try {
            SetUpView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    //init foot progress view
    private View AddFooterView() {
        // Builds the spinner row shown under the list while a next page loads; it starts hidden
        // but already spinning, so the loading code only toggles its visibility.
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Footerview = inflater1.inflate(R.layout.materialprogress, null);
        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        // Height and width come from the same dimension, so the wheel is square.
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

    //Init view
    private void SetUpView(View view) {
        // The adapter is given the current myfriendlist, so rows already loaded reappear when the
        // view is created again.
        txterror = (LinearLayout) view.findViewById(net.ixdania.R.id.txterror);
        txterror.setVisibility(View.GONE);
        lstfrdlist = (ListView) view.findViewById(R.id.lstfrdlist);
        lstfrdlist.setOnScrollListener(onScrollListener);
        // The footer is added only when the list has none, which keeps a single spinner row.
        if (lstfrdlist.getFooterViewsCount() == 0) {
            lstfrdlist.addFooterView(AddFooterView());
        }
        myFriendListAdapter = new MyFriendListAdapter(getActivity());
        lstfrdlist.setAdapter(myFriendListAdapter);
        myFriendListAdapter.addAll(myfriendlist);
        lstfrdlist.setOnItemClickListener(ItemClick);
        lstfrdlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.e(TAG, "long item click " + position);
                // Positions at or past the data size belong to the footer; e.g. with 20 rows the
                // footer sits at position 20 and is ignored here.
                if (position >= myfriendlist.size()) return true; // the footer row
                selectedMessagePosition = position;
                // The cast assumes this fragment is nested inside MessagesMainFragment; the choice
                // made in that popup decides what happens to selectedMessagePosition.
                MessagesMainFragment parentFragment = (MessagesMainFragment) MessagesFragmentFriends.this.getParentFragment();
                if (parentFragment != null) {
                    parentFragment.triggerDelPop(true);
                }
                return true;
            }
        });
        loadNewMessage = new LoadNewMessage();
        // Registered on the activity here and unregistered in onDestroyView, so the receiver lives
        // only as long as this fragment's view.
        getActivity().registerReceiver(loadNewMessage, new IntentFilter("NewMessage"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which this catch absorbs.
            getActivity().unregisterReceiver(loadNewMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a "NewMessage" broadcast by finding the row whose fr_pro_id equals the to_id extra
     * and running the same block check a tap would, which then opens that conversation.
     */
    private class LoadNewMessage extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("to_id")) {
                String to_id = intent.getStringExtra("to_id");
                int position = -1;

                for (int i = 0; i < myfriendlist.size(); i++) {
                    // fr_pro_id is numeric, so it is turned into text before comparing; only the
                    // first matching row is used.
                    if (to_id.equals("" + myfriendlist.get(i).fr_pro_id)) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    // Set before the request because the response handler reads mFriendId, not a
                    // value stored with the request.
                    mFriendId = myfriendlist.get(position).id;
                    CheckprofileBlocked(to_id, position);
                }
            }
        }
    }

    /**
     * Sends the delete request for the long-pressed row at once, without a confirmation dialog;
     * the pending position is cleared either way.
     */
    public void DeleteItem() {
        if (selectedMessagePosition >= 0) {
            DeleteConversation("" + myfriendlist.get(selectedMessagePosition).id);
        }
        selectedMessagePosition = -1;
    }

    /**
     * Unlike DeleteItem, hiding goes through a confirmation dialog built from the stored position.
     */
    public void HideItem() {
        if (selectedMessagePosition >= 0) {
            HideConversation(selectedMessagePosition);
        }
        selectedMessagePosition = -1;
    }

    /**
     * Drops the pending long-press choice without changing the list.
     */
    public void CancelItem() {
        selectedMessagePosition = -1;
    }

    //On Item click
    AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (position >= myfriendlist.size()) return; // the footer row
            mFriendId = myfriendlist.get(position).id;
            try {
                // allowListClick stays false for two seconds after a tap, so taps in that window
                // are ignored instead of starting overlapping block checks.
                if (allowListClick) {
                    allowListClick = false;
                    CheckprofileBlocked("" + myfriendlist.get(position).fr_pro_id, position);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allowListClick = true;
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Read by the click listener and its delayed reset; the listener reads it only when a tap
     * happens, so declaring it after the listener is harmless.
     */
    private boolean allowListClick = true;

    /**
     * Cancels an earlier block check still pending on this client before sending a new one, and
     * percent-encodes the URL's query part as UTF-8.
     */
    private void CheckprofileBlocked(final String toId, final int position) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {
            String encodedUrl = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), toId), "UTF-8");
            client.get(getActivity(), encodedUrl, new CheckprofileBlockedHandler(toId, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the profile id and row position of its request, since the response body does not name
     * them.
     */
    public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

        private String to_id;
        private int position;

        public CheckprofileBlockedHandler(String to_id, int position) {
            this.to_id = to_id;
            this.position = position;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String str;
            try {
                str = new String(arg2, "UTF-8");
                if (str.length() > 0) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + str);
                    CheckBlockResponse r = new Gson().fromJson(str, CheckBlockResponse.class);
                    if (r != null) {
                        // The own-profile test comes first, so the user's own id always opens
                        // MyProfileActivity; otherwise blocked == 1 opens the blocked screen and
                        // any other value opens the conversation.
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            //My profile
                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP brings an existing
                            // MyProfileActivity to the front instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            if (r.checkBlock.blocked == 1) {
                                Intent pr = new Intent(getActivity(), ProfileBlockedActivity.class);
                                startActivity(pr);
                            } else {
                                Intent i = new Intent(getActivity(), ConversationViewActivity.class);
                                i.putExtra("to_id", "" + to_id);
                                i.putExtra("friend_id", mFriendId);
                                // Request code 101 is matched in onActivityResult to pick up the
                                // last message of the conversation.
                                startActivityForResult(i, 101);

                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (myfriendlist.size() > position) {
                                                myfriendlist.get(position).nbr_new = 0;
                                                myFriendListAdapter.addAll(myfriendlist);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 500);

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
         * A failed check does nothing: no screen opens, and taps are allowed again once the
         * two-second delay has run.
         */
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // The list changes only for a RESULT_OK reply to request 101 whose IsUpdate extra is true
        // and whose LastMsg is non-empty.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (i != null && i.getBooleanExtra("IsUpdate", false)) {

                    String LastMsg = i.getStringExtra("LastMsg");
                    int IsReply = i.getIntExtra("IsReply", 0);
                    String to_id = i.getStringExtra("to_id");

                    if (LastMsg != null && LastMsg.length() > 0) {
                        for (int d = 0; d < myfriendlist.size(); d++) {
                            // to_id is parsed as a long to compare with the numeric fr_pro_id.
                            if (myfriendlist.get(d).fr_pro_id == Long.parseLong(to_id)) {
                                myfriendlist.get(d).last_mess = LastMsg;
                                myfriendlist.get(d).isreply = IsReply;

                                // Moves the matched row to the top: inserting it at 0 shifts the
                                // old entry to d + 1, which is then removed; e.g. with d = 3 the
                                // row ends at index 0 and rows 0 to 2 move down one.
                                myfriendlist.add(0, myfriendlist.get(d));
                                myfriendlist.remove(d + 1);
                                myFriendListAdapter.addAll(myfriendlist);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows the hide confirmation for the row at position, naming its fr_login in the message; the
     * row's id travels on the action button's tag.
     */
    private void HideConversation(final int position) {
        hideconversationdialog = new Dialog(getActivity());
        hideconversationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideconversationdialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        hideconversationdialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogview = inflater.inflate(
                R.layout.custom_dialog_report_0, null);
        TextView txttitle = (TextView) dialogview.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.hide));
        TextView txtmsg = (TextView) dialogview.findViewById(R.id.txtmsg);
        // "@replace" in the string resource is the placeholder swapped for the friend's login.
        txtmsg.setText(getResources().getString(R.string.hide_conv_msg).replace("@replace",
                myfriendlist.get(position).fr_login));
        TextView txtcancel = (TextView) dialogview
                .findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelHideClick);
        TextView txtaction = (TextView) dialogview.findViewById(R.id.txtaction);
        // Stored as text because ActionHideClick casts the tag back to String.
        txtaction.setTag("" + myfriendlist.get(position).id);
        txtaction.setText(getResources().getString(R.string.hide));
        txtaction.setOnClickListener(ActionHideClick);
        hideconversationdialog.setContentView(dialogview);
        hideconversationdialog.show();
    }

    View.OnClickListener CancelHideClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideconversationdialog.dismiss();
        }
    };

    /**
     * Closes the dialog first and then sends the hide request for the tagged id; the row leaves
     * the list only when the server reports success.
     */
    View.OnClickListener ActionHideClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideconversationdialog.dismiss();
            if (view.getTag() != null) {
                String messageid = (String) view.getTag();
                HideConversation(messageid);
            }
        }
    };

    /**
     * The overload taking an id sends the request; the one taking a position shows the dialog.
     */
    private void HideConversation(String messageid) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.hideConversation(getActivity(), messageid), new HideconvHandler(messageid));
    }

    /**
     * The delete version of the hide dialog, wired to CancelClick and ActionDeleteClick, with the
     * row id again on the action button's tag.
     */
    private void DeleteConversation(final int position) {
        deleteconversationdialog = new Dialog(getActivity());
        deleteconversationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteconversationdialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        deleteconversationdialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogview = inflater.inflate(
                R.layout.custom_dialog_report_0, null);
        TextView txttitle = (TextView) dialogview.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.delete));
        TextView txtmsg = (TextView) dialogview.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.delete_conv_msg).replace("@replace",
                myfriendlist.get(position).fr_login));
        TextView txtcancel = (TextView) dialogview
                .findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelClick);
        TextView txtaction = (TextView) dialogview.findViewById(R.id.txtaction);
        txtaction.setTag("" + myfriendlist.get(position).id);
        txtaction.setText(getResources().getString(R.string.delete));
        txtaction.setOnClickListener(ActionDeleteClick);
        deleteconversationdialog.setContentView(dialogview);
        deleteconversationdialog.show();
    }

    View.OnClickListener CancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteconversationdialog.dismiss();
        }
    };

    /**
     * Mirrors ActionHideClick: the dialog is dismissed, and the delete request goes out only when
     * the tag holds an id.
     */
    View.OnClickListener ActionDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteconversationdialog.dismiss();
            if (view.getTag() != null) {
                String messageid = (String) view.getTag();
                DeleteConversation(messageid);
            }
        }
    };

    /**
     * Each call builds its own client, so a new delete never cancels one that is still pending.
     */
    private void DeleteConversation(String messageid) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.deleteConversation(getActivity(), messageid), new DeleteconvHandler(messageid));
    }

    /**
     * Removes the row only when success == 1; any other value shows the server's error text as a
     * toast, and a network failure is only logged.
     */
    public class HideconvHandler extends AsyncHttpResponseHandler {

        private String message_id = "";

        public HideconvHandler(String message_id) {
            this.message_id = message_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + response);
                SampleResponse r = new Gson().fromJson(response, SampleResponse.class);
                if (r != null) {
                    if (r.commonResponse.success == 1) {
                        RemoveFriendFromListUsingMessageID(message_id);
                    } else {
                        Utils.ShowToast(getActivity(), r.commonResponse.error.desc);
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
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                              Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * Handles delete responses exactly as HideconvHandler handles hide responses.
     */
    public class DeleteconvHandler extends AsyncHttpResponseHandler {

        private String message_id = "";

        public DeleteconvHandler(String message_id) {
            this.message_id = message_id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "response " + response);
                SampleResponse r = new Gson().fromJson(response, SampleResponse.class);
                if (r != null) {
                    if (r.commonResponse.success == 1) {
                        RemoveFriendFromListUsingMessageID(message_id);
                    } else {
                        Utils.ShowToast(getActivity(), r.commonResponse.error.desc);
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
     * Matches on the row id, not on fr_pro_id, and removes only the first match; the local
     * UPDATE_TAB_Refresh broadcast goes out whether or not a row matched.
     */
    private void RemoveFriendFromListUsingMessageID(String messageid) {
        for (int i = 0; i < myfriendlist.size(); i++) {
            if (myfriendlist.get(i).id == Long.valueOf(messageid)) {
                myfriendlist.remove(i);
                myFriendListAdapter.addAll(myfriendlist);
                break;
            }
        }
        Intent intent = new Intent(Constant.UPDATE_TAB_Refresh);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * Public entry point that starts a fresh first-page load; it needs the adapter and wheel built
     * in SetUpView.
     */
    public void LoadInitialData() {
        LoadFreshData();
    }

    //reset paging and load the first page
    private void LoadFreshData() {
        // With no connection nothing is reset, so the rows already loaded are kept.
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
        } else {
            // Paging state and rows are reset before the request, so the first page replaces what
            // was shown instead of being appended to it.
            Skip = 0;
            NoLoadMore = false;
            isFinished = false;
            myfriendlist.clear();
            myFriendListAdapter.addAll(myfriendlist);
            // On a first load the footer spinner stays hidden and the progress dialog shows
            // instead.
            wheel.setVisibility(View.GONE);
            LoadFriendList(true);
        }
    }

    //Get my Friend list
    private void LoadFriendList(boolean IsFirstLoad) {
        // Only page loads use this client, so cancelling here stops a scroll load that is still
        // pending when a fresh load starts.
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        // Sends page size, offset and a fixed "1"; e.g. the third page asks for 20 rows at Skip
        // 40.
        asyncHttpClient.get(getActivity(), URLs.getConversation(getActivity(), Top + "", Skip + "", "1"), listHandler = new GetMyFriendListHandler(IsFirstLoad));
    }

    // The last page load started: an answer to a load it replaced is dropped (its rows were cleared).
    private GetMyFriendListHandler listHandler;

    public class GetMyFriendListHandler extends AsyncHttpResponseHandler {

        private boolean IsFirstLoad = false;

        public GetMyFriendListHandler(boolean IsFirstLoad) {
            this.IsFirstLoad = IsFirstLoad;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (IsFirstLoad) {
                ShowProgressDialog(true);
            }
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            if (this != listHandler) return;
            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "GetMyFriendListHandler response " + response);

                if (response.length() > 0) {
                    FriendListResponse r = new Gson().fromJson(response, FriendListResponse.class);
                    if (r != null) {
                        // Error code 0 means a usable page; any other code ends paging until the
                        // next fresh load.
                        if (r.friendListClass.error.code == 0) {
                            // An empty page with error code 0 marks the end, like a short page.
                            if (r.friendListClass.friendlist.size() > 0) {
                                myfriendlist.addAll(r.friendListClass.friendlist);
                                myFriendListAdapter.addAll(myfriendlist);
                                // A full page means more rows may follow, so the offset moves on;
                                // e.g. 20 rows move Skip from 20 to 40, while 13 rows set
                                // NoLoadMore.
                                if (r.friendListClass.friendlist.size() == Top) {
                                    Skip += Top;
                                } else {
                                    NoLoadMore = true;
                                }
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
        public void onFinish() {
            // onFinish runs after both success and failure, so isFinished returns to true even
            // when a request fails, and a later scroll can try the same page again.
            super.onFinish();
            if (IsFirstLoad) {
                ShowProgressDialog(false);
            }
            isFinished = true;
            // The spinner is hidden only once paging has ended; after a full page it keeps the
            // visibility the scroll listener gave it.
            if (NoLoadMore) {
                wheel.setVisibility(View.GONE);
            }
            // The empty-state view shows whenever the list is still empty after a load, including
            // after a failed first load.
            if (myfriendlist.size() > 0) {
                txterror.setVisibility(View.GONE);
            } else {
                txterror.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

    }

    /**
     * Fetches only the newest conversation (one row at offset 0) and moves it to the top without
     * touching Skip or the other paging flags.
     */
    public void GetUpdatedConversation() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(getActivity(), URLs.getConversation(getActivity(), 1 + "", 0 + "", "1"), new GetUpdatedConversationHandler());
    }

    public class GetUpdatedConversationHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                String response = new String(arg2, "UTF-8");
                Debug.e(TAG, "GetMyFriendListHandler response " + response);
                if (response.length() > 0) {
                    FriendListResponse r = new Gson().fromJson(response, FriendListResponse.class);
                    if (r != null) {
                        if (r.friendListClass.error.code == 0) {
                            if (r.friendListClass.friendlist.size() > 0) {
                                UpdateConversation(r);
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
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

    }

    /**
     * Removes the listed row with the same fr_pro_id as the first fetched row, then inserts the
     * fetched rows at the front, so a conversation already listed moves up instead of appearing
     * twice.
     */
    private void UpdateConversation(FriendListResponse friendListResponse) {
        // Repeats the caller's size check, so an empty response never reaches get(0).
        if (friendListResponse.friendListClass.friendlist.size() == 0) {
            return;
        }

        for (int i = 0; i < myfriendlist.size(); i++) {
            if (myfriendlist.get(i).fr_pro_id == friendListResponse.friendListClass.friendlist.get(0).fr_pro_id) {
                myfriendlist.remove(i);
                break;
            }
        }

        myfriendlist.addAll(0, friendListResponse.friendListClass.friendlist);
        myFriendListAdapter.addAll(myfriendlist);
    }

    //On list scroll
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        // Loads the next page when the last item, the footer included, is in the visible range;
        // e.g. 21 items (20 rows and the footer) with 8 visible from index 13 gives 21 - 8 - 13 =
        // 0.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                // While offline, every scroll callback calls ShowNoNetworkScreen.
                if (!IsInternetConnected()) {
                    //No network screen
                    ShowNoNetworkScreen();
                } else {
                    if (isFinished) {
                        if (!NoLoadMore) {
                            if (!((totalItemCount - visibleItemCount) - firstVisibleItem != 0)) {
                                // isFinished is cleared before the request, so further scroll
                                // callbacks during the load do not start another one.
                                isFinished = false;
                                wheel.setVisibility(View.VISIBLE);
                                LoadFriendList(false);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn on return, so changes made while another screen was in front show up.
        myFriendListAdapter.notifyDataSetChanged();
    }

}
