/*
 * Stand-in for the app's promo, version, apps-hub and content servers, which can't be had.
 * It answers by path only, whatever the host, so Retrofit calls rewritten to 127.0.0.1 and plain
 * downloads sent through the JVM's http proxy setting both reach it. Its answers come from the
 * files in data/ beside it:
 *   data/<package>/ads.json      POST appServices/getQuckcodeAds.php (form field pkgname)
 *   data/<package>/version.json  GET  api/public/<package>/Version
 *   data/appshub.json            GET  appServices/getAppsHub.php
 *   data/content/<Kind>/...      POST api/public/<package>/<Kind>: the catalogue built from these
 *                                images (the number a file name starts with is the item's id),
 *                                leaving out the ids the request lists
 *   data/files/*                 POST api/public/<package>/Font lists these names
 * Any other GET serves the file of that path under data/content or data/files, else 404.
 * Run by hand: java stubs/server/StubServer.java [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds a JDK HttpServer to the loopback address and sends every request through handle. handle
 * strips leading slashes, answers 404 to any path with a ".." segment, picks a route from the
 * method and path segments, and closes the exchange in a finally block. Catalogue answers are
 * built by hand: items groups a folder's files by the number each name starts with, using TreeMaps
 * so ids and parts come out in ascending order, and drops every id that ids found as an integer
 * anywhere in the request body. NormalSticker and Overlay categories left with no images are
 * dropped, while a Paint category is dropped when its folder name is not a number or that number
 * was posted. send passes -1 as the length for a null body so no body is written, and sendFile
 * picks the content type from the file extension.
 */
public class StubServer {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    private final HttpServer server;
    private final File data;

    private StubServer(HttpServer server, File data) {
        this.server = server;
        this.data = data;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, dataDir());
    }

    /** Serves the files of another data folder laid out like data/. */
    public static StubServer start(int port, File data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, data);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on 127.0.0.1:" + stub.getPort() + ", data " + stub.data);
    }

    private static File dataDir() {
        try {
            File source = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (source.getName().endsWith(".java")) return new File(source.getParentFile(), "data");
        } catch (Exception ignored) {
        }
        return new File("stubs/server/data");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] parts = path.split("/");
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (Arrays.asList(parts).contains("..")) {
                send(exchange, 404, null, null);
            } else if (post && path.equals("appServices/getQuckcodeAds.php")) {
                sendFile(exchange, new File(data, formField(body, "pkgname") + "/ads.json"));
            } else if (path.equals("appServices/getAppsHub.php")) {
                sendFile(exchange, new File(data, "appshub.json"));
            } else if (parts.length == 4 && parts[0].equals("api") && parts[1].equals("public")) {
                if (parts[3].equals("Version")) {
                    sendFile(exchange, new File(data, parts[2] + "/version.json"));
                } else {
                    String json = catalogue(parts[3], ids(body));
                    send(exchange, json == null ? 404 : 200, "application/json; charset=utf-8",
                            json == null ? null : json.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                File file = new File(data, "content/" + path);
                sendFile(exchange, file.isFile() ? file : new File(data, "files/" + path));
            }
        } finally {
            exchange.close();
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).replace("/", "");
            }
        }
        return "";
    }

    /** The ids the app already has: every number in the posted {"Key": [ids]} object. */
    private static Set<Integer> ids(String body) {
        Set<Integer> ids = new HashSet<>();
        Matcher matcher = NUMBER.matcher(body);
        while (matcher.find()) ids.add(Integer.parseInt(matcher.group()));
        return ids;
    }

    /** The JSON answer of one content kind, keyed by the kind's name; null for an unknown kind. */
    private String catalogue(String kind, Set<Integer> have) {
        StringBuilder items = new StringBuilder();
        switch (kind) {
            case "Frames":
            case "BGBorder":
            case "PhotoBorder":
                for (Map.Entry<Integer, Map<String, String>> item : items(kind, have).entrySet()) {
                    String image = item.getValue().get("");
                    add(items, "{\"id\":" + item.getKey() + ",\"original\":" + q(image) + ",\"thumb\":" + q(image) + "}");
                }
                break;
            case "BlurShape":
            case "BWShape":
            case "PhotoShape":
                for (Map.Entry<Integer, Map<String, String>> item : items(kind, have).entrySet()) {
                    Map<String, String> files = item.getValue();
                    add(items, "{\"id\":" + item.getKey() + ",\"frames\":" + q(files.get("frame"))
                            + ",\"mask\":" + q(files.get("mask")) + ",\"icon\":" + q(files.get("icon")) + "}");
                }
                break;
            case "NormalSticker":
            case "Overlay":
                for (String category : list(new File(data, "content/" + kind))) {
                    String folder = kind + "/" + category;
                    StringBuilder images = new StringBuilder();
                    for (Map.Entry<Integer, Map<String, String>> item : items(folder, have).entrySet()) {
                        String image = item.getValue().get("");
                        add(images, "{\"id\":" + item.getKey() + ",\"original\":" + q(image) + ",\"thumb\":" + q(image) + "}");
                    }
                    if (images.length() == 0) continue;
                    add(items, "{" + q(kind.equals("Overlay") ? "Overlay_Category" : "Category_Name") + ":" + q(category)
                            + ",\"Icon\":" + q(folder + "/icon.png") + ",\"Images\":[" + images + "]}");
                }
                break;
            case "Paint":
                for (String category : list(new File(data, "content/Paint"))) {
                    if (!category.matches("\\d+") || have.contains(Integer.parseInt(category))) continue;
                    StringBuilder images = new StringBuilder();
                    for (String image : list(new File(data, "content/Paint/" + category))) {
                        if (!image.equals("icon.png")) add(images, q("Paint/" + category + "/" + image));
                    }
                    add(items, "{\"Id\":" + category + ",\"Category_icon\":" + q("Paint/" + category + "/icon.png")
                            + ",\"Images\":[" + images + "]}");
                }
                break;
            case "Font":
                for (String font : list(new File(data, "files"))) add(items, q(font));
                break;
            default:
                return null;
        }
        return "{" + q(kind) + ":[" + items + "]}";
    }

    /**
     * The items of one content folder by id, each with its files by part: "" for "<id>.png",
     * "mask" for "<id>_mask.png" and so on; the ids in have are left out.
     */
    private Map<Integer, Map<String, String>> items(String folder, Set<Integer> have) {
        Map<Integer, Map<String, String>> items = new TreeMap<>();
        Pattern name = Pattern.compile("(\\d+)(?:_([a-z]+))?\\.\\w+");
        for (String file : list(new File(data, "content/" + folder))) {
            Matcher matcher = name.matcher(file);
            if (!matcher.matches() || have.contains(Integer.parseInt(matcher.group(1)))) continue;
            items.computeIfAbsent(Integer.parseInt(matcher.group(1)), id -> new TreeMap<>())
                    .put(matcher.group(2) == null ? "" : matcher.group(2), folder + "/" + file);
        }
        return items;
    }

    private static String[] list(File dir) {
        String[] names = dir.list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static void add(StringBuilder list, String element) {
        if (list.length() != 0) list.append(',');
        list.append(element);
    }

    private static String q(String text) {
        return text == null ? "\"\"" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, null, null);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".ttf") ? "font/ttf"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
