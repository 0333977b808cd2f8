/*
 * Lists the device's contacts that have a phone number and lets the user send each one an SMS
 * invitation that ends with an invite link. SetupView wires the views and, for a logged-in user,
 * fetches the profile, then asks Branch for a tagged short link that replaces the default link.
 * LoadContactList reads the contacts on a background task, sorts them and hands them to the
 * adapter. Search taps and text edits replace contactlist with the adapter's filtered rows, so the
 * two click handlers index the rows currently shown. Both click handlers open the SMS app through
 * sendSMS.
 */
package com.app.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.ContactAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.ContactScrap;
import com.sydalor.object.ProfileInfoResponse;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsFragment extends BaseFragment {

	/**
	 * Rows the list currently shows. The background load fills it, and each search replaces its
	 * contents, so click positions always index this list.
	 */
	private ArrayList<ContactScrap> contactlist = new ArrayList<ContactScrap>();

	private ContactAdapter adapter;
	private EditText edtsearch;
	private ListView lstsms;
	private TextView searchButton;
	private TextView errorSearchText;
	private Branch branch;
	private String TAG = SmsFragment.class.getSimpleName();
	private String Userid = "";
	/**
	 * Default invite link, appended to every invitation until a Branch short link arrives and
	 * overwrites it.
	 */
	private String linktoinvite = "https://bnc.lt/download-ixdania";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.smsactivity, null);
		SetupView(v);
		return v;
	}

	private void SetupView(View v) {
		// The Branch instance and Userid must be read before createDynamicLink, because the
		// profile request builds its URL from Userid.
		branch = Branch.getInstance(getActivity());
		Userid = Utils.getPref(getActivity(), PreferenceField.userId, "");
		contactlist = new ArrayList<ContactScrap>();
		// Sends the profile request only when the user is logged in. Otherwise the default link
		// stays in use.
		createDynamicLink(linktoinvite);
		edtsearch = (EditText) v.findViewById(R.id.edtsearch);
		edtsearch.addTextChangedListener(watch);
		lstsms = (ListView) v.findViewById(R.id.lstsms);
		// The adapter gets InviteClick for its per-row invite control; that handler reads the row
		// position from the view's tag.
		adapter = new ContactAdapter(getActivity(), InviteClick);
		lstsms.setAdapter(adapter);
		lstsms.setOnItemClickListener(ItemClick);
		// contactlist was just reset to empty, so the list shows no rows until LoadContactList
		// finishes.
		adapter.addAll(contactlist);
		searchButton = (TextView) v.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(SearchClick);
		errorSearchText = (TextView) v.findViewById(R.id.errorSearchText);
		errorSearchText.setVisibility(View.GONE);
	}

	/**
	 * Load Contact List
	 */
	public void LoadContactList() {
		// Reads the contacts only while the list is empty, so repeated calls after a successful
		// load don't query them again.
		if (contactlist.size() == 0){
			new GetLocalContactList().execute();
		}
	}

	View.OnClickListener SearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utils.hideKeyBoard(getActivity(), edtsearch);
			// Replaces the shown rows with the adapter's matches for the trimmed query, keeping
			// positions aligned for the click handlers.
			contactlist.clear();
			contactlist.addAll(adapter.filter(edtsearch.getText().toString().trim()));
		}
	};

	TextWatcher watch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Re-filters on every edit. The text is read from the field itself rather than from s,
			// and is trimmed.
			contactlist.clear();
			contactlist.addAll(adapter.filter(edtsearch.getText().toString().trim()));
			// An empty result hides the list and shows the not-found text with the query appended.
			// For example, typing "zq" with no matches shows the couldnt_find_user string followed
			// by "zq".
			if (contactlist.size() == 0){
				errorSearchText.setText(getResources().getString(R.string.couldnt_find_user) + edtsearch.getText().toString().trim());
				errorSearchText.setVisibility(View.VISIBLE);
				lstsms.setVisibility(View.GONE);
			}
			else{
				errorSearchText.setVisibility(View.GONE);
				lstsms.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
    /**
     * Reads the device contacts that have a phone number, keeping the first number of each.
     */
    public class GetLocalContactList extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The progress dialog opened here is closed in onPostExecute, once the adapter has the
			// rows.
			ShowProgressDialog(true);
		}

		@Override
        public String doInBackground(String... params) {
            try {

                // Runs off the main thread, so it needs the fragment to still be attached to an
                // activity. Any exception, including a null activity, lands in the catch below.
                ContentResolver cr = getActivity().getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            // get the contact's information
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // HAS_PHONE_NUMBER is stored as a numeric string, so "1" parses to 1
                            // and passes the check, while "0" skips the contact.
                            int phoneNo = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            if (phoneNo > 0) {
                                // Issues a separate phone query for each contact with a number,
                                // limited to rows whose CONTACT_ID equals this contact's id.
                                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[] { id },
                                        null);
                                // On a fresh cursor, moveToNext lands on the first row, so only
                                // the first number is kept. Contacts whose phone query returns no
                                // rows are dropped.
                                if (pCur.moveToNext()) {
                                    String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    ContactScrap item = new ContactScrap();
                                    item.id = id;
                                    item.name = name;
                                    item.number = phone;
                                    contactlist.add(item);
                                }
                                pCur.close();

                            }

                        } while (cur.moveToNext());
                    }
                    cur.close();
                }

                // Sorts by the comparator on the background thread, before the rows reach the
                // adapter.
                Collections.sort(contactlist, ContactScrap.constactnameComparator);

                // The result string is not used by onPostExecute; both paths return an empty
                // string.
                return "";
			} catch(Exception ex){
				ex.printStackTrace();
				return "";
			}
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the adapter is updated here rather than in
			// doInBackground.
			adapter.addAll(contactlist);
			ShowProgressDialog(false);
		}
	}

	AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row's number gets the invite_msg text, a space, and whichever link is
			// current at the moment of the tap.
			sendSMS(contactlist.get(position).number, getResources().getString(R.string.invite_msg) + " " + linktoinvite);
		}
	};

	View.OnClickListener InviteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter stores the row position in the tag. A view without a tag does nothing.
			if (v.getTag() != null) {
				int position = (Integer) v.getTag();
				sendSMS(contactlist.get(position).number, getResources().getString(R.string.invite_msg) + " " + linktoinvite);
			}
		}
	};

    private void createDynamicLink(String msg){
		if (Utils.IsLoggedIn(getActivity())){
			GetProfileInfo();
		}
	}

	private void GetProfileInfo(){
		// Builds a new client for each call and applies the shared timeout. The response is
		// handled by GetProfileInfoHandler.
		AsyncHttpClient GetHistroyRequest = new AsyncHttpClient();
		GetHistroyRequest.setTimeout(Constant.TimeOut);
		GetHistroyRequest.get(URLs.GetProfileInfo(Userid), new GetProfileInfoHandler());
	}

	public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

	    @Override
	    public void onStart() {
	        // called before request is started

		    super.onStart();
	    }

		@Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			try {
				// The body is decoded as UTF-8. An empty body is ignored, and the link stays at
				// its default.
				String str = new String(response, "UTF-8");
				if (str.length() > 0){
					Debug.e("", "GetProfileInfoHandler " + str);
					ProfileInfoResponse redeemResponse = new Gson().fromJson(str, ProfileInfoResponse.class);
					// Builds a link only when the response parsed and its error code is 0.
					if (redeemResponse != null && redeemResponse.info.error.code == 0){
						String u_id = redeemResponse.info.p_id + "";
						String p_login = redeemResponse.info.p_login;
						String p_photo = redeemResponse.info.p_photo;
						String p_gender = redeemResponse.info.p_gender + "";

						// The profile fields are stored as link parameters, and numeric ids are
						// turned into strings first.
						JSONObject properties = new JSONObject();
						try {
							properties.put("u_id", u_id);
							properties.put("p_login", p_login);
							properties.put("p_photo", p_photo);
							properties.put("p_gender", p_gender);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<String> tags = new ArrayList<>();
						tags.add("inviteChallenge");
						tags.add("userInvite");
						// The response can arrive after the fragment has been detached, so the
						// builder is created only while an activity is present.
						if (getActivity() != null){
							// The callback overwrites linktoinvite only with a non-null URL.
							// Otherwise it keeps the current link.
							new BranchShortLinkBuilder(getActivity()).addTags(tags)
									.setChannel("text_message").setFeature("share").setCampaign("new_invitation")
									.setParameters(properties)
									.generateShortUrl((url, error) -> linktoinvite = url != null ? url : linktoinvite);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

        }

	    /**
	     * A failed profile request is ignored, so invitations keep using the default link.
	     */
	    @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	    }

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	private void sendSMS(String number, String msg){
		// Opens the default SMS app with the "sms:" number URI and the message prefilled through
		// the sms_body extra. The message is not sent automatically.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:" + number));
		sendIntent.putExtra("sms_body", msg);
		startActivity(sendIntent);
	}

}
