// Stand-in for the app's wallpaper server, which can't be had here. It serves a folder of JPEG
// files on loopback with the paths and parameter names the app uses, all taken from StringTable
// at run time, and answers the app status from its own settings.
package com.ixnotix.server;

import com.android.url.StringTable;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class WallpaperServer {
    private static final int DEFAULT_LIMIT = 12;

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final String listPath, imagePath, cachePath, statusPath;
    private final List<String> paths;
    // The api key (StringTable part 9) is not checked: the app always sends its placeholder
    private final String limitParam, exceptIdsParam;

    private volatile int statuscode = 1, disabledAd = 0, updateApp = 0, versionCode = 0;
    private volatile String updateUrl = "";

    public WallpaperServer(File folder, int port) throws IOException {
        this.folder = folder;
        StringTable table = new StringTable();
        listPath = trimSlashes(table.getPart3());
        imagePath = trimSlashes(table.getPart4());
        cachePath = trimSlashes(table.getPart5());
        statusPath = trimSlashes(table.getPart6());
        // Longer paths are tried first, so that one path being the start of another can't matter
        paths = new ArrayList<>(Arrays.asList(listPath, imagePath, cachePath, statusPath));
        paths.sort(Comparator.comparingInt(String::length).reversed());
        limitParam = table.getPart11();
        exceptIdsParam = table.getPart12();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "WallpaperServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address part the app puts before each path (its "server_url" setting). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void setStatus(int statuscode) {
        this.statuscode = statuscode;
    }

    public void setDisabledAd(int disabledAd) {
        this.disabledAd = disabledAd;
    }

    public void setUpdate(int updateApp, int versionCode, String url) {
        this.updateApp = updateApp;
        this.versionCode = versionCode;
        this.updateUrl = url == null ? "" : url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = trimSlashes(exchange.getRequestURI().getPath());
            String matched = null;
            for (String candidate : paths) {
                if (path.equals(candidate) || path.startsWith(candidate + "/")) {
                    matched = candidate;
                    break;
                }
            }
            if (matched == null) {
                sendNotFound(exchange);
            } else if (matched.equals(statusPath)) {
                sendJson(exchange, statusAnswer());
            } else if (matched.equals(listPath)) {
                sendJson(exchange, listAnswer(readParams(exchange)));
            } else {
                sendImage(exchange, path.substring(matched.length()));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> statusAnswer() {
        Map<String, Object> meta = ordered("rotate_data", 0, "show_progress", 0, "interstitial_position", "7",
                "direct_position", "5", "rotate_position", "3", "show_ad_after_days", "0",
                "update_app", updateApp, "current_version_code", versionCode, "update_url", updateUrl);
        return ordered("statuscode", statuscode, "disabled_ad", disabledAd, "meta_values", meta);
    }

    private Map<String, Object> listAnswer(Map<String, String> params) {
        List<File> images = listImages();
        int limit = DEFAULT_LIMIT;
        try {
            limit = Integer.parseInt(params.getOrDefault(limitParam, "").trim());
        } catch (NumberFormatException e) {
            // missing or invalid: the default
        }
        Set<String> exceptIds = new HashSet<>(Arrays.asList(params.getOrDefault(exceptIdsParam, "").split("\\s*,\\s*")));
        // The start offset is ignored: the app already leaves out the ids it has through
        // except_ids, so applying the offset as well would skip images it has never seen.
        List<Map<String, Object>> imageData = new ArrayList<>();
        for (File image : images) {
            String id = idOf(image);
            if (statuscode != 3 && imageData.size() < limit && !exceptIds.contains(id)) {
                imageData.add(ordered("id", id, "file", id));
            }
        }
        // A page answers 2 instead of 1 while ads are disabled, as the app reads it
        return ordered("statuscode", statuscode == 3 ? 3 : imageData.isEmpty() ? 0 : disabledAd == 1 ? 2 : 1,
                "total_count", String.valueOf(images.size()), "imageData", imageData);
    }

    /** rest is "/<apiKey><id><10 digits>/<W>x<H>/..."; answers the image scaled to fit W x H. */
    private void sendImage(HttpExchange exchange, String rest) throws IOException {
        List<String> segments = new ArrayList<>(Arrays.asList(rest.split("/")));
        segments.removeIf(String::isEmpty);
        String digits = segments.isEmpty() ? "" : segments.get(0).replaceFirst("^\\D+", "");
        String[] size = segments.size() < 2 ? new String[0] : segments.get(1).split("x");
        File file = null;
        if (digits.length() > 10 && size.length == 2 && size[0].matches("\\d{1,5}") && size[1].matches("\\d{1,5}")) {
            String id = digits.substring(0, digits.length() - 10);
            file = listImages().stream().filter(image -> idOf(image).equals(id)).findFirst().orElse(null);
        }
        if (file == null) {
            sendNotFound(exchange);
            return;
        }
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        if (width == 0 && height == 0) {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
            return;
        }
        BufferedImage original = ImageIO.read(file);
        // Scaled down to fit within W x H (a 0 side doesn't bound), never enlarged
        double scale = Math.min(1.0, Math.min(width > 0 ? (double) width / original.getWidth() : 1.0,
                height > 0 ? (double) height / original.getHeight() : 1.0));
        int newWidth = Math.max(1, (int) Math.floor(original.getWidth() * scale));
        int newHeight = Math.max(1, (int) Math.floor(original.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(original, 0, 0, newWidth, newHeight, null);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", bytes);
        send(exchange, 200, "image/jpeg", bytes.toByteArray());
    }

    /** The folder's *.jpg and *.jpeg files by name, shorter ids first so that 2 comes before 10. */
    private List<File> listImages() {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".+\\.jpe?g"));
        List<File> images = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        images.sort(Comparator.comparingInt((File f) -> idOf(f).length()).thenComparing(File::getName));
        return images;
    }

    /** A JSON object with its keys in the given order. */
    private static Map<String, Object> ordered(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String idOf(File image) {
        String name = image.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    /** Parameters from the query string and the form-encoded body, URL-decoded. */
    private Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange exchange, Object answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendNotFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String trimSlashes(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** Arguments: folder [port] [statuscode] [updateApp versionCode]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: WallpaperServer folder [port] [statuscode] [updateApp versionCode]");
            System.exit(2);
        }
        WallpaperServer server = new WallpaperServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.setStatus(args.length > 2 ? Integer.parseInt(args[2]) : 1);
        if (args.length > 4) {
            server.setUpdate(Integer.parseInt(args[3]), Integer.parseInt(args[4]), "");
        }
        server.start();
        System.out.println(server.baseUrl());
    }
}
