/*
 * Holds one player's settings and loaded data, which the player and CDPLottiePlayer.params set and
 * which are read back through getters. The JSON is kept twice: lottieTemplate as it was loaded and
 * lottieJson as it is played, so the variables can be filled again from the template with new
 * values. Image assets are kept as bytes and decoded only when needed.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.android.phone.lottie.LottieComposition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a player plays and how: the animation (inline JSON, a path or URL, or a zip by its id and
 * md5), its images and placeholder, the speed and repeats, and the values of a variable
 * animation's ${name} placeholders.
 */
public class LottieParams {

    /**
     * Until set, speed is 1.0 and repeatCount is 0.
     */
    private float speed = 1.0f;
    private int repeatCount;
    private boolean autoPlay;
    private boolean autoReverse;
    private boolean optimize;
    private String djangoId;
    private String md5;
    private String path;
    private String placeholder;
    private String elementId;
    private String assetsPath = "";
    private String lottieJson;
    /** The JSON as loaded, before its variables were filled. */
    private String lottieTemplate;
    private File lottieFile;
    private Map<String, String> lottieParams;
    private LottieComposition lottieComposition;
    /**
     * The map is wrapped by Collections.synchronizedMap, so single puts and gets may come from
     * several threads. Iterating over it still needs a lock on the map.
     */
    private final Map<String, Asset> assets = Collections.synchronizedMap(new HashMap<String, Asset>());
    private Asset placeHolderAsset;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /** -1 repeats for ever. */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAutoReverse() {
        return autoReverse;
    }

    public boolean isOptimize() {
        return optimize;
    }

    public String getDjangoId() {
        return djangoId;
    }

    public void setDjangoId(String djangoId) {
        this.djangoId = djangoId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getElementId() {
        return elementId;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public String getLottieJson() {
        return lottieJson;
    }

    public void setLottieJson(String lottieJson) {
        this.lottieJson = lottieJson;
        // Setting the JSON resets the template as well, so a later fill starts from this text.
        this.lottieTemplate = lottieJson;
    }

    public File getLottieFile() {
        return lottieFile;
    }

    public void setLottieFile(File lottieFile) {
        this.lottieFile = lottieFile;
    }

    public Map<String, String> getLottieParams() {
        return lottieParams;
    }

    public void setLottieParams(Map<String, String> lottieParams) {
        this.lottieParams = lottieParams;
    }

    /** Whether the animation has ${name} placeholders to fill. */
    public boolean isVariableLottie() {
        // This checks the template, not the filled JSON, so an animation stays variable after its
        // values are filled.
        return lottieTemplate != null && lottieTemplate.contains("${");
    }

    /** Fills the placeholders of the loaded JSON with the values set. */
    public void setupLottieJsonWithVariableParams() {
        // The JSON is always rebuilt from the template. With template {"t":"${name}"}, name=A
        // gives {"t":"A"}, and a later name=B gives {"t":"B"}. With no values set, the JSON
        // becomes the template again.
        lottieJson = LottieHelper.replaceLottieStringWithParams(lottieTemplate, lottieParams);
    }

    public LottieComposition getLottieComposition() {
        return lottieComposition;
    }

    /** The images of the animation by their asset id. */
    public Map<String, Asset> getAssets() {
        // Returns the live map, not a copy, so changes made through it change these params.
        return assets;
    }

    public Asset getPlaceHolderAsset() {
        return placeHolderAsset;
    }

    public void setPlaceHolderAsset(Asset placeHolderAsset) {
        this.placeHolderAsset = placeHolderAsset;
    }

    /** What the player's trace logs name the animation by. */
    public Map<String, String> getSourceData() {
        // The values may be null, and the map is new on each call.
        Map<String, String> data = new HashMap<>();
        data.put("path", path);
        data.put("djangoId", djangoId);
        data.put("elementId", elementId);
        return data;
    }

    @Override
    public String toString() {
        // Only the JSON's length is included, so the log line stays short even for a large
        // animation.
        return "LottieParams{path=" + path + ", djangoId=" + djangoId + ", md5=" + md5 + ", placeholder=" + placeholder
                + ", speed=" + speed + ", repeatCount=" + repeatCount + ", autoPlay=" + autoPlay + ", autoReverse=" + autoReverse
                + ", variables=" + lottieParams + ", json=" + (lottieJson == null ? 0 : lottieJson.length()) + " chars}";
    }

    /** An image of the animation, kept as its bytes. */
    public static class Asset {
        private byte[] bytes;

        public Asset(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Reads the stream to its end and leaves it open for the caller to close. A read error
         * becomes an unchecked IllegalStateException.
         */
        public Asset(InputStream in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            this.bytes = out.toByteArray();
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The decoded image, or null when there are no bytes or they are no image. */
        public Bitmap getBitmap() {
            // Decodes anew on every call, so each call gives a new Bitmap; nothing is cached.
            return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
