/* Stand-in for the app's own PHP backend (not served here): a small HTTP server on 127.0.0.1 that
 * answers stream.php, getvideourl.php, video.php, match.php and photo.php from a JSON data file.
 * Dates are stored in the file as offsets from now and computed per request; filtering, sorting
 * and paging are done on the data. */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Data file layout: {"videos": [...], "live": [...], "matches": [...], "photos": [...]}. Entries
 * carry the app's field names; "{base}" in any string is replaced by the base URL. Videos and
 * photos give their age as age_minutes / age_hours / age_days (summed); matches give either
 * start_day (calendar days from today, local zone) with start_time "HH:mm", or start_in_hours
 * (from now; with same_day true it is kept within today when possible), plus length_minutes.
 */
public class BackendServer {

    private static final int VIDEO_PAGE_SIZE = 10;
    private static final long MINUTE = 60_000L;
    private static final List<String> OFFSET_KEYS = Arrays.asList("age_minutes", "age_hours", "age_days",
            "start_day", "start_time", "start_in_hours", "same_day", "length_minutes");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final byte[] media;
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(int port, String dataFile) throws IOException {
        byte[] json;
        if (dataFile == null) {
            json = resource("backend/data.json");
            media = resource("backend/sample.mp4");
        } else {
            Path path = Paths.get(dataFile).toAbsolutePath();
            json = Files.readAllBytes(path);
            Path sibling = path.resolveSibling("sample.mp4");
            media = Files.exists(sibling) ? Files.readAllBytes(sibling) : resource("backend/sample.mp4");
        }
        data = new JsonParser().parse(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts serving. port 0 picks a free port; dataFile null reads the class-path resource
     * "backend/data.json", otherwise a filesystem path (sample.mp4 is taken from beside it when
     * present).
     */
    public static BackendServer start(int port, String dataFile) {
        try {
            return new BackendServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Arguments: [port] [dataFile]; the port defaults to 8080, the data file to the class-path one.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Backend serving at " + backend.getBaseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            long now = System.currentTimeMillis();
            switch (path) {
                case "/stream.php":
                    sendJson(exchange, videos(query, now));
                    break;
                case "/getvideourl.php":
                    sendJson(exchange, videoUrl(query.get("videoid")));
                    break;
                case "/video.php":
                    sendJson(exchange, fill(data.get("live")));
                    break;
                case "/match.php":
                    sendJson(exchange, matches(readBody(exchange), now));
                    break;
                case "/photo.php":
                    sendJson(exchange, photos(readBody(exchange), now));
                    break;
                default:
                    if (path.startsWith("/media/") && path.endsWith(".mp4")) {
                        send(exchange, 200, "video/mp4", media);
                    } else if (path.startsWith("/flags/") && path.endsWith(".png")) {
                        send(exchange, 200, "image/png", image(path, "png"));
                    } else if ((path.startsWith("/thumbs/") || path.startsWith("/photos/")) && path.endsWith(".jpg")) {
                        send(exchange, 200, "image/jpeg", image(path, "jpg"));
                    } else {
                        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (NumberFormatException | JsonParseException | IllegalStateException e) {
            send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * stream.php: "search_by"=search matches every word of the query against title and
     * description; otherwise a non-empty query must appear in the title or the description. Newest
     * first; "total" without "page" gives the newest total, otherwise page (from 1) of 10.
     */
    private JsonArray videos(Map<String, String> query, long now) {
        String text = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        boolean search = "search".equals(query.get("search_by"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            String title = video.get("video_title").getAsString().toLowerCase(Locale.ROOT);
            String description = video.get("video_description").getAsString().toLowerCase(Locale.ROOT);
            boolean matches = true;
            if (search) {
                for (String word : text.split("\\s+")) {
                    matches &= (title + " " + description).contains(word);
                }
            } else {
                matches = title.contains(text) || description.contains(text);
            }
            if (matches) {
                found.add(video);
            }
        }
        // The smallest age is the newest created_time.
        found.sort(Comparator.comparingLong(BackendServer::age));
        List<JsonObject> page;
        if (query.containsKey("total") && !query.containsKey("page")) {
            page = slice(found, 0, Integer.parseInt(query.get("total")));
        } else {
            int number = Integer.parseInt(query.getOrDefault("page", "1"));
            page = slice(found, (number - 1) * VIDEO_PAGE_SIZE, VIDEO_PAGE_SIZE);
        }
        JsonArray result = new JsonArray();
        for (JsonObject video : page) {
            result.add(entry(video, "created_time", format("yyyy-MM-dd HH:mm:ss", "UTC", now - age(video))));
        }
        return result;
    }

    private JsonObject videoUrl(String videoId) {
        JsonObject result = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            if (element.getAsJsonObject().get("video_id").getAsString().equals(videoId)) {
                result.addProperty("code", "200");
                result.addProperty("source", getBaseUrl() + "media/" + videoId + ".mp4");
                return result;
            }
        }
        result.addProperty("code", "404");
        result.add("source", JsonNull.INSTANCE);
        return result;
    }

    /**
     * match.php: page "page" (from 1) of size "limit" of all matches, past and upcoming, by start.
     */
    private JsonObject matches(JsonObject body, long now) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("matches")) {
            all.add(element.getAsJsonObject());
        }
        all.sort(Comparator.comparingLong(m -> start(m, now)));
        JsonArray matches = new JsonArray();
        for (JsonObject match : page(all, body)) {
            long start = start(match, now);
            long end = start + match.get("length_minutes").getAsLong() * MINUTE;
            JsonObject out = entry(match, "startDate", format("yyyy-MM-dd'T'HH:mm:ssZ", null, start));
            out.addProperty("endDate", format("yyyy-MM-dd'T'HH:mm:ssZ", null, end));
            matches.add(out);
        }
        JsonObject result = new JsonObject();
        result.add("matches", matches);
        return result;
    }

    /**
     * photo.php: page "page" (from 1) of size "limit", newest first.
     */
    private JsonObject photos(JsonObject body, long now) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("photos")) {
            all.add(element.getAsJsonObject());
        }
        all.sort(Comparator.comparingLong(BackendServer::age));
        JsonArray photos = new JsonArray();
        for (JsonObject photo : page(all, body)) {
            String created = format("yyyy-MM-dd'T'HH:mm:ssZ", "UTC", now - age(photo));
            JsonObject out = entry(photo, "created_time", created);
            out.addProperty("updated_time", created);
            photos.add(out);
        }
        JsonObject result = new JsonObject();
        result.add("photo", photos);
        return result;
    }

    private static List<JsonObject> page(List<JsonObject> all, JsonObject body) {
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        return slice(all, (page - 1) * limit, limit);
    }

    private static List<JsonObject> slice(List<JsonObject> all, int from, int count) {
        if (from < 0 || count <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + count));
    }

    /**
     * A copy of a data entry for the answer: offsets removed, "{base}" filled in, the computed date
     * added under dateKey.
     */
    private JsonObject entry(JsonObject source, String dateKey, String date) {
        JsonObject out = fill(source).getAsJsonObject();
        for (String key : OFFSET_KEYS) {
            out.remove(key);
        }
        out.addProperty(dateKey, date);
        return out;
    }

    private JsonElement fill(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                copy.add(member.getKey(), fill(member.getValue()));
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(fill(item));
            }
            return copy;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(element.getAsString().replace("{base}", getBaseUrl()));
        }
        return element;
    }

