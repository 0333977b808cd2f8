/*
 * Lets the signed-in user view and edit account settings: getInfos loads the profile and BindData
 * fills the form, while separate requests fetch the sexual-preference and merital-status choice
 * lists and, when a city is picked, that city's regions. Each field keeps its chosen value or id
 * in its view tag. saveProfile reads those tags, validates them and sends one POST built by
 * URLs.UpdateProfile. If the login was changed, the username update request runs first and calls
 * saveProfile only when it succeeds. A successful save refetches the profile, stores it in
 * preferences, fades in a confirmation bubble and then closes the screen.
 */
package com.app.dashboard;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.adapter.MeritalStatusAdapter;
import com.app.adapter.RegionAdapter;
import com.app.adapter.SexPreferenceAdapter;
import com.app.adapter.SpinnerAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.CityScreen;
import com.ixdania.R;
import com.sydalor.object.MeritalstatusResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.RegionResponse;
import com.sydalor.object.SexPreferenceResponse;
import com.sydalor.object.Spinner;
import com.sydalor.object.UpdateInfoResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Network callbacks and click handlers share state only through fields. The response handlers fill
 * regionlist, merialstatuslist and sexpreferencelist, and the picker dialogs read them. mYear,
 * mMonth and mDay, p_desc and proLine hold values that are sent back unchanged or as edited when
 * the profile is saved.
 */
public class AccountActivity extends BaseActivity {

	private ImageView imgback;
	private EditText txtlogin, txtemail;
	private TextView txtbirthday, txtgender, txtcity, txtarea, txtsave;
	private EditText edtcurrentpass, edtnewpass, edtconfirmpass;
	private TextView edtcurrentpasstext, edtnewpasstext, edtconfirmpasstext;
	/**
	 * Confirmation overlay shown after a successful save. It starts fully transparent but VISIBLE,
	 * and triggerDarkBubble fades it in and out.
	 */
	private LinearLayout darkBubbleWrap;

	private ListView lvSpinner;
	/**
	 * dialogspinner is reused by every list picker and by the username-taken alert, so opening one
	 * replaces the previous reference. The item listeners dismiss whatever dialogspinner points to
	 * at the moment of the tap.
	 */
	private Dialog dialogspinner, unblockdialog;
	private SpinnerAdapter spinneradapter;

	private SexPreferenceAdapter sexPreferenceAdapter;
	private RegionAdapter regionAdapter;

	private MeritalStatusAdapter meritalStatusAdapter;

	private DatePickerDialog dpd;
	/**
	 * Captured once in initview. Ages are computed against this instant, both for the loaded
	 * birthday and for every later pick.
	 */
	private Calendar cal;
	private TextView txtmeritalstatus, txtsexpref;

	private String TAG = AccountActivity.class.getSimpleName();

	/**
	 * The fade-in end of triggerDarkBubble posts runnable with a 500 ms delay; runnable then
	 * starts the fade-out, which finishes the activity.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			triggerDarkBubble(false);
		}
	};

	/**
	 * Login as loaded by BindData. SaveClick compares the edit field to it to decide whether the
	 * username change request must run first; before the profile arrives it is empty.
	 */
	private String vUserName = "";
	/**
	 * p_line from the profile fetched in loadProfileInfo, resent unchanged in the UpdateProfile
	 * URL. It stays empty if that request has not succeeded before the user saves.
	 */
	private String proLine = "";
	/**
	 * The birthday parts sent on save. mMonth is 1-based (January = 1) while DatePicker months are
	 * 0-based, hence the +1 and -1 conversions in SetDatePicker.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Age used to label the gender choices: Male/Female at 18 or over, Boy/Girl below. It is set
	 * from p_age in BindData and from every birthday pick.
	 */
	private int age = 0;
	// Age of the saved profile: the birthday picker's limits follow it, not an unsaved pick.
	private int savedAge = 0;
	private Location myLocation;
	private LocationManager mLocationManager;
	/**
	 * Profile description taken in BindData and resent unchanged on save.
	 */
	private String p_desc = "";

	RequestQueue queue;

