/*
 * Shows a membership screen that sells four in-app subscriptions through a BillingProcessor, above
 * a six-page slideshow that advances on its own. Once billing initializes, store prices fill the
 * price bubbles, and owned auto-renewing subscriptions are dimmed and switched to open the store's
 * subscription page. A completed purchase is posted to a payment server. A reply of "0" starts a
 * profile fetch whose privilege fields are saved to preferences before the screen broadcasts the
 * change and finishes. The pager, its dots and a wide background image are kept in step by a
 * page-change listener that also restarts the three-second slide timer.
 */
package com.app.dashboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.app.fragments.MembershipPageFragment;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.utils.kUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.ProfileInfoResponse;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberShipActivity extends BaseActivity {

	private ImageView imgback;

	// Billing Product/Subscription
	private TextView txtsevendays;
	private TextView txtonemonth;
	private TextView txtthreemonth;
	private TextView txtsixmonth, txtsixmonth_offer;

	/**
	 * Set only by onBillingInitialized; until then every purchase bubble shows a toast instead of
	 * starting a purchase.
	 */
	private boolean readyToPurchase = false;

	private LinearLayout priceBubble1;
	private LinearLayout priceBubble2;
	private LinearLayout priceBubble3;
	private LinearLayout priceBubble4;
	private ImageView bgImage;

	private String TAG = MemberShipActivity.class.getSimpleName();

	/**
	 * Day count and price of the product last bought, set in onProductPurchased; days is copied
	 * into Constant.LastDaysPurchased when the profile refresh later succeeds.
	 */
	private String days = "0";
	private String price = "0";

	private TextView featureText1;
	private TextView featureText2;
	private TextView featureText3;
	private TextView featureText4;

	private TextView month3Text;
	private TextView month6Text;

	private TextView txtmembershiptext;
	private TextView cancelSubscription;
	private Handler handler = new Handler();
	private JSONObject privilegedjsonObject;
	/**
	 * Posted 1.5 s after a successful profile refresh and never removed in onDestroy, so it still
	 * sends the global privilege-update broadcast and the local "alert" broadcast after the
	 * activity has finished.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent(Constant.UPDATE_PRIVILEGED));
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("alert"));
		};
	};

	private Boolean isFailed = false;
	private String payUrl = "";

	/*************************************************
	 * PAGER
	 */
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	private View pagerDot1;
	private View pagerDot2;
	private View pagerDot3;
	private View pagerDot4;
	private View pagerDot5;
	private View pagerDot6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership);

		// Back button
		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);

		Utils.googleTrack("Membership View", getApplication());
		// Registered before the connectivity check so that onDestroy's unconditional unregister
		// always has a matching registration, even when the no-network screen is shown.
		LocalBroadcastManager.getInstance(this).registerReceiver(privilegedAlert,
				new IntentFilter("privilegedAlert"));

		// Returning here leaves every view field and bp null; onResume checks bp and onDestroy
		// checks mPager and bp before using them.
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
			return;
		}

		initView();
		initInApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!bp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void destoryInApp() {
		// Destroy billing processor
		try {
			if (bp != null) {
				bp.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(privilegedAlert);

		if (mPager != null) {
			mPager.removeOnPageChangeListener(PagerCheck);
		}

		destoryInApp();
		super.onDestroy();
	}

	private void initInApp() {
		try {
			// In App Billing
			bp = new BillingProcessor(this, Constant.LICENSE_KEY, new BillingProcessor.IBillingHandler() {
				@Override
				public void onProductPurchased(String productId, TransactionDetails details) {
					Debug.e(TAG, "productId " + productId);
					Debug.e(TAG, "details -- " + details);
					Debug.e(TAG, "details -- " + details.purchaseInfo);
					Debug.e(TAG, "details -- " + details.purchaseInfo.responseData);
					Debug.e(TAG, "receipt token -- " + details.purchaseInfo.purchaseData.purchaseToken);
					Debug.e(TAG, "receipt signature -- " + details.purchaseInfo.purchaseData.orderId);
					Debug.e(TAG, "receipt signature -- " + details.purchaseInfo.purchaseData.productId);

					// An unmatched product id leaves days and price at "0". Prices are read back
					// from the bubble texts filled in onBillingInitialized with "$" removed, so
					// "$29.99" gives "29.99" while other currency symbols stay.
					days = "0";
					price = "0";
					if (productId.equals(Constant.SUB_1)) {
						days = "7";
						price = txtsevendays.getText().toString().trim().replace("$", "");
					} else if (productId.equals(Constant.SUB_2)) {
						days = "31";
						price = txtonemonth.getText().toString().trim().replace("$", "");
					} else if (productId.equals(Constant.SUB_3)) {
						days = "93";
						price = txtthreemonth.getText().toString().trim().replace("$", "");
					} else if (productId.equals(Constant.SUB_5)) {
						days = "186";
						price = txtsixmonth.getText().toString().trim().replace("$", "");
						// The six-month purchase is posted to the server, and passed to
						// hideActivePurchase, under this id instead of the one bought.
						productId = "renew_app_price_ixdania_4";
					}

					String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
					// The form carries the stored user id, a fixed pay type, the purchase
					// signature, and the response data, token and order id joined by "::::";
					// PaymentHandler takes the reply.
					RequestParams params = new RequestParams();
					params.put("WCF", userId);
					params.put("pay_type", "55");
					params.put("session_active", details.purchaseInfo.signature);
					params.put("pay_id", details.purchaseInfo.responseData + "::::" + details.purchaseToken
							+ "::::" + details.orderId);
					params.put("pay_prod", productId);
					params.put("isRenew", "");

					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(Constant.TimeOut);
					client.addHeader("Content-Type", "application/x-www-form-urlencoded");
					client.post(getActivity(), "https://payments.example/appPayment.asp", params, new PaymentHandler());
					// Runs before the server replies, so the bubble is dimmed whether or not the
					// payment post succeeds.
					hideActivePurchase(productId);
				}

				@Override
				public void onBillingError(int errorCode, Throwable error) {
					Debug.e("onBillingError", "" + Integer.toString(errorCode));
					// Error code 3 opens the in-app error dialog; every other code is only logged.
					if(Integer.toString(errorCode).equals("3")){
						ErrorAccount();
					}
				}

				@Override
				public void onBillingInitialized() {
					Debug.e("onBillingInitialized", "onBillingInitialized");
					// Set before the listing lookup, so purchases are possible even if loading
					// prices fails below.
					readyToPurchase = true;
					checkIfPurchased();

					// Consume the owned subscription items
					try {
						bp.consumePurchase(Constant.SUB_1);
						bp.consumePurchase(Constant.SUB_2);
						bp.consumePurchase(Constant.SUB_3);
						bp.consumePurchase(Constant.SUB_5);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ArrayList<String> ids = new ArrayList<String>();
					ids.add(Constant.SUB_1);
					ids.add(Constant.SUB_2);
					ids.add(Constant.SUB_3);
					ids.add(Constant.SUB_5);

					// When Details is null the bubbles keep the text from the layout.
					List<SkuDetails> Details = bp.getSubscriptionListingDetails(ids);
					Debug.e("Details", "" + Details);

					DecimalFormat dc = new DecimalFormat("0.00");
					if (Details != null) {
						for (int i = 0; i < Details.size(); i++) {
							Debug.e(TAG, "getSkuDetails " + Details.get(i).priceLong);
							Debug.e(TAG, "getSkuDetails " + Details.get(i).priceValue);
							Debug.e(TAG, "getSkuDetails " + Details.get(i).currency);
							Debug.e(TAG, "getSkuDetails " + Details.get(i).productId);
							Debug.e(TAG, "getSkuDetails " + Details.get(i).priceText);
							if (Details.get(i).productId.equals(Constant.SUB_1)) {
								txtsevendays.setText(Details.get(i).priceText);
								txtsevendays.setTag(Details.get(i).priceText);
							} else if (Details.get(i).productId.equals(Constant.SUB_2)) {
								txtonemonth.setText(Details.get(i).priceText);
								txtonemonth.setTag(Details.get(i).priceText);
							} else if (Details.get(i).productId.equals(Constant.SUB_3)) {
								txtthreemonth.setText(Details.get(i).priceText);
								txtthreemonth.setTag(Details.get(i).priceText);

								// Weekly price of the 93-day product is priceValue / 93 * 7. For
								// 29.99 this is about 2.2573, formatted "2.26"; with priceText
								// "$29.99" the replace swaps "29.99" for "2.26", giving "$2.26 for
								// 7 days". If priceText has no ".", the week price is rounded to a
								// whole number with "%.0f"; otherwise only the first four
								// characters of the two-decimal string are kept.
								double Price = Details.get(i).priceValue;
								double weekPrice = Price / 93;
								weekPrice = (7 * weekPrice);

								String currency = Details.get(i).priceText;
								String QuaterlyPrice = dc.format(weekPrice);
								String quarterlyPrice = "";
								if (currency.indexOf(".") == -1) {
									quarterlyPrice = String.format("%.0f", weekPrice);
								} else {
									quarterlyPrice = QuaterlyPrice.substring(0, 4);
								}
								String weeklyPrice = currency.replace("" + Details.get(i).priceValue + "",
										"" + quarterlyPrice + "");
								month3Text.setText(weeklyPrice + " for 7 days");
							} else if (Details.get(i).productId.equals(Constant.SUB_5)) {
								// The offer text is built by kUtils.getSkuPriceText from the
								// numeric price and the store's price text.
								txtsixmonth_offer.setText(kUtils.getSkuPriceText(Details.get(i).priceValue,
										Details.get(i).priceText));
								txtsixmonth.setText(Details.get(i).priceText);
								txtsixmonth.setTag(Details.get(i).priceText);

								// Same weekly conversion as the three-month case but over 186
								// days: 59.99 / 186 * 7 ≈ 2.258, shown as "2.26" in place of the
								// number in priceText, followed by " for 7 days".
								double Price = Details.get(i).priceValue;
								double weekPrice = Price / 186;
								weekPrice = (7 * weekPrice);

								String currency = Details.get(i).priceText;
								String QuaterlyPrice = dc.format(weekPrice);
								String quarterlyPrice = "";
								if (currency.indexOf(".") == -1) {
									quarterlyPrice = String.format("%.0f", weekPrice);
								} else {
									quarterlyPrice = QuaterlyPrice.substring(0, 4);
								}
								String weeklyPrice = currency.replace("" + Details.get(i).priceValue + "",
										"" + quarterlyPrice + "");
								month6Text.setText(weeklyPrice + " for 7 days");
							}
						}
					}

				}

				@Override
				public void onPurchaseHistoryRestored() {
					// Only logs the restored owned products and subscriptions; the bubbles are not
					// changed here.
					Debug.e(TAG, "onPurchaseHistoryRestored");
					for (String sku : bp.listOwnedProducts())
						Debug.e(TAG, "Owned Managed Product: " + sku);
					for (String sku : bp.listOwnedSubscriptions())
						Debug.e(TAG, "Owned Subscription: " + sku);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only after the payment server accepts a purchase; the reply goes to
	 * GetProfileInfoHandler.
	 */
	private void GetProfileInfo() {
		String userId = Utils.getPref(getActivity(), PreferenceField.userId, "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.GetProfileInfo(userId), new GetProfileInfoHandler());
	}

	// Calling Service
	public class GetProfileInfoHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String Response = new String(responseBody, "UTF-8");
				// An empty body, a null parse or a non-zero error code leaves preferences
				// untouched and the screen open.
				if (Response.length() > 0) {
					Debug.e(TAG, "GetProfileInfoHandler ============== " + Response);
					ProfileInfoResponse Info = new Gson().fromJson(Response, ProfileInfoResponse.class);
					if (Info != null && Info.info.error.code == 0) {
						// PRIVILEGED USER
						Constant.LastDaysPurchased = days;

						// Concatenating with "" turns non-string values, null included, into text
						// before the validity check.
						if (Utils.IsValidString("" + Info.info.p_priv)) {
							Utils.setPref(getActivity(), PreferenceField.userIsPrivileged, Info.info.p_priv);
						}
						if (Utils.IsValidString("" + Info.info.p_priv_until)) {
							Utils.setPref(getActivity(), PreferenceField.userIsPrivilegedDate, ""
									+ Info.info.p_priv_until);
						}
						if (Utils.IsValidString("" + Info.info.p_priv_renew)) {
							Utils.setPref(getActivity(), PreferenceField.userIsPrivilegedRenewal, ""
									+ Info.info.p_priv_renew);
						}

						// The update broadcast goes out now and again through the delayed
						// runnable, which also sends the local "alert"; finish then closes the
						// screen.
						sendBroadcast(new Intent(Constant.UPDATE_PRIVILEGED));
						BindprivilegedData();
						handler.postDelayed(runnable, 1500);
						finish();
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

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}



	/**
	 * Binds every view that the billing callbacks and onResume write to, which is why onCreate
	 * calls it before initInApp.
	 */
	private void initView() {
		Constant.AllowFirstSlideAnim = true;

		// Product/Subscription Details
		txtsevendays = (TextView) findViewById(R.id.txtsevendays);
		txtonemonth = (TextView) findViewById(R.id.txtonemonth);
		txtthreemonth = (TextView) findViewById(R.id.txtthreemonth);
		txtsixmonth = (TextView) findViewById(R.id.txtsixmonth);
		txtsixmonth_offer = (TextView) findViewById(R.id.txtsixmonth_offer);
		priceBubble1 = (LinearLayout) findViewById(R.id.priceBubble1);
		priceBubble1.setOnClickListener(SevenDaysPurchseClick);
		priceBubble2 = (LinearLayout) findViewById(R.id.priceBubble2);
		priceBubble2.setOnClickListener(OneMonthPurchseClick);
		priceBubble3 = (LinearLayout) findViewById(R.id.priceBubble3);
		priceBubble3.setOnClickListener(ThreeMonthPurchseClick);
		priceBubble4 = (LinearLayout) findViewById(R.id.priceBubble4);
		priceBubble4.setOnClickListener(SixMonthPurchseClick);

		featureText1 = (TextView) findViewById(R.id.featureText1);
		featureText2 = (TextView) findViewById(R.id.featureText2);
		featureText3 = (TextView) findViewById(R.id.featureText3);
		featureText4 = (TextView) findViewById(R.id.featureText4);

		month3Text = (TextView) findViewById(R.id.membership3Months);
		month6Text = (TextView) findViewById(R.id.membership6Months);

		bgImage = (ImageView) findViewById(R.id.mbBackgroundImage);
		// The background spans six screen widths, one per pager page, and slideBackground shifts
		// it as pages scroll.
		bgImage.getLayoutParams().width = Constant.SCREEN_WIDTH * 6;
		bgImage.requestLayout();

		txtmembershiptext = (TextView) findViewById(R.id.txtmembershiptext);

		pagerDot1 = (View) findViewById(R.id.pagerDot1);
		pagerDot2 = (View) findViewById(R.id.pagerDot2);
		pagerDot3 = (View) findViewById(R.id.pagerDot3);
		pagerDot4 = (View) findViewById(R.id.pagerDot4);
		pagerDot5 = (View) findViewById(R.id.pagerDot5);
		pagerDot6 = (View) findViewById(R.id.pagerDot6);

		// PAGER
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(PagerCheck);

		cancelSubscription = (TextView) findViewById(R.id.cancelSubscription);
		cancelSubscription.setOnClickListener(CancelClick);
		// Hidden until hideActivePurchase finds an active subscription.
		cancelSubscription.setVisibility(View.GONE);

		BindprivilegedData();
		mPager.setCurrentItem(0, true);

		// Starts the three-second auto-advance; later page changes restart it through
		// updatePagerDots.
		startSlider();
	}

	/*************************************************
	 * PAGER
	 */
	private void updatePagerDots(int position) {
		// Syncing slideCounter with the shown page makes the next auto-advance continue from a
		// page the user swiped to, and restarting the timer gives each page a full three seconds.
		slideCounter = position;
		startSlider();

		pagerDot1.setBackgroundResource(R.drawable.mbr_dot_off);
		pagerDot2.setBackgroundResource(R.drawable.mbr_dot_off);
		pagerDot3.setBackgroundResource(R.drawable.mbr_dot_off);
		pagerDot4.setBackgroundResource(R.drawable.mbr_dot_off);
		pagerDot5.setBackgroundResource(R.drawable.mbr_dot_off);
		pagerDot6.setBackgroundResource(R.drawable.mbr_dot_off);

		// get current dot
		if (position == 0) {
			pagerDot1.setBackgroundResource(R.drawable.mbr_dot_on);
		} else if (position == 1) {
			pagerDot2.setBackgroundResource(R.drawable.mbr_dot_on);
		} else if (position == 2) {
			pagerDot3.setBackgroundResource(R.drawable.mbr_dot_on);
		} else if (position == 3) {
			pagerDot4.setBackgroundResource(R.drawable.mbr_dot_on);
		} else if (position == 4) {
			pagerDot5.setBackgroundResource(R.drawable.mbr_dot_on);
		} else if (position == 5) {
			pagerDot6.setBackgroundResource(R.drawable.mbr_dot_on);
		}
	}

	private void BindprivilegedData() {
		try {
			// The returned JSON is read for "privileged" and "date": a privileged user sees the
			// expiry date, a non-privileged user with an empty date sees an invitation to join,
			// and anyone else sees the expired text. A missing key throws JSONException, which is
			// printed and leaves the text unchanged.
			privilegedjsonObject = Utils.isPrivileged(getActivity());
			if (privilegedjsonObject.getBoolean("privileged")) {
				txtmembershiptext.setText(getResources().getString(R.string.expire) + " "
						+ privilegedjsonObject.getString("date"));
			} else {
				if (privilegedjsonObject.getString("date").equals("")) {
					txtmembershiptext.setText(getResources().getString(R.string.become_pri_member) + "!");
				} else {
					txtmembershiptext.setText(getResources().getString(R.string.mem_membership_expire));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler slidehandler = new Handler();
	private Runnable sliderunnable = new Runnable() {
		@Override
		public void run() {
			nextSlider();
		}
	};

	private int slideCounter = 0;

	private void slideBackground(float xOffset, int counter) {
		// Moves the background left by one screen width per page plus the scroll offset in pixels.
		// With a 1080-pixel screen, page 2 and an offset of 300, x becomes -300 - 2160 = -2460. A
		// zero offset leaves the position as it was.
		int backgroundWidth = Constant.SCREEN_WIDTH;

		if (xOffset != 0) {
			float length = backgroundWidth * counter;
			bgImage.setX(-xOffset - length);
		}
	}

	private void nextSlider() {
		// Wraps after the sixth page: counter 5 becomes 6 and resets to 0. The page change then
		// reaches updatePagerDots, which restarts the timer, keeping the loop going.
		slideCounter++;
		if (slideCounter == 6) {
			slideCounter = 0;
		}
		mPager.setCurrentItem(slideCounter, true);
	}

	private void startSlider() {
		slidehandler.removeCallbacks(sliderunnable);
		slidehandler.postDelayed(sliderunnable, 3000);
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return MembershipPageFragment.create(position);
		}

		@Override
		public int getCount() {
			// Six pages, matching the six dots and the six-screen-wide background.
			return 6;
		}
	}

	private void checkIfPurchased() {
		try {
			// Reloads owned purchases before listing them. Each auto-renewing subscription is
			// dimmed and sets subscriptionActive, which makes every purchase bubble show the
			// active-package dialog. Any exception, such as null transaction details, stops the
			// loop and is only printed.
			bp.loadOwnedPurchasesFromGoogle();
			for (String sku : bp.listOwnedProducts())
				Debug.e(TAG, "Owned Managed Product: " + sku);
			for (String sku : bp.listOwnedSubscriptions()) {
				Debug.e(TAG, "Owned Subscription: " + sku);
				TransactionDetails details = bp.getSubscriptionTransactionDetails(sku);
				Debug.e(TAG, "" + details.purchaseInfo.purchaseData.autoRenewing);
				if (details.purchaseInfo.purchaseData.autoRenewing) {
					hideActivePurchase(sku);
					subscriptionActive = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideActivePurchase(String productId) {
		// Swaps the purchase listener for CancelClick and dims the bubble to 30% opacity. The
		// renewal-date text and the cancel link are shown for any product id, including one that
		// matches no bubble.
		if (productId.equals(Constant.SUB_1)) {
			priceBubble1.setOnClickListener(null);
			priceBubble1.setOnClickListener(CancelClick);
			priceBubble1.setAlpha(0.3f);
			featureText1.setText(getResources().getString(R.string.subscribed));
		} else if (productId.equals(Constant.SUB_2)) {
			priceBubble2.setOnClickListener(null);
			priceBubble2.setOnClickListener(CancelClick);
			priceBubble2.setAlpha(0.3f);
			featureText2.setText(getResources().getString(R.string.subscribed));
		} else if (productId.equals(Constant.SUB_3)) {
			priceBubble3.setOnClickListener(null);
			priceBubble3.setOnClickListener(CancelClick);
			priceBubble3.setAlpha(0.3f);
			featureText3.setText(getResources().getString(R.string.subscribed));
		} else if (productId.equals(Constant.SUB_5)) {
			priceBubble4.setOnClickListener(null);
			priceBubble4.setOnClickListener(CancelClick);
			priceBubble4.setAlpha(0.3f);
			featureText4.setText(getResources().getString(R.string.subscribed));
		}

		String message = Utils.getPref(getActivity(), PreferenceField.userIsPrivilegedRenewal, "");
		if (!message.equals("")) {
			String date = Utils.convertNiceDateNormal(Utils.getPref(getActivity(),
					PreferenceField.userIsPrivilegedRenewal, ""));
			txtmembershiptext.setText(getResources().getString(R.string.renewal_date) + " " + date);
		}

		cancelSubscription.setVisibility(View.VISIBLE);
	}

	private void ErrorAccount() {
		// errorPopped keeps this dialog from appearing more than once per activity; its OK button
		// also finishes the screen.
		if (!errorPopped) {
			errorPopped = true;
			dialogspinner = new Dialog(getActivity());
			dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogspinner.getWindow().setDimAmount(0.3f);
			dialogspinner.getWindow().setLayout(-1, -1);
			dialogspinner.setCancelable(false);
			dialogspinner.setCanceledOnTouchOutside(false);
			View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
			((TextView) view.findViewById(R.id.txttitle)).setText(getResources().getString(
					R.string.in_app_error));
			((TextView) view.findViewById(R.id.txtmsg)).setText(getResources().getString(
					R.string.in_app_error_msg));
			((TextView) view.findViewById(R.id.txtok)).setOnClickListener(OKClick);
			dialogspinner.setContentView(view);
			dialogspinner.show();
		}
	}

	// On Resume
	@Override
	protected void onResume() {
		Utils.checkSubscription(getActivity());
		// Skipped when bp is null, which is the no-network case where the views were never bound.
		// Each bubble gets back its purchase listener, full opacity and label, then
		// checkIfPurchased dims the ones still active, so a cancelled subscription shows as
		// purchasable again.
		if (bp != null) {
			subscriptionActive = false;
			cancelSubscription.setVisibility(View.GONE);

			priceBubble1.setOnClickListener(SevenDaysPurchseClick);
			priceBubble1.setAlpha(1f);
			featureText1.setText(getResources().getString(R.string.seven_days));

			priceBubble2.setOnClickListener(OneMonthPurchseClick);
			priceBubble2.setAlpha(1f);
			featureText2.setText(getResources().getString(R.string.one_month_days));

			priceBubble3.setOnClickListener(ThreeMonthPurchseClick);
			priceBubble3.setAlpha(1f);
			featureText3.setText(getResources().getString(R.string.three_month_days));

			priceBubble4.setOnClickListener(SixMonthPurchseClick);
			priceBubble4.setAlpha(1f);
			featureText4.setText(getResources().getString(R.string.six_month_days));

			checkIfPurchased();
		}

		super.onResume();
	}

	ViewPager.OnPageChangeListener PagerCheck = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float v, int i2) {
			// The third argument is the scroll offset in pixels, so the background follows the
			// finger between pages.
			slideBackground(i2, i);
		}

		@Override
		public void onPageSelected(int i) {
			updatePagerDots(i);

			// instantiateItem returns the pager's existing fragment for this position or creates
			// one.
			MembershipPageFragment fragment = (MembershipPageFragment) mPagerAdapter.instantiateItem(mPager, i);
			if (fragment != null) {
				fragment.animateItem(fragment.mItem);
			}

			// Resets the other pages the pager holds; instantiateItem would create the missing ones.
			for (Fragment other : getSupportFragmentManager().getFragments()) {
				if (other != fragment && other instanceof MembershipPageFragment) {
					MembershipPageFragment titreset = (MembershipPageFragment) other;
					titreset.resetItem(titreset.mItem);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};

	// Back
	 OnClickListener BackClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	// Purchase 7 Days
	 OnClickListener SevenDaysPurchseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A purchase starts only when billing is initialized and no auto-renewing subscription
			// is owned; the other three purchase listeners apply the same checks with their own
			// product ids.
			if (readyToPurchase) {
				if (subscriptionActive) {
					ErrorActivePackage();
				} else {
					bp.purchase(getActivity(), Constant.SUB_1);
				}
			} else {
				Utils.ShowToast(getActivity(), getResources().getString(R.string.billing_not_initialize));
			}

		}
	};

	// Purchase 1 month
	 OnClickListener OneMonthPurchseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (readyToPurchase) {
				if (subscriptionActive) {
					ErrorActivePackage();
				} else {
					bp.purchase(getActivity(), Constant.SUB_2);
				}
			} else {
				Utils.ShowToast(getActivity(), getResources().getString(R.string.billing_not_initialize));
			}
		}
	};

	// Purchase 3 month
	 OnClickListener ThreeMonthPurchseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (readyToPurchase) {
				if (subscriptionActive) {
					ErrorActivePackage();
				} else {
					bp.purchase(getActivity(), Constant.SUB_3);
				}
			} else {
				Utils.ShowToast(getActivity(), getResources().getString(R.string.billing_not_initialize));
			}
		}
	};

	// Purchase 6 Month
	 OnClickListener SixMonthPurchseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (readyToPurchase) {
				if (subscriptionActive) {
					ErrorActivePackage();
				} else {
					bp.purchase(getActivity(), Constant.SUB_5);
				}
			} else {
				Utils.ShowToast(getActivity(), getResources().getString(R.string.billing_not_initialize));
			}
		}
	};

	/**
	 * Set by checkIfPurchased and cleared in onResume just before that check runs again.
	 */
	private boolean subscriptionActive = false;
	// Cancel subscription
	 OnClickListener CancelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Opens the store's subscription page in whatever app handles the link; if that
				// throws, the general account page is opened instead.
				String url = "https://play.google.com/store/account/subscriptions";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				e.fillInStackTrace();

				String url = "https://play.google.com/store/account";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	};

	// OK DIALOG
	 private Dialog dialogspinner;

	 /**
	  * The payment server answers "0" for an accepted purchase. Any other body, or a failure, is
	  * only logged and no profile refresh happens.
	  */
	 public class PaymentHandler extends AsyncHttpResponseHandler {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
				super.onPostProcessResponse(instance, response);
				Debug.e("Http Response", "" + response.getEntity());
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String Response = new String(responseBody, "UTF-8");
					Log.e("Payment Response", "->" + Response);
					if (Response.length() > 0) {
						if (Response.equals("0")) {
							// Success
							GetProfileInfo();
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

	 private void ErrorActivePackage() {
		// Shares dialogspinner with ErrorAccount; this dialog's OK button only dismisses it and
		// leaves the screen open.
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogspinner.getWindow().setDimAmount(0.3f);
		dialogspinner.getWindow().setLayout(-1, -1);
		dialogspinner.setCancelable(false);
		dialogspinner.setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
		((TextView) view.findViewById(R.id.txttitle)).setText(getResources().getString(
				R.string.active_subscription));
		((TextView) view.findViewById(R.id.txtmsg)).setText(getResources().getString(
				R.string.active_subscription_text));
		((TextView) view.findViewById(R.id.txtok)).setOnClickListener(OKSubClick);
		dialogspinner.setContentView(view);
		dialogspinner.show();
	}

	 OnClickListener OKClick = new OnClickListener() {
			public void onClick(View v) {
				dialogspinner.dismiss();
				finish();
			}
		};
	 OnClickListener OKSubClick = new OnClickListener() {
				public void onClick(View v) {
					dialogspinner.dismiss();
				}
	   };
	private BroadcastReceiver privilegedAlert = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebinds the membership text whenever a local "privilegedAlert" broadcast arrives.
			BindprivilegedData();
		}
	};
	/**
	 * Null until initInApp succeeds, and it stays null when the no-network screen is shown.
	 */
	private BillingProcessor bp;
	private int TypePurchased = -1;
	private boolean errorPopped = false;

}
