// Stand-in for the app's remote wallpaper service; not the real service. A small local HTTP server
// that answers the settings, image-list, image and crash-report requests from the files in its data
// dir (settings.properties, catalog.txt), rendering each wallpaper as a solid-colour JPEG.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class WallpaperServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;

    private WallpaperServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wallpaper-server");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static WallpaperServer start(int port, File dataDir) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final WallpaperServer ws = new WallpaperServer(http, dataDir);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    ws.handle(ex);
                } catch (IOException e) {
                    // the client hung up (e.g. a cancelled image load)
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                        // the reply was already under way
                    }
                } finally {
                    ex.close();
                }
            }
        });
        http.setExecutor(ws.executor);
        http.start();
        return ws;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        WallpaperServer ws = start(port, dir);
        System.out.println("Serving " + dir.getAbsolutePath() + " at http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + ws.port() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (!"GET".equals(method) && !"POST".equals(method)) {
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = ex.getRequestURI().getPath();
        if ("/settings".equals(path)) {
            sendJson(ex, settingsJson(loadSettings()));
        } else if ("/images".equals(path)) {
            sendJson(ex, imagesJson(params));
        } else if ("/image".equals(path)) {
            sendImage(ex, params);
        } else if ("/crash".equals(path)) {
            appendCrash(params.get("report"));
            send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- settings ----

    private Properties loadSettings() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "settings.properties")),
                StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static int num(Properties p, String key, int def) {
        try {
            return Integer.parseInt(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(Properties p, String key, String def) {
        return p.getProperty(key, def).trim();
    }

    private static JsonObject settingsJson(Properties p) {
        JsonObject admob = new JsonObject();
        admob.addProperty("banner", str(p, "admob_banner", ""));
        admob.addProperty("interstitial", str(p, "admob_interstitial", ""));
        JsonObject fb = new JsonObject();
        fb.addProperty("banner", str(p, "fb_banner", ""));
        fb.addProperty("interstitial", str(p, "fb_interstitial", ""));
        fb.addProperty("nativefb", str(p, "fb_native", ""));
        JsonObject ratio = new JsonObject();
        ratio.addProperty("google_ad_ratio", num(p, "google_ad_ratio", 100));
        ratio.addProperty("facebook_ad_ratio", num(p, "facebook_ad_ratio", 0));
        JsonObject meta = new JsonObject();
        meta.add("admob_ad_id", admob);
        meta.add("fb_ad_id", fb);
        meta.add("ad_ratio", ratio);
        meta.addProperty("rate_us_count", num(p, "rate_us_count", 5));
        meta.addProperty("progress_delay", num(p, "progress_delay", 1000));
        meta.addProperty("rotate_data", num(p, "rotate_data", 0));
        meta.addProperty("show_progress", num(p, "show_progress", 1));
        meta.addProperty("reload_ad_view", num(p, "reload_ad_view", 0));
        meta.addProperty("interstitial_position", str(p, "interstitial_position", "7"));
        meta.addProperty("direct_position", str(p, "direct_position", "5"));
        meta.addProperty("rotate_position", str(p, "rotate_position", "3"));
        meta.addProperty("show_ad_after_days", str(p, "show_ad_after_days", "0"));
        meta.addProperty("update_app", num(p, "update_app", 0));
        meta.addProperty("update_url", str(p, "update_url", ""));
        meta.addProperty("current_version_code", num(p, "current_version_code", 1));
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", num(p, "statuscode", 1));
        o.addProperty("disabled_ad", num(p, "disabled_ad", 0));
        o.add("meta_values", meta);
        return o;
    }

    // ---- catalog ----

    private List<String[]> loadCatalog() throws IOException {
        List<String[]> list = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            if (f.length >= 3) {
                list.add(new String[]{f[0].trim(), f[1].trim(), f[2].trim()});
            }
        }
        return list;
    }

    private JsonObject imagesJson(Map<String, String> params) throws IOException {
        List<String[]> catalog = loadCatalog();
        int start = Math.max(0, intParam(params, "start", 0));
        int count = Math.max(0, intParam(params, "count", 12));
        JsonArray items = new JsonArray();
        Properties settings = loadSettings();
        int status = num(settings, "statuscode", 1);
        if (status != 3) {
            for (int i = start; i < catalog.size() && i < (long) start + count; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", catalog.get(i)[0]);
                item.addProperty("file", catalog.get(i)[1]);
                items.add(item);
            }
            // A page with items carries 2 when ads are off (status 2 or disabled_ad=1), else 1;
            // an empty one 0.
            status = items.size() > 0 ? (status == 2 || num(settings, "disabled_ad", 0) == 1 ? 2 : 1) : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", status);
        o.addProperty("total_count", String.valueOf(catalog.size()));
        o.add("imageData", items);
        return o;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- image ----

    private void sendImage(HttpExchange ex, Map<String, String> params) throws IOException {
        String id = params.get("id");
        String[] entry = null;
        for (String[] e : loadCatalog()) {
            if (e[0].equals(id)) {
                entry = e;
            }
        }
        if (entry == null) {
            send(ex, 404, "text/plain; charset=utf-8", "unknown id".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int h = clamp(intParam(params, "height", 512));
        int w = clamp(intParam(params, "width", h));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(entry[2].replace("#", ""), 16);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }

    private static int clamp(int v) {
        return Math.max(1, Math.min(4096, v));
    }

    // ---- crash reports ----

    private synchronized void appendCrash(String report) throws IOException {
        String text = "----------------------------------------\n" + new Date() + "\n"
                + (report == null ? "" : report) + "\n";
        Files.write(new File(dataDir, "crash-reports.txt").toPath(), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- replies ----

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
