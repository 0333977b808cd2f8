/*
 * Fetches the blocked profiles once on create, when online, into blockedlist. The inner
 * BlockedAdapter reads that list directly, so every change to it must be followed by
 * notifyDataSetChanged. Each Unblock button carries the member id as its tag. UnblockClick sends
 * the request with that id, and UnblockHandler removes the first matching entry on error code 0,
 * then refreshes the list and the empty message. Both requests use AsyncHttpClient with
 * Constant.TimeOut, and failures are only logged.
 */
package com.app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.BlockedResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.httpclient.util.URIUtil;

import java.util.ArrayList;

/**
 * The members the user has blocked (settings), each with an Unblock button.
 */
public class BlockedActivity extends BaseActivity {

    private String TAG = BlockedActivity.class.getSimpleName();
    private ImageView imgback;
    private TextView txterror;
    private ListView lstblocked;
    private BlockedAdapter blockedAdapter;
    /**
     * Shared by BlockedAdapter and both handlers; only the handler callbacks change it.
     */
    private ArrayList<BlockedResponse.BlockedClass.Blocked> blockedlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
        Utils.googleTrack("Blocked View", getApplication());

        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(view -> finish());
        txterror = (TextView) findViewById(R.id.txterror);
        lstblocked = (ListView) findViewById(R.id.lstblocked);
        blockedAdapter = new BlockedAdapter(getActivity());
        lstblocked.setAdapter(blockedAdapter);

        // When offline nothing is requested, and txterror keeps the visibility the layout gives
        // it.
        if (IsInternetConnected()) {
            GetBlocked();
        }
    }

    private void GetBlocked() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.getBlockedProfiles(getActivity()), new GetBlockedHandler());
    }

    public class GetBlockedHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "GetBlockedHandler " + response);
                // An empty body changes nothing, not even the empty message.
                if (response.length() > 0) {
                    BlockedResponse data = new Gson().fromJson(response, BlockedResponse.class);
                    // On a nonzero error code the list is left as it was, but ShowEmptyScreen
                    // below still runs.
                    if (data != null && data.blockedClass.error.code == 0) {
                        blockedlist.clear();
                        // The clear comes first so a reload replaces the list. A null list from
                        // the server throws here after the clear, and the catch then skips both
                        // the refresh and the empty message.
                        blockedlist.addAll(data.blockedClass.blockedlist);
                        blockedAdapter.notifyDataSetChanged();
                    }
                    ShowEmptyScreen();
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

    private void ShowEmptyScreen() {
        // The message is visible only when the list holds zero entries; for example, after the
        // last unblock it appears.
        txterror.setVisibility(blockedlist.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The button's tag is the member's id.
     */
    View.OnClickListener UnblockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the String "" + id set in getView.
            String to_id = (String) v.getTag();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            try {
                // URIUtil.encodeQuery escapes characters such as spaces in the query part before
                // the GET is sent; an encoding failure is only printed.
                client.get(URIUtil.encodeQuery(URLs.profileUnblock(getActivity(), to_id), "UTF-8"), new UnblockHandler(to_id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Error code 0 takes the member off the list.
     */
    public class UnblockHandler extends AsyncHttpResponseHandler {
        private String to_id;

        public UnblockHandler(String to_id) {
            this.to_id = to_id;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "UnblockHandler " + response);
                SampleResponse sampleResponse = new Gson().fromJson(response, SampleResponse.class);
                if (sampleResponse != null && sampleResponse.commonResponse.error.code == 0) {
                    for (int i = 0; i < blockedlist.size(); i++) {
                        // The ids are compared as strings because the tag holds "" + id; id 42
                        // matches "42". The break means only the first match is removed.
                        if (("" + blockedlist.get(i).id).equals(to_id)) {
                            blockedlist.remove(i);
                            break;
                        }
                    }
                    // The refresh runs even if no entry matched.
                    blockedAdapter.notifyDataSetChanged();
                    ShowEmptyScreen();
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

    private class BlockedAdapter extends BaseAdapter {
        private LayoutInflater infalter;

        BlockedAdapter(Context context) {
            infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return blockedlist.size();
        }

        @Override
        public BlockedResponse.BlockedClass.Blocked getItem(int position) {
            return blockedlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is no holder, so the four views are looked up again on every bind.
            if (convertView == null) {
                convertView = infalter.inflate(R.layout.blocked_item, null);
            }
            ImageView imgBlockedPhoto = (ImageView) convertView.findViewById(R.id.imgBlockedPhoto);
            TextView txtBlockedName = (TextView) convertView.findViewById(R.id.txtBlockedName);
            TextView txtBlockedInfo = (TextView) convertView.findViewById(R.id.txtBlockedInfo);
            TextView txtUnblock = (TextView) convertView.findViewById(R.id.txtUnblock);
            BlockedResponse.BlockedClass.Blocked blocked = blockedlist.get(position);
            try {
                // Html.fromHtml decodes entities in the login, so "A&amp;B" with age 30 shows
                // "A&B, 30".
                txtBlockedName.setText(Html.fromHtml(blocked.login) + ", " + blocked.age);
                txtBlockedInfo.setText(Html.fromHtml(blocked.city + ", " + blocked.state));
                // Each bind re-tags the button, so a recycled row unblocks the member it now
                // shows.
                txtUnblock.setTag("" + blocked.id);
                txtUnblock.setOnClickListener(UnblockClick);
                // The gender default is set first, so a recycled row drops the previous member's
                // photo; it stays when pic is empty, and the loader replaces it otherwise.
                Utils.selectDefaultImageGender(imgBlockedPhoto, blocked.gender);
                if (blocked.pic != null && blocked.pic.length() > 0) {
                    imageLoader.displayImage(Utils.GetProfilePath(getActivity(), blocked.pic, "195"), imgBlockedPhoto, Utils.getFadeOption());
                }
            } catch (Exception e) {
                Utils.sendExceptionReport(e);
            }
            return convertView;
        }
    }
}
