/*
 * STAND-IN SERVER, not the real backends. The SDK's three backends (a game's sign-in and billing
 * servers) are not rebuilt; this one small in-memory HTTP server stands in for them on this machine:
 * XZSDK's API under /xz/, zhaosy's under /zhaosy/ and WeltaNia's under /weltania/. It keeps what it
 * is told (accounts, codes, balances, orders ...) and answers from that. The app's settings
 * (res/values/settings.xml) point the code at it.
 *
 * Alone:  mvn -q test-compile exec:java            (port 8990)
 *         mvn -q test-compile exec:java -Dexec.args=9000
 * Tests start it in-process with StandInServer.start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int PORT = 8990;
    private static StandInServer running;

    public final Xz xz;
    public final Zhaosy zhaosy;
    public final Weltania weltania;
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        String base = "http://localhost:" + port;
        xz = new Xz(base + "/xz/");
        zhaosy = new Zhaosy(base + "/zhaosy/");
        weltania = new Weltania();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/xz/", exchange -> serve(exchange, "/xz/", xz));
        http.createContext("/zhaosy/", exchange -> serve(exchange, "/zhaosy/", zhaosy));
        http.createContext("/weltania/", exchange -> serve(exchange, "/weltania/", weltania));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on PORT once per process (class loader) and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(PORT);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StandInServer(port);
        System.out.println("stand-in server on http://localhost:" + port + "/ (/xz/, /zhaosy/, /weltania/)");
    }

    /** One backend: answers a path below its context, with the query and form or JSON body. */
    public interface Backend {
        Reply answer(String path, Map<String, String> params, String body) throws Exception;
    }

    /** What a backend sends back. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply json(Object json) {
            return text("application/json", json.toString());
        }

        public static Reply text(String type, String text) {
            return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(HttpExchange exchange, String context, Backend backend) throws IOException {
        Reply reply;
        try {
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            decode(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                decode(body, params);
            }
            String path = exchange.getRequestURI().getPath().substring(context.length());
            reply = backend.answer(path, params, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** k=v&k=v, URL-encoded or not (zhaosy sends its values as they are). */
    static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // not encoded: keep it as it came
            }
            into.put(key, value);
        }
    }
}