	/**
	 * If permission is missing, asks for location permission at start-up and only logs failures
	 * from the dialog. The result is not awaited; saveProfile checks the permission again before
	 * it reads a location.
	 */
	private void checkLocationPermission() {
		if (mPermission.canLocationPermission(getActivity())) {
			Debug.e("Location Manager", "Location Grantet");
		} else {
			try {
				mPermission.openLocationPermissionDialog(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the most accurate cached fix among the enabled providers, meaning the one with the
	 * smallest getAccuracy radius: fixes of 30 m and 12 m give the 12 m one. Returns null if no
	 * provider has a cached fix, or at once if neither fine nor coarse permission is held. It
	 * never requests a new fix.
	 */
	private Location getLastKnownLocation() {
		mLocationManager = (LocationManager) getApplicationContext()
				.getSystemService(LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			// getLastKnownLocation throws SecurityException without location permission, so the
			// check must come before the call. It repeats for each provider but gives the same
			// answer every time.
			if (ActivityCompat.checkSelfPermission(AccountActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(AccountActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return bestLocation;
			}
			Location l = mLocationManager.getLastKnownLocation(provider);
			// Providers without a cached fix are skipped, so the result stays null only if all of
			// them lack one.
			if (l == null) {
				continue;
			}
			if (bestLocation == null
					|| l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		Debug.e("BestLocation", "" + bestLocation);
		return bestLocation;
	}

	/**
	 * Creates the Volley queue used by the save and username requests, then builds the screen only
	 * when online. When offline, no views are bound and no requests start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		queue = Volley.newRequestQueue(AccountActivity.this);

		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);
		Utils.googleTrack("Settings Account View", getApplication());
		checkLocationPermission();
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
		} else {
			initview();
		}
	}

	/**
	 * Binds the views and listeners, then starts four independent GET requests: sexual
	 * preferences, merital statuses, the profile for p_line, and the profile to display. Their
	 * callbacks can arrive in any order, which is why each one writes only its own fields.
	 */
	private void initview() {

		cal = Calendar.getInstance();

		edtcurrentpass = (EditText) findViewById(R.id.edtcurrentpass);
		edtnewpass = (EditText) findViewById(R.id.edtnewpass);
		edtconfirmpass = (EditText) findViewById(R.id.edtconfirmpass);

		edtcurrentpasstext = (TextView) findViewById(R.id.edtcurrentpasstext);
		// Tags 0, 1 and 2 tell PassTextClick which password field the label belongs to.
		edtcurrentpasstext.setTag(0);
		edtcurrentpasstext.setOnClickListener(PassTextClick);

		edtnewpasstext = (TextView) findViewById(R.id.edtnewpasstext);
		edtnewpasstext.setTag(1);
		edtnewpasstext.setOnClickListener(PassTextClick);

		edtconfirmpasstext = (TextView) findViewById(R.id.edtconfirmpasstext);
		edtconfirmpasstext.setTag(2);
		edtconfirmpasstext.setOnClickListener(PassTextClick);

		darkBubbleWrap = (LinearLayout) findViewById(R.id.darkBubbleWrap);
		// Alpha 0 with VISIBLE keeps the overlay laid out but unseen until the fade-in.
		darkBubbleWrap.setAlpha(0);
		darkBubbleWrap.setVisibility(View.VISIBLE);

		txtsave = (TextView) findViewById(R.id.txtsave);
		txtsave.setOnClickListener(SaveClick);

		txtlogin = (EditText) findViewById(R.id.txtlogin);
		txtemail = (EditText) findViewById(R.id.txtemail);

		txtbirthday = (TextView) findViewById(R.id.txtbirthday);
		txtbirthday.setOnClickListener(BirthdayClick);

		txtgender = (TextView) findViewById(R.id.txtgender);
		txtgender.setOnClickListener(GenderClick);

		txtcity = (TextView) findViewById(R.id.txtcity);
		txtcity.setOnClickListener(CityClick);

		txtarea = (TextView) findViewById(R.id.txtarea);
		txtarea.setOnClickListener(AreaClick);

		txtsexpref = (TextView) findViewById(R.id.txtsexpref);
		txtsexpref.setOnClickListener(SexPrefClick);

		txtmeritalstatus = (TextView) findViewById(R.id.txtmeritalstatus);
		txtmeritalstatus.setOnClickListener(MeritalStatusClick);

		getPrefArrays();
		loadProfileInfo();

		getInfos();

		// Time of the last username change, stored by the username request on success; 0 means it
		// was never changed. Only the elapsed whole days are computed and logged here. For
		// example, 36 hours gives 36 / 24 = 1 day in integer division.
		long uName =  Utils.getPref(getActivity(), PreferenceField.userNameUpdateTime,0L);

		if (uName != 0L) {

			Date date = new Date(uName);
			Date today = new Date();
			long diff = today.getTime() - date.getTime();
			long diffDays = diff  / (24 * 60 * 60 * 1000);
			Log.e("Tag", "diffDays=>" + diffDays);
		}


	}

	/**
	 * Builds a full-screen, untitled picker over regionlist, and tapping a row goes to areaClick.
	 * The dialog is still assigned to dialogspinner but is only shown when the list has entries.
	 */
	private void BindArea() {
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialogspinner.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		View v = getLayoutInflater().inflate(R.layout.spinner, null);
		TextView tvTitleText = (TextView) v.findViewById(R.id.tvTitleText);

		tvTitleText.setText(R.string.area);

		lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);

		regionAdapter = new RegionAdapter(getActivity());

		lvSpinner.setAdapter(regionAdapter);
		lvSpinner.setOnItemClickListener(areaClick);
		regionAdapter.addAll(regionlist);

		dialogspinner.setContentView(v);
		if (regionlist.size() > 0) {
			dialogspinner.show();
		}

	}

	OnClickListener BackClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Tapping a label focuses its password field and opens the keyboard. Any tag other than 0 or 1
	 * goes to the confirm field.
	 */
	OnClickListener PassTextClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) (v.getTag());
			if (pos == 0) {
				edtcurrentpass.requestFocus();
				Utils.showKeyBoard(getActivity(), edtcurrentpass);
			} else if (pos == 1) {
				edtnewpass.requestFocus();
				Utils.showKeyBoard(getActivity(), edtnewpass);
			} else {
				edtconfirmpass.requestFocus();
				Utils.showKeyBoard(getActivity(), edtconfirmpass);
			}
		}

	};

	OnClickListener GenderClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			ShowGender();
		}
	};

	/**
	 * Request code 101 is the CityScreen started by CityClick. The returned city name and id go to
	 * txtcity, and the region list is emptied and reloaded for the returned province_id. Other
	 * codes and cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 101:
					txtcity.setText(data.getStringExtra("city"));
					// getLongExtra yields a Long that is boxed into the tag, and saveProfile casts
					// it back with (Long). A missing extra gives 0.
					txtcity.setTag(data.getLongExtra("city_id", 0));
					regionlist = new ArrayList<RegionResponse.CityClass.Region>();
					GetRegion(data);
					break;
			}
		}
	}

	/**
	 * Requests the regions of the returned province. The handler keeps the Intent so it can
	 * compare the province name with the first region. regionlist is replaced before the request,
	 * so until the response arrives AreaClick falls back to opening city selection.
	 */
	private void GetRegion(final Intent data) {
		regionlist = new ArrayList<RegionResponse.CityClass.Region>();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(
				URLs.GetRegion(data.getLongExtra("province_id", 0) + ""),
				new RegionResponseHandler(data));
	}

	public class RegionResponseHandler extends AsyncHttpResponseHandler {

		Intent data;

		public RegionResponseHandler(Intent data) {
			this.data = data;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e(TAG, "response " + response);
					Gson gson = new Gson();
					RegionResponse res = gson.fromJson(response,
							RegionResponse.class);
					if (res.cityclass.error.code == 0) {
						regionlist.addAll(res.cityclass.regionObect);
					}

					for (int i = 0; i < regionlist.size(); i++) {
						if (i == 0
								&& data.getStringExtra("province").equals(
								regionlist.get(i).region)) {

							txtarea.setText(data.getStringExtra("province"));
							txtarea.setTag(regionlist.get(i).region_id);
							Debug.e(TAG, "regionlist.get(i).region_id "
									+ regionlist.get(i).region_id);
							break;
						}
					}
					if (regionlist != null && regionlist.size() != 0) {
						BindArea();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * A failed region request leaves regionlist empty, so tapping the area field opens city
		 * selection again.
		 */
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {

		}

	}

	/**
	 * Opens a date picker that starts at mYear/mMonth/mDay. On set it stores the 1-based month,
	 * formats the date as dd MMM yyyy, and computes the age against cal into both the age field
	 * and the birthday tag.
	 */
	private void SetDatePicker() {

		DatePickerDialog dialog = new DatePickerDialog(Utils.GetDateDialog(getActivity()),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// Example: picking 5 March gives monthOfYear 2, so mMonth is 3 and the
						// string is year/3/5; Utils.parseTime then reformats it to dd MMM yyyy.
						mYear = year;
						mMonth = monthOfYear + 1;
						mDay = dayOfMonth;
						String time = String.valueOf(mYear) + "/"
								+ String.valueOf(mMonth) + "/"
								+ String.valueOf(mDay);

						time = Utils.parseTime(time, "yyyy/MM/dd",
								"dd MMM yyyy");
						Date selectedDate = Utils.parseTime(time, "dd MMM yyyy");
						age = Utils.getDiffYears(selectedDate, cal.getTime());
						txtbirthday.setText(time);
						txtbirthday.setTag(age);
					}
				}, mYear, mMonth - 1, mDay);
		Calendar c = Calendar.getInstance();
		dialog.setTitle("");

		// The latest selectable date depends on savedAge, not on an unsaved pick. A saved profile
		// aged 18 or over can only go up to 1 January of the year 18 years back; any other profile
		// can go up to 1 January of the year 13 years back. With current year Y that is Y-18 or
		// Y-13.
		if (savedAge >= 18) {
			c.set(c.get(Calendar.YEAR) - 18, 0, 1);
		} else {
			c.set(c.get(Calendar.YEAR) - 13, 0, 1);
		}

		// The limit time is pushed to the last millisecond of that day, so 1 January itself stays
		// selectable.
		c.set(Calendar.HOUR_OF_DAY, c.getMaximum(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, c.getMaximum(Calendar.MINUTE));
		c.set(Calendar.SECOND, c.getMaximum(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, c.getMaximum(Calendar.MILLISECOND));
		dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

		Calendar cmin = Calendar.getInstance();
		// The earliest selectable birthday is 1 January of the year 70 years back, set to the
		// first millisecond of that day.
		cmin.set(cmin.get(Calendar.YEAR) - 70, 0, 1);
		cmin.set(Calendar.HOUR_OF_DAY, cmin.getMinimum(Calendar.HOUR_OF_DAY));
		cmin.set(Calendar.MINUTE, cmin.getMinimum(Calendar.MINUTE));
		cmin.set(Calendar.SECOND, cmin.getMinimum(Calendar.SECOND));
		cmin.set(Calendar.MILLISECOND, cmin.getMinimum(Calendar.MILLISECOND));
		dialog.getDatePicker().setMinDate(cmin.getTimeInMillis());

		dialog.show();
	}

	OnClickListener CityClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Utils.hideKeyBoard(getActivity(), view);
			Intent intent = new Intent(getActivity(), CityScreen.class);
			startActivityForResult(intent, 101);
		}
	};

	/**
	 * Without loaded regions the city picker opens instead, because regions are fetched by the
	 * chosen city's province.
	 */
	OnClickListener AreaClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (regionlist.size() > 0) {
				BindArea();
			} else {
				txtcity.performClick();
			}
		}
	};
	/**
	 * Gender choices, rebuilt by GetSpinnerlist each time the gender picker opens. SpinnerClick
	 * indexes into this list.
	 */
	private ArrayList<Spinner> spinnerlist = new ArrayList<Spinner>();
	/**
	 * Replaced before each region request and filled by its handler. BindArea and areaClick read
	 * it by position.
	 */
	private ArrayList<RegionResponse.CityClass.Region> regionlist = new ArrayList<>();
	OnClickListener BirthdayClick = new OnClickListener() {
		@Override
		public void onClick(View view) {

			SetDatePicker();

		}
	};

