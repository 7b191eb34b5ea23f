package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the feedback service (api.feedback-server.example/feedbacks/send): keeps each
 * feedback it is sent, one form-encoded line each in {@link #kept()}, and answers {"success":true}.
 * A feedback with neither text nor rating has nothing to keep and is refused.
 */
public final class FeedbackRoute implements StubServer.Route {

    public static File kept() {
        return new File(StubServer.DATA_DIR, "feedbacks.txt");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        Map<String, String> fields = StubServer.fields(body);
        if (fields.get("content") == null && fields.get("rating") == null) {
            StubServer.reply(exchange, 200, "application/json", "{\"success\":false}");
            return;
        }
        synchronized (FeedbackRoute.class) {
            StubServer.DATA_DIR.mkdirs();
            try (Writer out = new FileWriter(kept(), StandardCharsets.UTF_8, true)) {
                out.write(body + "\n");
            }
        }
        StubServer.reply(exchange, 200, "application/json", "{\"success\":true}");
    }
}
