/*
 * Checks the privileged-membership offer and purchase screens against the test server, whose
 * payments list records each purchase the app reports. The first two tests run with the app's
 * default billing and assert that no purchase flow starts and that both the server and the local
 * flag stay unprivileged. The last test binds PlayStore, an in-process billing service whose every
 * answer carries response code 0, then hands the screen a signed purchase and later a failed one
 * through onActivityResult, and reads what the server received.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.ixdania.AppDriver;
import com.ixdania.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * G6 membership and G7 becoming privileged. Here billing answers unpaid; only the last test, with the Play store
 * stand-in below and PlayStoreSignature (test code), makes it paid and sees the purchase reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    private server.StubServer server;

    @Before
    public void server() throws Exception {
        server = AppDriver.server();
    }

    private static boolean privilegedOnServer() throws Exception {
        // Reads p_priv from the server's profile answer for the current session, so the check is
        // the server's view and not the app's.
        return Phone.get(URLs.GetProfileInfo(Phone.session())).getJSONObject("d").getBoolean("p_priv");
    }

    @Test
    public void offerSlidesAndUnpaidPurchase() throws Exception {
        Dialog menu = Phone.profileMenu(Phone.dashboard("alice"));
        AppDriver.tap(menu.findViewById(R.id.txtmembership));
        BecomePrivilegedActivity offer = AppDriver.next(BecomePrivilegedActivity.class);
        AppDriver.tap(offer.findViewById(R.id.tvBecomePrivileged));
        MemberShipActivity screen = AppDriver.next(MemberShipActivity.class);

        assertEquals("Become a privileged member!", ((TextView) screen.findViewById(R.id.txtmembershiptext)).getText().toString());
        ViewPager slides = screen.findViewById(R.id.viewPager);
        // The offer pager holds 6 slides and moves on by itself: the wait reaches slide 1 without
        // a swipe.
        assertEquals(6, slides.getAdapter().getCount());
        AppDriver.waitUntil("the next slide", () -> slides.getCurrentItem() == 1);

        AppDriver.tap(screen.findViewById(R.id.priceBubble2));
        AppDriver.settle(1000);
        // Tapping a price here starts no intent sender, so nothing reaches the server or the local
        // privileged flag.
        assertNull("no purchase flow", shadowOf(screen).getLastIntentSenderRequest());
        assertTrue(server.payments().isEmpty());
        assertFalse(privilegedOnServer());
        assertFalse(Utils.UserPrivileged(screen));
    }

    @Test
    public void endedMembershipShowsTheExpiredDialog() {
        // Set before the dashboard opens, so the first-run tutorial counts as done for felix.
        Utils.setPref(AppDriver.app(), PreferenceField.settingsTutorial, true);
        DashBoardActivity dashboard = Phone.dashboard("felix");
        AppDriver.waitUntil("the expired dialog", () -> Phone.shownDialog(R.id.txttaphere) != null);
        AppDriver.tap(Phone.shownDialog(R.id.txttaphere).findViewById(R.id.txttaphere));
        AppDriver.next(BecomePrivilegedActivity.class);
        assertFalse(Utils.UserPrivileged(dashboard));
    }

    /** Test code: a Play store that sells the subscriptions. */
    static class PlayStore extends IInAppBillingService.Stub {
        @Override
        public int isBillingSupported(int v, String pkg, String type) {
            // 0 is the billing API's OK code; every int method in this class answers it.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
            // One JSON detail per requested id, each a subs item at $9.99, where 9990000 micros is
            // 9.99 × 1,000,000.
            ArrayList<String> list = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                list.add("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"$9.99\","
                        + "\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}");
            }
            Bundle b = ok();
            b.putStringArrayList("DETAILS_LIST", list);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            Bundle b = ok();
            // A PendingIntent over an empty Intent is enough for the screen to make an intent
            // sender request, which the test checks instead of a purchase window.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(AppDriver.app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = ok();
            // Empty lists: the store reports nothing owned, so the screen starts unsubscribed.
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        @Override
        public int consumePurchase(int v, String pkg, String token) {
            return 0;
        }

        @Override
        public int stub(int v, String pkg, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int v, String pkg, List<String> old, String sku, String type, String payload) {
            // The replace variant, like the extra-parameters one below, reuses getBuyIntent, so
            // every buy route returns the same intent.
            return getBuyIntent(v, pkg, sku, type, payload);
        }

        @Override
        public Bundle getBuyIntentExtraParams(int v, String pkg, String sku, String type, String payload, Bundle extra) {
            return getBuyIntent(v, pkg, sku, type, payload);
        }

        @Override
        public Bundle getPurchaseHistory(int v, String pkg, String type, String token, Bundle extra) {
            return getPurchases(v, pkg, type, token);
        }

        @Override
        public int isBillingSupportedExtraParams(int v, String pkg, String type, Bundle extra) {
            return 0;
        }

        private static Bundle ok() {
            // Every Bundle answer starts from RESPONSE_CODE 0, the billing API's success code.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            return b;
        }
    }

    @Test
    public void paidOnlyInATestPurchaseIsReported() throws Exception {
        // Binds the billing intent the app sends to the Play store package to PlayStore, so the
        // app talks to it in-process.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new PlayStore());
        Phone.dashboard("alice");
        MemberShipActivity screen = AppDriver.start(MemberShipActivity.class);
        // The $9.99 price comes only from PlayStore's details, so its arrival shows the service is
        // bound and queried.
        AppDriver.waitUntil("the store's prices", () -> "$9.99".equals(((TextView) screen.findViewById(R.id.txtonemonth)).getText().toString()));

        AppDriver.tap(screen.findViewById(R.id.priceBubble2));
        assertNotNull("the store's purchase flow", shadowOf(screen).getLastIntentSenderRequest());
        // A purchase result in the store's form: the purchase JSON for sub_1_month with token-1,
        // signed with PlayStoreSignature's value.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("orderId", "GPA.1").put("packageName", screen.getPackageName())
                        .put("productId", "sub_1_month").put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", "token-1").put("autoRenewing", true).toString())
                .putExtra("INAPP_DATA_SIGNATURE", PlayStoreSignature.SIGNATURE);
        // onActivityResult is called by reflection, with the request code the screen is expected
        // to match, since no intent sender result is delivered in the test.
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 32459),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, paid));

        AppDriver.waitUntil("the purchase reported", () -> !server.payments().isEmpty());
        Map<String, Object> report = server.payments().get(0);
        assertEquals("sub_1_month", report.get("pay_prod"));
        // The report carries the product, the session as WCF, and the purchase token inside
        // pay_id.
        assertEquals(Phone.session(), report.get("WCF"));
        assertTrue(((String) report.get("pay_id")).contains("token-1"));
        AppDriver.settle(500);
        // The 500 ms settle gives any later server update time to arrive before p_priv is read.
        assertFalse("the server verifies no purchase here", privilegedOnServer());
        assertEquals("Subscribed", ((TextView) screen.findViewById(R.id.featureText2)).getText().toString());

        AppDriver.tap(screen.findViewById(R.id.cancelSubscription));
        // Cancelling opens the store's subscriptions page rather than cancelling inside the app.
        assertEquals("managed in the store", "https://play.google.com/store/account/subscriptions",
                shadowOf(screen).getNextStartedActivity().getDataString());

        AppDriver.tap(screen.findViewById(R.id.priceBubble3));
        // A non-zero RESPONSE_CODE is a failed purchase: the screen shows an error dialog whose OK
        // closes it.
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 32459),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("RESPONSE_CODE", 3)));
        AppDriver.tap(Phone.shownDialog(R.id.txtok).findViewById(R.id.txtok));
        assertTrue("the billing error closes the screen", screen.isFinishing());
        // Still one payment: the failed purchase reported nothing.
        assertEquals(1, server.payments().size());
    }
}
