package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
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
        StubServer.keep("feedbacks.txt", body + "\n");
        StubServer.reply(exchange, 200, "application/json", "{\"success\":true}");
    }
}
