/*
 * Stands in for the servers of the upgrade module and of the location SDK (which can't be had here),
 * beside the app's backend (see BackendServer), from the "upgradeLbs" part of backend-data.json:
 *  - POST /upgrade/check with {"productVersion"}: the client's upgrade result. A version older than
 *    the backend's appVersion gets the configured resultStatus (202 optional, 203/206 forced, others
 *    normal) with the package's URL and MD5; any other gets 201 and no package.
 *  - GET /lbs/regeo?latitude=&longitude=: the area (adcode) whose box holds the position, 404 outside all.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class UpgradeLbsRoutes {
    /** The status a client older than the backend's version gets; a test may change it. */
    public volatile int resultStatus;

    private final BackendData data;
    private final Path filesDir;

    static class Data {
        int resultStatus;
        List<Area> areas = new ArrayList<>();
    }

    static class Area {
        String adcode;
        String name;
        boolean chineseMainLand;
        double south;
        double north;
        double west;
        double east;
    }

    UpgradeLbsRoutes(HttpServer server, BackendData data, Path filesDir) {
        this.data = data;
        this.filesDir = filesDir;
        resultStatus = data.upgradeLbs.resultStatus;
        server.createContext("/upgrade/check", this::check);
        server.createContext("/lbs/regeo", this::regeo);
    }

    private void check(HttpExchange exchange) throws IOException {
        try {
            String version = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("productVersion").getAsString();
            JsonObject res = new JsonObject();
            res.addProperty("newestVersion", data.appVersion);
            if (BackendServer.compareVersions(data.appVersion, version) > 0) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                res.addProperty("resultStatus", resultStatus);
                res.addProperty("upgradeVersion", data.appVersion);
                res.addProperty("downloadURL", "http://" + host + "/files/" + data.apkFile);
                res.addProperty("fullMd5", md5(Files.readAllBytes(filesDir.resolve(data.apkFile))));
            } else {
                res.addProperty("resultStatus", 201);
            }
            send(exchange, 200, res);
        } catch (RuntimeException e) {
            send(exchange, 400, new JsonObject());
        } finally {
            exchange.close();
        }
    }

    private void regeo(HttpExchange exchange) throws IOException {
        try {
            double latitude = Double.NaN;
            double longitude = Double.NaN;
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("latitude")) {
                    latitude = Double.parseDouble(kv[1]);
                } else if (kv[0].equals("longitude")) {
                    longitude = Double.parseDouble(kv[1]);
                }
            }
            for (Area area : data.upgradeLbs.areas) {
                if (latitude >= area.south && latitude <= area.north && longitude >= area.west && longitude <= area.east) {
                    JsonObject address = new JsonObject();
                    address.addProperty("adcode", area.adcode);
                    address.addProperty("name", area.name);
                    address.addProperty("chineseMainLand", area.chineseMainLand);
                    send(exchange, 200, address);
                    return;
                }
            }
            send(exchange, 404, new JsonObject());
        } catch (RuntimeException e) {
            send(exchange, 400, new JsonObject());
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        BackendServer.send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
