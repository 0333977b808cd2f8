/*
 * Lets a signed-in user pick phone contacts and send each one an SMS invite, then records each
 * invite locally and on the server. On start it fetches the user's profile, and on success asks
 * Branch for a short link carrying profile metadata; until that link arrives, invites use the
 * fixed fallback link. Contacts are read on a background task and appended to contactlist, which
 * the search box later replaces with filtered results. Sending an invite stores the chosen number
 * in selectedNumber, and the return from the SMS app triggers add5Days, which reads and clears
 * that number.
 */
package com.ixdania;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.adapter.ContactAdapterInvite;
import com.app.dashboard.DashBoardActivity;
import com.app.fragments.SmsFragment;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.ContactScrap;
import com.sydalor.object.ProfileInfoResponse;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpInviteListView extends BaseActivity {

    private EditText edtsearch;
    private ListView lstsms;
    private LinearLayout skipButton;
    private ContactAdapterInvite adapter;
    /**
     * Backing list that row positions index into; it holds either every loaded contact or the last
     * search result.
     */
    private ArrayList<ContactScrap> contactlist = new ArrayList<>();
    private String TAG = SmsFragment.class.getSimpleName();
    private Branch branch;
    private String Userid = "";
    /**
     * Fallback link used in invite messages; GetProfileInfoHandler overwrites it with a Branch
     * short URL once one is generated.
     */
    private String linktoinvite = "https://links.example/download-app";
    /**
     * Set by sendSMS so onActivityResult knows an invite was just launched.
     */
    private boolean inviteActive = false;
    /**
     * Carries the invited number from sendSMS to add5Days, because the activity result does not
     * return it.
     */
    private String selectedNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_invite_list);

        Utils.googleTrack("Sign Up Invite Friends View",
                getApplication());

        // Without a connection the views are never initialised, so no contacts are loaded and no
        // handlers are attached.
        if (!IsInternetConnected()) {

            ShowNoNetworkScreen();
            return;
        }

        initview();

    }

    private void initview() {
        skipButton = findViewById(R.id.skipButton);
        skipButton.setOnClickListener(SkipClick);

        branch = Branch.getInstance(getActivity());

        Userid = Utils.getPref(getActivity(),
                PreferenceField.userId, "");

        contactlist = new ArrayList<>();

        // The argument is not used; the method only fetches the profile when the user is logged
        // in.
        createDynamicLink(linktoinvite);

        edtsearch = findViewById(R.id.edtsearch);
        edtsearch.addTextChangedListener(watch);

        lstsms = findViewById(R.id.lstsms);
        adapter = new ContactAdapterInvite(getActivity(), InviteClick);
        lstsms.setAdapter(adapter);
        lstsms.setOnItemClickListener(ItemClick);

        // contactlist was just reset to empty, so this binds the adapter to an empty list until
        // GetLocalContactList delivers its results.
        adapter.addAll(contactlist);

        LoadContactList();
    }

    View.OnClickListener SkipClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SkipClick();
        }
    };

    /**
     * Leaves the invite step for the dashboard, and finish() keeps this screen out of the back
     * stack.
     */
    private void SkipClick() {
        startActivity(new Intent(getActivity(), DashBoardActivity.class));
        finish();
    }

    TextWatcher watch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2,
                                  int arg3) {

            // Replacing the list's contents (not the reference) means InviteClick's position
            // lookups always hit the list that matches the current search result; a non-empty
            // result also makes LoadContactList skip reloading.
            contactlist.clear();
            contactlist.addAll(adapter.filter(edtsearch.getText().toString()
                    .trim()));
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

    };

    AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

        }
    };

    View.OnClickListener InviteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getTag() != null) {

                // The adapter is expected to tag each invite button with its row position as an
                // Integer; the cast fails if the tag is any other type.
                int pos = (int) v.getTag();

                sendSMS(contactlist.get(pos).number,
                        getResources().getString(R.string.invite_msg) + " "
                                + linktoinvite);

            }

        }
    };

    public void LoadContactList() {

        // Loading only into an empty list stops repeated calls, such as a second permission
        // result, from appending duplicate contacts.
        if (contactlist.size() == 0) {

            new GetLocalContactList().execute();

        }

    }

    private void createDynamicLink(String string) {

        if (Utils.IsLoggedIn(getActivity())) {

            GetProfileInfo();

        }

    }

    /**
     * Reads contacts off the main thread and adds them to contactlist on the main thread, keeping at
     * most one phone number per contact, sorted by name.
     */
    public class GetLocalContactList extends AsyncTask<String, String, String> {

        /**
         * Filled only on the background thread and copied into contactlist in onPostExecute, so
         * the UI list is never touched off the main thread.
         */
        private final ArrayList<ContactScrap> loaded = new ArrayList<>();

        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public String doInBackground(String ... arg0) {

            try {

                ContentResolver cr = getActivity().getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {

                            String id = cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cur
                                    .getString(cur
                                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // HAS_PHONE_NUMBER is read as a string and parsed; contacts with "0"
                            // are skipped without a phone query.
                            if (Integer
                                    .parseInt(cur.getString(cur
                                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                                Cursor cursor = cr
                                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                        + " = ?",
                                                new String[]{id}, null);

                                // only the first number of each contact is used
                                while (cursor.moveToNext()) {

                                    String phone = cursor
                                            .getString(cursor
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    ContactScrap cs = new ContactScrap();
                                    cs.id = id;
                                    cs.name = name;
                                    cs.number = phone;

                                    loaded.add(cs);

                                    break;
                                }

                                cursor.close();

                            }
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }

                // Any exception inside the try skips this sort, and whatever was loaded before it
                // is still delivered unsorted in onPostExecute.
                Collections.sort(loaded,
                        ContactScrap.constactnameComparator);

            } catch (Exception e) {

                e.printStackTrace();

            }

            // The result string is unused; onPostExecute reads the loaded field instead.
            return "";
        }

        @Override
        public void onPostExecute(final String result) {

            super.onPostExecute(result);

            // Appends rather than replaces, so a second run that started before the first finished
            // would add the same contacts twice.
            contactlist.addAll(loaded);
            adapter.addAll(contactlist);

        }

    }

    private void GetProfileInfo() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // Uses the Userid read from preferences in initview; when not logged in createDynamicLink
        // never calls this.
        client.get(URLs.GetProfileInfo(Userid),
                new GetProfileInfoHandler());

    }

    public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int statusCode, Header[] arg1, byte[] responses) {

            try {
                String response = new String(responses, "UTF-8");
                if (response.length() > 0) {

                    Debug.e("", "GetProfileInfoHandler " + response);

                    Gson gson = new Gson();
                    ProfileInfoResponse result = gson.fromJson(response,
                            ProfileInfoResponse.class);
                    if (result != null) {

                        // A missing info or error object throws a NullPointerException here, which
                        // the outer catch swallows, leaving the fallback link in place.
                        if (result.info.error.code == 0) {

                            String uId = "" + result.info.p_id;
                            String p_login = result.info.p_login;
                            String p_photo = result.info.p_photo;
                            String p_gender = "" + result.info.p_gender;

                            // The profile fields become link parameters; a JSONException only
                            // drops the keys not yet added, and the link is still built.
                            final JSONObject metadata = new JSONObject();
                            try {
                                metadata.put("u_id", uId);
                                metadata.put("p_login", p_login);
                                metadata.put("p_photo", p_photo);
                                metadata.put("p_gender", p_gender);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            final ArrayList<String> tags = new ArrayList<>();
                            tags.add("inviteChallenge");
                            tags.add("userInvite");

                            // Skips link generation when the activity is no longer available to
                            // supply a context.
                            if (getActivity() != null) {
                                BranchShortLinkBuilder shortlinkbuilder = new BranchShortLinkBuilder(getApplicationContext())
                                        .addTags(tags)
                                        .setChannel("text_message")
                                        .setFeature("share")
                                        .setCampaign("new_invitation")
                                        .setParameters(metadata);

                                shortlinkbuilder
                                        .generateShortUrl((url, error) -> linktoinvite = url != null ? url : linktoinvite);
                            }

                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
                              Throwable arg3) {

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

    }

    private void sendSMS(String number, String smsmsg) {

        selectedNumber = number;

        // ACTION_VIEW with an sms: URI opens the messaging app prefilled with the number, and the
        // sms_body extra supplies the message text.
        Intent smsSIntent = new Intent(Intent.ACTION_VIEW);
        smsSIntent.setData(Uri.parse("sms:" + number));
        smsSIntent.putExtra("sms_body", smsmsg);

        startActivityForResult(smsSIntent, 909);

        // Set after launching so the next onActivityResult runs add5Days, whatever result code the
        // SMS app returns.
        inviteActive = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == Constant.CONTACT_PERMISSION) {

            // Reloads whether or not permission was granted; LoadContactList still does nothing if
            // contacts are already present.
            LoadContactList();

        } else {

            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // inviteActive is true after any sendSMS, so returning from the SMS app reaches add5Days
        // even when resultCode is not 909; clearing it first stops later results from repeating
        // the call.
        if (resultCode == 909 || inviteActive) {

            inviteActive = false;

            add5Days();

        }

    }

    private void add5Days() {

        String invitedarray = Utils.getPref(getActivity(),
                PreferenceField.userInviteArray, "");

        // Invited numbers are stored as one string of bracketed entries, e.g.
        // "[5551234][5559876]"; the brackets make "[555]" fail to match inside "[5551234]", so
        // only whole numbers count as duplicates.
        if (invitedarray.contains("[" + selectedNumber + "]")) {

            Utils.ShowToast(getActivity(),
                    getResources().getString(R.string.friend_already_invited));

            return;
        }

        // The number is appended before the request is sent, so it counts as invited on later
        // attempts even if the request fails.
        Utils.setPref(getActivity(), PreferenceField.userInviteArray,
                invitedarray + "[" + selectedNumber + "]");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        client.get(URLs.addPhoneInvite(getActivity(), selectedNumber),
                new AddHandler());

        // Cleared so a stray activity result cannot resend the same number.
        selectedNumber = "";

    }

    public class AddHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int statusCode, Header[] arg1, byte[] responses) {

            try {
                // The response body is decoded but not parsed; any successful HTTP response shows
                // the confirmation toast.
                new String(responses, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.ShowToast(getActivity(),
                    getResources().getString(R.string.sign_days_added));

        }

        @Override
        public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
                              Throwable arg3) {

            Debug.e(TAG, "arg3 " + arg3.getMessage());

        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

    }

}
