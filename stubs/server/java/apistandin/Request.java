// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// one parsed request (query, url-encoded or multipart form fields, uploaded files, bearer auth).
package apistandin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {

    /** An uploaded multipart file part. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method, path, host;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();
    private final String authorization, cookies;
    private final State state;

    private Request(HttpExchange ex, State state) {
        this.state = state;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
        authorization = ex.getRequestHeaders().getFirst("Authorization");
        cookies = ex.getRequestHeaders().getFirst("Cookie");
    }

    static Request parse(HttpExchange ex, State state) throws IOException {
        Request r = new Request(ex, state);
        r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            r.parseMultipart(body, b.group(1));
        } else if (body.length > 2 && body[0] == '-' && body[1] == '-') {
            // Multipart without a usable Content-Type (the old code also adds "text/json"):
            // the first line is the delimiter.
            String first = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1).split("\r?\n")[0];
            r.parseMultipart(body, first.substring(2));
        } else if (body.length > 0) {
            r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end);
                String name = headerAttr(headers, "name"), filename = headerAttr(headers, "filename");
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(headers);
                String contentType = ct.find() ? ct.group(1) : "application/octet-stream";
                if (filename != null) files.add(new Part(name, filename, contentType, content));
                else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String attr) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(headers);
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?i)(?:^|[;\\s])" + attr + "=([^;\\s]+)").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A form field, or null when absent. */
    public String p(String name) {
        return params.get(name);
    }

    /** A form field, or def when absent or empty. */
    public String p(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int i(String name, int def) {
        try {
            return Integer.parseInt(p(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Part file(String name) {
        for (Part f : files) if (name.equals(f.name)) return f;
        return null;
    }

    /** The bearer token sent (with or without the "Bearer " prefix), or null. */
    public String bearer() {
        if (authorization == null || authorization.isBlank()) return null;
        String a = authorization.trim();
        return a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : a;
    }

    /** A cookie value (the credit page gets the access token as cookie access_token), or null. */
    public String cookie(String name) {
        if (cookies == null) return null;
        for (String c : cookies.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
        }
        return null;
    }

    /** The account of a valid access token; otherwise the request ends with HTTP 401. */
    public JsonObject account() {
        JsonObject acc = state.accountForAccessToken(bearer());
        if (acc == null) {
            throw ApiStandIn.Reply.json(401, AccountEndpoints.error("invalid_token",
                    "The access token provided is invalid or has expired"))
                    .header("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        return acc;
    }

    /** Base URL of this stand-in as the client addressed it, e.g. http://127.0.0.1:47231/v2/ */
    public String baseUrl() {
        return "http://" + host + "/v2/";
    }
}
