/*
 * Drives the dashboard's home page under Robolectric as fixture members, and checks each result
 * both on screen and by querying the stub API directly. Each test starts the server and then calls
 * home(), which logs a member in and stores the dashboard in the shared dash field. Later steps
 * read preferences and find tab views through dash, so home() must run first. Helpers walk the
 * view tree: texts() gathers visible strings, pick() and row() choose entries from the spinner
 * dialog, and collect(), find() and spotlightItem() locate cells by id or tag.
 */
package com.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.SearchResultsActivity;
import com.app.utils.Constant;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.LoginResponse;
import com.sydalor.object.ShoutInfoResponse;
import com.sydalor.object.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** B8-B12, B16: the home tab's spotlight strip and advanced search, as alice uses them. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    /**
     * Set by every call to home(), so after a second home() it refers to the newest dashboard; the
     * tests read preferences and tap tab views through it.
     */
    private DashBoardActivity dash;

    /**
     * Saves a login whose password is the login plus 123, boots from the splash screen and returns
     * the view of the pager's first page. The tag follows FragmentPagerAdapter's scheme,
     * android:switcher:<pager id>:<position>, so position 0 is the home page. If that fragment is
     * not attached yet, findFragmentByTag returns null and getView throws.
     */
    private View home(String login) {
        AppDriver.savedLogin(login, login + "123");
        AppDriver.start(SplashActivity.class);
        dash = AppDriver.next(DashBoardActivity.class);
        AppDriver.settle(1500);
        return dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":0").getView();
    }

    /**
     * The age panel opens with the saved bounds 18 and 99. Picking 30 as the upper bound and
     * searching must store age_to 30 on the profile and narrow the wall, so that one fixture
     * member shows and another does not.
     */
    @Test
    public void adultAgeRangeIsSavedToTheProfileAndFiltersTheWall() throws Exception {
        AppDriver.server();
        View home = home("alice");
        AppDriver.tap(home.findViewById(R.id.imgHomeSearch));
        assertEquals("18", text(home, R.id.txtSearchAgeFrom));
        assertEquals("the saved upper bound, not capped at 17", "99", text(home, R.id.txtSearchAgeTo));

        AppDriver.tap(home.findViewById(R.id.txtSearchAgeTo));
        ListView ages = ShadowDialog.getLatestDialog().findViewById(R.id.lvSpinner);
        // Matches the entry by its Spinner type_id rather than its label, and clicks every match.
        // If no entry matches, the field keeps 99 and the next assert fails.
        for (int i = 0; i < ages.getAdapter().getCount(); i++) {
            if ("30".equals(((Spinner) ages.getAdapter().getItem(i)).type_id)) ages.performItemClick(null, i, i);
        }
        assertEquals("30", text(home, R.id.txtSearchAgeTo));
        AppDriver.tap(home.findViewById(R.id.imgAdvanceSearch));

        // The userId preference holds the session id that the API takes as uid, so the test can
        // read back what the app saved.
        String session = Utils.getPref(dash, PreferenceField.userId, "");
        // Polls the stored preferences rather than checking once, because the save runs after the
        // tap. The check needs the exact JSON fragment "age_to":30, with no space after the colon.
        AppDriver.waitUntil("the saved range", () -> get("http://api-host.example/api/getProfilePreferences.asp?uid=" + session).contains("\"age_to\":30"));
        // the wall request leaves with the save; a tap on the home tab loads it again
        AppDriver.tap(dash.findViewById(R.id.lay_tab_home));
        // texts() skips hidden views, so the home page must be the one shown while the names are
        // counted.
        AppDriver.waitUntil("the wall of 18 to 30", () -> texts(home).contains("bruno") && !texts(home).contains("david"));
    }

    /** B11: emma looks for girls in Canada, Quebec, Montreal; the place is saved and the panel shows it again. */
    @Test
    public void placeIsPickedSavedAndShownAgain() throws Exception {
        AppDriver.server();
        View home = home("emma");
        AppDriver.tap(home.findViewById(R.id.imgHomeSearch));
        pick(home, R.id.genderFilter, "girls");
        pick(home, R.id.txtSearchCountry, "Canada");
        pick(home, R.id.txtSearchState, "Quebec");
        pick(home, R.id.txtSearchArea, "Montreal");
        AppDriver.tap(home.findViewById(R.id.imgAdvanceSearch));

        String session = Utils.getPref(dash, PreferenceField.userId, "");
        // The pattern needs gender 1 and, later in the JSON, area 100 followed at once by country
        // 1. The key order of the response therefore matters: a reordered answer fails this wait
        // even if the values are right.
        AppDriver.waitUntil("the saved place", () -> get("http://api-host.example/api/getProfilePreferences.asp?uid=" + session)
                .matches(".*\"gender\":1,.*\"area\":100,\"country\":1.*"));
        AppDriver.tap(dash.findViewById(R.id.lay_tab_home));
        AppDriver.waitUntil("alice alone", () -> texts(home).contains("alice") && !texts(home).contains("chloe") && !texts(home).contains("bruno"));

        // After closeAll(), home() logs emma in again. The place fields of the new dashboard must
        // show the saved place, not state left over from the first screen.
        AppDriver.closeAll();
        View again = home("emma");
        assertEquals("Canada", text(again, R.id.txtSearchCountry));
        assertEquals("Quebec", text(again, R.id.txtSearchState));
        assertEquals("Montreal", text(again, R.id.txtSearchArea));
    }

    /** A tap on a search field, then on that row of the list it opens. */
    private static void pick(View home, int field, String row) {
        // The dialog's list may fill after the tap. The wait therefore needs a showing latest
        // dialog that has an lvSpinner list and already holds a row with the wanted text; only
        // then is the row looked up and clicked.
        AppDriver.tap(home.findViewById(field));
        AppDriver.waitUntil(row, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lvSpinner) != null
                && row(ShadowDialog.getLatestDialog().findViewById(R.id.lvSpinner), row) >= 0);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvSpinner);
        int at = row(list, row);
        list.performItemClick(null, at, at);
        AppDriver.settle(200);
        // The field must then show the row's label exactly, which proves the dialog applied the
        // choice.
        assertEquals(row, text(home, field));
    }

    /**
     * Returns the first adapter position whose freshly built row view has a visible TextView whose
     * trimmed text equals row, or -1 if none does. Building each view with getView(i, null, list)
     * also reaches rows scrolled off screen, which the list's children would miss.
     */
    private static int row(ListView list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(row)) return i;
        }
        return -1;
    }

    /**
     * Puts bruno in the spotlight through the API, then opens alice's home. Tapping his item in
     * the strip must start the other-profile screen with profileId 102.
     */
    @Test
    public void spotlightTapOpensThatMember() throws Exception {
        AppDriver.server();
        // The user_id from the login response is the session id that addSpotlight takes.
        String bruno = new Gson().fromJson(get(URLs.GetLoginUrl("1", "bruno") + "&pass=bruno123"), LoginResponse.class).loginclass.user_id;
        get(URLs.addSpotlight(bruno));
        View home = home("alice");

        View item = spotlightItem(home, "bruno");
        assertTrue("bruno is in the spotlight strip", item != null);
        AppDriver.tap(item);
        Intent profile = AppDriver.nextStarted(5000);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("profileId"));
    }

    /**
     * As a non-member, alice's add-me button opens the privilege offer and she is not added. After
     * an SMS invite she is a member: the button adds her and turns ads off, and a further tap
     * shows a waiting dialog with the be_on_spotlight text.
     */
    @Test
    public void addMeToSpotlightIsForMembersAndThenWaits() throws Exception {
        AppDriver.server();
        // This is a static field, so it is set before the dashboard starts; the two adCanShow
        // asserts then cover the non-member and member cases.
        Constant.GlobalAdOn = 0;
        View home = home("alice");
        assertTrue("B16: ad settings from the server, ads for a non-member", Utils.adCanShow(dash));
        AppDriver.tap(home.findViewById(R.id.llAddMeSpotLight));
        Intent offer = AppDriver.nextStarted(3000);
        assertEquals(BecomePrivilegedActivity.class.getName(), offer.getComponent().getClassName());
        String session = Utils.getPref(dash, PreferenceField.userId, "");
        // The login is matched with its quotes, so a longer name that contains it would not count.
        assertFalse(get(URLs.getSpotlight(session, 1000, 0)).contains("\"alice\""));

        // alice invites a friend by SMS (5 member days), then opens the app again
        get("http://api-host.example/api/addPhoneInvite.asp?uid=" + session + "&phone=5145550199");
        // Logs in again so that the new member status is read; from here, home and dash refer to
        // the new dashboard.
        home = home("alice");
        AppDriver.tap(home.findViewById(R.id.llAddMeSpotLight));
        assertFalse("no ads for a member", Utils.adCanShow(dash));
        String me = Utils.getPref(dash, PreferenceField.userId, "");
        AppDriver.waitUntil("alice in the spotlight", () -> get(URLs.getSpotlight(me, 1000, 0)).contains("\"alice\""));
        // Dismissed so that the dialog read after the next tap is the waiting one.
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.tap(home.findViewById(R.id.llAddMeSpotLight));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(texts(wait.getWindow().getDecorView()).contains(dash.getString(R.string.be_on_spotlight)));
    }

    /**
     * The wall starts with bruno first, ordered by last connection. A long press on the first cell
     * opens the filter popup, and choosing the newest filter must put felix first and store 3 as
     * wallMainFilter.
     */
    @Test
    public void filterPopupReordersTheWall() throws Exception {
        AppDriver.server();
        View home = home("alice");
        assertEquals("last connected first", "bruno", firstMember(home));
        List<View> cells = new ArrayList<>();
        // Collects shown cells in tree order, so the first entry is the wall's first cell,
        // whichever of the two ids it carries.
        collect(home, cells, R.id.frmImage01, R.id.llUserProfile);
        cells.get(0).performLongClick();
        AppDriver.settle(500);
        AppDriver.tap(dash.findViewById(R.id.homeFilterNew));
        AppDriver.waitUntil("the newest member first", () -> "felix".equals(firstMember(home)));
        assertEquals("3", Utils.getPref(dash, PreferenceField.wallMainFilter, ""));
    }

    /**
     * Returns the first visible text that equals one of five fixture logins, in tree order, or
     * null. alice is not in the pattern, so the viewer's own name never counts.
     */
    private static String firstMember(View home) {
        for (String t : texts(home)) {
            if (t.matches("bruno|chloe|david|emma|felix")) return t;
        }
        return null;
    }

    /**
     * Depth-first walk that adds a parent before its children. A view is added once for each time
     * its id appears in ids.
     */
    private static void collect(View view, List<View> found, int... ids) {
        for (int id : ids) if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found, ids);
        }
    }

    /**
     * A quick search for bru must open the results screen with "bruno, 30" and without "chloe,
     * 26". A tap on the footer must start nothing, and a click on position 0 must open profile
     * 102.
     */
    @Test
    public void keywordSearchFindsAndOpensAMember() throws Exception {
        AppDriver.server();
        View home = home("alice");
        AppDriver.tap(home.findViewById(R.id.imgHomeSearch));
        ((TextView) home.findViewById(R.id.edtQuickSerachKeyword)).setText("bru");
        AppDriver.tap(home.findViewById(R.id.imgQuickSearch));
        SearchResultsActivity search = AppDriver.next(SearchResultsActivity.class);
        ListView results = search.findViewById(R.id.lstmylol);
        AppDriver.waitUntil("bruno found", () -> texts(results).contains("bruno, 30"));
        assertFalse(texts(results).contains("chloe, 26"));

        // a tap on the row under the results (the footer's wheel) opens nothing and the list stays
        View footer = results.getChildAt(results.getChildCount() - 1);
        // Aims at the centre of the last child, which is taken to be the footer. getTop is
        // relative to the list, so the point lies in the list's own coordinates.
        float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        // A real down and up pair lets the list's own touch handling decide what the tap does. The
        // up comes 50 ms after the down, well under the default long-press timeout.
        results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(AppDriver.nextStarted(1000));
        assertTrue(texts(results).contains("bruno, 30"));

        results.performItemClick(null, 0, 0);
        Intent profile = AppDriver.nextStarted(5000);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("profileId"));
    }

    /**
     * Waits until a shown spotlight item tagged with that login exists, then returns it from the
     * list built by the last successful pass; the lambda clears and refills items on each try.
     * find() only collects views tagged with a ShoutUser, so the cast holds, but a tag whose login
     * is null would throw.
     */
    private static View spotlightItem(View home, String login) {
        List<View> items = new ArrayList<>();
        AppDriver.waitUntil("the spotlight", () -> {
            items.clear();
            find(home, items);
            for (View v : items) {
                if (v.isShown() && ((ShoutInfoResponse.ShoutInfo.ShoutUser) v.getTag()).login.equals(login)) return true;
            }
            return false;
        });
        for (View v : items) {
            if (v.isShown() && ((ShoutInfoResponse.ShoutInfo.ShoutUser) v.getTag()).login.equals(login)) return v;
        }
        return null;
    }

    /**
     * Collects matching views at any depth, hidden ones included; spotlightItem() filters them
     * with isShown.
     */
    private static void find(View view, List<View> found) {
        if (view.getId() == R.id.llSpotLightItem && view.getTag() instanceof ShoutInfoResponse.ShoutInfo.ShoutUser) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Throws if the id is missing under root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A view that is not VISIBLE ends the walk, so nothing under a hidden or gone parent is
     * gathered. Each TextView's text is trimmed, and EditText and Button texts count too because
     * both extend TextView.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Reads the whole body and decodes it as UTF-8. Any exception, an HTTP error status among
     * them, becomes an AssertionError, which lets the waitUntil lambdas call it without handling
     * checked exceptions.
     */
    private static String get(String address) {
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
