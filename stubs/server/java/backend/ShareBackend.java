/*
 * Stands in for the web APIs of Weibo and WeChat that the share module calls (their hosts are
 * pointed at the backend stand-in): Weibo's OAuth pages and token, user, share, timeline, friends
 * and @-search calls, and WeChat's OAuth token and user info, kept in memory from the "share" part
 * of backend-data.json. Answers are those APIs' plain JSON; a failure is an error object with an
 * error status (Weibo) or an errcode with status 200 (WeChat).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One synchronized handler serves the /oauth2/, /2/ and /sns/ prefixes, merges query, form or
 * multipart fields into one parameter map, and routes on method plus path. Weibo sign-in stores a
 * one-use code for the uid, which weiboToken swaps for a token that weibo() needs on every call.
 * Any Fail thrown below becomes its status and error body.
 */
class ShareBackend {

    /** The "share" part of the data file. */
    static class Data {
        List<App> weiboApps = new ArrayList<>();
        List<WeiboUser> weiboUsers = new ArrayList<>();
        List<JsonObject> weiboStatuses = new ArrayList<>();
        List<App> weixinApps = new ArrayList<>();
        List<WeixinUser> weixinUsers = new ArrayList<>();
    }

    static class App {
        String key;
        String secret;
        String redirectUri;
    }

    static class WeiboUser {
        long uid;
        String account;
        String password;
        String screenName;
        String avatarSmall;
        String avatarLarge;
        String avatarHd;
        List<Long> friends = new ArrayList<>();
    }

    static class WeixinUser {
        String openid;
        String nickname;
        String headimgurl;
        /** The sign-in codes the WeChat app got for this user; each is exchanged once. */
        List<String> codes = new ArrayList<>();
    }

    private final Data data;
    private final Map<String, Long> weiboCodes = new HashMap<>();   // code -> uid
    /**
     * Tokens are never removed, so they never expire here, unlike Weibo's and WeChat's, which
     * lapse after the expires_in seconds their answers give.
     */
    private final Map<String, Long> weiboTokens = new HashMap<>();  // token -> uid
    private final Map<String, String> weixinTokens = new HashMap<>();  // token -> openid

    private ShareBackend(Data data) {
        this.data = data == null ? new Data() : data;
    }

