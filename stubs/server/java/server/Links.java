package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

/**
 * The replacement of the link service that the Branch SDK (io.branch.sdk.android:library) calls at
 * https://api.branch.io/ (resolved here through the hosts file, TLS through the key StubServer makes):
 * v1/url stores the link data it is given under a new short link on bnc.lt; v1/install and v1/open start a
 * session and, when the app was opened with one of those links, answer its data, as the SDK hands it to
 * the app's init listener. Every other path the SDK posts (close, events) is answered with an empty object.
 */
final class Links {

    private final Store store;

    Links(Store store) {
        this.store = store;
    }

    Object handle(String path, byte[] body) {
        JsonObject request = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "/v1/url": {
                JsonElement data = request.get("data");
                String params = data == null ? "{}" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                String code = Long.toString(store.ids.incrementAndGet(), 36) + UUID.randomUUID().toString().substring(0, 6);
                store.links.put(code, params);
                return J.o("url", "https://bnc.lt/" + code);
            }
            case "/v1/install":
            case "/v1/open": {
                String identity = text(request, "identity_id");
                if (identity.isEmpty()) identity = Long.toString(store.ids.incrementAndGet());
                String params = "{\"+clicked_branch_link\":false,\"+is_first_session\":" + path.equals("/v1/install") + "}";
                for (String key : new String[]{"link_identifier", "external_intent_uri", "android_app_link_url"}) {
                    String link = text(request, key);
                    String code = link.substring(link.lastIndexOf('/') + 1).replaceAll("[?#].*", "");
                    String data = store.links.get(code);
                    if (!code.isEmpty() && data != null) {
                        JsonObject clicked = new JsonParser().parse(data).getAsJsonObject();
                        clicked.addProperty("+clicked_branch_link", true);
                        clicked.addProperty("~referring_link", "https://bnc.lt/" + code);
                        params = clicked.toString();
                        break;
                    }
                }
                return J.o("session_id", UUID.randomUUID().toString(), "identity_id", identity,
                        "device_fingerprint_id", identity, "link", "https://bnc.lt/a/" + identity, "data", params);
            }
            default:
                return J.o();
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
