/*
 * Runs a paged user search and shows the results in a ListView with a spinning footer. The search
 * button sends the trimmed text, with offset Skip and page size Top, through searchForUser, and
 * GetSearchUserHandler adds each page to the list and updates the paging state. Scrolling to the
 * bottom asks for the next page, but only when isFinished is true and NoLoadMore is false; the
 * scroll listener, the search button and the search handler all share these fields. Tapping a row
 * runs a block check that chooses which profile screen to open. The add button opens a confirm
 * dialog, and confirming sends a contact request that removes that user from the list on success.
 */
package com.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.IxdaNiaUserAdapter;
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
import com.sydalor.object.IxdaNiaUserResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class IxdaNiaFragment extends BaseFragment {
    private String TAG = IxdaNiaFragment.class.getSimpleName();
    private EditText edtsearch;
    private ListView lstmylol;
    private TextView errorSearchText;
    private TextView searchButton;
    private ProgressWheel wheel;
    private View Footerview;
    private IxdaNiaUserAdapter ixdaNiaUserAdapter;
    /**
     * client serves block checks and asyncHttpClient serves searches; each is cancelled before it
     * is replaced, so only the latest request of that kind stays active.
     */
    private AsyncHttpClient client, asyncHttpClient;
    /**
     * Holds the users from every page loaded for the current query, minus filtered ones; a new
     * search clears it and RemoveFriendFromList removes from it.
     */
    private ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser> ixdaNiaUserlist = new ArrayList<>();
    /**
     * Page size sent to the server; a page that comes back with exactly this many raw entries
     * means another page may follow.
     */
    private int Top = 20;
    /**
     * Offset of the next page; after two full pages it is 0 + 20 + 20 = 40.
     */
    private int Skip = 0;
    /**
     * Set true only in the search handler's onFinish and cleared before each page request, so
     * repeated scroll events cannot start overlapping loads; it starts false, so scrolling loads
     * nothing until a first search has finished.
     */
    private boolean isFinished = false;
    /**
     * Set once a page is short or empty or the query fails on the server; it stops further page
     * loads and hides the footer wheel.
     */
    private boolean NoLoadMore = false;
    /**
     * Set by ShowSendFriendRequestDialog, so CancelClick and ActionClick need that method to have
     * run before they can dismiss it.
     */
    private Dialog sendfrdrequestdialog;
    /**
     * Stays 0 when the stored preference is missing or not an integer.
     */
    private int userAge = 0;
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    // The difference is 0 when the last row is on screen; for example, 21 rows
                    // with the first visible at 15 and 6 visible gives 21 - 6 - 15 = 0. isFinished
                    // is cleared before the call so later callbacks during the request do nothing.
                    if (isFinished && !NoLoadMore && totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                        isFinished = false;
                        wheel.setVisibility(View.VISIBLE);
                        searchForUser();
                    }
                } else {
                    // While offline, every scroll callback on a non-empty list calls
                    // ShowNoNetworkScreen instead of loading.
                    ShowNoNetworkScreen();
                }
            }
        }
    };
    View.OnClickListener SearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The length is measured on the untrimmed text, so spaces count toward the three
            // characters, while searchForUser sends the trimmed text.
            if(edtsearch.getText().toString().length()>2) {
                Utils.hideKeyBoard(getActivity(), edtsearch);
                // A new query restarts at offset 0 and empties both the list and the adapter, so
                // rows from the previous query do not mix in.
                Skip = 0;
                isFinished = false;
                NoLoadMore = false;
                ixdaNiaUserlist.clear();
                ixdaNiaUserAdapter.clearAll();
                searchForUser();
            } else {
                showSearchDialog();
                // Clearing isFinished here stops a scroll from loading another page for the
                // previous query; NoLoadMore is left as it was.
                Skip = 0;
                isFinished = false;
                ixdaNiaUserAdapter.clearAll();
                wheel.setVisibility(View.GONE);
            }
        }
    };

    AdapterView.OnItemClickListener ItemClick = (parent, view, position, id) -> {
        // The footer spinner sits at the position equal to the adapter count, so this check
        // ignores taps on it; the user id is passed as a string.
        if (position < ixdaNiaUserAdapter.getCount()) CheckprofileBlocked(ixdaNiaUserAdapter.getItem(position).id + "");
    };

    View.OnClickListener AddClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                // The cast expects an Integer adapter position in the tag; views without a tag are
                // ignored.
                int position = (Integer) view.getTag();
                ShowSendFriendRequestDialog(position);
            }
        }
    };
    View.OnClickListener CancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendfrdrequestdialog.dismiss();
        }
    };
    View.OnClickListener ActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the tag check, so a missing tag simply closes it
            // without a request.
            sendfrdrequestdialog.dismiss();
            if (view.getTag() != null) {
                // This is the id string that ShowSendFriendRequestDialog stored on the action
                // button.
                String userid = (String) view.getTag();
                AddFriendCall(userid);
            }
        }
    };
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

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.mylolactivity, null
        );

        SetupView(view);
        return view;
    }


    /**
     * Reads the stored age, binds the views and wires the listeners; the footer is added before
     * setAdapter, which older Android versions require for ListView footers.
     */
    private void SetupView(View view) {
        try {
            userAge = Integer.parseInt(Utils.getPref(getActivity(), PreferenceField.userAge, "0"));
        } catch (Exception e) {
        }
        ixdaNiaUserlist = new ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser>();
        edtsearch = (EditText) view.findViewById(R.id.edtsearch);
        edtsearch.addTextChangedListener(watch);

        lstmylol = (ListView) view.findViewById(R.id.lstmylol);
        // The count check keeps a second spinner footer from being added to the same list.
        if (lstmylol.getFooterViewsCount() == 0) {

            lstmylol.addFooterView(AddFooterView());
        }
        lstmylol.setOnScrollListener(onScrollListener);
        lstmylol.setOnItemClickListener(ItemClick);
        ixdaNiaUserAdapter = new IxdaNiaUserAdapter(getActivity(), AddClick);
        lstmylol.setAdapter(ixdaNiaUserAdapter);
        // The adapter starts from the empty list created just above.
        ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);

        searchButton = (TextView) view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(SearchClick);
        errorSearchText = (TextView) view.findViewById(R.id.errorSearchText);
        errorSearchText.setVisibility(View.GONE);
    }

    /**
     * The footer spinner starts INVISIBLE, becomes visible when the scroll listener requests a
     * page, and is set to GONE once NoLoadMore is true; it spins the whole time.
     */
    private View AddFooterView() {
        Footerview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.materialprogress, null);
        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.footer_progress_h_w));
        wheel.getLayoutParams().width = (int) (getResources().getDimension(R.dimen.footer_progress_h_w));
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
        wheel.setSpinSpeed(0.5f);
        wheel.setProgress((float) 1);
        wheel.spin();
        return Footerview;
    }

    /**
     * Parses one search page and adds the kept users to the shared list. For example, 20 returned
     * with 3 pending gives 17 added; the raw count 20 equals Top, so Skip grows by 20. A page of
     * 12 sets NoLoadMore instead.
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
                // An empty body is ignored, and any parse or null error is printed and swallowed,
                // leaving the screen unchanged; onFinish still runs afterwards.
                if (response.length() > 0) {
                    IxdaNiaUserResponse ixdaNiaUserResponse = new Gson().fromJson(response, IxdaNiaUserResponse.class);
                    if (ixdaNiaUserResponse != null) {
                        if (ixdaNiaUserResponse.ixdaNiaUserClass.error.code == 0) {
                            if (ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.size() > 0) {
                                for (int i = 0; i < ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.size(); i++) {
                                    // users with a pending request ("1") are left out
                                    if (!ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.get(i).request.equals("1")) {
                                        ixdaNiaUserlist.add(ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.get(i));
                                    }
                                }
                                // The size is that of the accumulated list, so the not-found
                                // message shows only when no user has been kept from any page of
                                // this query.
                                if (ixdaNiaUserlist.size() == 0) {
                                    errorSearchText.setText(getResources().getString(R.string.couldnt_find_user) + edtsearch.getText().toString().trim());
                                    errorSearchText.setVisibility(View.VISIBLE);
                                    lstmylol.setVisibility(View.GONE);
                                    NoLoadMore = true;
                                } else {
                                    errorSearchText.setVisibility(View.GONE);
                                    lstmylol.setVisibility(View.VISIBLE);
                                    ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
                                    // The raw server count is compared, not the filtered count, so
                                    // dropping pending users does not end paging early.
                                    if (ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.size() == Top) {
                                        Skip += Top;
                                    } else {
                                        NoLoadMore = true;
                                    }
                                }
                            } else {
                                // An empty page with error code 0 stops paging, but shows the
                                // message only when the search box still holds text.
                                if (edtsearch.getText().toString().trim().length() > 0) {
                                    NoLoadMore = true;
                                    errorSearchText.setText(getResources().getString(R.string.couldnt_find_user) + edtsearch.getText().toString().trim());
                                    errorSearchText.setVisibility(View.VISIBLE);
                                    lstmylol.setVisibility(View.GONE);
                                }
                            }
                        } else if (edtsearch.getText().toString().trim().length() > 0) {
                            NoLoadMore = true;
                            errorSearchText.setText(getResources().getString(R.string.couldnt_find_user) + edtsearch.getText().toString().trim());
                            errorSearchText.setVisibility(View.VISIBLE);
                            lstmylol.setVisibility(View.GONE);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            isFinished = true;
            if (NoLoadMore) {
                wheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancelling the earlier check means only the most recently tapped row leads to navigation;
     * the check URL is query-encoded as UTF-8 before the request.
     */
    private void CheckprofileBlocked(String to_id) {
        if (client != null) {
            client.cancelRequests(getActivity(), true);
        }
        client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        try {

            String url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), to_id), "UTF-8");

            client.get(getActivity(), url,
                    new CheckprofileBlockedHandler(to_id));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Keeps the tapped id so the response can choose and fill the screen to open.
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
                    CheckBlockResponse checkBlockResponse = new Gson().fromJson(response, CheckBlockResponse.class);
                    if (checkBlockResponse != null) {
                        // The own-profile test comes first, so the user's own id opens
                        // MyProfileActivity whatever the block flag says; CLEAR_TOP with
                        // SINGLE_TOP brings back an existing instance.
                        if (Utils.IsMyProfile(getActivity(), to_id)) {
                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else if (checkBlockResponse.checkBlock.blocked == 1) {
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

        /**
         * Failures are ignored, so a failed check opens no screen.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {

        }
    }

    /**
     * Builds a new confirm dialog on each call and stores it in sendfrdrequestdialog, replacing
     * any earlier one.
     */
    private void ShowSendFriendRequestDialog(int position) {
        sendfrdrequestdialog = new Dialog(getActivity());
        sendfrdrequestdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendfrdrequestdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sendfrdrequestdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView txttitle = (TextView) view.findViewById(R.id.txttitle);

        txttitle.setText(getResources().getString(R.string.add_frd_dialog_title));

        TextView txtmsg = (TextView) view.findViewById(R.id.txtmsg);
        // "@replace" in the message string is swapped for the login of the user at this adapter
        // position.
        txtmsg.setText(getResources().getString(R.string.add_frd_dialog_msg).replace("@replace", ixdaNiaUserAdapter.getItem(position).login));

        TextView txtcancel = (TextView) view.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelClick);

        TextView txtaction = (TextView) view.findViewById(R.id.txtaction);
        // The id is stored as a string tag so ActionClick can send it without going back to the
        // adapter.
        txtaction.setTag(ixdaNiaUserAdapter.getItem(position).id + "");
        txtaction.setText(getResources().getString(R.string.add_frd_dialog_action));
        txtaction.setOnClickListener(ActionClick);
        sendfrdrequestdialog.setContentView(view);
        sendfrdrequestdialog.show();
    }

    /**
     * Uses a separate local client instead of the fields, so it is not cancelled by searches or
     * block checks and several such requests can run at once.
     */
    private void AddFriendCall(String user_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.addContact(getActivity(), user_id), new AcceptFriendCallHandler(user_id));
    }

    /**
     * On success == 1 it removes the stored id from the search results; any other response, or a
     * parse error, leaves the list as it is.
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
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);

                SampleResponse commenResonse = new Gson().fromJson(response, SampleResponse.class);
                if (commenResonse != null) {
                    if (commenResonse.commonResponse.success == 1) {
                        RemoveFriendFromList(to_id);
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
            Debug.e(TAG, "arg3 " + arg3.getMessage());
        }
    }

    /**
     * The id string is parsed as a long on every pass, so a non-numeric id throws, and the calling
     * handler's catch absorbs it; only the first matching user is removed before the adapter is
     * refilled.
     */
    private void RemoveFriendFromList(String user_id) {
        for (int i = 0; i < ixdaNiaUserlist.size(); i++) {
            if (ixdaNiaUserlist.get(i).id == Long.valueOf(user_id).longValue()) {
                ixdaNiaUserlist.remove(i);
                ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
                break;
            }
        }
    }

    /**
     * The earlier search is cancelled so a late response for an old query or page cannot add rows;
     * each call reads the current box text, Skip and Top.
     */
    private void searchForUser() {
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        asyncHttpClient.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
        asyncHttpClient.get(getActivity(), URLs.searchUsers(getActivity(), edtsearch.getText().toString().trim(), Skip + "", Top + ""), new GetSearchUserHandler());
    }

    /**
     * Shows an informational dialog for input that is too short; the OK lambda captures the local
     * dialog to dismiss it.
     */
    private void showSearchDialog() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView txttitle = (TextView) view.findViewById(R.id.txttitle);

        txttitle.setText(getString(R.string.search));

        TextView txtmsg = (TextView) view.findViewById(R.id.txtmsg);
        txtmsg.setText("You must write at least 3 characters.");

        TextView txtok = (TextView) view.findViewById(R.id.txtok);
        txtok.setText(getResources().getString(R.string.ok));
        txtok.setOnClickListener(view1 -> d.dismiss());

        d.setContentView(view);
        d.show();
    }
}
