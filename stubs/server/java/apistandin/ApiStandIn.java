// Stand-in for the mail provider's HTTP API (base <api_location>/v2/), used by the app's tests and
// its start command. Plain JDK HttpServer + Gson; all state in memory, seeded from
// /apistandin/seed.json on the class path (a fresh copy on every start).
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class ApiStandIn {

    /** One endpoint: returns a Gson-serialisable answer (or a {@link Reply}); may throw {@link Reply}. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static final int DEFAULT_PORT = 47231;

    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final State state;

    private ApiStandIn(int port, JsonObject seed) throws IOException {
        state = new State(seed);
        AccountEndpoints.register(this);
        MailEndpoints.register(this);
        CalendarEndpoints.register(this);
        MessageEndpoints.register(this);
        RegistrationEndpoints.register(this);
        ComposeEndpoints.register(this);
        MailDetailEndpoints.register(this);
        AddressbookEndpoints.register(this);
        StorageEndpoints.register(this);
        SettingsEndpoints.register(this);
        AdEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with a fresh copy of the seed. */
    public static ApiStandIn start(int port) {
        return start(port, null);
    }

    /** Same, letting a test change the seed (e.g. minVersionCode) before it is loaded. */
    public static ApiStandIn start(int port, Consumer<JsonObject> seedEditor) {
        JsonObject seed = loadSeed();
        if (seedEditor != null) seedEditor.accept(seed);
        try {
            return new ApiStandIn(port, seed);
        } catch (IOException e) {
            throw new UncheckedIOException("API stand-in cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The in-memory state, for tests (e.g. {@code state().setPremium(email, true)}). */
    public State state() {
        return state;
    }

    /** Registers a handler for the path below /v2/ (e.g. "mail/list"). */
    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    static JsonObject loadSeed() {
        InputStream in = ApiStandIn.class.getResourceAsStream("/apistandin/seed.json");
        if (in == null) throw new IllegalStateException("/apistandin/seed.json not on the class path");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Handler h = path.startsWith("/v2/") ? routes.get(path.substring(4).replaceAll("/+$", "")) : null;
            if (h == null) {
                reply = Reply.json(404, AccountEndpoints.error("unknown_endpoint", "No such endpoint: " + path));
            } else {
                Request r = Request.parse(ex, state);
                Object out;
                synchronized (state) {
                    out = h.handle(r);
                }
                reply = out instanceof Reply ? (Reply) out : Reply.json(200, out);
            }
        } catch (Reply thrown) {
            reply = thrown;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, AccountEndpoints.error("unknown_error", String.valueOf(e)));
        }
        System.err.println("[api-stand-in] " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        byte[] bytes = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A non-default answer (status, type, headers); throwable so handlers can stop with it. */
    public static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, byte[] body, String contentType) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Reply json(int status, Object answer) {
            return new Reply(status, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Reply html(String html) {
            return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }

        public static Reply bytes(byte[] data, String contentType, String filename) {
            Reply r = new Reply(200, data, contentType);
            if (filename != null) r.headers.put("Content-Disposition", "attachment; filename=\"" + filename + "\"");
            return r;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiStandIn s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("API stand-in listening on http://127.0.0.1:" + s.port() + "/v2/");
    }
}
