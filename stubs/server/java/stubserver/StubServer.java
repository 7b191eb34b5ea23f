package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls at its fixed {@code .example} hosts: one loopback server on
 * ports 80 and 443 (TLS with the self-signed certificate of stubs/server), dispatching on host and path.
 * The JVM reaches it through stubs/hosts (-Djdk.net.hosts.file) and trusts it through
 * stubs/server/truststore.p12; the pom passes both to the tests and to the start command.
 * Each area adds its routes to {@link #ROUTES}. Nothing here leaves this machine.
 */
public final class StubServer {

    /** Answers one request to its host and path. */
    public interface Route {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** Routes by "host/path"; a path of "*" takes every path of the host. */
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static {
        // Each area registers its routes here.
        ROUTES.put("api.feedback-server.example/feedbacks/send", new FeedbackRoute());
        ROUTES.put("activate.example/users/activate", new ActivationRoute());
        ROUTES.put("ads.example/adscfg", new AdConfigRoute());
        ROUTES.put("api.example/ad", new DataFileRoute("ads/ad.json", "application/json"));
        ROUTES.put("i.adserver.example/spads", new DataFileRoute("ads/spads.json", "application/json"));
        ROUTES.put("i.adserver.example/fn", new DataFileRoute("ads/fn.json", "application/json"));
        ROUTES.put("api.example/ads/icon.png", new DataFileRoute("ads/icon.png", "image/png"));
        ROUTES.put("api.example/ads/cover.png", new DataFileRoute("ads/cover.png", "image/png"));
        ROUTES.put("api.example/*", new AdTrackRoute());
        ROUTES.put("config.example/skmaster/json/multiaccountconf-1106.json", new DataFileRoute("multiaccountconf-1106.json", "application/json"));
        ROUTES.put("channel.example/api/config", new DataFileRoute("channel/config.json", "application/json"));
        ROUTES.put("channel.example/api/device", ChannelRoutes::device);
        ROUTES.put("channel.example/api/data", ChannelRoutes::data);
        ROUTES.put("stat.install-tracker.example/install", ChannelRoutes::install);
        ROUTES.put("api.player-service.example/api/ak/player/sigin", new DataFileRoute("channel/player-signin.json", "application/json"));
        ROUTES.put("api.player-service.example/api/player/bind/game", new DataFileRoute("channel/player-bind.json", "application/json"));
    }

    /** Where the stand-in keeps what it was sent and what it gave out. */
    public static final File DATA_DIR = new File("target/stub-data");
    /** The data files the stand-in serves. */
    public static final File FILES_DIR = new File("stubs/server/data");

    // Kept in the system properties: Robolectric loads this class once per sandbox, the ports are one.
    private static final String RUNNING = "stubserver.running";

    private StubServer() {
    }

    /** Starts the stand-in unless it already runs in this JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        // It listens where the hosts file sends the names (a loopback address).
        InetAddress loopback = InetAddress.getByName("config.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", StubServer::dispatch);
        https.createContext("/", StubServer::dispatch);
        http.start();
        https.start();
        System.getProperties().put(RUNNING, new Object[] {http, https});
    }

    /** Stops the stand-in, whichever sandbox started it. */
    public static synchronized void stop() {
        Object[] servers = (Object[]) System.getProperties().remove(RUNNING);
        if (servers != null) {
            for (Object server : servers) {
                ((HttpServer) server).stop(0);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/keystore.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Route route = ROUTES.get(host + exchange.getRequestURI().getPath());
            if (route == null) {
                route = ROUTES.get(host + "/*");
            }
            if (route == null) {
                reply(exchange, 404, "text/plain", "no route");
            } else {
                route.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    /** Adds the text to what the stand-in keeps in DATA_DIR under the name. */
    public static synchronized void keep(String name, String text) throws IOException {
        DATA_DIR.mkdirs();
        try (Writer out = new FileWriter(new File(DATA_DIR, name), StandardCharsets.UTF_8, true)) {
            out.write(text);
        }
    }

    /** What the stand-in keeps in DATA_DIR under the name; "" before it keeps anything there. */
    public static String kept(String name) {
        try {
            return Files.readString(new File(DATA_DIR, name).toPath());
        } catch (IOException e) {
            return "";
        }
    }

    /** The fields of a query string or of a form body. */
    public static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