	/**
	 * An unchanged login saves at once. A changed one first asks for confirmation and runs the
	 * username update, which calls saveProfile only on success. Exceptions are only logged.
	 */
	OnClickListener SaveClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (vUserName.equals(txtlogin.getText().toString())) {
					saveProfile();
				} else {
					showSaveConfirmDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Writes the chosen label, and its type_id string ("0" or "1") as the tag; saveProfile sends
	 * that tag as the sex value.
	 */
	AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			dialogspinner.dismiss();
			txtgender.setText(spinnerlist.get(arg2).type);
			txtgender.setTag(spinnerlist.get(arg2).type_id);
		}
	};

	/**
	 * The tag holds region_id, which saveProfile reads back as a Long.
	 */
	AdapterView.OnItemClickListener areaClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			dialogspinner.dismiss();
			txtarea.setText(regionlist.get(arg2).region);
			txtarea.setTag(regionlist.get(arg2).region_id);
		}
	};

	/**
	 * Builds a fresh gender picker each time. The labels depend on the current age, so after a
	 * birthday pick under 18 the choices become Boy/Girl.
	 */
	private void ShowGender() {
		if (dpd != null) {
			if (dpd.isShowing()) {
				dpd.dismiss();
			}
			dpd = null;
		}
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialogspinner.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		View v = getLayoutInflater().inflate(R.layout.spinner, null);
		lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);
		spinneradapter = new SpinnerAdapter(getActivity());
		lvSpinner.setAdapter(spinneradapter);
		lvSpinner.setOnItemClickListener(SpinnerClick);
		spinneradapter.addAll(GetSpinnerlist());
		dialogspinner.setContentView(v);
		dialogspinner.show();
	}

	/**
	 * Always returns two entries, with ids "0" and "1". The age threshold of 18 changes only their
	 * labels.
	 */
	private ArrayList<Spinner> GetSpinnerlist() {
		spinnerlist = new ArrayList<Spinner>();

		Spinner spinnertype = new Spinner();
		if (age >= 18) {
			spinnertype.type = "Male";
		} else {
			spinnertype.type = "Boy";
		}
		spinnertype.type_id = "0";
		spinnerlist.add(spinnertype);

		Spinner spinnertype1 = new Spinner();
		if (age >= 18) {
			spinnertype1.type = "Female";
		} else {
			spinnertype1.type = "Girl";
		}
		spinnertype1.type_id = "1";
		spinnerlist.add(spinnertype1);

		return spinnerlist;
	}

	/**
	 * Checks the fields in order and toasts only the first problem found: email (through
	 * Utils.isValidEmail), then the birthday, gender, city and area tags. A tag is null when
	 * neither BindData nor a picker set it. Returns true only if every check passes.
	 */
	private boolean CheckValidation() {

		if (txtemail.getText().toString().trim() == "") {
			Utils.ShowToast(getActivity(), R.string.enter_valid_email);
			return false;
		} else if (!Utils.isValidEmail(txtemail.getText().toString().trim())) {
			Utils.ShowToast(getActivity(), R.string.enter_valid_email);
			return false;
		} else if (txtbirthday.getTag() == null) {
			Utils.ShowToast(getActivity(), R.string.select_birthday);
			return false;
		} else if (txtgender.getTag() == null) {
			Utils.ShowToast(getActivity(), R.string.select_gender);
			return false;
		} else if (txtcity.getTag() == null) {
			Utils.ShowToast(getActivity(), R.string.select_city);
			return false;
		} else if (txtarea.getTag() == null) {
			Utils.ShowToast(getActivity(), R.string.select_area);
			return false;
		}
		return true;
	}

	/**
	 * Refetch after a successful save. Its handler stores the profile in preferences and starts
	 * the closing bubble, unlike getInfos, which fills the form.
	 */
	private void GetProfileInfo() {

		String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.GetProfileInfo(userId), new GetProfileInfoSaveHandler());
	}

	public class GetProfileInfoSaveHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e(TAG, "GetProfileInfoHandler============== "
							+ response);
					Gson gson = new Gson();
					ProfileInfoResponse profileinforesponse = gson.fromJson(
							response, ProfileInfoResponse.class);

					if (profileinforesponse != null
							&& profileinforesponse.info.error.code == 0) {

						Utils.SetUserDataPreference(getActivity(),
								profileinforesponse);
						Utils.AdsChecker(getActivity());
						triggerDarkBubble(true);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	/**
	 * Uses the same endpoint and userId as GetProfileInfo but goes to GetProfileInfoHandler, which
	 * fills the form through BindData.
	 */
	private void getInfos() {
		String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.GetProfileInfo(userId), new GetProfileInfoHandler());

	}

	public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e(TAG, "getInfos  ============== " + response);
					Gson gson = new Gson();
					ProfileInfoResponse infores = gson.fromJson(response,
							ProfileInfoResponse.class);

					// Only error code 0 fills the form. Otherwise the fields stay empty and
					// untagged, so validation blocks saving.
					if (infores != null && infores.info.error.code == 0) {

						BindData(infores.info);

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {

		}

	}

	/**
	 * Copies the server profile into the fields and view tags. p_dob is read as MM/dd/yyyy,
	 * optionally followed by a space and more text; the part before the first space is split on /
	 * into month, day and year. Example: 07/14/2005 gives mMonth 7, mDay 14 and mYear 2005.
	 */
	private void BindData(ProfileInfoResponse.ProfileInfo info) {

		p_desc = info.p_desc;

		vUserName = info.p_login;
		txtlogin.setText(info.p_login);
		txtemail.setText(info.p_email);

		String date = info.p_dob;

		// An empty p_dob leaves the birthday untagged, so validation asks for a birthday before
		// saving.
		if (date.length() > 0) {
			date = Utils.parseTime(info.p_dob, "MM/dd/yyyy",
					"dd MMM yyyy");
			String temp_date[] = info.p_dob.split(" ");
			if (temp_date.length > 0) {

				String constant_date[] = temp_date[0].split("/");

				mYear = Integer.parseInt(constant_date[2]);
				mMonth = Integer.parseInt(constant_date[0]);
				mDay = Integer.parseInt(constant_date[1]);

				Date selectedDate = Utils.parseTime(date,
						"dd MMM yyyy");
				// This local age shadows the field, so here only the birthday tag receives it. The
				// field itself is set from p_age below.
				int age = Utils.getDiffYears(selectedDate, cal.getTime());
				txtbirthday.setText(date);
				txtbirthday.setTag(age);
			}
		}

		txtcity.setText(Html.fromHtml(EmojiHandler.decodeJava(info.p_city)));
		txtcity.setTag(info.p_city_id);
		// Loads the province's regions and preselects the saved region by its id.
		ExecuteAreaSelect(info.p_state_id, info.p_reg_id);
		// savedAge fixes the date picker's limits for this screen, while age drives the gender
		// labels and changes with each birthday pick.
		age = savedAge = info.p_age;

		// Gender codes 0 and 1 map to the same type_id strings the picker uses. Any other value
		// shows a prompt with tag "2".
		if (info.p_gender == 0) {
			if (info.p_age < 18) {
				txtgender.setText("Boy");
			} else {
				txtgender.setText("Male");
			}

			txtgender.setTag("0");
		} else {
			if (info.p_gender == 1) {
				if (info.p_age < 18) {
					txtgender.setText("Girl");
				} else {
					txtgender.setText("Female");
				}
				txtgender.setTag("1");
			} else {
				txtgender.setText("Missing (Tap to edit)");
				txtgender.setTag("2");
			}

		}

		txtsexpref.setText(info.p_pref_txt);
		try {
			// The tags carry both the text and the id as JSON, so saveProfile can read the id back
			// with getString whether the value came from here or from a picker.
			JSONObject sexPrefjsonObject = new JSONObject();
			sexPrefjsonObject.put("sexual_preference", info.p_pref_txt);
			sexPrefjsonObject.put("sexual_preference_id", info.p_pref + "");
			txtsexpref.setTag(sexPrefjsonObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		txtmeritalstatus.setText(info.p_status_txt);

		try {
			JSONObject meritalStatusjsonObject = new JSONObject();
			meritalStatusjsonObject.put("merital_status", info.p_status_txt);
			meritalStatusjsonObject.put("merital_status_id", info.p_status
					+ "");
			txtmeritalstatus.setTag(meritalStatusjsonObject);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckSessionExpire();
	}

	/**
	 * Empties regionlist and requests the regions of state_id. The handler then selects the region
	 * whose id equals region_id.
	 */
	private void ExecuteAreaSelect(long state_id, long region_id) {

		regionlist = new ArrayList<>();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.GetRegion(state_id + ""),
				new GetRegionResponseHandler(region_id));

	}

	public class GetRegionResponseHandler extends AsyncHttpResponseHandler {
		private long p_reg_id;

		public GetRegionResponseHandler(long p_reg_id) {
			this.p_reg_id = p_reg_id;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		/**
		 * Unlike RegionResponseHandler, this matches by id rather than by name and never opens the
		 * area picker. If no region matches, txtarea stays untagged and validation asks for an
		 * area.
		 */
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e(TAG, "response " + response);
					Gson gson = new Gson();
					RegionResponse res = gson.fromJson(response,
							RegionResponse.class);
					if (res.cityclass.error.code == 0) {
						regionlist.addAll(res.cityclass.regionObect);
					}
					for (int i = 0; i < regionlist.size(); i++) {
						if (p_reg_id == regionlist.get(i).region_id) {
							txtarea.setText(regionlist.get(i).region);
							txtarea.setTag(regionlist.get(i).region_id);
							break;
						}
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {

		}

	}

	/**
	 * Uses userIdClean and a separate profile URL. Only p_line is taken from the reply, into
	 * proLine for the save request.
	 */
	private void loadProfileInfo() {
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
		} else {
			String userId = Utils.getPref(getActivity(),
					PreferenceField.userIdClean, "");
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.getIxdaNiaProfile(getActivity(), userId),
					new loadProfileInfoHandler());
		}

	}

	public class loadProfileInfoHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			try {
				String ixdaNiaResponse = new String(arg2, "UTF-8");
				if (ixdaNiaResponse.length() > 0) {
					Debug.e(TAG, "loadProfileInfoHandler response "
							+ ixdaNiaResponse);
					Gson gson = new Gson();
					ProfileInfoResponse profileinforesponse = gson.fromJson(
							ixdaNiaResponse, ProfileInfoResponse.class);
					if (profileinforesponse != null
							&& profileinforesponse.info.error.code == 0) {
						proLine = profileinforesponse.info.p_line;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	/**
	 * Does nothing until the status list has loaded.
	 */
	OnClickListener MeritalStatusClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (merialstatuslist.size() > 0) {
				BindMeritalStatus();
			}
		}
	};

	/**
	 * Does nothing until the preference list has loaded.
	 */
	OnClickListener SexPrefClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (sexpreferencelist.size() > 0) {
				BindSexPreference();
			}
		}
	};

	/**
	 * Starts both list requests. Each one shows the no-network screen on its own if offline.
	 */
	private void getPrefArrays() {
		GetSexPreference();
		GetMeritalStatus();
	}

	private void GetMeritalStatus() {
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.getMeritalStatus(), new GetMeritalStatusHandler());
		}

	}

	public class GetMeritalStatusHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e(TAG, "GetMeritalStatusHandler response "
							+ response);
					Gson gson = new Gson();
					MeritalstatusResponse res = gson.fromJson(response,
							MeritalstatusResponse.class);
					// On error code 0 the list is cleared before adding, so a repeated response
					// replaces the entries instead of duplicating them.
					if (res.meritalStatusClass.error.code == 0) {
						merialstatuslist.clear();
						merialstatuslist.addAll(res.meritalStatusClass.meritallist);

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

	}

	/**
	 * Dismisses any open picker first so only one dialogspinner is on screen, then lists
	 * merialstatuslist; a selection goes to meritalStatusClick.
	 */
	private void BindMeritalStatus() {
		if (dialogspinner != null) {
			if (dialogspinner.isShowing()) {
				dialogspinner.dismiss();
			}
			dialogspinner = null;
		}
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialogspinner.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		View v = getActivity().getLayoutInflater().inflate(R.layout.spinner, null);

		TextView tvTitleText = (TextView) v.findViewById(R.id.tvTitleText);

		tvTitleText.setText(R.string.status);

		lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);

		meritalStatusAdapter = new MeritalStatusAdapter(getActivity());

		lvSpinner.setAdapter(meritalStatusAdapter);
		lvSpinner.setOnItemClickListener(meritalStatusClick);
		meritalStatusAdapter.addAll(merialstatuslist);

		dialogspinner.setContentView(v);
		if (merialstatuslist.size() > 0) {
			dialogspinner.show();
		}

	}

	/**
	 * Stores the text and the id as a JSON tag of the same shape BindData uses, so saveProfile
	 * finds merital_status_id either way.
	 */
	AdapterView.OnItemClickListener meritalStatusClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			dialogspinner.dismiss();
			txtmeritalstatus.setText(merialstatuslist.get(arg2).type);

			try {
				JSONObject meritalStatusjsonObject = new JSONObject();
				meritalStatusjsonObject.put("merital_status",
						merialstatuslist.get(arg2).type);
				meritalStatusjsonObject.put("merital_status_id",
						merialstatuslist.get(arg2).id + "");
				txtmeritalstatus.setTag(meritalStatusjsonObject);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private void GetSexPreference() {
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constant.TimeOut);
			client.get(URLs.getSexPreference(), new GetSexPreferenceHandler());
		}

	}

	public class GetSexPreferenceHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String response = new String(arg2, "UTF-8");
				if (response.length() > 0) {
					Debug.e(TAG, "GetSexPreferenceHandler response "
							+ response);
					Gson gson = new Gson();
					SexPreferenceResponse res = gson.fromJson(response,
							SexPreferenceResponse.class);
					// Same clear-then-add handling as the status list, and only on error code 0.
					if (res.sexpreferenceclass.error.code == 0) {
						sexpreferencelist.clear();
						sexpreferencelist.addAll(res.sexpreferenceclass.preflist);

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

	}

	/**
	 * Same pattern as BindMeritalStatus: it closes any open picker, then lists sexpreferencelist
	 * with sexPreferenceClick as the row handler.
	 */
	private void BindSexPreference() {
		if (dialogspinner != null) {
			if (dialogspinner.isShowing()) {
				dialogspinner.dismiss();
			}
			dialogspinner = null;
		}
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialogspinner.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		View v = getActivity().getLayoutInflater().inflate(R.layout.spinner, null);
		TextView tvTitleText = (TextView) v.findViewById(R.id.tvTitleText);

		tvTitleText.setText(R.string.sexual_preference);

		lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);

		sexPreferenceAdapter = new SexPreferenceAdapter(getActivity());

		lvSpinner.setAdapter(sexPreferenceAdapter);
		lvSpinner.setOnItemClickListener(sexPreferenceClick);
		sexPreferenceAdapter.addAll(sexpreferencelist);

		dialogspinner.setContentView(v);
		if (sexpreferencelist.size() > 0) {
			dialogspinner.show();
		}

	}

	/**
	 * The tag keeps the same sexual_preference / sexual_preference_id keys that BindData writes.
	 */
	AdapterView.OnItemClickListener sexPreferenceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			dialogspinner.dismiss();
			txtsexpref.setText(sexpreferencelist.get(arg2).type);

			try {
				JSONObject sexPrefjsonObject = new JSONObject();
				sexPrefjsonObject.put("sexual_preference",
						sexpreferencelist.get(arg2).type);
				sexPrefjsonObject.put("sexual_preference_id",
						sexpreferencelist.get(arg2).id + "");
				txtsexpref.setTag(sexPrefjsonObject);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Filled by the status and preference handlers. Both start empty, which keeps their pickers
	 * from opening.
	 */
	private ArrayList<MeritalstatusResponse.MeritalStatusClass.MeritalStatus> merialstatuslist = new ArrayList<>();
	private ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference> sexpreferencelist = new ArrayList<>();

	// Fades the confirmation bubble in, then out again and closes the screen
	private void triggerDarkBubble(boolean isInvoke) {
		// true fades in over 400 ms, and its end posts runnable, which calls this with false 500
		// ms later. false fades out over 400 ms, hides the overlay and finishes the activity, so
		// the whole sequence takes about 400 + 500 + 400 = 1300 ms.
		if (isInvoke) {
			darkBubbleWrap.animate().alpha(1f).setDuration(400)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							darkBubbleWrap.setVisibility(View.VISIBLE);
							darkBubbleWrap.setAlpha(0f);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// A ViewPropertyAnimator keeps its listener for later animations, so
							// clearing it stops this callback from running again on the fade-out.
							darkBubbleWrap.animate().setListener(null);
							handler.postDelayed(runnable, 500);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
		} else {
			darkBubbleWrap.animate().alpha(0f).setDuration(400)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							darkBubbleWrap.setAlpha(1f);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							darkBubbleWrap.animate().setListener(null);
							darkBubbleWrap.setVisibility(View.GONE);
							finish();
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
		}

	}

	/**
	 * Asks before changing the login. Yes sends the new name in a GET through the Volley queue.
	 * success 0 shows the name-taken alert; otherwise error code 0 records the change time and
	 * continues with saveProfile, other errors toast their desc, and a network error toasts
	 * verify_fail.
	 */
	private void showSaveConfirmDialog() {
		unblockdialog = new Dialog(getActivity());
		unblockdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		unblockdialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		unblockdialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_dialog_report_0, null);
		TextView txttitle = (TextView) v.findViewById(R.id.txttitle);
		txttitle.setText("Change username");
		TextView txtmsg = (TextView) v.findViewById(R.id.txtmsg);
		txtmsg.setText("Are you sure want to change your username? You can only change it again in 15 days.");
		TextView txtcancel = (TextView) v.findViewById(R.id.txtcancel);
		txtcancel.setText("No");
		txtcancel.setOnClickListener(view -> unblockdialog.dismiss());
		TextView txtaction = (TextView) v.findViewById(R.id.txtaction);
		txtaction.setText("Yes");
		txtaction.setOnClickListener(view -> {
			unblockdialog.dismiss();
			final String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
			// Captured when Yes is tapped and stored only if the server accepts the change.
			final Date date = new Date();
			String url = URLs.updateUserName(userId, txtlogin.getText().toString());
			pd.run();
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
				Log.d("Response", response.toString());

				UpdateInfoResponse updateInfoResponse = new Gson().fromJson(
						response.toString(), UpdateInfoResponse.class);
				pd.ClosePD();
				if (updateInfoResponse != null) {
					if (updateInfoResponse.updateInfo.success == 0) {
						UserNameDialogMessage();
					} else if (updateInfoResponse.updateInfo.error.code == 0) {
						Utils.setPref(getActivity(), PreferenceField.userNameUpdateTime, date.getTime());
						saveProfile();
					} else {
						Utils.ShowToast(getActivity(), updateInfoResponse.updateInfo.error.desc);
					}
				}

			}, error -> {
				pd.ClosePD();
				Utils.ShowToast(getActivity(), R.string.verify_fail);
			});
			queue.add(jsObjRequest);
		});
		unblockdialog.setContentView(v);
		unblockdialog.show();
	}

	/**
	 * Changing the password is optional. With both a current and a new password, the new one must
	 * have at least 4 characters and equal the confirmation. New and confirm without a current
	 * password are rejected. Then field validation runs, the location is read if permitted, and
	 * one POST carries the profile in the URL, with curPass and newPass passed to URLs.Body.
	 */
	private void saveProfile() {

		try {
			String currpass = edtcurrentpass.getText().toString().trim();
			String newpass = edtnewpass.getText().toString().trim();
			String confirmnewpass = edtconfirmpass.getText().toString().trim();

			// Example: current "abc1" with new "xyz" fails the length check; new "xyz12" with
			// confirm "xyz13" fails the match.
			if (currpass.length() > 0 && newpass.length() > 0) {
				if (!(newpass.length() >= 4)) {
					Utils.ShowToast(getActivity(), R.string.password_length_error);
					return;
				}

				if (!newpass.equals(confirmnewpass)) {
					Utils.ShowToast(getActivity(), R.string.password_confirm_error);
					return;
				}

			}
			if (newpass.length() > 0 && confirmnewpass.length() > 0
					&& currpass.length() == 0) {
				Utils.ShowToast(getActivity(), R.string.update_password_error);
				return;
			} else {
				if (CheckValidation()) {

					String email = txtemail.getText().toString().trim();
					// These tags come from BindData or the pickers: gender is a String, and city
					// and area are Long. The validation above ensures none of them is null.
					String sex = (String) txtgender.getTag();
					long city = (Long) txtcity.getTag();
					long area = (Long) txtarea.getTag();

					// The coordinates stay 0,0 without permission or without a cached fix. Lacking
					// permission also reopens the permission dialog, but this save still goes
					// ahead.
					double p_lon = 0, p_lat = 0;
					if (mPermission.canLocationPermission(getActivity())) {
						myLocation = getLastKnownLocation();
						if (myLocation != null) {
							p_lon = myLocation.getLongitude();
							p_lat = myLocation.getLatitude();
						}
					} else {

						try {
							mPermission.openLocationPermissionDialog(getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Home-search settings are read from preferences with the defaults shown and
					// sent with the profile.
					String pAgeFrom = Utils.getPref(
							getActivity(), PreferenceField.homeSearchAgeFrom,
							"13");
					String pAgeTo = Utils.getPref(getActivity(),
							PreferenceField.homeSearchAgeTo, "19");
					String pSex = Utils.getPref(getActivity(),
							PreferenceField.homeSearchGender, "0");
					String pFilter = Utils.getPref(
							getActivity(), PreferenceField.wallMainFilter, "1");
					String userId = Utils.getPref(getActivity(),
							PreferenceField.userId, "");

					Debug.e(TAG, "Gender " + sex);
					Debug.e(TAG, "City " + city);
					Debug.e(TAG, "Area " + area);
					Debug.e(TAG, "pAgeFrom " + pAgeFrom);
					Debug.e(TAG, "pAgeTo " + pAgeTo);
					Debug.e(TAG, "pSex " + pSex);
					Debug.e(TAG, "pFilter " + pFilter);
					Debug.e(TAG, "p_desc " + p_desc);
					Debug.e(TAG, "proLine " + proLine);
					Debug.e(TAG, "mDay " + mDay);
					Debug.e(TAG, "mMonth " + mMonth);
					Debug.e(TAG, "mYear " + mYear);
					Debug.e(TAG, "Email " + email);
					Debug.e(TAG, "userid " + userId);

					try {

						// The merital status and sexual preference ids come from the JSON tags. If
						// either tag is null, getString throws, the exception is caught and
						// logged, and no request is sent.
						String url = URLs.UpdateProfile(userId,
								area + "", email, city + "", mDay
										+ "", mYear + "", mMonth + "", sex, pAgeFrom
										+ "", pAgeTo + "", pSex + "", pFilter + "", p_desc,
								proLine, ((JSONObject) txtmeritalstatus.getTag()).getString("merital_status_id"),
								((JSONObject) txtsexpref.getTag()).getString("sexual_preference_id"), p_lat, p_lon);

						pd.run();

						JsonObjectRequest jsObjRequest = new JsonObjectRequest(
								Request.Method.POST, url, URLs.Body("curPass", currpass, "newPass", newpass),
								response -> {
									Log.d("Response", response.toString());
									UpdateInfoResponse updateInfoResponse = new Gson().fromJson(
											response.toString(),UpdateInfoResponse.class);
									pd.ClosePD();
									if(updateInfoResponse!=null){
										// Success refetches the profile, whose handler stores it
										// and closes the screen through the bubble. An error
										// toasts the server's desc and keeps the screen open.
										if(updateInfoResponse.updateInfo.error.code == 0){
											GetProfileInfo();
										}else {
											Utils.ShowToast(getActivity(),updateInfoResponse.updateInfo.error.desc);
										}
									}

								}, error -> {
							pd.ClosePD();
							Utils.ShowToast(getActivity(), R.string.verify_fail);
						});
						queue.add(jsObjRequest);

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		} catch (Exception e) {


		}

	}
	/**
	 * Shown when the username request reports success 0. It reuses dialogspinner, can be cancelled
	 * by back or by a tap outside, and OK only dismisses it.
	 */
	private void UserNameDialogMessage() {

		dialogspinner = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogspinner.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		dialogspinner.setCancelable(true);
		dialogspinner.setCanceledOnTouchOutside(true);
		View v = getLayoutInflater().inflate(R.layout.custom_dialog, null);
		TextView message = v
				.findViewById(R.id.txttitle);
		message.setText(R.string.alert);

		TextView tvlabel = (TextView) v.findViewById(R.id.txtmsg);
		tvlabel.setText(getResources().getString(R.string.username_already_exists));
		TextView txtok = (TextView) v.findViewById(R.id.txtok);
		txtok.setOnClickListener(v2 -> dialogspinner.dismiss());
		dialogspinner.setContentView(v);
		dialogspinner.show();
	}
}