    static void attach(HttpServer server, Data data) {
        ShareBackend backend = new ShareBackend(data);
        for (String path : new String[]{"/oauth2/", "/2/", "/sns/"}) {
            server.createContext(path, backend::handle);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = BackendServer.Call.decode(exchange.getRequestURI().getRawQuery());
            byte[] pic = null;
            if (exchange.getRequestMethod().equals("POST")) {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                if (type.startsWith("multipart/form-data")) {
                    pic = multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
                } else {
                    params.putAll(BackendServer.Call.decode(new String(body, StandardCharsets.UTF_8)));
                }
            }
            switch (exchange.getRequestMethod() + " " + path) {
                case "GET /oauth2/authorize":
                    app(data.weiboApps, params.get("client_id"), params.get("redirect_uri"));
                    page(exchange, 200, loginForm(params.get("client_id"), params.get("redirect_uri"), ""));
                    return;
                case "POST /oauth2/authorize":
                    authorize(exchange, params);
                    return;
                case "POST /oauth2/access_token":
                    json(exchange, 200, weiboToken(params));
                    return;
                case "GET /sns/oauth2/access_token":
                    json(exchange, 200, weixinToken(params));
                    return;
                case "GET /sns/userinfo":
                    json(exchange, 200, weixinUser(params));
                    return;
                default:
                    json(exchange, 200, weibo(path, params, pic));
            }
        } catch (Fail fail) {
            json(exchange, fail.status, fail.answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(exchange, 500, error(10001, "system error: " + e));
        } finally {
            exchange.close();
        }
    }

    /** Signs the user in on the authorisation page and redirects to the app with a code. */
    private void authorize(HttpExchange exchange, Map<String, String> form) throws IOException {
        App app = app(data.weiboApps, form.get("client_id"), form.get("redirect_uri"));
        for (WeiboUser user : data.weiboUsers) {
            if (user.account != null && user.account.equals(form.get("userId")) && user.password.equals(form.get("passwd"))) {
                String code = UUID.randomUUID().toString().replace("-", "");
                weiboCodes.put(code, user.uid);
                exchange.getResponseHeaders().set("Location", app.redirectUri + "?code=" + code);
                exchange.sendResponseHeaders(302, -1);
                return;
            }
        }
        page(exchange, 200, loginForm(app.key, app.redirectUri, "用户名或密码错误"));
    }

    private JsonObject weiboToken(Map<String, String> form) {
        App app = app(data.weiboApps, form.get("client_id"), form.get("redirect_uri"));
        if (!app.secret.equals(form.get("client_secret")) || !"authorization_code".equals(form.get("grant_type"))) {
            throw new Fail(400, error(21323, "invalid_client"));
        }
        Long uid = weiboCodes.remove(form.get("code"));
        if (uid == null) {
            throw new Fail(400, error(21325, "invalid_grant"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        weiboTokens.put(token, uid);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", 157679999);
        answer.addProperty("uid", String.valueOf(uid));
        return answer;
    }

    /** The calls of the signed-in Weibo user (access_token). */
    private JsonElement weibo(String path, Map<String, String> params, byte[] pic) {
        Long uid = weiboTokens.get(params.get("access_token"));
        if (uid == null) {
            throw new Fail(401, error(21332, "invalid_access_token"));
        }
        WeiboUser me = weiboUser(uid);
        switch (path) {
            case "/2/users/show.json":
                // Only a uid is accepted and only five fields come back, while Weibo's users/show
                // also takes screen_name and answers with a much fuller user object.
                return user(weiboUser(Long.parseLong(params.get("uid"))));
            case "/2/statuses/share.json": {
                String text = params.getOrDefault("status", "");
                if (text.isEmpty() || text.codePointCount(0, text.length()) > 140) {
                    throw new Fail(400, error(20012, "Text too long, please input text less than 140 characters!"));
                }
                JsonObject status = new JsonObject();
                status.addProperty("id", data.weiboStatuses.size() + 1);
                status.addProperty("text", text);
                status.addProperty("url", params.get("url"));
                status.addProperty("picBytes", pic == null ? 0 : pic.length);
                status.add("user", user(me));
                data.weiboStatuses.add(status);
                return status;
            }
            case "/2/statuses/user_timeline.json": {
                // count and page are ignored and every status of the user comes back, newest
                // first, whereas Weibo's timeline pages its answer.
                JsonArray statuses = new JsonArray();
                for (int i = data.weiboStatuses.size() - 1; i >= 0; i--) {
                    JsonObject status = data.weiboStatuses.get(i);
                    if (status.getAsJsonObject("user").get("id").getAsLong() == uid) {
                        statuses.add(status);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("statuses", statuses);
                answer.addProperty("total_number", statuses.size());
                return answer;
            }
            case "/2/friendships/friends.json": {
                List<Long> friends = weiboUser(Long.parseLong(params.get("uid"))).friends;
                int cursor = Integer.parseInt(params.getOrDefault("cursor", "0"));
                int end = Math.min(friends.size(), cursor + Integer.parseInt(params.getOrDefault("count", "50")));
                JsonArray users = new JsonArray();
                for (long friend : friends.subList(Math.min(cursor, end), end)) {
                    users.add(user(weiboUser(friend)));
                }
                JsonObject answer = new JsonObject();
                answer.add("users", users);
                answer.addProperty("next_cursor", end < friends.size() ? end : 0);
                answer.addProperty("previous_cursor", cursor);
                answer.addProperty("total_number", friends.size());
                return answer;
            }
            case "/2/search/suggestions/at_users.json": {
                String q = params.getOrDefault("q", "");
                int count = Integer.parseInt(params.getOrDefault("count", "10"));
                JsonArray found = new JsonArray();
                for (long friend : me.friends) {
                    WeiboUser user = weiboUser(friend);
                    if (found.size() < count && !q.isEmpty() && user.screenName.contains(q)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("uid", user.uid);
                        o.addProperty("nickname", user.screenName);
                        found.add(o);
                    }
                }
                return found;
            }
            default:
                throw new Fail(404, error(10014, "api not found"));
        }
    }

    private JsonObject weixinToken(Map<String, String> query) {
        App app = app(data.weixinApps, query.get("appid"), null);
        if (!app.secret.equals(query.get("secret")) || !"authorization_code".equals(query.get("grant_type"))) {
            return weixinError(40125, "invalid appsecret");
        }
        for (WeixinUser user : data.weixinUsers) {
            if (user.codes.remove(query.get("code"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                weixinTokens.put(token, user.openid);
                // The answer lacks the refresh_token that WeChat's token answer also carries.
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                answer.addProperty("expires_in", 7200);
                answer.addProperty("openid", user.openid);
                answer.addProperty("scope", "snsapi_userinfo");
                return answer;
            }
        }
        return weixinError(40029, "invalid code");
    }

    private JsonObject weixinUser(Map<String, String> query) {
        String openid = weixinTokens.get(query.get("access_token"));
        if (openid == null || !openid.equals(query.get("openid"))) {
            return weixinError(40001, "invalid credential, access_token is invalid or not latest");
        }
        for (WeixinUser user : data.weixinUsers) {
            if (user.openid.equals(openid)) {
                // Only three fields come back, whereas WeChat's userinfo also gives sex, province,
                // city, country and privilege.
                JsonObject answer = new JsonObject();
                answer.addProperty("openid", user.openid);
                answer.addProperty("nickname", user.nickname);
                answer.addProperty("headimgurl", user.headimgurl);
                return answer;
            }
        }
        return weixinError(40003, "invalid openid");
    }

    private static App app(List<App> apps, String key, String redirectUri) {
        for (App app : apps) {
            if (app.key.equals(key) && (redirectUri == null || app.redirectUri.equals(redirectUri))) {
                return app;
            }
        }
        throw new Fail(400, error(21322, "redirect_uri_mismatch or unknown client_id"));
    }

    private WeiboUser weiboUser(long uid) {
        for (WeiboUser user : data.weiboUsers) {
            if (user.uid == uid) {
                return user;
            }
        }
        throw new Fail(400, error(20003, "User does not exists!"));
    }

    private static JsonObject user(WeiboUser user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.uid);
        o.addProperty("screen_name", user.screenName);
        o.addProperty("profile_image_url", user.avatarSmall);
        o.addProperty("avatar_large", user.avatarLarge);
        o.addProperty("avatar_hd", user.avatarHd);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("error_code", code);
        return o;
    }

    private static JsonObject weixinError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }

    private static String loginForm(String clientId, String redirectUri, String message) {
        return "<html><body><p>" + message + "</p><form method=\"post\" action=\"/oauth2/authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + clientId + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirectUri + "\">"
                + "<input name=\"userId\"><input name=\"passwd\" type=\"password\">"
                + "<button type=\"submit\">登录</button></form></body></html>";
    }

    /** Puts the form fields of a multipart body into the parameters; returns the "pic" part. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] pic = null;
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (key.equals("pic")) {
                pic = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return pic;
    }

    private static void json(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        BackendServer.send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange exchange, int status, String html) throws IOException {
        BackendServer.send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** An answer with an error status and object. */
    private static class Fail extends RuntimeException {
        final int status;
        final JsonObject answer;

        Fail(int status, JsonObject answer) {
            this.status = status;
            this.answer = answer;
        }
    }
}
