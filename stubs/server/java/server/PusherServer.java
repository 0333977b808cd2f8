package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Pusher's websocket protocol (version 7) over plain ws: connection_established, subscribe and
 * unsubscribe of public channels, ping/pong, and events the HTTP side triggers.
 */
final class PusherServer extends WebSocketServer {

    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong sockets = new AtomicLong(1000);
    /** Told of a channel's first subscriber (true) and of each unsubscribe/close (false). */
    private final BiConsumer<String, Boolean> onChannel;

    PusherServer(String host, int port, BiConsumer<String, Boolean> onChannel) {
        super(new InetSocketAddress(host, port));
        this.onChannel = onChannel;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path == null || !path.startsWith("/app/") || path.length() <= 5) {
            send(conn, "pusher:error", null, J.json(J.o("message", "Invalid path", "code", 4000)));
            conn.close(4000, "Invalid path");
            return;
        }
        subscriptions.put(conn, new CopyOnWriteArraySet<>());
        String socketId = sockets.incrementAndGet() + "." + (System.nanoTime() % 1000000);
        send(conn, "pusher:connection_established", null,
                J.json(J.o("socket_id", socketId, "activity_timeout", 120)));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Set<String> channels = subscriptions.remove(conn);
        if (channels != null) {
            for (String c : channels) onChannel.accept(c, false);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg;
        try {
            msg = new JsonParser().parse(message).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        String event = msg.has("event") ? msg.get("event").getAsString() : "";
        JsonObject data = dataOf(msg.get("data"));
        Set<String> mine = subscriptions.get(conn);
        if (mine == null) return;
        switch (event) {
            case "pusher:ping":
                send(conn, "pusher:pong", null, "{}");
                break;
            case "pusher:subscribe": {
                String channel = data != null && data.has("channel") ? data.get("channel").getAsString() : "";
                if (channel.startsWith("private-") || channel.startsWith("presence-")) {
                    send(conn, "pusher:subscription_error", channel,
                            J.json(J.o("type", "AuthError", "error", "Only public channels are served", "status", 401)));
                    break;
                }
                boolean first = !hasSubscriber(channel);
                if (channel.length() > 0 && mine.add(channel) && first) {
                    onChannel.accept(channel, true);
                }
                send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
                break;
            }
            case "pusher:unsubscribe": {
                String channel = data != null && data.has("channel") ? data.get("channel").getAsString() : "";
                if (mine.remove(channel)) onChannel.accept(channel, false);
                break;
            }
            default:
                // Client events (client-*) need private channels, which are not served.
                break;
        }
    }

    private static JsonObject dataOf(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return e.getAsJsonObject();
        try {
            return new JsonParser().parse(e.getAsString()).getAsJsonObject();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }

    /** Sends the event to every connection subscribed to the channel; data is a JSON text. */
    int trigger(String channel, String event, String data) {
        int n = 0;
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(channel) && e.getKey().isOpen()) {
                send(e.getKey(), event, channel, data);
                n++;
            }
        }
        return n;
    }

    boolean hasSubscriber(String channel) {
        for (Set<String> s : subscriptions.values()) {
            if (s.contains(channel)) return true;
        }
        return false;
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) o.addProperty("channel", channel);
        o.addProperty("data", data);
        try {
            conn.send(o.toString());
        } catch (Exception ignored) {
        }
    }
}
