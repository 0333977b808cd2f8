package server;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Instagram's sign-in service and the two calls of its API the app makes (api.instagram.com
 * v1/users/self and v1/users/{id}/media/recent). Instagram is not rebuilt: its sign-in page takes the member's own
 * login and password of this server and redirects with an access token, and the member's media are the photos this
 * server holds for that member, so the app's import (photo choice, upload) runs on real pictures.
 */
final class Instagram {

    private Instagram() {
    }

    /** The sign-in page (GET), or the redirect carrying the access token after a right login (POST). */
    static String[] signIn(Store s, Req r) {
        Store.Member found = null;
        for (Store.Member m : s.members.values()) {
            if (m.login.equalsIgnoreCase(r.get("login")) && m.password.equals(r.get("password"))) found = m;
        }
        if (found != null) {
            String token = s.key();
            s.instagramTokens.put(token, found.id);
            return new String[]{"http://api-host.example/instagram_login.asp#access_token=" + token, null};
        }
        return new String[]{null, "<html><head><title>Instagram</title></head><body><h1>Instagram</h1>"
                + (r.has("login") ? "<p>Wrong username or password.</p>" : "")
                + "<form method=\"post\" action=\"/instagram_login.asp\"><input name=\"login\"/>"
                + "<input name=\"password\" type=\"password\"/><button>Log in</button></form></body></html>"};
    }

    /** An answer of api.instagram.com for the token's member, or null when the token or the address is not known. */
    static Map<String, Object> api(Store s, String path, Req r) {
        Long id = s.instagramTokens.get(r.get("access_token"));
        if (id == null) return null;
        Store.Member m = s.members.get(id);
        if (path.equals("/v1/users/self")) {
            return J.o("data", J.o("id", "" + id, "username", m.login), "meta", J.o("code", 200));
        }
        if (!path.equals("/v1/users/" + id + "/media/recent")) return null;
        List<Object> media = J.list();
        for (Store.Photo p : s.photosOf(id)) {
            media.add(J.o("id", "" + p.ptId, "images", J.o(
                    "thumbnail", J.o("url", Api.PROFILE_PICS + "195_" + p.name),
                    "standard_resolution", J.o("url", Api.PROFILE_PICS + "ori_" + p.name))));
        }
        return J.o("data", media, "pagination", J.o(), "meta", J.o("code", 200));
    }
}