    private static long age(JsonObject entry) {
        double minutes = 0;
        if (entry.has("age_minutes")) {
            minutes += entry.get("age_minutes").getAsDouble();
        }
        if (entry.has("age_hours")) {
            minutes += entry.get("age_hours").getAsDouble() * 60;
        }
        if (entry.has("age_days")) {
            minutes += entry.get("age_days").getAsDouble() * 24 * 60;
        }
        return (long) (minutes * MINUTE);
    }

    private static long start(JsonObject match, long now) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = new Date(now).toInstant().atZone(zone).toLocalDate();
        if (match.has("start_in_hours")) {
            long start = now + (long) (match.get("start_in_hours").getAsDouble() * 60 * MINUTE);
            long lastMinuteToday = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - MINUTE;
            if (match.has("same_day") && match.get("same_day").getAsBoolean() && start > lastMinuteToday
                    && lastMinuteToday > now) {
                start = lastMinuteToday;
            }
            return start / 1000 * 1000;
        }
        return today.plusDays(match.get("start_day").getAsInt())
                .atTime(LocalTime.parse(match.get("start_time").getAsString()))
                .atZone(zone).toInstant().toEpochMilli();
    }

    /**
     * Formats an instant; zone null means the local zone.
     */
    private static String format(String pattern, String zone, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        return format.format(new Date(millis));
    }

    /**
     * A 16x16 image in one colour taken from the path, so every name gets its own colour.
     */
    private static byte[] image(String path, String type) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, type, out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Not on the class path: " + name);
        }
        try (InputStream stream = in) {
            return readAll(stream);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
