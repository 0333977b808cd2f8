/*
 * Checks the server replacement from the outside, calling it over plain HTTP and a Pusher
 * WebSocket client, and reads each answer with the app's own response classes through Gson. One
 * server is started for the whole class and stopped at the end. The tests log members in and use
 * the returned user ids for the later calls. The upload test builds a multipart body by hand and
 * reads the stored picture back. The Pusher test subscribes to three channels and then makes the
 * server push on each, one event at a time.
 */
package server;

import com.app.utils.URLs;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.sydalor.object.GetPusherChannelResponse;
import com.sydalor.object.LoginResponse;
import com.sydalor.object.NewMessageResponse;
import com.sydalor.object.PhotoUploadResponse;
import com.sydalor.object.ProfileInfoResponse;
import com.sydalor.object.ShoutOutResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The server replacement answers the app's own addresses (URLs) in the shapes its models read. It runs in the
 * Robolectric sandbox like the app's tests, so the test JVM holds one shared server (one class loader) on the ports.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    /**
     * One instance serves every test in the class; it is set in start() and stopped in stop().
     */
    private static StubServer server;

    /**
     * Its own server, stopped after: the Robolectric tests load the server's classes again in their sandbox and
     * start their shared server on the same ports.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * The whole response body is read as bytes. HttpURLConnection throws from getInputStream when
     * the status is an error, so a rejected call fails the test there.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static <T> T get(String url, Class<T> type) throws Exception {
        // The body is decoded as UTF-8 and mapped onto the given model class.
        return new Gson().fromJson(new String(get(url), StandardCharsets.UTF_8), type);
    }

    private static LoginResponse.LoginClass login(String user, String pass) throws Exception {
        // URLs.GetLoginUrl builds the address from the log type and user only, so here the
        // password is added as a pass query parameter.
        return get(URLs.GetLoginUrl("1", user) + "&pass=" + pass, LoginResponse.class).loginclass;
    }

    @Test
    public void logInByLoginOrEmailThenProfileInfo() throws Exception {
        LoginResponse.LoginClass byLogin = login("alice", "alice123");
        // An error code of 0 marks a successful login.
        assertEquals(0, byLogin.error.code);
        assertEquals("1", byLogin.user_show);
        LoginResponse.LoginClass byEmail = login("alice@mail.example", "alice123");
        // Logging in by email resolves to the same member as logging in by login name.
        assertEquals(byLogin.user_id, byEmail.user_id);
        // The auto-login of SplashActivity: the stored login key and pass key.
        assertEquals(0, login(byLogin.user_login_key, byLogin.user_pass_key).error.code);

        ProfileInfoResponse info = get(URLs.GetProfileInfo(byLogin.user_id), ProfileInfoResponse.class);
        assertEquals(0, info.info.error.code);
        assertEquals("alice", info.info.p_login);
        assertEquals("Montreal", info.info.p_city);
        // A new member has no privilege and an empty end date for it.
        assertFalse("members start without privilege", info.info.p_priv);
        assertEquals("", info.info.p_priv_until);
    }

    @Test
    public void wrongPasswordAndAccountStates() throws Exception {
        LoginResponse.LoginClass wrong = login("alice", "nope");
        assertTrue(wrong.error.code != 0);
        assertEquals("Wrong username or password.", wrong.error.desc);
        assertEquals("", wrong.user_show);
        assertEquals("5", login("hugo", "hugo123").user_show);
        assertEquals("18", login("iris", "iris123").user_show);
        LoginResponse.LoginClass deactivated = login("gina", "gina123");
        // A deactivated account still logs in without error; only its user_show value differs.
        assertEquals(0, deactivated.error.code);
        assertEquals("4", deactivated.user_show);
    }

    @Test
    public void uploadedPhotoIsServedBack() throws Exception {
        String uid = login("david", "david123").user_id;
        byte[] png = Images.portrait("#123456", 32);
        // The multipart body is written by hand: the file part named "filename", then WCF carrying
        // the user id, then isProfile set to 1, and finally the closing boundary with its trailing
        // "--".
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"filename\"; filename=\"a.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png);
        body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"WCF\"\r\n\r\n" + uid
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"isProfile\"\r\n\r\n1\r\n--"
                + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(URLs.Profile_Pic_Upload()).openConnection();
        // Turning on output makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        PhotoUploadResponse up;
        try (InputStream in = c.getInputStream()) {
            up = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), PhotoUploadResponse.class);
        }
        assertEquals(0, up.err_code);
        // The server answers with a generated file name that starts with "pro_".
        assertTrue(up.result.startsWith("pro_"));
        // The stored picture is fetched from the storage host under the "195_" prefix plus that
        // name, and it must have exactly as many bytes as the upload.
        assertEquals(png.length, get("http://storage.example/profile_pics/195_" + up.result).length);
        // The uploaded name becomes the member's p_photo in the profile info.
        assertEquals(up.result, get(URLs.GetProfileInfo(uid), ProfileInfoResponse.class).info.p_photo);
    }

    @Test
    public void pusherClientHearsShoutsMessagesAndTyping() throws Exception {
        String alice = login("alice", "alice123").user_id;
        String bruno = login("bruno", "bruno123").user_id;
        // The mail channel's suffix comes from the msg_fr of the push-channel answer.
        String mail = get(URLs.GetPushChannel(alice, "2"), GetPusherChannelResponse.class).pusherchannel.msg_fr;

        // The client connects to the stub's Pusher port without TLS.
        PusherOptions options = new PusherOptions().setHost("ws.pusherapp.com").setWsPort(StubServer.PUSHER_PORT).setUseTLS(false);
        Pusher pusher = new Pusher("pusher-app-key", options);
        BlockingQueue<PusherEvent> events = new LinkedBlockingQueue<>();
        // There are three subscriptions, one for each channel below, and all must succeed before
        // any event is sent.
        CountDownLatch subscribed = new CountDownLatch(3);
        ChannelEventListener listener = new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
                subscribed.countDown();
            }

            @Override
            public void onEvent(PusherEvent event) {
                events.add(event);
            }
        };
        pusher.subscribe("wall_1", listener, "main");
        pusher.subscribe("mail_" + mail, listener, "new_message");
        pusher.subscribe("global_type_101", listener, "start_typing");
        // The subscriptions are made before connect, and the client sends them once the socket is
        // open.
        pusher.connect();
        try {
            assertTrue(subscribed.await(10, TimeUnit.SECONDS));

            get(URLs.gSendShout(bruno, URLEncoder.encode("Jam tonight at 8", "UTF-8")));
            // All channels feed one queue, so each poll expects the event caused by the request
            // just before it.
            PusherEvent shout = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(shout);
            assertEquals("main", shout.getEventName());
            String main = new Gson().fromJson(shout.getData(), ShoutOutResponse.class).main;
            // The main field joins its parts with the "-!_*" separator, and the shout text is the
            // second part.
            assertEquals("Jam tonight at 8", main.split("-!_\\*")[1]);

            get("http://api-host.example/api/sendMessage.asp?uid=" + bruno + "&to_id=101&msg=Hello%20Alice&attach=&attachName=");
            PusherEvent message = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            NewMessageResponse m = new Gson().fromJson(message.getData(), NewMessageResponse.class);
            assertEquals("Hello Alice", m.msg);
            // The message arrives on the mail channel for recipient 101, with 102, the sender, as
            // fr_pro_id.
            assertEquals("102", m.fr_pro_id);

            get(URLs.sendPusherMessage("global_type_101", "start_typing", "fr_pro_id-_!=102"));
            PusherEvent typing = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(typing);
            assertEquals("102", new Gson().fromJson(typing.getData(), Map.class).get("fr_pro_id"));
        } finally {
            // Disconnecting in finally closes the socket even when an assertion fails.
            pusher.disconnect();
        }
    }
}
