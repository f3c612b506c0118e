/*
 * Stands in for the video-info (UPS) server of the player service: GET /ups/get.json answers the
 * video named by the query's vid (or showid) from the "ups" part of backend-data.json, as
 * {code, msg, data: the video's info}, with its segment URLs made absolute; an unknown video gets
 * the info {error: {code: -2002, note}}. GET /ups/segment/<vid>/<n>.ts serves a segment of a known
 * video: 16 MPEG-TS null packets (there is no video content here; the decoder is played by the tests).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpsRoutes {
    private static final Pattern SEGMENT = Pattern.compile("/ups/segment/([^/]+)/(\\d+)\\.ts");

    /** Answers the request when it is one of these routes; returns false otherwise. */
    static boolean handle(HttpExchange exchange, JsonObject ups) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher segment = SEGMENT.matcher(path);
        if (path.equals("/ups/get.json")) {
            Map<String, String> params = BackendServer.Call.decode(exchange.getRequestURI().getRawQuery());
            String vid = params.getOrDefault("vid", "");
            JsonObject video = video(ups, vid.isEmpty() ? params.getOrDefault("showid", "") : vid);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("msg", "成功");
            reply.add("data", video == null ? error() : absoluteUrls(video.deepCopy(), exchange));
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else if (segment.matches() && video(ups, segment.group(1)) != null) {
            byte[] packets = new byte[188 * 16];
            for (int i = 0; i < packets.length; i += 188) {
                packets[i] = 0x47;
                packets[i + 1] = 0x1F;
                packets[i + 2] = (byte) 0xFF;
                packets[i + 3] = 0x10;
                Arrays.fill(packets, i + 4, i + 188, (byte) 0xFF);
            }
            BackendServer.send(exchange, 200, "video/mp2t", packets);
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject video(JsonObject ups, String id) {
        JsonElement video = ups.getAsJsonObject("videos").get(id);
        return video == null ? null : video.getAsJsonObject();
    }

    private static JsonObject error() {
        JsonObject error = new JsonObject();
        error.addProperty("code", -2002);
        error.addProperty("note", "视频不存在");
        JsonObject data = new JsonObject();
        data.add("error", error);
        return data;
    }

    private static JsonObject absoluteUrls(JsonObject video, HttpExchange exchange) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (video.has("stream")) {
            for (JsonElement stream : video.getAsJsonArray("stream")) {
                for (JsonElement seg : stream.getAsJsonObject().getAsJsonArray("segs")) {
                    JsonObject s = seg.getAsJsonObject();
                    s.addProperty("cdn_url", base + s.get("cdn_url").getAsString());
                }
            }
        }
        return video;
    }
}
