/*
 * Replacement of the app's servers (the community web API behind http.WebAPI and the art-effect
 * server), which cannot be had: a small HTTP server on the JDK alone, on 127.0.0.1, keeping what
 * it stores in a folder of its own. The app finds it through assets/config.properties.
 * Start by hand: java -cp target/classes replacement.ReplacementServer [port] [folder]
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ReplacementServer {
    /** The port that assets/config.properties points at. */
    public static final int PORT = 8089;

    final File folder;
    private final HttpServer server;

    public ReplacementServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ArtApi.register(server, folder);
        SocialApi.register(server, folder);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File folder = new File(args.length > 1 ? args[1] : "target/server-files");
        new ReplacementServer(port, folder).start();
        System.out.println("Replacement server on http://127.0.0.1:" + port + "/ storing in " + folder);
    }
}
