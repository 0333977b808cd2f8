/*
 * Lets the user search for a city and returns the chosen one to the calling activity. Each change
 * to the search field clears the result list. One second after the last change, a Runnable sends
 * the trimmed text to the cities URL. CityResponseHandler fills citylist and the adapter only if
 * no newer keystroke has replaced that list in the meantime. Tapping a row puts that entry's
 * province and city names and ids into the result intent with RESULT_OK and finishes.
 */
package com.ixdania;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.adapter.CityAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydalor.object.CityResponse;
import com.sydalor.object.CityResponse.CityClass.CityObect;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class CityScreen extends BaseActivity {

	private ImageView imgback;
	private EditText txtsearchcity;
	private ListView lstcity;

	/**
	 * The list is replaced on each keystroke, so results from a request started before the change
	 * are dropped.
	 */
	private ArrayList<CityObect> citylist = new ArrayList<CityObect>();
	private CityAdapter cityAdapter;
	private Handler handlercity = new Handler();
	private String search = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselect);
		Utils.googleTrack("Select City View", getApplication());
		// Views, listeners and the adapter are set up only when online; when offline, the base
		// class has already opened the offline screen and this screen stays unwired.
		if (IsInternetConnected()) {
			initview();
		}

	}

	private void initview() {

		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);

		txtsearchcity = (EditText) findViewById(R.id.txtserachcity);
		txtsearchcity.addTextChangedListener(watch);

		citylist = new ArrayList<CityObect>();

		lstcity = (ListView) findViewById(R.id.lstcity);
		lstcity.setOnItemClickListener(ItemClick);
		cityAdapter = new CityAdapter(getActivity());
		lstcity.setAdapter(cityAdapter);
		cityAdapter.addAll(citylist);

		Utils.showKeyBoard(getActivity(), txtsearchcity);
	}

	AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			// position is used directly as an index into citylist, so the adapter must show that
			// same list in the same order; the handler keeps them in step by reloading the adapter
			// from citylist.
			intent.putExtra("province", citylist.get(position).province);
			intent.putExtra("province_id", citylist.get(position).province_id);
			intent.putExtra("city", citylist.get(position).city);
			intent.putExtra("city_id", citylist.get(position).city_id);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	TextWatcher watch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Clear the list and search again one second after the last keystroke
			if (s.length() >= 1) {
				citylist = new ArrayList<CityObect>();
				cityAdapter.addAll(citylist);
				// Example: three letters typed 300 ms apart cancel the first two pending runs, so
				// one request goes out 1000 ms after the third letter.
				handlercity.removeCallbacks(runnable);
				handlercity.postDelayed(runnable, 1 * 1000);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.setURLEncodingEnabled(false); // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
			// The text is read when the delay expires, not when the key was pressed, so the
			// request uses the field's current content.
			search = txtsearchcity.getText().toString().trim();

			if (IsInternetConnected()) {
				client.get(URLs.GetCities(search), new CityResponseHandler());
			}
		}
	};

	View.OnClickListener BackClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	public class CityResponseHandler extends AsyncHttpResponseHandler {

		/**
		 * Captured when run() builds the handler, then compared by identity in onSuccess. Example:
		 * with a request for "Ro" in flight, typing "m" swaps in a new list, so the "Ro" response
		 * fails the == check.
		 */
		private final ArrayList<CityObect> requestList = citylist;

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String res = new String(responseBody, "UTF-8");
				if (res.length() > 0) {

					Debug.e("CityResponseHandler", "response " + res);
					Gson gson = new Gson();
					CityResponse cityResponse = gson.fromJson(res, CityResponse.class);
					// A non-zero error code or a stale response leaves the list as the last
					// keystroke left it, empty.
					if (cityResponse.cityclass.error.code == 0 && requestList == citylist) {
						citylist.addAll(cityResponse.cityclass.cityObect);
						cityAdapter.addAll(citylist);

						int size = citylist.size();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

	}

}
