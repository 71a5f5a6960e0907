// Stand-in for Quizer's backend server (a test/run double, not the real backend). Started in-process by the
// tests and the start command: binds 127.0.0.1 on a free port and serves the REST API from Store, plus the
// images in stubs/images and uploaded profile pictures.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port, seeded from <quizer.stubs, default "stubs">/seed.json. */
    public static StubServer start() {
        try {
            return new StubServer(new Store(new File(System.getProperty("quizer.stubs", "stubs"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/", with the trailing slash Retrofit needs. */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** Drops all state (users added, sessions, tokens, uploads, reports, token lifetime) and reloads the seed. */
    public void reset() { store.reset(); }

    /** Access-token lifetime in seconds (default 3600), applied on every check, so it also ages tokens already issued. */
    public void setAccessTokenSeconds(long seconds) { store.setAccessTokenSeconds(seconds); }

    /** Copies of the stored question reports: id, user_id, question_id, report_type, description, created_at. */
    public List<Map<String, Object>> reports() { return store.reports(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && (path.startsWith("images/") || path.startsWith("uploads/"))) {
                byte[] image = store.image(path);
                if (image != null) send(ex, 200, contentType(path), image);
                else send(ex, 404, Store.envelope(false, null, "Not found"));
                return;
            }
            Store.Reply reply = store.handle(method, path, query(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Content-Type"), body);
            send(ex, reply.status(), reply.json());
        } catch (RuntimeException | IOException e) {
            send(ex, 500, Store.envelope(false, null, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "svg" -> "image/svg+xml";
            default -> "application/octet-stream";
        };
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern NAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

    /**
     * The part of a multipart/form-data body with the given form name, as {file name or null, content type or
     * null, content as ISO-8859-1 text (one char per byte)}; null if the body is not multipart or has no such part.
     */
    static String[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return null;
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + b.group(2);
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int headersStart = at + delimiter.length();
            if (text.startsWith("--", headersStart)) return null; // closing delimiter
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) return null;
            String headers = text.substring(headersStart, headersEnd);
            Matcher n = NAME.matcher(headers);
            if (n.find() && n.group(1).equals(name)) {
                Matcher f = FILENAME.matcher(headers), t = PART_TYPE.matcher(headers);
                return new String[] {f.find() ? f.group(1) : null, t.find() ? t.group(1).trim() : null,
                        text.substring(headersEnd + 4, next)};
            }
            at = next + 2;
        }
        return null;
    }
}
