package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for what the own ads' replies link to (api.example/*): their images from data/ads under
 * /ads/, and their impression, click and landing URLs, each noted in DATA_DIR/ads-hits.log.
 */
final class AdTrackRoute implements StubServer.Route {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/ads/")) {
            File image = new File(StubServer.FILES_DIR, path.substring(1));
            if (image.isFile()) {
                StubServer.reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                StubServer.reply(exchange, 404, "text/plain", "no such image");
            }
            return;
        }
        StubServer.keep("ads-hits.log", exchange.getRequestURI() + "\n");
        StubServer.reply(exchange, 200, "text/plain", new byte[0]);
    }
}
