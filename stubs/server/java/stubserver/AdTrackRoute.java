package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the impression, click and landing URLs the own ads' replies name (api.example/*):
 * each hit is noted in DATA_DIR/ads-hits.log.
 */
final class AdTrackRoute implements StubServer.Route {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.keep("ads-hits.log", exchange.getRequestURI() + "\n");
        StubServer.reply(exchange, 200, "text/plain", new byte[0]);
    }
}
