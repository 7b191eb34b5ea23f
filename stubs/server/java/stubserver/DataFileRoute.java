package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Serves one data file of stubs/server/data as it is; 404 when it is missing. */
public final class DataFileRoute implements StubServer.Route {
    private final String name;
    private final String type;

    public DataFileRoute(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(StubServer.FILES_DIR, name);
        if (file.isFile()) {
            StubServer.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no " + name);
        }
    }
}
