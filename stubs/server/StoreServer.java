/*
 * Stand-in for the store's server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on the loopback address that answers the app's API calls under /api/
 * (listproduct, query_versions, info, login, signup, query_active, getbought, preparebuy) and serves
 * the products' files, covers and thumbnails under /files/. Every reply is computed from the
 * catalogue in its folder (Catalogue) and the request. Bodies travel in the app's own encoding
 * (app.network.ByteUtils), so both sides speak the same protocol.
 * Sign-in is a plain stand-in: signup records a user and prints the password it would have sent;
 * login checks it and hands out a session. Billing answers unpaid: a free product is owned at once;
 * a priced one only through markPaid, which only a test may call. Users, sessions and ownership
 * live in memory.
 * Start (README, "Stand-ins"): settings store.port (8080), store.dir (stubs/server) and
 * store.password (the password signup gives; a fresh random one when unset).
 */
package server;

import app.network.AesCipher;
import app.network.ByteUtils;
import app.network.FileHasher;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StoreServer {
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+|\\+?[0-9]{8,15}");
    private static final JsonAdapter<Map<String, Object>> REQUEST = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));
    private static final JsonAdapter<Object> REPLY = new Moshi.Builder().build().adapter(Object.class);

    private final File folder;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** address -> password; an address is active once it has logged in. */
    private final Map<String, String> passwords = new HashMap<>();
    private final Set<String> active = new HashSet<>();
    /** session id -> address */
    private final Map<String, String> sessions = new HashMap<>();
    /** address -> pids it owns */
    private final Map<String, Set<String>> owned = new HashMap<>();

    public StoreServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.createContext("/app/", new LicenceServer(this));
        http.setExecutor(Executors.newFixedThreadPool(4));
        for (Map<String, Object> product : Catalogue.read(folder).products()) {
            if (product.containsKey("pack")) {
                PackBuilder.build(new File(new File(folder, "files"), (String) product.get("pid")), (String) product.get("pack"));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StoreServer server = new StoreServer(Integer.getInteger("store.port", 8080),
                new File(System.getProperty("store.dir", "stubs/server")));
        server.start();
        System.out.println("Store server stand-in on http://localhost:" + server.getPort() + "/, catalogue "
                + new File(server.folder, Catalogue.DATA_FILE).getAbsolutePath());
        Thread.currentThread().join();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The payment the stand-in never takes: only a test's own call marks a product paid.
     */
    public synchronized void markPaid(String address, String pid) {
        owned.computeIfAbsent(address, a -> new HashSet<>()).add(pid);
    }

    void api(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply;
        try {
            String json = body.isEmpty() ? "{}" : ByteUtils.decryptDefault(body);
            reply = answer(endpoint, REQUEST.fromJson(json != null && !json.isEmpty() ? json : body),
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "text/plain; charset=utf-8",
                encrypted(REPLY.toJson(reply)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A reply in the protocol's encoding. The JSON keeps to ASCII, every other character written as
     * a JSON escape, so the client reads it the same under any default charset.
     */
    static String encrypted(String json) {
        StringBuilder ascii = new StringBuilder();
        json.chars().forEach(c -> ascii.append(c < 128 ? String.valueOf((char) c) : String.format("\\u%04x", c)));
        return ByteUtils.encryptDouble(ascii.toString());
    }

    private synchronized Map<String, Object> answer(String endpoint, Map<String, Object> request, String base)
            throws IOException {
        Catalogue catalogue = Catalogue.read(folder);
        String sessionId = (String) request.get("session_id");
        String user = sessionId == null ? null : sessions.get(sessionId);
        if (sessionId != null && (user == null || !user.equals(request.get("username")))) {
            return result("invalid");
        }
        String pid = (String) request.get("pid");
        Map<String, Object> product = pid == null ? null : catalogue.product(pid);
        switch (endpoint) {
            case "listproduct":
                return listProducts(catalogue, base);
            case "query_versions":
                return versions(catalogue, base);
            case "signup":
                return signup((String) request.get("address"));
            case "login":
                return login((String) request.get("username"), (String) request.get("password"));
            case "info":
                return product == null ? result("wrong") : info(catalogue, product, user, base);
            case "query_active":
                return user == null ? result("invalid") : active(catalogue, user);
            case "preparebuy":
                if (user == null) return result("invalid");
                return product == null ? result("wrong") : prepareBuy(product, user, sessionId);
            case "getbought":
                if (product == null) return result("wrong");
                Object demo = request.get("requestdemo");
                return bought(catalogue, product, user, demo instanceof Number && ((Number) demo).intValue() == 1, base);
            default:
                return null;
        }
    }

    private Map<String, Object> listProducts(Catalogue catalogue, String base) {
        List<Map<String, Object>> categories = new ArrayList<>();
        for (Map<String, Object> c : catalogue.categories()) {
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("id", Catalogue.number(c, "id"));
            category.put("title", c.get("title"));
            category.put("language", Catalogue.number(c, "language"));
            category.put("priority", Catalogue.number(c, "priority"));
            categories.add(category);
        }
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> p : catalogue.products()) {
            String images = base + "files/" + p.get("pid") + "/images/";
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("pid", p.get("pid"));
            product.put("title", p.get("title"));
            product.put("cover", images + "cover.jpg");
            product.put("thumb", images + "cover_thumb.jpg");
            product.put("thumbs_count", Catalogue.number(p, "thumbs"));
            product.put("demo", Catalogue.hasDemo(p));
            product.put("price", Catalogue.number(p, "price"));
            product.put("version", Catalogue.number(p, "version"));
            product.put("categories", p.get("categories"));
            product.put("coming_soon", Catalogue.flag(p, "coming_soon"));
            product.put("contains", p.get("contains"));
            product.put("discount", p.get("discount"));
            product.put("discount_until", p.get("discount_until"));
            product.put("discount_special", Catalogue.flag(p, "discount_special"));
            product.put("new_product", Catalogue.flag(p, "new_product"));
            product.put("sort_order", p.containsKey("sort_order") ? Catalogue.number(p, "sort_order") : 10);
            products.add(product);
        }
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Map<String, Object> b : catalogue.banners()) {
            Map<String, Object> banner = new LinkedHashMap<>(b);
            banner.put("id", Catalogue.number(b, "id"));
            banner.put("priority", Catalogue.number(b, "priority"));
            banners.add(banner);
        }
        Map<String, Object> reply = result("ok");
        reply.put("categories", categories);
        reply.put("list", products);
        reply.put("special_title", catalogue.specialTitle());
        reply.put("banners", banners);
        return reply;
    }

    private Map<String, Object> versions(Catalogue catalogue, String base) {
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Map<String, Object> a : catalogue.apps()) {
            Map<String, Object> app = new LinkedHashMap<>(a);
            app.put("price", Catalogue.number(a, "price"));
            app.put("cover", base + "files/" + a.get("name") + "/images/cover.jpg");
            apps.add(app);
        }
        Map<String, Object> versions = new LinkedHashMap<>();
        for (Map<String, Object> p : catalogue.products()) {
            versions.put((String) p.get("pid"), String.valueOf(Catalogue.number(p, "version")));
        }
        Map<String, Object> reply = result("ok");
        reply.put("url", base + "files/");
        reply.put("apps", apps);
        reply.put("products", versions);
        return reply;
    }

    private Map<String, Object> signup(String address) {
        if (address == null || !ADDRESS.matcher(address).matches()) return result("wrong");
        if (active.contains(address)) return result("exist");
        boolean known = passwords.containsKey(address);
        String password = System.getProperty("store.password", String.valueOf(100000 + random.nextInt(900000)));
        passwords.put(address, password);
        // The real server mails or texts the password; the stand-in prints it.
        System.out.println("Store server stand-in: password for " + address + " is " + password);
        return result(known ? "notactive" : "created");
    }

    private Map<String, Object> login(String address, String password) {
        if (address == null || password == null || !password.equals(passwords.get(address))) {
            return result("invalid");
        }
        active.add(address);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String session = AesCipher.toHex(bytes);
        sessions.put(session, address);
        Map<String, Object> reply = result("logged");
        reply.put("session", session);
        return reply;
    }

    private Map<String, Object> info(Catalogue catalogue, Map<String, Object> product, String user, String base) {
        String images = base + "files/" + product.get("pid") + "/images/";
        List<String> thumbs = new ArrayList<>();
        for (int i = 1; i <= Catalogue.number(product, "thumbs"); i++) {
            thumbs.add(images + i + ".jpg");
        }
        Map<String, Object> reply = result("ok");
        reply.put("pid", product.get("pid"));
        reply.put("title", product.get("title"));
        reply.put("description", product.get("description"));
        reply.put("thumbs", thumbs);
        reply.put("cover", images + "cover.jpg");
        reply.put("size", catalogue.size(product, false));
        reply.put("size_demo", catalogue.size(product, true));
        reply.put("price", Catalogue.number(product, "price"));
        reply.put("licensed", owns(user, product));
        return reply;
    }

    private Map<String, Object> active(Catalogue catalogue, String user) {
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> p : catalogue.products()) {
            if (!owns(user, p)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("pid", p.get("pid"));
            item.put("code", code(user, p));
            item.put("version", Catalogue.number(p, "version"));
            item.put("size", catalogue.size(p, false));
            products.add(item);
        }
        Map<String, Object> reply = result("ok");
        reply.put("products", products);
        return reply;
    }

    /**
     * A free product is taken at once; a priced one is "ready" for a payment that the stand-in
     * never takes, so it is reported bought only once markPaid has made it owned.
     */
    private Map<String, Object> prepareBuy(Map<String, Object> product, String user, String sessionId) {
        if (Catalogue.number(product, "price") == 0) {
            markPaid(user, (String) product.get("pid"));
        }
        Map<String, Object> reply = result("ok");
        if (owns(user, product)) {
            reply.put("buy_result", "bought");
        } else {
            reply.put("buy_result", "ready");
            reply.put("token", FileHasher.hash(user + product.get("pid") + sessionId));
        }
        return reply;
    }

    /**
     * The file list of a product or of its demo. A priced product's own files go only to its
     * owner; a free product and a demo need no payment.
     */
    private Map<String, Object> bought(Catalogue catalogue, Map<String, Object> product, String user, boolean demo,
                                       String base) {
        if (demo ? !Catalogue.hasDemo(product)
                : Catalogue.number(product, "price") > 0 && !owns(user, product)) {
            Map<String, Object> reply = result("message");
            reply.put("message", demo ? "این محصول نسخه نمایشی ندارد." : "این محصول خریداری نشده است.");
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("title", product.get("title"));
            args.put("type", "error");
            reply.put("message_args", args);
            return reply;
        }
        Map<String, Object> reply = result("ok");
        reply.put("pid", product.get("pid"));
        reply.put("requestdemo", demo);
        reply.put("url", base + "files/" + catalogue.productPath(product, demo));
        reply.put("files", catalogue.files(product, demo));
        if (product.containsKey("package")) {
            // An app is fetched through a direct link: its package file, under the url.
            reply.put("link", catalogue.files(product, false).get(0).get("filename"));
        } else {
            reply.put("version", Catalogue.number(product, "version"));
        }
        if (!demo && user != null) reply.put("key", code(user, product));
        return reply;
    }

    private boolean owns(String user, Map<String, Object> product) {
        return user != null && owned.getOrDefault(user, Collections.emptySet()).contains((String) product.get("pid"));
    }

    private static String code(String user, Map<String, Object> product) {
        return FileHasher.hash(user + "/" + product.get("pid"));
    }

    private static Map<String, Object> result(String result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        return reply;
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(folder, "files"), path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
