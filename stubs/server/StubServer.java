// Stands in for the backend API (ApiService), the OpenID sign-in service, the IOC token service and the web pages the app opens.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One loopback HTTP server holding the seed data (stubs/server/seed.json) in memory. Requests are
 * served one at a time on the server's single dispatcher thread, so the store needs no locking.
 */
public class StubServer implements HttpHandler {
    private static final String KEY = "stubs.server.base";
    private static final String REALM = "/auth/realms/digo";
    private static final String OIDC = REALM + "/protocol/openid-connect/";
    private static final String[] LISTS = {"users", "agencies", "leaders", "tags", "documents", "schedules", "conversations", "messages", "files"};

    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JsonObject seed;
    private final String base;

    // Per-request state (one request at a time).
    private String method;
    private String[] seg;
    private String arg;
    private Map<String, List<String>> q;

    /**
     * Starts the server once per JVM on a free loopback port, sets "ioffice.server" and returns
     * the base URL. The address is kept in a system property too, so class loaders that each load
     * this class (Robolectric sandboxes) share one server.
     */
    public static synchronized String start() {
        String running = System.getProperty(KEY);
        if (running == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                running = "http://127.0.0.1:" + server.getAddress().getPort();
                server.createContext("/", new StubServer(loadSeed(), running));
                // Threads inherit the daemon flag, so the dispatcher started here never keeps a
                // JVM alive.
                Thread t = new Thread(server::start);
                t.setDaemon(true);
                t.start();
                t.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(KEY, running);
        }
        System.setProperty("ioffice.server", running);
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /**
     * Reads stubs/server/seed.json relative to the working directory (the project root), else
     * seed.json from the classpath. "{day}", "{day+N}", "{day-N}" become today's date moved by N
     * days, so seeded schedules and documents stay current.
     */
    static String loadSeed() throws IOException {
        Path p = Paths.get("stubs", "server", "seed.json");
        String text;
        if (Files.exists(p)) {
            text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
                text = new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        Matcher m = Pattern.compile("\\{day([+-]\\d+)?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            if (m.group(1) != null) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    StubServer(String seedText, String base) throws IOException {
        this.base = base;
        seed = new JsonParser().parse(seedText).getAsJsonObject();
        for (String name : LISTS) {
            List<JsonObject> list = new ArrayList<>();
            if (seed.has(name)) for (JsonElement e : seed.getAsJsonArray(name)) list.add(e.getAsJsonObject());
            db.put(name, list);
        }
        for (JsonObject f : db.get("files")) {
            JsonElement text = f.remove("content");
            byte[] data = text != null ? text.getAsString().getBytes(StandardCharsets.UTF_8) : png(f.get("id").getAsString());
            blobs.put(f.get("id").getAsString(), data);
            f.addProperty("size", data.length);
        }
        for (String list : new String[]{"documents", "messages"}) {
            for (JsonObject o : db.get(list)) o.add("attachment", files(o.get("attachment")));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath();
        seg = raw.split("/");
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
        q = params(ex.getRequestURI().getRawQuery());

        // A failing server for tests: "stubs.server.fail" = "<n> <path prefix>" answers 500 to
        // the next n requests on that path.
        String[] fail = System.getProperty("stubs.server.fail", "0 -").split(" ");
        if (raw.startsWith(fail[1]) && Integer.parseInt(fail[0]) > 0) {
            System.setProperty("stubs.server.fail", (Integer.parseInt(fail[0]) - 1) + " " + fail[1]);
            json(ex, 500, error("failing"));
            return;
        }

        // Sign-in
        if (is("GET " + REALM + "/.well-known/openid-configuration")) {
            String iss = base + REALM, ep = base + OIDC;
            JsonObject o = new JsonObject();
            o.addProperty("issuer", iss);
            o.addProperty("authorization_endpoint", ep + "auth");
            o.addProperty("token_endpoint", ep + "token");
            o.addProperty("userinfo_endpoint", ep + "userinfo");
            o.addProperty("jwks_uri", ep + "certs");
            o.add("response_types_supported", arr("code"));
            o.add("subject_types_supported", arr("public"));
            o.add("id_token_signing_alg_values_supported", arr("none"));
            o.add("grant_types_supported", arr("authorization_code"));
            o.add("code_challenge_methods_supported", arr("S256", "plain"));
            json(ex, 200, o);
        } else if (is("GET " + OIDC + "certs")) {
            JsonObject o = new JsonObject();
            // An empty key set goes with the unsigned id tokens built below, whereas a real OpenID
            // provider publishes the public keys it signs its id tokens with.
            o.add("keys", new JsonArray());
            json(ex, 200, o);
        } else if (is("GET " + OIDC + "auth")) {
            // The seeded user ("login") is signed in at once; the code remembers the client and nonce.
            String code = UUID.randomUUID().toString();
            JsonObject grant = new JsonObject();
            grant.addProperty("client_id", one("client_id"));
            grant.addProperty("nonce", one("nonce"));
            grant.addProperty("user", seed.get("login").getAsString());
            codes.put(code, grant);
            String uri = one("redirect_uri");
            // The redirect_uri is used as given, with no check against the client's registered
            // addresses, which a real OpenID provider makes.
            uri += (uri.contains("?") ? "&" : "?") + "code=" + enc(code) + (one("state") != null ? "&state=" + enc(one("state")) : "");
            ex.getResponseHeaders().set("Location", uri);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (is("POST " + OIDC + "token")) {
            Map<String, List<String>> form = params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            // The code is spent on first use, as in OAuth, but the token call checks neither
            // redirect_uri, client credentials nor a PKCE code_verifier. Any form with a live code
            // and the right grant_type gets tokens, where a real provider refuses a missing or
            // wrong verifier after a code challenge.
            JsonObject grant = form.containsKey("code") ? codes.remove(form.get("code").get(0)) : null;
            if (grant == null || !form.containsKey("grant_type") || !"authorization_code".equals(form.get("grant_type").get(0))) {
                json(ex, 400, error("invalid_grant"));
                return;
            }
            String access = UUID.randomUUID().toString();
            String user = grant.get("user").getAsString();
            tokens.put(access, user);
            long now = System.currentTimeMillis() / 1000;
            JsonObject claims = new JsonObject();
            claims.addProperty("iss", base + REALM);
            claims.addProperty("sub", user);
            claims.addProperty("aud", grant.get("client_id").getAsString());
            claims.addProperty("exp", now + 3600);
            claims.addProperty("iat", now);
            if (grant.has("nonce") && !grant.get("nonce").isJsonNull()) claims.add("nonce", grant.get("nonce"));
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            JsonObject o = new JsonObject();
            o.addProperty("access_token", access);
            o.addProperty("token_type", "Bearer");
            o.addProperty("expires_in", 3600);
            o.addProperty("refresh_token", UUID.randomUUID().toString());
            // The id token has alg "none" and an empty signature part, whereas a real provider
            // signs it.
            o.addProperty("id_token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".");
            json(ex, 200, o);
        } else if (is("GET " + OIDC + "userinfo")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Access tokens are kept with no expiry here, so userinfo still answers after
            // expires_in has passed, where a real provider rejects an expired token.
            String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (user == null) {
                json(ex, 401, error("invalid_token"));
                return;
            }
            JsonObject u = find("users", user);
            JsonObject o = new JsonObject();
            o.addProperty("sub", user);
            o.addProperty("user_id", user);
            o.addProperty("account_id", first(u, "account.id"));
            o.addProperty("preferred_username", first(u, "account.username"));
            o.addProperty("name", first(u, "fullname"));
            json(ex, 200, o);

        // IOC token service: LinkIOC's base ends with "/", the path with "Auth/token".
        } else if (method.equals("POST") && raw.endsWith("/Auth/token")) {
            JsonObject body = body(ex);
            String name = first(body, "UserName");
            if (name == null || name.isEmpty()) {
                json(ex, 400, error("account required"));
                return;
            }
            JsonObject token = new JsonObject();
            token.addProperty("token", "ioc-" + UUID.randomUUID());
            token.addProperty("userName", name);
            JsonObject o = new JsonObject();
            o.add("accessToken", token);
            json(ex, 200, o);

        // Pages of other systems shown in the web view.
        } else if (method.equals("GET") && raw.startsWith("/web/")) {
            String title = html(raw.substring(5));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                    + html(ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery()) + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));

        // Users and agencies
        } else if (is("GET /hu/user/--contacts") || is("GET /hu/user/fullname+experience")) {
            String agency = one("agency-id") != null ? one("agency-id") : one("tag-id");
            json(ex, 200, page(where("users", u -> (agency == null || inAgency(u, agency)) && keyword(u, "fullname"))));
        } else if (is("GET /hu/user/*/experience/--root-agency")) {
            JsonArray roots = new JsonArray();
            for (String a : vals(find("users", arg), "experience.agency.id")) {
                List<String> up = ancestors(a);
                JsonObject root = find("agencies", up.isEmpty() ? a : up.get(up.size() - 1));
                if (root != null && !roots.contains(root)) roots.add(root);
            }
            json(ex, 200, roots);
        } else if (is("GET /hu/user/*")) {
            found(ex, find("users", arg));
        } else if (is("GET /ba/agency/--by-parent-id")) {
            json(ex, 200, list(where("agencies", a -> vals(a, "tag.id").isEmpty() && match(a, "parent-id", "parent.id"))));
        } else if (is("GET /ba/agency/name+code")) {
            // Groups are agencies carrying a tag: listed only when that tag is asked for.
            List<String> anc = q.get("ancestor-id");
            json(ex, 200, page(where("agencies", a -> (one("tag-id") == null ? vals(a, "tag.id").isEmpty() : match(a, "tag-id", "tag.id"))
                    && (anc == null || !Collections.disjoint(anc, ancestors(a.get("id").getAsString()))))));
        } else if (is("GET /sc/leader-config")) {
            json(ex, 200, page(where("leaders", l -> match(l, "agency-id", "agency.id") && keyword(l, "user.user.fullname"))));

        // Files
        } else if (is("POST /fi/file")) {
            json(ex, 200, upload(ex).get(0));
        } else if (is("POST /fi/file/--multiple")) {
            JsonArray a = new JsonArray();
            for (JsonObject f : upload(ex)) a.add(f);
            json(ex, 200, a);
        } else if (is("GET /fi/file/*") || is("GET /fi/avatar/*")) {
            JsonObject f = find("files", arg);
            if (f == null) {
                json(ex, 404, error("not found"));
                return;
            }
            ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + first(f, "filename") + "\"");
            send(ex, 200, first(f, "extension"), blobs.get(arg));

        // Schedules
        } else if (is("POST /sc/schedule")) {
            json(ex, 200, create("schedules", body(ex), false));
        } else if (is("GET /sc/schedule")) {
            String day = one("date-from") == null ? null : one("date-from").substring(0, 10);
            List<JsonObject> l = where("schedules", s -> match(s, "owner", "owner.id") && match(s, "agency", "agency.id") && match(s, "status", "status")
                    && (day == null || first(s, "time.from").startsWith(day)));
            l.sort(Comparator.comparing(s -> first(s, "time.from")));
            json(ex, 200, page(l));
        } else if (is("DELETE /sc/schedule/*")) {
            delete(ex, "schedules");

        // Documents
        } else if (is("GET /do/document-forwarding/--search")) {
            json(ex, 200, page(where("documents", d -> match(d, "assignee", "assignee.id") && match(d, "document-flow-id", "documentFlow.id")
                    && match(d, "mark", "mark") && match(d, "status", "status"))));
        } else if (is("PUT /do/document-forwarding/*/mark")) {
            JsonObject d = find("documents", arg);
            JsonElement mark = body(ex).get("mark");
            // As in an SQL update, only a row whose mark really changes counts as affected.
            boolean changed = d != null && !mark.equals(d.get("mark"));
            if (changed) d.add("mark", mark);
            JsonObject o = new JsonObject();
            o.addProperty("affectedRows", changed ? 1 : 0);
            json(ex, 200, o);

        // SMS conversations
        } else if (is("GET /omess/conversation")) {
            json(ex, 200, page(where("conversations", c -> match(c, "owner", "sender.id") && match(c, "type", "type"))));
        } else if (is("POST /omess/conversation/--send-sms")) {
            JsonObject c = body(ex);
            JsonObject to = c.getAsJsonObject("receiver");
            if (to.getAsJsonArray("user").size() + to.getAsJsonArray("agency").size() == 0) {
                json(ex, 400, error("no receiver"));
                return;
            }
            JsonObject sms = new JsonObject();
            sms.add("receiver", c.remove("receiver"));
            sms.addProperty("status", 1);
            sms.addProperty("sentDate", now());
            JsonArray list = new JsonArray();
            list.add(sms);
            c.add("sms", list);
            json(ex, 200, create("conversations", c, true));
        } else if (is("DELETE /omess/conversation/*")) {
            delete(ex, "conversations");

        // Executive messages
        } else if (is("POST /omess/message")) {
            JsonObject m = body(ex);
            JsonObject tag = find("tags", first(m, "tag.id"));
            if (tag != null) m.add("tag", tag);
            m.add("attachment", files(m.get("attachment")));
            if (m.has("receiver")) for (JsonElement r : m.getAsJsonArray("receiver")) {
                if (!r.getAsJsonObject().has("status")) r.getAsJsonObject().addProperty("status", 0);
            }
            m.addProperty("sentDate", now());
            m.addProperty("mark", false);
            json(ex, 200, create("messages", m, true));
        } else if (is("GET /omess/message")) {
            json(ex, 200, page(where("messages", m -> match(m, "receiver", "receiver.user.id") && match(m, "creator", "creator.id"))));
        } else if (is("GET /omess/message/*")) {
            found(ex, find("messages", arg));
        } else if (is("DELETE /omess/message/*")) {
            delete(ex, "messages");

        // Tags and app config
        } else if (is("GET /bt/tag/--by-category-id")) {
            json(ex, 200, page(where("tags", t -> match(t, "category-id", "category.id"))));
        } else if (is("GET /sy/app-deployment")) {
            json(ex, 200, seed.get("config"));
        } else {
            json(ex, 404, error("no route " + method + " " + raw));
        }
    }

    /** Matches "METHOD /a/b/*" routes; "*" takes one path segment into arg. */
    private boolean is(String route) {
        String[] r = route.split(" ");
        String[] rs = r[1].split("/");
        if (!r[0].equals(method) || rs.length != seg.length) return false;
        for (int i = 0; i < rs.length; i++) {
            if (rs[i].equals("*")) arg = seg[i];
            else if (!rs[i].equals(seg[i])) return false;
        }
        return true;
    }

    private String one(String name) {
        List<String> v = q.get(name);
        return v == null ? null : v.get(0);
    }

    /** An absent parameter matches everything; a present one must equal a value at the path. */
    private boolean match(JsonObject o, String param, String path) {
        return one(param) == null || vals(o, path).contains(one(param));
    }

    private boolean keyword(JsonObject o, String path) {
        String k = one("keyword");
        return k == null || k.isEmpty() || String.valueOf(first(o, path)).toLowerCase().contains(k.toLowerCase());
    }

    /** A user belongs to an agency when one of its experience agencies is it or lies under it. */
    private boolean inAgency(JsonObject user, String id) {
        for (String a : vals(user, "experience.agency.id")) {
            if (a.equals(id) || ancestors(a).contains(id)) return true;
        }
        return false;
    }

    private List<String> ancestors(String id) {
        List<String> out = new ArrayList<>();
        for (JsonObject a = find("agencies", id); a != null && first(a, "parent.id") != null; a = find("agencies", first(a, "parent.id"))) {
            out.add(first(a, "parent.id"));
        }
        return out;
    }

    private List<JsonObject> where(String list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : db.get(list)) if (p.test(o)) out.add(o);
        return out;
    }

    private JsonObject find(String list, String id) {
        for (JsonObject o : db.get(list)) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    private JsonObject create(String list, JsonObject o, boolean newestFirst) {
        o.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        o.addProperty("createdDate", now());
        db.get(list).add(newestFirst ? 0 : db.get(list).size(), o);
        return o;
    }

    private void delete(HttpExchange ex, String list) throws IOException {
        JsonObject o = find(list, arg);
        if (o == null) {
            json(ex, 404, error("not found"));
            return;
        }
        db.get(list).remove(o);
        JsonObject r = new JsonObject();
        r.addProperty("affectedRows", 1);
        json(ex, 200, r);
    }

    /** Stores each file part of a multipart body and returns the stored attachments. */
    private List<JsonObject> upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        List<JsonObject> out = new ArrayList<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String filename = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String mime = URLConnection.guessContentTypeFromName(filename);
            JsonObject f = new JsonObject();
            f.addProperty("filename", filename);
            f.addProperty("size", data.length);
            f.addProperty("extension", mime != null ? mime : "application/octet-stream");
            create("files", f, false);
            blobs.put(f.get("id").getAsString(), data);
            out.add(f);
        }
        return out;
    }

    /** Attachments sent by id become the stored files with their names, sizes and types. */
    private JsonArray files(JsonElement attachments) {
        JsonArray out = new JsonArray();
        if (attachments != null && attachments.isJsonArray()) for (JsonElement a : attachments.getAsJsonArray()) {
            JsonObject f = find("files", first(a, "id"));
            out.add(f != null ? f : a);
        }
        return out;
    }

    private JsonObject page(List<JsonObject> all) {
        int page = one("page") == null ? 0 : Integer.parseInt(one("page"));
        int size = one("size") == null ? 20 : Math.max(1, Integer.parseInt(one("size")));
        JsonObject o = new JsonObject();
        o.add("content", list(all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size))));
        o.addProperty("last", (page + 1) * size >= all.size());
        o.addProperty("totalElements", all.size());
        o.addProperty("number", page);
        o.addProperty("size", size);
        return o;
    }

    private static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static JsonArray arr(String... s) {
        JsonArray a = new JsonArray();
        for (String x : s) a.add(x);
        return a;
    }

    /** Every string at a dotted path, stepping through arrays at any level. */
    static List<String> vals(JsonElement e, String path) {
        List<String> out = new ArrayList<>();
        collect(e, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(JsonElement e, String[] keys, int i, List<String> out) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collect(x, keys, i, out);
        } else if (i == keys.length) {
            if (e.isJsonPrimitive()) out.add(e.getAsString());
        } else if (e.isJsonObject()) {
            collect(e.getAsJsonObject().get(keys[i]), keys, i + 1, out);
        }
    }

    private static String first(JsonElement e, String path) {
        List<String> v = vals(e, path);
        return v.isEmpty() ? null : v.get(0);
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    }

    private static Map<String, List<String>> params(String query) throws IOException {
        Map<String, List<String>> m = new HashMap<>();
        if (query == null) return m;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        return new JsonParser().parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG in a colour taken from the id, for seeded avatars and banners. */
    private static byte[] png(String id) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0xffffff | 0x404040;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void found(HttpExchange ex, JsonObject o) throws IOException {
        json(ex, o != null ? 200 : 404, o != null ? o : error("not found"));
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
