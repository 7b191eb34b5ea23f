package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the app's own ad servers (api.example/ad, i.adserver.example/spads and /fn): a plain
 * stand-in serving the ads of one data file of data/ads.
 */
final class AdFeedRoute implements StubServer.Route {

    private final String file;

    AdFeedRoute(String file) {
        this.file = file;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.reply(exchange, 200, "application/json",
                Files.readAllBytes(new File(StubServer.FILES_DIR, "ads/" + file).toPath()));
    }
}
