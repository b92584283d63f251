// Stand-in for the video-status backend (videostatus/api/api.php and its media files): a small
// working server on 127.0.0.1:80 that answers the app's API calls from a data folder.
package statusapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves, from a data folder:
 * <ul>
 * <li>videos.json: a JSON array of objects with id, name, imgurl, videourl, tag, downloads,
 * view, share, status, datetime and category_id;</li>
 * <li>categories.json: a JSON array of objects with category_id, category_name, category_image,
 * category_order and category_status;</li>
 * <li>any other file of the folder by its path (GET /img/a.png is &lt;folder&gt;/img/a.png).</li>
 * </ul>
 * /videostatus/api/api.php answers req=statuslist, popularstatus, searchstatus, relatedstatus,
 * cactegory, viewstatus, sharestatus and downlodsstatus. Counts are kept in memory only.
 */
public class StatusApiServer {
    public static final String API_PATH = "/videostatus/api/api.php";
    public static final int PORT = 80;
    public static final int PAGE_SIZE = 10;

    private static final String[] VIDEO_KEYS = {"id", "name", "imgurl", "videourl", "tag",
            "downloads", "view", "share", "status", "datetime", "category_id"};
    private static final String[] CATEGORY_KEYS = {"category_id", "category_name",
            "category_image", "category_order", "category_status"};

    private final Path root;
    private final List<Map<String, String>> videos;
    private final List<Map<String, String>> categories;
    private HttpServer server;
    private ExecutorService executor;

    private StatusApiServer(File dataFolder) throws IOException {
        root = dataFolder.getCanonicalFile().toPath();
        videos = readArray(root.resolve("videos.json"), VIDEO_KEYS);
        categories = readArray(root.resolve("categories.json"), CATEGORY_KEYS);
    }

    /** Reads the data folder, binds 127.0.0.1:80 and starts serving. */
    public static StatusApiServer start(File dataFolder) throws IOException {
        StatusApiServer s = new StatusApiServer(dataFolder);
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        s.server = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
        s.server.createContext(API_PATH, s::handleApi);
        s.server.createContext("/", s::handleFile);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "status-api");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StatusApiServer <data folder>");
            System.exit(2);
        }
        start(new File(args[0]));
        System.out.println("status API on http://127.0.0.1:" + PORT + API_PATH);
        Thread.currentThread().join();
    }

    // Reads a JSON array of objects; every value becomes a string, missing keys become "".
    private static List<Map<String, String>> readArray(Path file, String[] keys) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        if (!Files.isRegularFile(file)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> item = new LinkedHashMap<>();
                for (String key : keys) {
                    item.put(key, o.has(key) && !o.isNull(key) ? String.valueOf(o.get(key)) : "");
                }
                list.add(item);
            }
        } catch (JSONException e) {
            throw new IOException("bad JSON in " + file + ": " + e.getMessage(), e);
        }
        return list;
    }

    // ---- API ----

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String req = q.getOrDefault("req", "");
            JSONObject out;
            int code = 200;
            synchronized (this) {
                switch (req) {
                    case "statuslist": {
                        String cat = q.get("category_id");
                        List<Map<String, String>> found = new ArrayList<>();
                        for (Map<String, String> v : videos) {
                            if (cat == null || cat.isEmpty() || cat.equals(v.get("category_id"))) {
                                found.add(v);
                            }
                        }
                        found.sort(NEWEST_FIRST);
                        out = page(found, q.get("page"));
                        break;
                    }
                    case "popularstatus": {
                        List<Map<String, String>> found = new ArrayList<>(videos);
                        found.sort(Comparator.comparingLong(
                                (Map<String, String> v) -> number(v.get("view"))).reversed());
                        out = page(found, q.get("page"));
                        break;
                    }
                    case "searchstatus": {
                        String text = q.getOrDefault("tag", "").toLowerCase(Locale.ROOT);
                        List<Map<String, String>> found = new ArrayList<>();
                        for (Map<String, String> v : videos) {
                            if (v.get("tag").toLowerCase(Locale.ROOT).contains(text)
                                    || v.get("name").toLowerCase(Locale.ROOT).contains(text)) {
                                found.add(v);
                            }
                        }
                        found.sort(NEWEST_FIRST);
                        out = page(found, q.get("page"));
                        break;
                    }
                    case "relatedstatus": {
                        String tag = q.getOrDefault("tag", "").trim();
                        String id = q.getOrDefault("id", "");
                        List<Map<String, String>> found = new ArrayList<>();
                        for (Map<String, String> v : videos) {
                            if (!id.equals(v.get("id")) && tag.equalsIgnoreCase(v.get("tag").trim())) {
                                found.add(v);
                            }
                        }
                        found.sort(NEWEST_FIRST);
                        out = new JSONObject().put("data", toArray(found));
                        break;
                    }
                    case "cactegory":
                        out = new JSONObject().put("data", toArray(categories));
                        break;
                    case "viewstatus":
                    case "sharestatus":
                    case "downlodsstatus": {
                        String key = req.equals("viewstatus") ? "view"
                                : req.equals("sharestatus") ? "share" : "downloads";
                        Map<String, String> v = findVideo(q.get("id"));
                        if (v == null) {
                            code = 404;
                            out = new JSONObject().put("error", "unknown id");
                        } else {
                            v.put(key, String.valueOf(number(v.get(key)) + 1));
                            out = new JSONObject().put("sucess", "1");
                        }
                        break;
                    }
                    default:
                        code = 400;
                        out = new JSONObject().put("error", "unknown req");
                }
            }
            send(ex, code, "application/json; charset=utf-8",
                    out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Comparator<Map<String, String>> NEWEST_FIRST =
            Comparator.comparing((Map<String, String> v) -> v.get("datetime")).reversed();

    private JSONObject page(List<Map<String, String>> found, String pageParam) throws JSONException {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageParam == null ? "1" : pageParam.trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (int) Math.min((long) (page - 1) * PAGE_SIZE, found.size());
        int to = Math.min(from + PAGE_SIZE, found.size());
        return new JSONObject()
                .put("page", String.valueOf(page))
                .put("total_rec", String.valueOf(found.size()))
                .put("limit", String.valueOf(PAGE_SIZE))
                .put("data", toArray(found.subList(from, to)));
    }

    private static JSONArray toArray(List<Map<String, String>> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map<String, String> item : items) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : item.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
            array.put(o);
        }
        return array;
    }

    private Map<String, String> findVideo(String id) {
        for (Map<String, String> v : videos) {
            if (v.get("id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- media files ----

    private void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = contentType(file.getFileName().toString());
        long length = Files.size(file);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file, os);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
