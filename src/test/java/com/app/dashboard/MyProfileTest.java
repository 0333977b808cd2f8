/*
 * Covers the logged-in member's own profile: the shown photo and friend counts, the member's poll
 * and its deletion, opening a friend's profile, and saving the description and short line to the
 * server. dashboard and myProfile form the shared entry path for the photo and other-profile
 * tests. dashboard logs in through the app's own start, and myProfile walks from the home wall's
 * menu to the profile screen.
 */
package com.app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.utils.URLs;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My profile (D1), editing its description and short line (D3). */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /** That member's phone after the app's own start: the dashboard's home wall. */
    static DashBoardActivity dashboard(String login) throws Exception {
        // Prepares the test server and a saved login before the splash screen runs, so the app
        // starts already signed in; each password is the login followed by "123".
        AppDriver.server();
        AppDriver.savedLogin(login, login + "123");
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        AppDriver.settle(1000);
        return dash;
    }

    /** The home wall's menu, then "my profile". */
    static MyProfileActivity myProfile(DashBoardActivity dash) {
        // Tapping the settings image opens a dialog, and getLatestDialog picks it up so its
        // my-profile entry can be tapped.
        AppDriver.tap(dash.findViewById(R.id.imgHomeUserSetting));
        Dialog menu = ShadowDialog.getLatestDialog();
        AppDriver.tap(menu.findViewById(R.id.txtmyprofile));
        MyProfileActivity me = AppDriver.next(MyProfileActivity.class);
        // The wait matches only the text "alice, ", so callers pass dashboard("alice").
        AppDriver.waitUntil("my profile", () -> AppDriver.texts(me).toString().contains("alice, "));
        AppDriver.settle(1500);
        return me;
    }

    @Test
    public void myProfileAndAFriend() throws Exception {
        MyProfileActivity me = myProfile(dashboard("alice"));
        System.out.println("TEXTS " + AppDriver.texts(me));
        assertEquals("3", ((TextView) me.findViewById(R.id.profilePhotosNumber)).getText().toString());
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) me.findViewById(R.id.userProfileRecyclerView)).getAdapter().getItemCount());
        GridView friends = me.findViewById(R.id.lstfriend);
        assertEquals("2", ((TextView) me.findViewById(R.id.profileFriendsNumber)).getText().toString());
        int bruno = -1;
        // Scans the friends grid for the item whose c_id is 102; bruno stays -1 when none matches
        // and the assert fails.
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            Object item = friends.getAdapter().getItem(i);
            if (item instanceof com.sydalor.object.GetFriendResponse.GetFriendClass.FriendContact
                    && ((com.sydalor.object.GetFriendResponse.GetFriendClass.FriendContact) item).c_id == 102) bruno = i;
        }
        assertTrue("bruno in the friends grid", bruno >= 0);

        // my poll: shown with its answers, then deleted
        assertTrue(AppDriver.texts(me).contains("Coffee or tea?"));
        AppDriver.tap(me.findViewById(net.ixdania.R.id.tvDeletePoll));
        // The delete asks for confirmation; txtaction in the newest dialog confirms it. The
        // server's quiz list must then be empty.
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        AppDriver.waitUntil("the poll gone", () -> !AppDriver.texts(me).contains("Coffee or tea?"));
        assertEquals(0, OtherProfileTest.d(URLs.getToQuizList(prefUserId(me), "101")).getJSONArray("quizlist").length());

        shadowOf(friends).performItemClick(bruno);
        OtherProfileActivity other = AppDriver.next(OtherProfileActivity.class);
        AppDriver.waitUntil("bruno's profile", () -> AppDriver.texts(other).toString().contains("bruno, "));
    }

    @Test
    public void editDescriptionAndLine() throws Exception {
        MyProfileActivity me = myProfile(dashboard("alice"));
        EditText desc = me.findViewById(R.id.edtdesc);
        EditText line = me.findViewById(R.id.edtline);
        // Nothing is tapped after the texts are set, so the wait only passes if the screen sends
        // edits to the server on its own. Each check reads p_desc and p_line from the server, and
        // a failed request counts as not yet saved.
        desc.setText("Tea now.");
        line.setText("Hello there");
        AppDriver.waitUntil("the texts saved", () -> {
            try {
                return OtherProfileTest.d(URLs.GetProfileInfo(prefUserId(me))).getString("p_desc").equals("Tea now.")
                        && OtherProfileTest.d(URLs.GetProfileInfo(prefUserId(me))).getString("p_line").equals("Hello there");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Returns the userId preference, or an empty string when it is unset; tests splice it into
     * URLs and swap it for another member's id.
     */
    static String prefUserId(android.content.Context c) {
        return com.app.utils.Utils.getPref(c, com.app.utils.PreferenceField.userId, "");
    }
}
