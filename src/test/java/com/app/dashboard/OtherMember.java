package com.app.dashboard;

import com.app.utils.URLs;
import com.google.gson.Gson;
import com.sydalor.object.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Another member using the app on a phone of their own: logs in and sends the app's requests with that session. */
final class OtherMember {

    static final String API = "http://api-host.example/api/";

    final String session;

    OtherMember(String login) throws Exception {
        session = new Gson().fromJson(get(URLs.GetLoginUrl("1", login) + "&pass=" + login + "123"), LoginResponse.class).loginclass.user_id;
    }

    /** GET api/<method>.asp with this member's session as uid and the given name/value pairs. */
    String call(String method, String... pairs) throws Exception {
        StringBuilder url = new StringBuilder(API + method + ".asp?uid=" + session);
        for (int i = 0; i < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return get(url.toString());
    }

    static String get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
