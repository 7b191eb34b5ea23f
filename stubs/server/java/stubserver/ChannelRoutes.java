package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the channel SDK's own servers (channel.example), doing their work: a user id for
 * each device id (kept in channel-users.properties) and the uploaded events (kept in
 * channel-events.txt, one line each, answered with the server time and "ok", or "unknown user" for a
 * user id it never gave out); and for the install tracker, which keeps each report with the scheme it
 * came by (install-reports.txt). The key config and the player sign-in service
 * (a plain stand-in) are data files of stubs/server/data/channel, served by DataFileRoute.
 */
final class ChannelRoutes {

    private ChannelRoutes() {
    }

    static void device(HttpExchange exchange) throws IOException {
        String deviceId = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).get("deviceId");
        String key = deviceId == null || deviceId.isEmpty() ? UUID.randomUUID().toString() : deviceId;
        StubServer.reply(exchange, 200, "application/json", ActivationRoute.userIdReply("channel-users.properties", key, 201));
    }

    static void data(HttpExchange exchange) throws IOException {
        String userId = StubServer.fields(exchange.getRequestURI().getRawQuery()).get("userId");
        StringBuilder lines = new StringBuilder();
        for (String line : new String(StubServer.body(exchange), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty()) {
                lines.append(userId).append('\t').append(line).append('\n');
            }
        }
        Properties users = new Properties();
        users.load(new StringReader(StubServer.kept("channel-users.properties")));
        if (!users.containsValue(userId)) {
            StubServer.reply(exchange, 200, "application/json",
                    "{\"date\":" + System.currentTimeMillis() + ",\"content\":\"unknown user\"}");
            return;
        }
        StubServer.keep("channel-events.txt", lines.toString());
        StubServer.reply(exchange, 200, "application/json",
                "{\"date\":" + System.currentTimeMillis() + ",\"content\":\"ok\"}");
    }

    static void install(HttpExchange exchange) throws IOException {
        String scheme = exchange instanceof HttpsExchange ? "https " : "http ";
        StubServer.keep("install-reports.txt", scheme + exchange.getRequestURI().getRawQuery() + "\n");
        StubServer.reply(exchange, 200, "text/plain", "");
    }
}
