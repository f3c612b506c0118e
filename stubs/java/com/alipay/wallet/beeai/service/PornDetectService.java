// Stand-in for the on-device AI service's porn-frame detector, which the player's content security
// finds by name. There is no model here: init answers at once (Bee_AI_Porn_Detect_Init_Ack, the
// model id is the cloud key), and each frame of Bee_AI_Porn_Detect_Req is scored by a plain rule on
// its pixels, the share of skin-coloured ones, answered as the label "illegal" with that confidence
// (Bee_AI_Porn_Detect_Ack).
package com.alipay.wallet.beeai.service;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.eventbus.EventBusManager;
import com.alipay.mobile.beehive.eventbus.IEventSubscriber;
import com.alipay.mobile.beehive.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

public class PornDetectService {

    private static final IEventSubscriber DETECTOR = new IEventSubscriber() {
        @Override
        public void onEvent(String topic, Object data) {
            Object image = data instanceof Map ? ((Map<?, ?>) data).get("image") : null;
            Map<String, Object> ack = new HashMap<>();
            if (image instanceof Bitmap) {
                JSONObject label = new JSONObject();
                label.put("label", "illegal");
                label.put("conf", skinShare((Bitmap) image));
                JSONObject result = new JSONObject();
                result.put("algoResult", new JSONArray().fluentAdd(label));
                ack.put("status_code", 0);
                ack.put("result", result.toJSONString());
            } else {
                ack.put("status_code", -1);
                ack.put("result", "no image");
            }
            EventBusManager.getInstance().post(ack, "Bee_AI_Porn_Detect_Ack");
        }
    };

    /** Loads the model of the cloud key and answers the init ack; frames are detected from then on. */
    public static void init(String modelCloudKey) {
        EventBusManager.getInstance().register(DETECTOR, ThreadMode.BACKGROUND, "Bee_AI_Porn_Detect_Req");
        Map<String, Object> ack = new HashMap<>();
        ack.put("status_code", 0);
        ack.put("errorMsg", "");
        ack.put("model_id", modelCloudKey);
        EventBusManager.getInstance().post(ack, "Bee_AI_Porn_Detect_Init_Ack");
    }

    /** The share of pixels whose colour is skin's (R > 95, G > 40, B > 20, R above G and B by more than 15). */
    static float skinShare(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int skin = 0;
        for (int pixel : pixels) {
            int r = pixel >> 16 & 0xff;
            int g = pixel >> 8 & 0xff;
            int b = pixel & 0xff;
            if (r > 95 && g > 40 && b > 20 && r - Math.max(g, b) > 15) {
                skin++;
            }
        }
        return pixels.length == 0 ? 0 : skin / (float) pixels.length;
    }
}
