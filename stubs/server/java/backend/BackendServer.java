/*
 * Stands in for the app's backend (the workbench, worktrace and mosuite servers, which can't be had here):
 * a small HTTP server on 127.0.0.1 that answers the calls of http.ApiService from the data file
 * (backend-data.json), kept in memory, and serves the files beside it under /files/<name>.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Path filesDir;
    private final BackendData data;
    private final Map<String, String> tokenUser = new HashMap<>();  // token -> loginName
    private final Map<String, String> refreshOf = new HashMap<>();  // token -> its refresh token
    private final List<Route> routes = new ArrayList<>();
    /** The ads module's server (its own routes and data). */
    public final AdRoutes ads;
    /** The upgrade and reverse-geocode servers of the SDK modules. */
    public final UpgradeLbsRoutes upgradeLbs;

    public static BackendServer start(Path dataFile) throws IOException {
        return new BackendServer(dataFile);
    }

    private BackendServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, BackendData.class);
        }
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        ads = new AdRoutes(dataFile);
        defineRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        ShareBackend.attach(server, data.share);
        upgradeLbs = new UpgradeLbsRoutes(server, data, filesDir);
        server.start();
    }

    /** The tracking events received so far, for a run to read. */
    public List<JsonObject> tracked() {
        return data.tracking;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void defineRoutes() {
        on("POST", "/im-app/login", false, true, c -> {
            Map<String, String> form = c.form();
            BackendData.User user = data.user(form.get("username"));
            if (user == null || !user.password.equals(form.get("password"))) {
                throw new Fail(400, "用户名或密码错误");
            }
            return issueTokens(user);
        });
        on("POST", "/im-app/refreshToken", false, true, c -> {
            Map<String, String> form = c.form();
            String token = form.get("token");
            String refresh = form.get("refreshToken");
            if (refresh == null || !refresh.equals(refreshOf.get(token))) {
                throw new Fail(401, "登录已过期");
            }
            refreshOf.remove(token);
            // the old token stays valid for calls already under way; its refresh token is used up
            return issueTokens(data.user(tokenUser.get(token)));
        });
        on("GET", "/im-app/base/main-auth", false, false, c -> c.user.roles);
        on("GET", "/im-app/banner/workbench/headers", false, false, c -> {
            JsonArray banners = new JsonArray();
            for (BackendData.Banner banner : data.banners) {
                JsonObject o = GSON.toJsonTree(banner).getAsJsonObject();
                o.addProperty("url", absolute(c, banner.url));
                banners.add(o);
            }
            return banners;
        });
        on("GET", "/im-app/applet/favorites", false, false, c -> {
            List<BackendData.Applet> favorites = new ArrayList<>();
            for (String id : c.user.favorites) {
                favorites.add(applet(id));
            }
            return favorites;
        });
        on("GET", "/im-app/applet/resources-all", false, false, c -> data.modules);
        on("GET", "/im-app/applet/resources", false, false, c -> {
            List<BackendData.Module> left = new ArrayList<>();
            for (BackendData.Module module : data.modules) {
                List<BackendData.Applet> applets = new ArrayList<>();
                for (BackendData.Applet applet : module.applet) {
                    if (!c.user.favorites.contains(applet.id)) {
                        applets.add(applet);
                    }
                }
                if (!applets.isEmpty()) {
                    left.add(new BackendData.Module(module.name, applets));
                }
            }
            return left;
        });
        on("PUT", "/im-app/applet/favorites/{}", false, false, c -> {
            String id = applet(c.arg(1)).id;
            if (!c.user.favorites.contains(id)) {
                c.user.favorites.add(id);
            }
            return null;
        });
        on("DELETE", "/im-app/applet/favorites/{}", false, false, c -> {
            c.user.favorites.remove(applet(c.arg(1)).id);
            return null;
        });
        on("GET", "/im-app/message", false, false, c -> {
            JsonObject all = new JsonObject();
            all.add("handleCategory", unreadSummary("handle"));
            all.add("notifyCategory", unreadSummary("notify"));
            all.add("handledCategory", unreadSummary("handled"));
            return all;
        });
        on("GET", "/im-app/message/categories/{}/(handles|notifies|handleds)", false, false, c -> {
            String kind = c.arg(2).equals("handles") ? "handle" : c.arg(2).equals("notifies") ? "notify" : "handled";
            for (BackendData.Category category : data.categories(kind)) {
                if (category.categoryId.equals(c.arg(1))) {
                    JsonArray messages = new JsonArray();
                    for (BackendData.Message message : category.messages) {
                        JsonObject o = GSON.toJsonTree(message).getAsJsonObject();
                        o.add("category", category.header());
                        messages.add(o);
                        // a to-do counts as read once its list has been shown; notifications are read by call
                        message.read |= kind.equals("handle");
                    }
                    return messages;
                }
            }
            throw new Fail(404, "消息分类不存在");
        });
        on("PUT", "/im-app/message/notifies/read", false, false, c -> {
            JsonElement body = c.json();
            if (!body.isJsonArray()) {
                throw new Fail(400, "请求格式错误");
            }
            List<BackendData.Message> messages = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray()) {
                messages.add(message(id.getAsString()));
            }
            for (BackendData.Message m : messages) {
                m.read = true;
            }
            return null;
        });
        on("GET", "/im-app/message/handleds/{}/read", false, false, c -> {
            message(c.arg(1)).read = true;
            return null;
        });
        on("POST", "/im-app/applet/advise", false, false, c -> {
            JsonObject advice = c.jsonObject();
            if (text(advice, "content").isEmpty()) {
                throw new Fail(400, "反馈内容不能为空");
            }
            advice.addProperty("loginName", c.user.loginName);
            advice.addProperty("createTime", now());
            data.feedback.add(advice);
            return null;
        });
        on("POST", "/im-app/event-tracking/app-event-tracing-applet", true, false, c -> {
            JsonObject event = c.jsonObject();
            if (text(event, "appletId").isEmpty()) {
                throw new Fail(400, "appletId不能为空");
            }
            event.addProperty("createTime", now());
            data.tracking.add(event);
            return null;
        });
        on("GET", "/api/v2/open/apps/{}/update", false, true, c -> {
            JsonObject info = new JsonObject();
            info.addProperty("version", data.appVersion);
            info.addProperty("url", absolute(c, "/files/" + data.apkFile));
            info.addProperty("needUpdate", compareVersions(data.appVersion, c.query().get("v")) > 0);
            return info;
        });
        on("POST", "/im-app/face-in/verify", true, false, c -> {
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(text(c.jsonObject(), "avatar"));
            } catch (IllegalArgumentException e) {
                jpeg = new byte[0];
            }
            if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8 || !c.user.faceEnrolled) {
                throw new Fail(500, "人脸比对失败");
            }
            JsonObject result = new JsonObject();
            result.addProperty("loginName", c.user.loginName);
            result.addProperty("userName", c.user.userName);
            result.addProperty("verified", true);
            return result;
        });
        on("POST", "/mobile-report/pm/rfid-binding", true, false, c -> {
            JsonObject body = c.jsonObject();
            BackendData.Binding binding = new BackendData.Binding();
            binding.createBy = text(body, "createBy");
            binding.barcode = text(body, "barcode");
            binding.rfidCodeOne = text(body, "rfidCodeOne");
            binding.rfidCodeTwo = text(body, "rfidCodeTwo");
            if (binding.createBy.isEmpty() || binding.barcode.isEmpty()
                    || binding.rfidCodeOne.isEmpty() || binding.rfidCodeTwo.isEmpty()) {
                throw new Fail(400, "条码、RFID码和提交人都不能为空");
            }
            if (binding.rfidCodeOne.equals(binding.rfidCodeTwo)) {
                throw new Fail(400, "两个RFID码不能相同");
            }
            for (BackendData.Binding old : data.rfidBindings) {
                if (old.barcode.equals(binding.barcode)) {
                    throw new Fail(400, "条码" + binding.barcode + "已绑定");
                }
            }
            binding.createTime = now();
            data.rfidBindings.add(binding);
            return null;
        });
        on("GET", "/mobile-report/pm/rfid-binding", true, false, c -> {
            String userCode = c.query().get("userCode");
            if (userCode == null || userCode.isEmpty()) {
                throw new Fail(400, "userCode不能为空");
            }
            List<BackendData.Binding> mine = new ArrayList<>();
            for (BackendData.Binding binding : data.rfidBindings) {
                if (userCode.equals(binding.createBy)) {
                    mine.add(binding);
                }
            }
            // newest first; of equal times the later stored one first
            Collections.reverse(mine);
            mine.sort((a, b) -> b.createTime.compareTo(a.createTime));
            return mine;
        });
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (ads.handle(exchange)) {
                return;
            }
            if (method.equals("GET") && UpsRoutes.handle(exchange, data.ups)) {
                return;
            }
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(method) && matcher.matches()) {
                    sendJson(exchange, route, new Call(exchange, matcher));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Runs the route and answers in its envelope, {code, msg, data}. */
    private void sendJson(HttpExchange exchange, Route route, Call call) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            if (!route.open) {
                call.user = data.user(tokenUser.get(exchange.getRequestHeaders().getFirst("token")));
                if (call.user == null) {
                    throw new Fail(401, "未登录");
                }
            }
            JsonElement result = GSON.toJsonTree(route.action.run(call));
            reply.addProperty("code", route.zhiZao ? 200 : 0);
            reply.addProperty("msg", "成功");
            reply.add("data", result);
        } catch (Fail fail) {
            reply.addProperty("code", fail.code);
            reply.addProperty("msg", fail.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = filesDir.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject issueTokens(BackendData.User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokenUser.put(token, user.loginName);
        refreshOf.put(token, refresh);
        JsonObject loginUser = new JsonObject();
        loginUser.addProperty("loginName", user.loginName);
        loginUser.addProperty("userName", user.userName);
        loginUser.addProperty("avatarUrl", user.avatarUrl);
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        login.addProperty("refreshToken", refresh);
        login.add("loginUser", loginUser);
        return login;
    }

    private JsonArray unreadSummary(String kind) {
        JsonArray summary = new JsonArray();
        for (BackendData.Category category : data.categories(kind)) {
            int unread = 0;
            for (BackendData.Message message : category.messages) {
                unread += message.read ? 0 : 1;
            }
            JsonObject child = new JsonObject();
            child.add("category", category.header());
            child.addProperty("unreadCount", unread);
            summary.add(child);
        }
        return summary;
    }

    private BackendData.Applet applet(String id) {
        for (BackendData.Module module : data.modules) {
            for (BackendData.Applet applet : module.applet) {
                if (applet.id.equals(id)) {
                    return applet;
                }
            }
        }
        throw new Fail(404, "应用不存在");
    }

    private BackendData.Message message(String id) {
        for (String kind : new String[]{"handle", "notify", "handled"}) {
            for (BackendData.Category category : data.categories(kind)) {
                for (BackendData.Message message : category.messages) {
                    if (message.id.equals(id)) {
                        return message;
                    }
                }
            }
        }
        throw new Fail(404, "消息不存在");
    }

    /** A path of this server made absolute with the host the request was sent to. */
    private String absolute(Call c, String url) {
        if (url == null || !url.startsWith("/")) {
            return url;
        }
        String host = c.exchange.getRequestHeaders().getFirst("Host");
        return (host == null ? url() : "http://" + host) + url;
    }

    /** Compares dotted version numbers; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void on(String method, String path, boolean zhiZao, boolean open, Action action) {
        routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), zhiZao, open, action));
    }

    private interface Action {
        Object run(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean zhiZao;  // ZhiZaoApiResult envelope (success 200) instead of ApiResult (success 0)
        final boolean open;    // needs no login token
        final Action action;

        Route(String method, Pattern path, boolean zhiZao, boolean open, Action action) {
            this.method = method;
            this.path = path;
            this.zhiZao = zhiZao;
            this.open = open;
            this.action = action;
        }
    }

    /** An answer with an error code and message in the call's envelope. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its path arguments, query, body and (once checked) user. */
    private static class Call {
        final HttpExchange exchange;
        final Matcher matcher;
        BackendData.User user;

        Call(HttpExchange exchange, Matcher matcher) {
            this.exchange = exchange;
            this.matcher = matcher;
        }

        String arg(int i) {
            return matcher.group(i);
        }

        Map<String, String> query() {
            return decode(exchange.getRequestURI().getRawQuery());
        }

        Map<String, String> form() throws IOException {
            return decode(body());
        }

        JsonElement json() throws IOException {
            try {
                return JsonParser.parseString(body());
            } catch (JsonParseException e) {
                throw new Fail(400, "请求格式错误");
            }
        }

        JsonObject jsonObject() throws IOException {
            JsonElement body = json();
            if (!body.isJsonObject()) {
                throw new Fail(400, "请求格式错误");
            }
            return body.getAsJsonObject();
        }

        private String body() throws IOException {
            try (InputStream in = exchange.getRequestBody()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        private static Map<String, String> decode(String pairs) {
            Map<String, String> map = new HashMap<>();
            if (pairs != null && !pairs.isEmpty()) {
                for (String pair : pairs.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            return map;
        }
    }
}
