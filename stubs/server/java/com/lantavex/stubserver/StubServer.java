// Stand-in for the app's REST server (the real one can't be had here): JDK HttpServer + Gson, in-memory state
// seeded from stubs/server/seed.json. Options: --port N (80), --base /api/, --seed stubs/server/seed.json.
package com.lantavex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an in-memory HTTP server on the loopback address, serving one context at the base path (a
 * leading and trailing slash are added if missing) on a cached pool of daemon threads, with all
 * state held in a Store parsed from a seed JSON file. handle strips the base from the request path
 * and calls route while holding the store's lock; issueJson and issueIdByName take the same lock,
 * so readers never see a half-finished update. route tries fixed "METHOD path" patterns in order,
 * and a "*" segment is captured into args. POST token is matched first, before the Authorization
 * header is resolved to a user, and list results pass through Query using the filter, sort and
 * Pagination headers. A StoredFile result is sent as raw bytes with its own content type, null
 * becomes 204 with no body, and anything else is sent as JSON. A Store.Fail sends its own code and
 * body, and any other runtime error becomes a 500 carrying the exception text.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;

    private StubServer(int port, String basePath, Store store) throws IOException {
        this.store = store;
        this.base = (basePath.startsWith("/") ? "" : "/") + basePath + (basePath.endsWith("/") ? "" : "/");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(base, this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port serving under basePath, seeded from stubs/server/seed.json (relative to the working dir). */
    public static StubServer start(int port, String basePath) throws IOException {
        return start(port, basePath, "stubs/server/seed.json");
    }

    public static StubServer start(int port, String basePath, String seedPath) throws IOException {
        return new StubServer(port, basePath,
                new Store(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + base;
    }

    /** The stored issue as JSON, or null. */
    public String issueJson(String id) {
        synchronized (store) {
            JsonObject issue = store.issue(id);
            return issue == null ? null : GSON.toJson(issue);
        }
    }

    /** The Id of the first stored issue with this Name, or null. */
    public String issueIdByName(String name) {
        synchronized (store) {
            return store.issueIdByName(name);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        options.put("--port", "80");
        options.put("--base", "/api/");
        options.put("--seed", "stubs/server/seed.json");
        for (int i = 0; i < args.length; i += 2) {
            if (!options.containsKey(args[i]) || i + 1 == args.length) {
                throw new IllegalArgumentException("Usage: StubServer [--port N] [--base /api/] [--seed FILE]");
            }
            options.put(args[i], args[i + 1]);
        }
        StubServer server = start(Integer.parseInt(options.get("--port")), options.get("--base"), options.get("--seed"));
        System.out.println("Stub server listening on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Request r = new Request(exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath().substring(base.length()),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            synchronized (store) {
                Object result = route(r);
                if (result instanceof Store.StoredFile) {
                    type = ((Store.StoredFile) result).type;
                    out = ((Store.StoredFile) result).bytes;
                } else if (result == null) {
                    code = 204;
                    out = new byte[0];
                } else {
                    out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Store.Fail f) {
            code = f.code;
            out = GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = GSON.toJson(Store.object("Message", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object route(Request r) {
        if (r.is("POST token")) return store.token(r.form());
        JsonObject user = store.userFor(r.headers.getFirst("Authorization"));
        String ws = r.headers.getFirst("clientname"), project = r.headers.getFirst("projectId");
        if (r.is("GET currentuser")) return Store.publicUser(user);
        if (r.is("GET clients")) return r.list(store.clientsOf(user));
        if (r.is("GET clientprojects")) return r.list(store.projects(user, ws));
        if (r.is("GET issues")) return r.list(store.issues(user, ws, project));
        if (r.is("POST issues")) return Store.object("Value", store.create(user, ws, project, r.json()));
        if (r.is("GET issues/priorities")) return r.list(store.priorities);
        if (r.is("GET issues/types")) return r.list(store.categories);
        if (r.is("GET issues/*")) return store.issueFor(user, r.args.get(0));
        if (r.is("PUT issues/*")) {
            store.update(user, r.args.get(0), r.json(), r.headers.getFirst("select"));
            return null;
        }
        if (r.is("GET recentuserdata/project/issues")) return r.list(store.recentIssues(user, ws, project));
        if (r.is("GET recentuserdata/project/types")) return r.list(store.recentTypes(user, ws, project));
        if (r.is("GET documents")) return r.list(store.documents(user, ws, project));
        if (r.is("GET files/common/*/download")) return store.download(user, r.args.get(0));
        if (r.is("GET bcf/issues/*/comments")) return r.list(store.comments(user, r.args.get(0)));
        if (r.is("POST bcf/issues/*/comments/upload")) {
            String text = "";
            List<byte[]> images = new ArrayList<>();
            for (Part part : r.parts()) {
                if (part.name.equals("data")) {
                    JsonElement data = JsonParser.parseString(new String(part.data, StandardCharsets.UTF_8));
                    if (data.isJsonObject() && data.getAsJsonObject().has("Comment")) {
                        text = data.getAsJsonObject().get("Comment").getAsString();
                    }
                } else if (part.filename != null) {
                    images.add(part.data);
                }
            }
            store.upload(user, r.args.get(0), text, images);
            return null;
        }
        if (r.is("GET statuses")) return r.list(store.statuses);
        if (r.is("GET issue/groups")) return r.list(store.groups);
        if (r.is("GET issue/categories/*/groups")) return r.list(store.categoryGroups(r.args.get(0)));
        if (r.is("GET customfields/types/*")) return store.fieldType(r.args.get(0));
        if (r.is("GET locations")) return r.list(store.spaces(user, ws));
        if (r.is("GET locations/tree")) return r.list(store.locations(user, ws, project));
        if (r.is("GET users")) return r.list(store.users(user, ws));
        if (r.is("GET assets")) return r.list(store.assets(user, ws));
        throw new Store.Fail(404, "No HTTP resource was found that matches the request URI '" + base + r.path + "'.");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static final class Part {
        String name, filename;
        byte[] data;
    }

    private static final class Request {
        final String method, path;
        final String[] segments;
        final Headers headers;
        final byte[] body;
        final List<String> args = new ArrayList<>();

        Request(String method, String path, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.segments = path.split("/");
            this.headers = headers;
            this.body = body;
        }

        /** Matches "METHOD a/b/*", collecting the "*" segments into args. */
        boolean is(String pattern) {
            String[] p = pattern.split(" ");
            String[] s = p[1].split("/");
            if (!p[0].equals(method) || s.length != segments.length) return false;
            args.clear();
            for (int i = 0; i < s.length; i++) {
                if (s[i].equals("*")) args.add(segments[i]);
                else if (!s[i].equals(segments[i])) return false;
            }
            return true;
        }

        JsonElement list(List<JsonObject> items) {
            return Query.run(items, headers.getFirst("filter"), headers.getFirst("sort"), headers.getFirst("Pagination"));
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Store.Fail(400, "The request body is not a JSON object.");
            }
        }

        Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            try {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return form;
        }

        /** The parts of a multipart/form-data body, split on its boundary. */
        List<Part> parts() {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(headers.getFirst("Content-Type")));
            if (!m.find()) throw new Store.Fail(400, "The request is not multipart/form-data.");
            byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            List<Part> parts = new ArrayList<>();
            int at = indexOf(data, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2; // past the delimiter and its CRLF (or "--" at the end)
                int next = indexOf(data, delimiter, start);
                int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) break;
                String head = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = attribute(head, "name");
                part.filename = attribute(head, "filename");
                part.data = Arrays.copyOfRange(data, headerEnd + 4, next);
                if (part.name != null) parts.add(part);
                at = next;
            }
            return parts;
        }

        private static String attribute(String head, String key) {
            Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
