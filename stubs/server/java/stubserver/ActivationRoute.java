package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the activation service (activate.example/users/activate): gives each device (its
 * deviceId field) one user id and keeps it in users.properties under {@link StubServer#DATA_DIR}. A new device is answered with
 * statusCode 200, a known one with its kept id and 20002.
 */
public final class ActivationRoute implements StubServer.Route {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        String deviceId = fields.get("deviceId");
        if (deviceId == null) {
            StubServer.reply(exchange, 200, "application/json", "{\"success\":false}");
            return;
        }
        StubServer.reply(exchange, 200, "application/json", userIdReply("users.properties", deviceId, 20002));
    }

    /**
     * Gives each device one user id, kept in DATA_DIR/name (device id = user id), and answers with it:
     * statusCode 200 for a new device, knownStatus for one it gave an id before.
     */
    static synchronized String userIdReply(String name, String deviceId, int knownStatus) throws IOException {
        File kept = new File(StubServer.DATA_DIR, name);
        Properties users = new Properties();
        if (kept.exists()) {
            try (InputStream in = new FileInputStream(kept)) {
                users.load(in);
            }
        }
        String userId = users.getProperty(deviceId);
        int statusCode = knownStatus;
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            statusCode = 200;
            users.setProperty(deviceId, userId);
            StubServer.DATA_DIR.mkdirs();
            try (OutputStream out = new FileOutputStream(kept)) {
                users.store(out, "deviceId = userId");
            }
        }
        return "{\"success\":true,\"statusCode\":" + statusCode + ",\"userId\":\"" + userId + "\"}";
    }
}
