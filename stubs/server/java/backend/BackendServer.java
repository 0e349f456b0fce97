// Stand-in backend for the driver app: the real backend and the face cloud API can't be had here.
// One HTTPS server on the loopback interface, ports 8019 (app backend, org servers, downloads, files)
// and 443 (the face cloud API), with the same handler on both.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend replacement. Requests are JSON POST bodies answered as {"success","msg","data"}; a path
 * /&lt;orgPrefix&gt;/api/... is the org server of the company with that prefix (see seed.json).
 * System properties: backend.keystore (PKCS12, required), backend.storepass (default "changeit"),
 * backend.seed (default stubs/server/seed.json).
 */
public final class BackendServer {

    public static final int PORT = 8019;
    public static final int FACE_PORT = 443;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final AppApi api;
    private final FaceApi face = new FaceApi();
    private final List<HttpsServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();

    private BackendServer(JsonObject seed) {
        api = new AppApi(seed);
    }

    /** Loads the seed and starts listening on both ports. */
    public static BackendServer start() {
        BackendServer server = null;
        try {
            String seedPath = System.getProperty("backend.seed", "stubs/server/seed.json");
            JsonObject seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8),
                    JsonObject.class);
            server = new BackendServer(seed);
            SSLContext tls = tls();
            for (int port : new int[]{PORT, FACE_PORT}) {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
                s.setHttpsConfigurator(new HttpsConfigurator(tls));
                s.createContext("/", server::handle);
                s.setExecutor(server.pool);
                s.start();
                server.servers.add(s);
            }
            return server;
        } catch (Exception e) {
            if (server != null) server.stop();
            throw new IllegalStateException("backend: cannot start: " + e, e);
        }
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
        servers.clear();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend: listening on the loopback interface, ports " + PORT + " and " + FACE_PORT);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- state for tests

    /** A driver's record as the server keeps it (password, innerCode, innerCodes, driverImageUrl included), or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> driver(String mobile) {
        synchronized (api) {
            JsonObject d = api.drivers.get(mobile);
            return d == null ? null : GSON.fromJson(d, Map.class);
        }
    }

    /** Every plan, deleted ones included (flag "deleted"), with internal fields such as signTime. */
    public List<Map<String, Object>> plans() {
        return copy(api.plans);
    }

    public List<Map<String, Object>> cusOrders() {
        return copy(api.orders);
    }

    public List<Map<String, Object>> xndwLogs() {
        return copy(api.xndwLogs);
    }

    /** The yard operator's action (the stand-in has no screen for it): e.g. "CALL" with a deadline, "IN_DOOR" with a place. */
    public void setQueue(String planId, String queueStatus, String callEnd, String define15) {
        api.setQueue(planId, queueStatus, callEnd, define15);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> copy(List<JsonObject> list) {
        synchronized (api) {
            List<Map<String, Object>> r = new ArrayList<>();
            list.forEach(o -> r.add(GSON.fromJson(o, Map.class)));
            return r;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String body = new String(in, StandardCharsets.UTF_8).trim();
            if (path.equals("/oauth/2.0/token")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (!body.startsWith("{")) q.putAll(query(body));
                JsonObject r = face.token(q);
                send(ex, r.has("error") ? 401 : 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/rest/2.0/face/v3/")) {
                String token = query(ex.getRequestURI().getRawQuery()).get("access_token");
                JsonElement json = parse(body);
                JsonObject r = path.endsWith("/detect") ? face.detect(token, json)
                        : path.endsWith("/match") ? face.match(token, json) : null;
                if (r == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else if (path.contains("/api/sys-app/download/")) {
                apk(ex, path.substring(path.lastIndexOf('/') + 1));
            } else {
                api(ex, path, body);
            }
        } catch (Exception e) {
            System.err.println("backend: " + path + " failed: " + e);
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    /** A BaseResult endpoint: /api/... on the main server, /<orgPrefix>/api/... on an org server. */
    private void api(HttpExchange ex, String path, String body) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        int i = path.indexOf("/api/");
        try {
            if (i < 0) throw new AppApi.Refusal("接口不存在: " + path, 404);
            JsonObject org = i > 0 ? api.companyByPrefix(path.substring(1, i)) : null;
            JsonElement json = body.isEmpty() ? new JsonObject() : parse(body);
            if (json == null || !json.isJsonObject()) throw new AppApi.Refusal("请求格式错误", 400);
            JsonElement data = api.call(path.substring(i), org, json.getAsJsonObject());
            reply.addProperty("success", true);
            reply.addProperty("msg", "success");
            reply.add("data", data);
        } catch (AppApi.Refusal r) {
            status = r.status;
            reply.addProperty("success", false);
            reply.addProperty("msg", r.getMessage());
            reply.add("data", null);
        }
        System.err.println("backend: " + path + " -> " + (reply.get("success").getAsBoolean() ? "ok" : reply.get("msg").getAsString()));
        send(ex, status, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded files, generated weigh-slip images (pound/<weighNo>.png) and notice pictures (notice/<name>.png). */
    private void file(HttpExchange ex, String key) throws IOException {
        byte[] bytes = null;
        if (key.startsWith("upload/")) {
            bytes = api.files.get(key);
        } else if (key.startsWith("pound/") && key.endsWith(".png")) {
            JsonObject slip;
            synchronized (api) {
                slip = api.slip(key.substring(6, key.length() - 4));
            }
            if (slip != null) bytes = poundPng(slip);
        } else if (key.startsWith("notice/") && key.endsWith(".png")) {
            bytes = bannerPng(key.substring(7, key.length() - 4));
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    /** The APK of a version: generated bytes, sent whole or as the byte range asked for. */
    private void apk(HttpExchange ex, String id) throws IOException {
        JsonObject version;
        synchronized (api) {
            version = api.version(id);
        }
        if (version == null) {
            send(ex, 404, "text/plain", "no such app version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] apk = apks.computeIfAbsent(id, k -> generateApk(version));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + AppApi.s(version, "appFileId") + ".apk\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        int total = apk.length, from, to;
        if (m.group(1).isEmpty()) {            // bytes=-N: the last N bytes
            from = Math.max(0, total - Integer.parseInt(m.group(2)));
            to = total - 1;
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(m.group(2)));
        }
        if (from >= total || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(apk, from, part, 0, part.length);
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JsonElement parse(String body) {
        try {
            return GSON.fromJson(body, JsonElement.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static SSLContext tls() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null) throw new IllegalStateException("system property backend.keystore (a PKCS12 file) is not set");
        char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- generated content

    /** A zip (as an APK is) holding the release notes and size-many bytes of generated payload. */
    private static byte[] generateApk(JsonObject version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write((AppApi.s(version, "appCode") + "\n" + AppApi.s(version, "remark")).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                // The payload is random bytes seeded from the hash of the version id, 4096 of them
                // when "size" is absent, so the same id always downloads the same bytes, but the
                // zip is not an installable Android package as a real release APK is.
                byte[] payload = new byte[version.has("size") ? version.get("size").getAsInt() : 4096];
                new Random(AppApi.s(version, "id").hashCode()).nextBytes(payload);
                zip.write(payload);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The slip as a picture: header with its number, the three weights as bars, a bar code of the number. */
    private static byte[] poundPng(JsonObject slip) {
        BufferedImage img = new BufferedImage(640, 420, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 420);
        g.setColor(new Color(0x1F4E79));
        g.fillRect(0, 0, 640, 64);
        g.setStroke(new BasicStroke(2));
        g.drawRect(1, 1, 637, 417);
        String[] keys = {"gross", "tare", "suttle"};
        Color[] colours = {new Color(0xC0504D), new Color(0x9BBB59), new Color(0x4F81BD)};
        double max = 1;
        for (String k : keys) max = Math.max(max, number(AppApi.s(slip, k)));
        for (int i = 0; i < keys.length; i++) {
            g.setColor(colours[i]);
            g.fillRect(160, 100 + i * 60, (int) (420 * number(AppApi.s(slip, keys[i])) / max), 36);
        }
        String no = AppApi.s(slip, "weighNo");
        int x = 40;
        for (char c : no.toCharArray()) {
            for (int bit = 0; bit < 7; bit++) {
                if ((c >> bit & 1) == 1) {
                    g.setColor(Color.BLACK);
                    g.fillRect(x, 310, 3, 70);
                }
                x += 5;
            }
        }
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            g.setColor(Color.WHITE);
            g.drawString("WEIGH SLIP  " + no, 24, 42);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
            g.setColor(Color.DARK_GRAY);
            String[] labels = {"GROSS", "TARE", "NET"};
            for (int i = 0; i < keys.length; i++) g.drawString(labels[i] + " " + AppApi.s(slip, keys[i]), 24, 124 + i * 60);
            g.drawString(AppApi.s(slip, "weigh01") + "  /  " + AppApi.s(slip, "weigh02"), 24, 290);
        } catch (Throwable noFonts) {
            // no fonts on this machine: the picture keeps its bars only
        }
        g.dispose();
        return png(img);
    }

    /** A notice picture: a two-colour band derived from its name, with the name written on it. */
    private static byte[] bannerPng(String name) {
        BufferedImage img = new BufferedImage(600, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(name.hashCode());
        g.setPaint(new GradientPaint(0, 0, new Color(r.nextInt(0xFFFFFF)), 600, 240, new Color(r.nextInt(0xFFFFFF))));
        g.fillRect(0, 0, 600, 240);
        g.setColor(new Color(255, 255, 255, 90));
        for (int i = -240; i < 600; i += 40) g.fillPolygon(new int[]{i, i + 20, i + 260, i + 240}, new int[]{0, 0, 240, 240}, 4);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
            g.setColor(Color.WHITE);
            g.drawString(name, 30, 135);
        } catch (Throwable noFonts) {
            // no fonts on this machine: the band stays without its name
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double number(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
