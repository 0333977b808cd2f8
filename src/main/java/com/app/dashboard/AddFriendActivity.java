package com.app.dashboard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.IxdaNiaUserAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.IxdaNiaUserResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Finds members by name and sends them friend requests, with the same rows and request dialog as
 * the suggestions of the friends page.
 */
public class AddFriendActivity extends BaseActivity {

    private String TAG = AddFriendActivity.class.getSimpleName();
    private ImageView imgback;
    private EditText edtsearch;
    private TextView txtsearch, txterror;
    private ListView lstaddfriend;
    private IxdaNiaUserAdapter ixdaNiaUserAdapter;
    private ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser> ixdaNiaUserlist = new ArrayList<>();
    private AsyncHttpClient asyncHttpClient;
    private Dialog sendfrdrequestdialog;
    private int Top = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        Utils.googleTrack("Add Friend View", getApplication());

        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(view -> finish());
        txterror = (TextView) findViewById(R.id.txterror);
        lstaddfriend = (ListView) findViewById(R.id.lstaddfriend);
        ixdaNiaUserAdapter = new IxdaNiaUserAdapter(getActivity(), AddFriendClick);
        lstaddfriend.setAdapter(ixdaNiaUserAdapter);
        edtsearch = (EditText) findViewById(R.id.edtsearch);
        edtsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    txtsearch.performClick();
                }
                return true;
            }
        });
        txtsearch = (TextView) findViewById(R.id.txtsearch);
        txtsearch.setOnClickListener(view -> {
            Utils.hideKeyBoard(getActivity(), edtsearch);
            searchForUser(edtsearch.getText().toString().trim());
        });

        if (IsInternetConnected()) {
            searchForUser("");
        }
    }

    /**
     * An empty keyword lists suggested members. A search still running is cancelled first.
     */
    private void searchForUser(String keyword) {
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        asyncHttpClient.get(getActivity(), URLs.searchUsers(getActivity(), keyword, "0", "" + Top), new GetSearchUserHandler());
    }

    public class GetSearchUserHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    IxdaNiaUserResponse mSearchResponce = new Gson().fromJson(response, IxdaNiaUserResponse.class);
                    if (mSearchResponce != null) {
                        if (mSearchResponce.ixdaNiaUserClass.error.code == 0) {
                            ixdaNiaUserlist.clear();
                            ixdaNiaUserlist.addAll(mSearchResponce.ixdaNiaUserClass.ixdaNiaUserlist);
                            ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
                        }
                        txterror.setVisibility(ixdaNiaUserlist.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }
    }

    /**
     * The add button's tag is the row position.
     */
    View.OnClickListener AddFriendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                ShowSendFriendRequestDialog((Integer) v.getTag());
            }
        }
    };

    private void ShowSendFriendRequestDialog(int listPosition) {
        sendfrdrequestdialog = new Dialog(getActivity());
        sendfrdrequestdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendfrdrequestdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sendfrdrequestdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View dialogview = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView title = (TextView) dialogview.findViewById(R.id.txttitle);
        title.setText(getResources().getString(R.string.add_frd_dialog_title));
        TextView repmsgtitle = (TextView) dialogview.findViewById(R.id.txtmsg);
        repmsgtitle.setText(getResources().getString(R.string.add_frd_dialog_msg).replace("@replace", ixdaNiaUserlist.get(listPosition).login));
        TextView txtcancel = (TextView) dialogview.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(view -> sendfrdrequestdialog.dismiss());
        TextView txtaction = (TextView) dialogview.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.add_frd_dialog_action));
        final String to_id = "" + ixdaNiaUserlist.get(listPosition).id;
        txtaction.setOnClickListener(view -> {
            sendfrdrequestdialog.dismiss();
            AddFriendCall(to_id);
        });

        sendfrdrequestdialog.setContentView(dialogview);
        sendfrdrequestdialog.show();
    }

    private void AddFriendCall(String to_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.addContact(getActivity(), to_id), new AddFriendCallHandler(to_id));
    }

    /**
     * A sent request takes the member off the list; otherwise the server's message is shown.
     */
    public class AddFriendCallHandler extends AsyncHttpResponseHandler {
        private String to_id;

        public AddFriendCallHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                SampleResponse data = new Gson().fromJson(response, SampleResponse.class);
                if (data != null) {
                    if (data.commonResponse.success == 1) {
                        for (int i = 0; i < ixdaNiaUserlist.size(); i++) {
                            if (ixdaNiaUserlist.get(i).id == Long.valueOf(to_id)) {
                                ixdaNiaUserlist.remove(i);
                                ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
                                break;
                            }
                        }
                    } else {
                        Utils.ShowToast(getActivity(), data.commonResponse.error.desc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }
    }
}
