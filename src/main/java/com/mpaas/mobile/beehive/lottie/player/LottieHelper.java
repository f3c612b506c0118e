/*
 * Static helpers that load animations and read their JSON. getResourceWithUrl turns any kind of
 * URL into a WebResourceResponse for a WrapResponseListener, and getResourceFromDjangoId reaches
 * the JSON through a zip that it downloads and unpacks. The readers pick out image assets, frame
 * sequences and ${name} variables. Results and errors go to the listener; the zip path runs on a
 * background thread, so its listener is called there.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.WebResourceResponse;

import com.alipay.android.phone.lottie.LottieAnimationView;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.mobile.beehive.lottie.util.DownloadFileUtils;
import com.mpaas.mobile.beehive.lottie.util.LogUtils;
import com.mpaas.mobile.beehive.lottie.util.MultiThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Where a player's animation, images and placeholder come from, and what its JSON says. */
public class LottieHelper {

    private static final String TAG = "LottieHelper";
    /** The repeats an optimized animation that would loop for ever plays. */
    private static final int OPTIMIZED_REPEAT_COUNT = 3;

    /**
     * Reads the resource of a URL: an http(s) URL is downloaded (and kept), "file:" is a local
     * file, "data:…;base64," is inline, anything else is a file of the app's assets.
     */
    public static void getResourceWithUrl(String url, DownloadFileUtils.WrapResponseListener listener) {
        // The order of checks matters: an http(s) URL never reaches the file, data or asset cases.
        // The url must not be null.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            DownloadFileUtils.getFileFromUrl(url, listener);
            return;
        }
        try {
            InputStream in;
            // For "file:" the prefix is cut off and the rest is opened as a path. For data URLs,
            // the text after ";base64," (8 characters, hence the + 8) is decoded. Anything else is
            // opened from the assets by its name.
            if (url.startsWith("file:")) {
                in = new FileInputStream(url.substring("file:".length()));
            } else if (url.startsWith("data:") && url.contains(";base64,")) {
                in = new ByteArrayInputStream(Base64.decode(url.substring(url.indexOf(";base64,") + 8), Base64.NO_WRAP));
            } else {
                in = LauncherApplicationAgent.getInstance().getApplicationContext().getAssets().open(url);
            }
            // The stream is handed over open, with a generic mime type and no encoding. The
            // listener owns it and must close it.
            listener.onGetResponse(new WebResourceResponse("application/octet-stream", null, in));
        } catch (IOException e) {
            listener.onError(e.toString());
        }
    }

    /**
     * Downloads the animation's zip (by its id, checked against the md5), unpacks it once and
     * reads the JSON in it, off the calling thread.
     */
    public static void getResourceFromDjangoId(final String djangoId, final String md5,
                                               final DownloadFileUtils.WrapResponseListener listener) {
        MultiThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The zip is downloaded and unpacked only while no folder exists, so later calls
                // read the kept folder without using the network.
                if (DownloadFileUtils.getLottieFolder(djangoId) == null) {
                    String zip = DownloadFileUtils.loadMeidaSyncAsString(djangoId, DownloadFileUtils.MULTI_MEDIA_BIZ_TYPE, md5);
                    // An empty path means the download gave nothing. Either failure sets
                    // UNZIP_FAILED before onError, so the listener can read the code while
                    // handling the error.
                    if (zip.isEmpty() || !DownloadFileUtils.unzipLottieSync(djangoId, zip)) {
                        listener.setErrorCode(DownloadFileUtils.WrapResponseListener.UNZIP_FAILED);
                        listener.onError("cannot download or unzip " + djangoId);
                        return;
                    }
                }
                File folder = DownloadFileUtils.getLottieFolder(djangoId);
                // Only the folder's top level is searched, and the first name ending in .json is
                // used. listFiles gives no fixed order, so if there are several JSON files, which
                // one is read is not fixed.
                File[] files = folder == null ? null : folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".json")) {
                            getResourceWithUrl("file:" + file.getAbsolutePath(), listener);
                            return;
                        }
                    }
                }
                // Reached when the folder is missing, cannot be listed or holds no JSON file.
                listener.setErrorCode(DownloadFileUtils.WrapResponseListener.LOTTIE_FILE_IS_EMPTY);
                listener.onError("no animation in " + djangoId);
            }
        });
    }

    /** Puts each value in place of its ${name} placeholder. */
    public static String replaceLottieStringWithParams(String lottie, Map<String, String> params) {
        if (lottie == null || params == null) {
            return lottie;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each entry replaces every occurrence of its placeholder. A null value becomes the
            // text "null", and placeholders with no entry stay as they are. Example: "${title}"
            // with title=Sale gives "Sale".
            lottie = lottie.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return lottie;
    }

    /** The images of the animation: asset id to its folder and file ("u" + "p"), or inline data. */
    public static HashMap<String, String> getAssetsFromJson(JSONObject lottieJson) {
        HashMap<String, String> result = new HashMap<>();
        JSONArray assets = lottieJson.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            // Entries without "p" carry no image file and are skipped.
            if (asset != null && asset.has("p")) {
                // optString gives "" for a missing key. So u "images/" with p "img_0.png" gives
                // "images/img_0.png", and a p with no u, such as inline data, stays as it is. A
                // repeated id keeps the last entry.
                result.put(asset.optString("id"), asset.optString("u") + asset.optString("p"));
            }
        }
        return result;
    }

    /** The same as getAssetsFromJson, from a reader standing at the "assets" array. */
    public static HashMap<String, String> prepareAssets(JsonReader reader) throws IOException {
        HashMap<String, String> result = new HashMap<>();
        // The reader must be at the array's start. On return it is just past the array, ready for
        // the caller's next name.
        reader.beginArray();
        while (reader.hasNext()) {
            Map<String, String> asset = readStrings(reader);
            if (asset.containsKey("p")) {
                // Unlike the JSONObject form, a missing id becomes a null key here.
                result.put(asset.get("id"), (asset.containsKey("u") ? asset.get("u") : "") + asset.get("p"));
            }
        }
        reader.endArray();
        return result;
    }

    /** The frame sequences of a reader standing at "players": {"frameControl": [{start, end, repeatCount}]}. */
    public static FramePlayController.FramePlayCommand[] preparePlayControl(JsonReader reader, LottiePlayer player) {
        List<FramePlayController.FramePlayCommand> commands = new ArrayList<>();
        try {
            // Every key of the object is consumed, but only frameControl is read; the rest are
            // skipped.
            reader.beginObject();
            while (reader.hasNext()) {
                if (!LottiePlayer.KEY_FRAME_CONTROL.equals(reader.nextName())) {
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    Map<String, String> command = readStrings(reader);
                    // Each value may be a JSON number or a numeric string, so
                    // {"start":0,"end":30,"repeatCount":2} gives the command (0, 30, 2). A missing
                    // key, or a value such as 30.5, makes parseInt throw.
                    commands.add(new FramePlayController.FramePlayCommand(player, Integer.parseInt(command.get("start")),
                            Integer.parseInt(command.get("end")), Integer.parseInt(command.get("repeatCount"))));
                }
                reader.endArray();
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "preparePlayControl", e);
        }
        return commands.toArray(new FramePlayController.FramePlayCommand[0]);
    }

    /** An object's plain values as strings; nested values are skipped. */
    private static Map<String, String> readStrings(JsonReader reader) throws IOException {
        Map<String, String> values = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            // nextString also reads a number and returns its text. Booleans, nulls, objects and
            // arrays are skipped.
            if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                values.put(name, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return values;
    }

    /** An optimized animation that would loop for ever plays a few times only. */
    public static void setLottieRepeatCount(LottieAnimationView view) {
        // The count is set whatever the view's current repeat count is. Deciding that the
        // animation would loop for ever is left to the caller.
        view.setRepeatCount(OPTIMIZED_REPEAT_COUNT);
    }
}
