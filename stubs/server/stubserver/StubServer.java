package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two servers the app talks to, which can't be reached here: the YouTube Data API v3
 * (youtube/v3/videos and youtube/v3/search) and the app's own server (app/promotions, app/config,
 * app/key, app/channels, app/featured). Every answer is computed from a JSON data object, such as
 * stubs/data.json: "videos" holds the known videos, "apiKey" the key that the API accepts, and the
 * app server's answers are its entries of the same names as its paths. What the data lacks is 404.
 */
public class StubServer {

    private static final List<String> APP_PATHS =
            List.of("/app/promotions", "/app/config", "/app/key", "/app/channels", "/app/featured");

    private final JsonObject data;
    private final HttpServer server;

    public StubServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static JsonObject read(String path) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonElement answer = null;
        int status = 200;
        if (path.startsWith("/youtube/v3/")) {
            if (!data.get("apiKey").getAsString().equals(query.get("key"))) {
                status = 403;
            } else if (name.equals("videos")) {
                // part is ignored and each matched video is returned whole, whereas YouTube
                // returns only the parts that were requested.
                answer = items(List.of(query.get("id").split(",")));
            } else if (name.equals("search")) {
                // Unlike YouTube search, q, type and order are ignored: the hits are the channel's
                // videos, newest publishedAt first. maxResults is also not capped at 50, while
                // YouTube caps it there.
                answer = search(query.get("channelId"), Integer.parseInt(query.get("maxResults")));
            }
        } else if (data.has(name) && APP_PATHS.contains(path)) {
            JsonElement entry = data.get(name);
            if (name.equals("featured")) {
                List<String> ids = new ArrayList<>();
                entry.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
                answer = items(ids);
            } else if (entry.isJsonPrimitive()) {
                answer = new JsonObject();
                answer.getAsJsonObject().add("text", entry);
            } else {
                answer = entry;
            }
        }
        if (answer == null && status == 200) {
            status = 404;
        }
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject items(List<String> ids) {
        JsonArray items = new JsonArray();
        for (String id : ids) {
            for (JsonElement video : data.getAsJsonArray("videos")) {
                if (video.getAsJsonObject().get("id").getAsString().equals(id)) {
                    items.add(video);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private JsonObject search(String channelId, int maxResults) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement video : data.getAsJsonArray("videos")) {
            JsonObject snippet = video.getAsJsonObject().getAsJsonObject("snippet");
            if (snippet.get("channelId").getAsString().equals(channelId)) {
                found.add(video.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing((JsonObject video) ->
                video.getAsJsonObject("snippet").get("publishedAt").getAsString()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject video : found.subList(0, Math.min(maxResults, found.size()))) {
            JsonObject id = new JsonObject();
            id.add("videoId", video.get("id"));
            JsonObject item = new JsonObject();
            item.add("id", id);
            item.add("snippet", video.get("snippet"));
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }
}
