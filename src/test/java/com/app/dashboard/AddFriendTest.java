/*
 * Walks the add-friend screen as a logged-in member against the stub server. It sends friend
 * requests from the suggestions page and from a name search, then sends an SMS invitation to a
 * phone contact. A fake contacts provider, registered under the contacts authority, stands in for
 * the address book. Rows are found by the name text of the visible list children, and each request
 * is confirmed through its dialog. The server is then asked, with the other member's session,
 * whether the request arrived.
 */
package com.app.dashboard;

import static com.app.fragments.FriendsTest.get;
import static com.app.fragments.FriendsTest.session;
import static com.ixdania.AppDriver.next;
import static com.ixdania.AppDriver.savedLogin;
import static com.ixdania.AppDriver.settle;
import static com.ixdania.AppDriver.start;
import static com.ixdania.AppDriver.tap;
import static com.ixdania.AppDriver.texts;
import static com.ixdania.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** E5, E6, E11: the add friend screen with its search, suggestions and SMS invite pages. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    /** The phone's address book: two contacts with a number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the platform that the provider has loaded; it has no data to
            // set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Queries under the phone-number URI get one number for the contact id passed as the
            // first selection argument, so this branch needs a non-null argument array. Id 1 gets
            // the first number and any other id gets the second.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{a[0].equals("1") ? "5145550123" : "5145550188"});
                return c;
            }
            // Any other URI gets the contact list: two contacts with ids 1 and 2, each with the
            // has-phone flag set to 1.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{"1", "Zoe Neighbour", "1"});
            c.addRow(new Object[]{"2", "Zora Baker", "1"});
            return c;
        }

        /**
         * The provider is read-only: type, insert, delete and update do nothing and report no
         * result.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Only laid-out children are scanned, so a member scrolled out of view is not found and null
     * is returned. The name text must start with the login followed by a comma, which keeps one
     * login from matching a longer one that begins the same way.
     */
    private static View row(ListView list, String login) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtname);
            if (name != null && name.getText().toString().startsWith(login + ",")) return list.getChildAt(i);
        }
        return null;
    }

    /** The add button of that member's row, then the dialog's confirmation. */
    private static void sendRequest(ListView list, String login) {
        // Throws if the member's row is not visible, because row then returns null.
        tap(row(list, login).findViewById(R.id.txtadd));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation must name that member before it is accepted.
        assertTrue(((TextView) dialog.findViewById(R.id.txtmsg)).getText().toString().contains(login));
        dialog.findViewById(R.id.txtaction).performClick();
        // Gives the request time to reach the server and the list time to update before the caller
        // checks either.
        settle(200);
    }

    @Test
    public void findPeopleSendRequestsAndInviteByText() throws Exception {
        AppDriver.server();
        // The fake provider must be registered before the screen that lists the phone's contacts
        // starts querying.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        savedLogin("alice", "alice123");
        start(SplashActivity.class);
        DashBoardActivity d = next(DashBoardActivity.class);
        settle(1000);
        tap(d.findViewById(R.id.imgHomeUserSetting));
        // The add-friend entry is in the dialog opened from the user setting icon.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaddfriend));
        AddFriendActivity a = next(AddFriendActivity.class);

        // Suggestions: members alice is not yet linked with.
        ListView nearby = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lstmylol);
        // The suggestions page is the screen's second fragment, and the wait covers its load from
        // the server. bruno, who is already linked, must not be listed.
        waitUntil("the suggestions", () -> row(nearby, "emma") != null);
        assertTrue(row(nearby, "bruno") == null);
        sendRequest(nearby, "emma");
        waitUntil("emma off the suggestions", () -> row(nearby, "emma") == null);
        // This is checked from emma's side: her contact list fetched with type=0 must now include
        // alice, so the request was stored for her.
        assertTrue(get("getContacts.asp?uid=" + session("emma") + "&type=0&search=&top=20&skip=0").contains("\"c_login\":\"alice\""));

        // Search by name: a new search shows only its own results; a tap on the footer does nothing.
        tap(a.findViewById(R.id.txtTabSearch));
        // The search page is fragment 0, and its list uses the same view id as the suggestions
        // list.
        View searchPage = a.getSupportFragmentManager().getFragments().get(0).getView();
        ListView found = searchPage.findViewById(R.id.lstmylol);
        ((EditText) searchPage.findViewById(R.id.edtsearch)).setText("chl");
        tap(searchPage.findViewById(R.id.searchButton));
        waitUntil("chloe found", () -> row(found, "chloe") != null);
        ((EditText) searchPage.findViewById(R.id.edtsearch)).setText("fel");
        tap(searchPage.findViewById(R.id.searchButton));
        waitUntil("felix found", () -> row(found, "felix") != null);
        // After the second search only felix's row is left besides the footer, so a new search
        // replaces the earlier results instead of adding to them.
        assertEquals(1, found.getCount() - found.getFooterViewsCount());
        // With a footer present, the last position is the footer itself. The request that follows
        // on the same list must still find felix's row.
        found.performItemClick(found.getChildAt(found.getChildCount() - 1), found.getCount() - 1, -1);
        sendRequest(found, "felix");
        waitUntil("felix off the results", () -> row(found, "felix") == null);
        assertTrue(get("getContacts.asp?uid=" + session("felix") + "&type=0&search=&top=20&skip=0").contains("\"c_login\":\"alice\""));
        ((EditText) searchPage.findViewById(R.id.edtsearch)).setText("jade");
        tap(searchPage.findViewById(R.id.searchButton));
        // A search with no match shows a line naming the login that was searched for.
        waitUntil("the not-found line", () -> texts(a).contains("Couldn't find a user named jade"));

        // Invite a phone contact by text.
        tap(a.findViewById(R.id.txtTabSms));
        waitUntil("the phone's contacts", () -> texts(a).contains("Zoe Neighbour"));
        // The SMS page is fragment 2.
        View smsPage = a.getSupportFragmentManager().getFragments().get(2).getView();
        ListView contacts = smsPage.findViewById(R.id.lstsms);
        // The first row is the contact with id 1, so its invite goes to the number the fake
        // provider returns for that id.
        tap(contacts.getChildAt(0).findViewById(R.id.txtinvite));
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:5145550123", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith(a.getString(R.string.invite_msg)));
        // The body starts with the invite text and must not contain the text null, which an unset
        // value joined into the string would produce.
        assertFalse(sms.getStringExtra("sms_body").contains("null"));
    }
}
