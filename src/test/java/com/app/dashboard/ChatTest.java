/*
 * Exercises the messages tab and the conversation screen for the member logged in as alice, while
 * other members act through the server's HTTP API with their own sessions. Tests start from the
 * splash screen so the saved login is used. A chat is then opened either from the dashboard list
 * or by starting the conversation activity directly with a to_id extra. Other members send
 * messages through an address the app builds for alice, rewritten to carry their own session. What
 * a member sees is read back the same way and decoded by EmojiHandler. Lists are searched by
 * serializing adapter items with Gson and matching a login field.
 */
package com.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.app.adapter.FriendDetailAdapter;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.ixdania.AppDriver;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.MessageConversationResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Messages and chat (jobs C1 to C11): alice and bruno of the server replacement write to each other. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * bruno's member id as the app passes it in the to_id extra. Where other members write to
     * alice below, her id appears as 101.
     */
    static final String BRUNO = "102";

    @Before
    public void setUp() throws Exception {
        // Every test starts with the stub server and a stored login, so the splash screen signs in
        // without the login form.
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
    }

    /** C1, C4, C5: the list shows bruno's conversation; his chat opens with its history; text with & + # % emoji and accents reaches him as typed. */
    @Test
    public void listOpenChatAndSendEmojiText() throws Exception {
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        AppDriver.tap(dash.findViewById(R.id.lay_tab_mail));
        AdapterView<?> list = allList(dash);
        // The list loads asynchronously, and rowOf would throw if called before it is filled.
        AppDriver.waitUntil("bruno's conversation in the list", () -> inList(list, "bruno"));
        int row = rowOf(list.getAdapter(), "bruno");
        // A click with a null view still reaches the list's item listener with the row's position
        // and id.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        ConversationViewActivity chat = AppDriver.next(ConversationViewActivity.class);
        AppDriver.waitUntil("the history", () -> AppDriver.texts(chat).contains("Hey Alice, how was the concert?"));
        // The history must sit under a day header that reads as today.
        assertTrue(AppDriver.texts(chat).contains(chat.getString(R.string.utils_today)));

        // The text mixes characters that break a query string unless they are escaped (&, +, #, %,
        // quotes) with a surrogate-pair emoji and accented letters. bruno's copy must equal it
        // exactly after decoding.
        String typed = "Rock & roll + jazz = 100% fun \uD83C\uDF55 #live, see you \"soon\" à Montréal";
        ((EditText) chat.findViewById(R.id.edtmsg)).setText(typed);
        AppDriver.tap(chat.findViewById(R.id.txtsend));
        AppDriver.waitUntil("bruno receives it", () -> messages("bruno", "101").contains(typed));
        assertTrue(AppDriver.texts(chat).contains(typed));
        FriendDetailAdapter adapter = (FriendDetailAdapter) ((StickyListHeadersListView) chat.findViewById(R.id.lstmessageconv)).getAdapter();
        // The sent message gets the today header and the same header id as the first item, so it
        // falls under the existing day section instead of opening a new one.
        assertEquals(chat.getString(R.string.utils_today), adapter.getItem(adapter.getCount() - 1).getHeader());
        assertEquals(adapter.getItem(0).getHeaderId(), adapter.getItem(adapter.getCount() - 1).getHeaderId());
    }

    /** C4: older pages (pull down) bring each earlier message once. */
    @Test
    public void olderPagesDoNotRepeat() throws Exception {
        // Twenty-five messages from bruno make the conversation longer than its newest page, so
        // the older ones arrive only through the pulls.
        for (int i = 1; i <= 25; i++) send("bruno", "101", "line " + i);
        ConversationViewActivity chat = openChat(BRUNO);
        AppDriver.waitUntil("the newest page", () -> AppDriver.texts(chat).contains("line 25"));
        // The refresh listener is called directly instead of through a swipe. Each of the two
        // pulls is followed by a wait for its page to load.
        chat.onRefreshListener.onRefresh();
        AppDriver.settle(1500);
        chat.onRefreshListener.onRefresh();
        AppDriver.settle(1500);
        List<String> shown = shown(chat);
        // Each line must appear exactly once; a page overlapping the previous one would show some
        // lines twice.
        for (int i = 1; i <= 25; i++) assertEquals("line " + i, 1, java.util.Collections.frequency(shown, "line " + i));
        // 28 is the 25 new lines plus the 3 messages the conversation already held, the same count
        // the delete test finds on bruno's side.
        assertEquals(28, shown.size());
    }

    /** C2, C1: hide acts on the row pressed; a new message from another member brings its row in live. */
    @Test
    public void hideRowAndRefreshOnNewMessage() throws Exception {
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        AppDriver.tap(dash.findViewById(R.id.lay_tab_mail));
        AdapterView<?> list = allList(dash);
        AppDriver.waitUntil("the list", () -> inList(list, "david"));
        int row = rowOf(list.getAdapter(), "david");
        // The long press marks the chosen row. The dashboard's hide button then acts on that row
        // once the confirm dialog is accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AppDriver.settle(500);
        AppDriver.tap(dash.findViewById(R.id.hideMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtaction).performClick();
        AppDriver.waitUntil("david's row gone", () -> !inList(list, "david"));
        assertTrue(inList(list, "bruno"));
        // The server's first page of conversations must drop david and keep bruno, so the hide
        // reached the server for the pressed row only.
        assertFalse(get(URLs.getConversation(dash, "20", "0", "0")).contains("\"fr_login\":\"david\""));
        assertTrue(get(URLs.getConversation(dash, "20", "0", "0")).contains("\"fr_login\":\"bruno\""));

        // This wait comes before chloe writes, so her row can only appear through a live update,
        // not through the first load.
        AppDriver.settle(2000);
        send("chloe", "101", "Hello from chloe");
        AppDriver.waitUntil("chloe's row", () -> inList(list, "chloe"));
        // Gson reads the count response into a map whose numbers are doubles, so its text shows
        // messages=2.0, for example. The regex keeps the digits after messages=, here 2, to
        // compare with the badge.
        String unread = new Gson().fromJson(get(URLs.getGlobalCount(dash)), Map.class).get("d").toString().replaceAll(".*messages=(\\d+).*", "$1");
        AppDriver.waitUntil("the badge", () -> ((android.widget.TextView) dash.findViewById(R.id.txtmessagelbl)).getText().toString().equals(unread));
        assertTrue(Integer.parseInt(unread) >= 1);
    }

    /** C3: the friend picker opens the chosen friend's chat. */
    @Test
    public void friendPickerOpensChat() throws Exception {
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dash = AppDriver.next(DashBoardActivity.class);
        AppDriver.tap(dash.findViewById(R.id.lay_tab_mail));
        AppDriver.settle(1000);
        AppDriver.tap(dash.findViewById(R.id.msgFriendList));
        AdapterView<?> picker = dash.findViewById(R.id.friendsListView);
        AppDriver.waitUntil("the friends", () -> picker.getAdapter().getCount() >= 2);
        // row stays -1 if david is not in the picker; if he appears more than once, the last
        // matching item wins.
        int row = -1;
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (new Gson().toJson(picker.getAdapter().getItem(i)).contains("\"c_login\":\"david\"")) row = i;
        }
        picker.performItemClick(null, row, row);
        ConversationViewActivity chat = AppDriver.next(ConversationViewActivity.class);
        AppDriver.waitUntil("david's chat", () -> AppDriver.texts(chat).contains("Any book to recommend?"));
    }

    /** C6, C7, C11: a sticker and a GIF (trending, then a search) are sent; the GIF opens full screen. */
    @Test
    public void stickerAndGif() throws Exception {
        ConversationViewActivity chat = openChat(BRUNO);
        AppDriver.waitUntil("the history", () -> AppDriver.texts(chat).contains("Count me in."));
        AppDriver.tap(chat.findViewById(R.id.imgsmiley));
        GridView stickers = chat.findViewById(R.id.gvdemoji);
        assertTrue(stickers.getAdapter().getCount() > 0);
        // Position 2 of the sticker grid is sent, and the message bruno stores must have the shape
        // the regex spells out. Index 0 of his list is read as the message just sent.
        stickers.performItemClick(null, 2, 2);
        AppDriver.waitUntil("the sticker stored", () -> messages("bruno", "101").get(0).matches("\\[0\\]\\.\\[3\\]\\.\\[\\d+\\]\\.\\[\\d+\\]\\.\\[ST1C43R\\]"));

        AppDriver.tap(chat.findViewById(R.id.imggif));
        AdapterView<?> gifs = chat.findViewById(R.id.giphylist);
        // With no search text, the GIF list shows the stub server's trending set of 8. Typing a
        // term changes it to that search's single result with no submit tap.
        AppDriver.waitUntil("trending GIFs", () -> gifs.getAdapter() != null && gifs.getAdapter().getCount() == 8);
        ((EditText) chat.findViewById(R.id.gifSearchInput)).setText("lol");
        AppDriver.waitUntil("the search", () -> gifs.getAdapter().getCount() == 1);
        gifs.performItemClick(null, 0, 0);
        AppDriver.waitUntil("the GIF stored", () -> messages("bruno", "101").get(0).endsWith("laugh.gif"));

        StickyListHeadersListView list = chat.findViewById(R.id.lstmessageconv);
        FriendDetailAdapter adapter = (FriendDetailAdapter) list.getAdapter();
        // The row view is built from the adapter instead of taken from the list, so it exists even
        // if the list has not laid out that position.
        View row = adapter.getView(adapter.getCount() - 1, null, list.getWrappedList());
        row.findViewById(R.id.imgmywrapper).performClick();
        Intent full = AppDriver.nextStarted(2000);
        assertEquals(PhotoviewActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("gifUrl").endsWith("laugh.gif"));
        // Starting the full-screen activity with the captured intent checks that it opens with the
        // gifUrl extra.
        AppDriver.start(PhotoviewActivity.class, full);
    }

    /** C9: bruno's typing and message arrive live in alice's open chat. */
    @Test
    public void receiveLive() throws Exception {
        ConversationViewActivity chat = openChat(BRUNO);
        AppDriver.waitUntil("the history", () -> AppDriver.texts(chat).contains("Count me in."));
        // The typing event is pushed on alice's channel only after this wait, so it arrives while
        // the chat is open.
        AppDriver.settle(2000);
        get(URLs.sendPusherMessage("global_type_101", "start_typing", "fr_pro_id-_!=102"));
        StickyListHeadersListView list = chat.findViewById(R.id.lstmessageconv);
        FriendDetailAdapter adapter = (FriendDetailAdapter) list.getAdapter();
        // A typing event adds a typing item at the end of the adapter.
        AppDriver.waitUntil("the typing row", () -> adapter.getItem(adapter.getCount() - 1).isTyping);
        send("bruno", "101", "Live \uD83C\uDF89");
        AppDriver.waitUntil("the message", () -> AppDriver.texts(chat).contains("Live \uD83C\uDF89"));
    }

    /** A link in bruno's message opens when alice taps his bubble. */
    @Test
    public void tapFriendLinkOpensIt() throws Exception {
        send("bruno", "101", "https://example.com/x");
        ConversationViewActivity chat = openChat(BRUNO);
        AppDriver.waitUntil("the link", () -> AppDriver.texts(chat).contains("https://example.com/x"));
        StickyListHeadersListView list = chat.findViewById(R.id.lstmessageconv);
        FriendDetailAdapter adapter = (FriendDetailAdapter) list.getAdapter();
        // The view of the last item, bruno's link message, is built and its text bubble clicked.
        // The activity it starts is read from the shadow.
        adapter.getView(adapter.getCount() - 1, null, list.getWrappedList()).findViewById(R.id.txtothermsg).performClick();
        Intent open = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity();
        assertNotNull("tapping bruno's link opened nothing", open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/x", open.getDataString());
    }

    /** C10: delete from a chat opened from a profile (no conversation id given) deletes that conversation. */
    @Test
    public void deleteFromChatOpenedFromProfile() throws Exception {
        AppDriver.start(SplashActivity.class);
        AppDriver.next(DashBoardActivity.class);
        // friend_id 0 means no conversation id, as when a chat is opened from a profile, so only
        // to_id tells the screen whom the chat is with.
        Intent fromProfile = new Intent(AppDriver.app(), ConversationViewActivity.class).putExtra("to_id", BRUNO).putExtra("friend_id", 0L);
        ConversationViewActivity chat = AppDriver.start(ConversationViewActivity.class, fromProfile);
        AppDriver.waitUntil("the history", () -> AppDriver.texts(chat).contains("Count me in."));
        AppDriver.tap(chat.findViewById(R.id.convMoreButton));
        AppDriver.tap(chat.findViewById(R.id.convActionDelete));
        AppDriver.waitUntil("the chat emptied", () -> !AppDriver.texts(chat).contains("Count me in."));
        // Delete empties only alice's side of the conversation; bruno still holds its 3 messages.
        assertTrue(messages("alice", BRUNO).isEmpty());
        assertEquals(3, messages("bruno", "101").size());
    }

    /** C8, C11: a photo from the gallery is uploaded, then sent; it opens full screen. */
    @Test
    public void sendPhotoFromGallery() throws Exception {
        ConversationViewActivity chat = openChat(BRUNO);
        AppDriver.waitUntil("the history", () -> AppDriver.texts(chat).contains("Count me in."));
        // The media-images permission is granted before the camera button is tapped.
        org.robolectric.Shadows.shadowOf((android.app.Application) AppDriver.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        java.io.File picture = new java.io.File(AppDriver.app().getCacheDir(), "beach.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // This 40 by 30 PNG in the cache directory is the picture that the pick returns.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver.tap(chat.findViewById(R.id.imgcam));
        AdapterView<?> menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvdialogSpinner);
        // The first menu item goes through a Gson round trip into a map, because only its type
        // field is compared.
        assertEquals(chat.getString(R.string.camera_roll), new Gson().fromJson(new Gson().toJson(menu.getAdapter().getItem(0)), Map.class).get("type"));
        menu.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Robolectric starts no gallery, so the pick's result is delivered by hand with the file's
        // URI.
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        AppDriver.waitUntil("the photo stored", () -> {
            try {
                // Only bruno's newest message is fetched, and its attach field starting with msg_
                // shows that the upload finished and the message was sent. The lambda rethrows as
                // AssertionError because it cannot throw get's checked exception.
                return get(as("bruno", URLs.getMessage(chat, "101", "1", "0"))).contains("\"attach\":\"msg_");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        StickyListHeadersListView list = chat.findViewById(R.id.lstmessageconv);
        FriendDetailAdapter adapter = (FriendDetailAdapter) list.getAdapter();
        assertTrue(adapter.getItem(adapter.getCount() - 1).attach.startsWith("msg_"));
        View row = adapter.getView(adapter.getCount() - 1, null, list.getWrappedList());
        row.findViewById(R.id.imgmywrapper).performClick();
        Intent full = AppDriver.nextStarted(2000);
        assertEquals(PhotoviewActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen URL must contain ori_msg_, a name different from the msg_ attachment
        // name.
        assertTrue(full.getStringExtra("url").contains("ori_msg_"));
        AppDriver.start(PhotoviewActivity.class, full);
    }

    /** C10: the chat menu's friend request, vote, wink, favourite and visit reach the server; block closes the chat. */
    @Test
    public void chatMenu() throws Exception {
        ConversationViewActivity chat = openChat("105");
        // The test waits until both buttons carry a tag before it taps any action.
        AppDriver.waitUntil("the actions", () -> chat.findViewById(R.id.convFriendButton).getTag() != null && chat.findViewById(R.id.convActionFavorite).getTag() != null);
        AppDriver.tap(chat.findViewById(R.id.lnrprofile));
        // Friend request, vote and wink are each chosen in turn and then confirmed with the
        // execute button.
        for (int button : new int[]{R.id.convFriendButton, R.id.convVoteButton, R.id.convWinkButton}) {
            chat.findViewById(button).performClick();
            AppDriver.tap(chat.findViewById(R.id.convActionExecute));
        }
        AppDriver.tap(chat.findViewById(R.id.convMoreButton));
        AppDriver.tap(chat.findViewById(R.id.convActionFavorite));
        AppDriver.settle(1000);
        // The server's profile actions for member 105 must show all four flags as true after the
        // taps.
        String actions = get(URLs.getProfileActions(chat, "105"));
        for (String flag : new String[]{"isPendingFriendship", "isVoted", "isMatched", "isFavorite"}) {
            assertTrue(flag + " in " + actions, actions.contains("\"" + flag + "\":true"));
        }
        chat.findViewById(R.id.convVisitProfile).performClick();
        assertEquals("105", AppDriver.next(OtherProfileActivity.class).getIntent().getStringExtra("profileId"));

        AppDriver.tap(chat.findViewById(R.id.convMoreButton));
        AppDriver.tap(chat.findViewById(R.id.convActionBlock));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtaction).performClick();
        AppDriver.waitUntil("the chat closed", chat::isFinishing);
        // With the block in place, a message sent to alice with emma's session must be answered
        // with code 3.
        assertTrue(get(as("emma", URLs.sendMessage(chat, "101", "hi", "", ""))).contains("\"code\":3"));
    }

    /** C10: report closes the chat. */
    @Test
    public void reportClosesChat() throws Exception {
        ConversationViewActivity chat = openChat(BRUNO);
        AppDriver.waitUntil("the history", () -> AppDriver.texts(chat).contains("Count me in."));
        AppDriver.tap(chat.findViewById(R.id.convMoreButton));
        AppDriver.tap(chat.findViewById(R.id.convActionReport));
        AppDriver.waitUntil("the chat closed", chat::isFinishing);
    }

    /**
     * Starting from the splash screen signs in with the saved login and reaches the dashboard. The
     * chat is then opened directly with to_id.
     */
    static ConversationViewActivity openChat(String toId) {
        AppDriver.start(SplashActivity.class);
        AppDriver.next(DashBoardActivity.class);
        Intent intent = new Intent(AppDriver.app(), ConversationViewActivity.class).putExtra("to_id", toId);
        return AppDriver.start(ConversationViewActivity.class, intent);
    }

    static List<String> shown(ConversationViewActivity chat) {
        StickyListHeadersListView list = chat.findViewById(R.id.lstmessageconv);
        FriendDetailAdapter adapter = (FriendDetailAdapter) list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Messages are held in encoded form, so each one is decoded before it is compared with
        // typed text.
        for (int i = 0; i < adapter.getCount(); i++) texts.add(EmojiHandler.decodeJava(adapter.getItem(i).mess));
        return texts;
    }

    /** The list of all conversations (first page of the messages tab). */
    static AdapterView<?> allList(DashBoardActivity dash) {
        // Fragments kept by a FragmentPagerAdapter carry the tag android:switcher:<pager
        // id>:<position>. The messages tab is position 5 of the dashboard pager, and its
        // all-conversations page is position 0 of its own pager.
        androidx.fragment.app.Fragment messages = dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":5");
        return messages.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":0").getView().findViewById(R.id.lstfrdlist);
    }

    /**
     * Turns rowOf's failure into false, so the method can serve as a wait condition.
     */
    static boolean inList(AdapterView<?> list, String login) {
        try {
            rowOf(list.getAdapter(), login);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static int rowOf(android.widget.Adapter adapter, String login) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items are serialized with Gson and matched on fr_login, so any item type carrying
            // that field works. Null items are skipped and the first match wins.
            if (item != null && new Gson().toJson(item).contains("\"fr_login\":\"" + login + "\"")) return i;
        }
        throw new AssertionError(login + " not in the list");
    }

    // ---- the other member's side, through the server's HTTP API as the app sends it

    static String session(String login) throws Exception {
        // Logs in as that member with the password pattern these tests use, the login followed by
        // 123, and returns user_id from the d object.
        Map<?, ?> d = (Map<?, ?>) new Gson().fromJson(get(URLs.GetLoginUrl("1", login) + "&pass=" + login + "123"), Map.class).get("d");
        return (String) d.get("user_id");
    }

    /** An address the app builds for alice, sent with that member's session instead. */
    static String as(String login, String url) throws Exception {
        // Replaces alice's stored user id in the uid parameter; an address without that exact
        // parameter comes back unchanged.
        String mine = Utils.getPref(AppDriver.app(), PreferenceField.userId, "");
        return url.replace("uid=" + mine, "uid=" + session(login));
    }

    static String get(String url) throws Exception {
        // Sends a plain GET, reads the whole body and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The text is encoded with EmojiHandler before it goes into the address, the same form that
     * messages decodes.
     */
    static void send(String login, String toId, String text) throws Exception {
        get(as(login, URLs.sendMessage(activity(), toId, EmojiHandler.encodeJava(text), "", "")));
    }

    /** The texts of the chat between that member and toId, as that member's app shows them. */
    static List<String> messages(String login, String toId) {
        try {
            // Reads up to 50 messages of that member's chat with toId.
            MessageConversationResponse r = new Gson().fromJson(get(as(login, URLs.getMessage(activity(), toId, "50", "0"))),
                    MessageConversationResponse.class);
            List<String> texts = new ArrayList<>();
            for (MessageConversationResponse.MessageConversation.Message m : r.msgconv.message) texts.add(EmojiHandler.decodeJava(m.mess));
            return texts;
        } catch (Exception e) {
            // Checked failures become AssertionError, so the method can be called inside waitUntil
            // lambdas.
            throw new AssertionError(e);
        }
    }

    static Activity activity() {
        // A bare created Activity serves only as the context that the URLs builders take.
        return org.robolectric.Robolectric.buildActivity(Activity.class).create().get();
    }
}
