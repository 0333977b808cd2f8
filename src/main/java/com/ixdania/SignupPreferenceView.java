/*
 * Shows a grid of popular members of the gender opposite to the stored user gender, loaded from
 * the server in pages of nine. The More button fetches the next page until a page comes back
 * short, after which it does nothing. Tapping a member sends a selection request once and marks
 * the member as selected, and a failed request unmarks it. Next and Skip both continue to
 * PhotouploadActivity and finish this screen, while Back is ignored.
 */
package com.ixdania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.PopularMemberAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.PopularMemberResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SignupPreferenceView extends BaseActivity {

	private TextView txtnext;
	private TextView txttitle;
	private GridView gvdpopularmember;
	private PopularMemberAdapter popularMemberAdapter;

	private AsyncHttpClient asyncHttpClient;
	private LinearLayout lnrskip;
	private ImageView imgmore;

	/**
	 * Page size sent to the server and compared against each response size to detect the last
	 * page.
	 */
	private int top = 9;
	/**
	 * Offset of the next page; it advances only after a full page, e.g. 0, then 9, then 18.
	 */
	private int globalSkip = 0;
	private int Gender = 0;
	private String TAG = SignupPreferenceView.class.getSimpleName();
	private ArrayList<PopularMemberResponse.PopularMemberClass.PopularMember> popularmemberlist = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signuppreferenceview);

		Utils.googleTrack("Sign Up Preference View",
				getApplication());

		initview();

	}

	private void initview() {

		imgmore = (ImageView) findViewById(R.id.imgmore);
		imgmore.setOnClickListener(MoreClick);

		popularmemberlist = new ArrayList<>();

		// Defaults to "0" when no gender is stored, which flips to 1 and shows the girls title; a
		// non-numeric stored value throws here.
		Gender = Integer.parseInt(Utils.getPref(SignupPreferenceView.this.getActivity(),
				PreferenceField.userGender, "0"));

		// members of the opposite gender are shown
		Gender = Gender == 0 ? 1 : 0;

		txttitle = (TextView) findViewById(R.id.txttitle);

		// choose_type_msg holds an "@replace" placeholder that is filled with the girls or boys
		// string.
		if (Gender == 1) {

			txttitle.setText(getResources()
					.getString(R.string.choose_type_msg)
					.replace("@replace",
							getResources().getString(R.string.girls)));

		} else {

			txttitle.setText(getResources()
					.getString(R.string.choose_type_msg).replace("@replace",
							getResources().getString(R.string.boys)));

		}

		lnrskip = (LinearLayout) findViewById(R.id.lnrskip);
		lnrskip.setOnClickListener(SkipClick);

		gvdpopularmember = (GridView) findViewById(R.id.gvdpopularmember);
		gvdpopularmember.setOnItemClickListener(ItemClick);
		popularMemberAdapter = new PopularMemberAdapter(getActivity());
		gvdpopularmember.setAdapter(popularMemberAdapter);
		popularMemberAdapter.addAll(popularmemberlist);

		txtnext = (TextView) findViewById(R.id.txtnext);
		txtnext.setOnClickListener(NextClick);

		GetPopularMember();

	}

	/**
	 * super is not called, so the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	View.OnClickListener MoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!NoLoadMore) {
				GetPopularMember();
			}

		}
	};

	View.OnClickListener NextClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(SignupPreferenceView.this.getActivity(), PhotouploadActivity.class);
			startActivity(intent);
			finish();
		}
	};

	View.OnClickListener SkipClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(SignupPreferenceView.this.getActivity(), PhotouploadActivity.class);
			startActivity(intent);
			finish();
		}
	};

	AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int pos,
								long arg3) {

			// Each member is sent to the server once unless the request fails, because the flag is
			// set right after the request and cleared again on failure.
			if (!popularmemberlist.get(pos).IsSelect) {

				SelectMember(pos);

				popularmemberlist.get(pos).IsSelect = true;

				popularMemberAdapter.addAll(popularmemberlist);

			}

		}
	};

	private void SelectMember(int pos) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		addPopularUsersHandler handler = new addPopularUsersHandler();
		// The handler keeps the member itself, not its position, so onFailure can clear IsSelect
		// on the right entry.
		handler.member = popularmemberlist.get(pos);
		client.get(SignupPreferenceView.this.getActivity(),
				URLs.addPopularUsers(getActivity(), ""
						+ popularmemberlist.get(pos).id),
				handler);

	}

	/**
	 * Set once a page returns fewer than top members; nothing resets it, so More stays inactive
	 * for the rest of this screen's life.
	 */
	private boolean NoLoadMore = false;

	private void GetPopularMember() {

		if (asyncHttpClient != null) {
			// Cancels any request still pending on the previous client before starting a new page,
			// so a repeated More tap does not leave two page loads running.
			asyncHttpClient.cancelRequests(getActivity(), true);
		}

		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		asyncHttpClient.get(
				SignupPreferenceView.this.getActivity(),
				URLs.getPopularMembers(getActivity(), "" + globalSkip,
						"" + top, "" + Gender), new GetPopularMemberHandler());

	}

	public class GetPopularMemberHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();

			pd.run();

		}

		@Override
		public void onSuccess(int statusCode, Header[] arg1, byte[] responses) {

			try {
				String response = new String(responses, "UTF-8");
				Debug.e(TAG, "GetPopularMemberHandler response " + response);

				if (response.length() > 0) {

					Gson gson = new Gson();
					PopularMemberResponse result = gson.fromJson(response,
							PopularMemberResponse.class);
					if (result != null) {

						if (result.popularMember.error.code == 0) {

							// A full page assumes more may follow; e.g. with top 9, a page of 4
							// sets NoLoadMore and leaves globalSkip unchanged.
							if (result.popularMember.popularmemberlist.size() == top) {

								globalSkip += top;

							} else {

								NoLoadMore = true;

							}

							popularmemberlist
									.addAll(result.popularMember.popularmemberlist);

							popularMemberAdapter.addAll(popularmemberlist);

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

			Debug.e(TAG, "arg3 " + arg3.getMessage());

		}

		@Override
		public void onFinish() {
			super.onFinish();

			// Runs after both success and failure, so the grid reflects any IsSelect or list
			// changes either way.
			popularMemberAdapter.notifyDataSetChanged();

			pd.ClosePD();
		}

	}

	public class addPopularUsersHandler extends AsyncHttpResponseHandler {

		PopularMemberResponse.PopularMemberClass.PopularMember member;

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] arg1, byte[] responses) {

			try {
				String response = new String(responses, "UTF-8");
				Debug.e(TAG, "addPopularUsersHandler response " + response);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
				Throwable arg3) {

			Debug.e(TAG, "arg3 " + arg3.getMessage());

			if (member != null) {
				// Clearing the flag lets the user tap this member again to retry the selection.
				member.IsSelect = false;
				popularMemberAdapter.addAll(popularmemberlist);
				popularMemberAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

	}

}
