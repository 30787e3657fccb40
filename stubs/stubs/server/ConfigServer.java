// Stands in for the SDK's config server (the "api" endpoint of the API secret) and its data
// endpoint: a local HTTP server on loopback that serves the config file it is given and prints the
// job results posted to it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET on any path but {@link #DATA_PATH} answers 200 with the config file when the request carries
 * X-CLIENT-ID and X-CLIENT-SECRET, and 401 when it lacks one. POST on {@link #DATA_PATH} prints the
 * body and answers 200. The port comes from the system property config.server.port or the
 * environment variable CONFIG_SERVER_PORT (0 picks a free one).
 */
public final class ConfigServer {
    public static final String DATA_PATH = "/data";

    /** The config requests answered with the file so far. */
    public static final AtomicInteger configRequests = new AtomicInteger();

    private ConfigServer() {
    }

    /** Starts the server on loopback at the port given (0 picks a free one) and returns it. */
    public static HttpServer start(int port, Path configFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if (DATA_PATH.equals(exchange.getRequestURI().getPath())) {
                    receiveData(exchange);
                } else {
                    serveConfig(exchange, configFile);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serveConfig(HttpExchange exchange, Path configFile) throws IOException {
        String id = exchange.getRequestHeaders().getFirst("X-CLIENT-ID");
        String secret = exchange.getRequestHeaders().getFirst("X-CLIENT-SECRET");
        if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
            System.out.println("config request without client headers: 401");
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        byte[] body = Files.readAllBytes(configFile);
        configRequests.incrementAndGet();
        System.out.println("config request from client " + id + ": 200, " + body.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void receiveData(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("data received: " + body);
        exchange.sendResponseHeaders(200, -1);
    }

    /** Usage: ConfigServer CONFIG_FILE; the port as the class comment says. */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: ConfigServer CONFIG_FILE  (port: -Dconfig.server.port or CONFIG_SERVER_PORT)");
            System.exit(2);
        }
        String port = System.getProperty("config.server.port", System.getenv("CONFIG_SERVER_PORT"));
        HttpServer server = start(port == null ? 0 : Integer.parseInt(port), Paths.get(args[0]));
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ (data endpoint " + DATA_PATH + ")");
    }
}
