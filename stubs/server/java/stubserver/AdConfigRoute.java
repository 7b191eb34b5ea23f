package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad config service (ads.example/adscfg): a plain stand-in serving
 * data/ads/adscfg.json. A request whose hash is the config's global hash has it already: 304.
 */
final class AdConfigRoute implements StubServer.Route {

    private static final Pattern HASH = Pattern.compile("\"hash\"\\s*:\\s*\"([^\"]*)\"");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String config = new String(Files.readAllBytes(new File(StubServer.FILES_DIR, "ads/adscfg.json").toPath()), "UTF-8");
        String sent = StubServer.fields(exchange.getRequestURI().getRawQuery()).get("hash");
        Matcher hash = HASH.matcher(config);
        if (sent != null && hash.find() && sent.equals(hash.group(1))) {
            StubServer.reply(exchange, 304, "application/json", new byte[0]);
        } else {
            StubServer.reply(exchange, 200, "application/json", config.trim());
        }
    }
}
