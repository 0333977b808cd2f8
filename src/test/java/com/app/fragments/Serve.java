package com.app.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.utils.URLs;
import com.google.gson.Gson;
import com.ixdania.R;
import com.sydalor.object.LoginResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the polls and shout tests share: other members' requests as the app sends them, and the dashboard's pages. */
final class Serve {

    private Serve() {
    }

    /** A member's session id (the app's userId), from the app's own log-in request. */
    static String login(String login) throws Exception {
        return new Gson().fromJson(get(URLs.GetLoginUrl("1", login) + "&pass=" + login + "123"), LoginResponse.class).loginclass.user_id;
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The view of the dashboard's page at that tab position. */
    static View page(FragmentActivity dash, int position) {
        Fragment f = dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_dashboard + ":" + position);
        return f.getView();
    }

    /** The shown view under root holding a TextView whose text contains that text, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (direct child of the list) showing that text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }
}
