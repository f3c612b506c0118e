/*
 * The state of the stand-in backend (see BackendServer), as read from backend-data.json and changed in memory.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class BackendData {
    String appVersion;
    String apkFile;
    List<User> users = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Module> modules = new ArrayList<>();
    /** Message categories with their messages, by kind: handle, notify, handled. */
    Map<String, List<Category>> messageCategories;
    List<Binding> rfidBindings = new ArrayList<>();
    List<JsonObject> feedback = new ArrayList<>();
    List<JsonObject> tracking = new ArrayList<>();
    /** Weibo's and WeChat's side (see ShareBackend). */
    ShareBackend.Data share;
    UpgradeLbsRoutes.Data upgradeLbs;
    /** The video-info server's videos by id (see UpsRoutes). */
    JsonObject ups;

    User user(String loginName) {
        for (User user : users) {
            if (user.loginName.equals(loginName)) {
                return user;
            }
        }
        return null;
    }

    List<Category> categories(String kind) {
        List<Category> categories = messageCategories == null ? null : messageCategories.get(kind);
        return categories == null ? Collections.emptyList() : categories;
    }

    static class User {
        String loginName;
        String password;
        String userName;
        String avatarUrl;
        List<JsonObject> roles = new ArrayList<>();
        boolean faceEnrolled;
        /** Ids (Applet.id) of the favourite applets, in order. */
        List<String> favorites = new ArrayList<>();
    }

    static class Banner {
        String id;
        String url;
    }

    static class Module {
        String name;
        List<Applet> applet = new ArrayList<>();

        Module() {
        }

        Module(String name, List<Applet> applet) {
            this.name = name;
            this.applet = applet;
        }
    }

    static class Applet {
        String id;
        String appId;
        String name;
        String icon;
        String remarks;
    }

    static class Category {
        String categoryId;
        String categoryName;
        String aliasAppletId;
        List<Message> messages = new ArrayList<>();

        /** The category as the app's CategoryEntity, without its messages. */
        JsonObject header() {
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", categoryId);
            o.addProperty("categoryName", categoryName);
            o.addProperty("aliasAppletId", aliasAppletId);
            return o;
        }
    }

    static class Message {
        String id;
        String subject;
        String createTime;
        String alerting;
        String content;
        List<String> tags = new ArrayList<>();
        boolean read;
        boolean handled;
    }

    static class Binding {
        String barcode;
        String rfidCodeOne;
        String rfidCodeTwo;
        String createBy;
        String createTime;
    }
}
