/*
 * Detects ads that use the text-image template and turns the template's JSON text into a list of
 * DrawItem objects, each with a position and a list of styled text runs.
 */
package com.mpaas.cdp.biz.misc;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.cdp.biz.model.DrawItem;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.List;

public class TemplateHelper {

    public static boolean isTextImageTemplate(SpaceObjectInfo ad) {
        return ad != null && ad.bizExtInfo != null && ad.bizExtInfo.containsKey("layoutTextElements");
    }

    /**
     * Example: [{"x":0.1,"y":0.2,"s":[{"c":"FF0000","s":12,"t":"Hi","b":1}]}] gives one item at
     * (0.1, 0.2) with one bold run of size 12 and color "#FF0000". Any exception, such as bad JSON
     * or a missing color, discards every item, and an empty result is returned as null, so callers
     * get a complete list or null.
     */
    public static List<DrawItem> resolve(String data) {
        List<DrawItem> drawTask = new ArrayList<DrawItem>();
        try {
            JSONArray ja = JSONArray.parseArray(data);

            if (ja != null) {
                for (int i = 0; i < ja.size(); i++) {
                    DrawItem drawItem = new DrawItem();
                    JSONObject itemJson = JSONObject.parseObject(ja.getString(i));
                    drawItem.x = itemJson.getDouble("x");
                    drawItem.y = itemJson.getDouble("y");
                    JSONArray js = JSONArray.parseArray(itemJson.getString("s"));
                    // An item without an "s" array is still added, with textInfos left null.
                    if (js != null) {
                        for (int k = 0; k < js.size(); k++) {
                            JSONObject textJson = JSONObject.parseObject(js.getString(k));
                            DrawItem.TextInfo ti = new DrawItem.TextInfo();
                            // A missing leading '#' is added so the value has the form
                            // Color.parseColor expects.
                            ti.color = textJson.getString("c").startsWith("#") ? textJson.getString("c") : "#" + textJson.getString("c");
                            // make sure color string ok
                            Color.parseColor(ti.color);
                            ti.size = textJson.getIntValue("s");
                            ti.text = textJson.getString("t");
                            if (textJson.getIntValue("b") == 1) {
                                ti.bold = true;
                            }
                            if (drawItem.textInfos == null) {
                                drawItem.textInfos = new ArrayList<DrawItem.TextInfo>();
                            }
                            drawItem.textInfos.add(ti);
                        }
                    }
                    drawTask.add(drawItem);
                }
            }
        } catch (Exception e) {
            AdLog.e("TemplateResolve", e);
            drawTask.clear();
        }

        if (drawTask.isEmpty()) {
            AdLog.w("templateResolve failed, result:" + drawTask);
        } else {
            AdLog.d("templateResolve result:" + drawTask);
        }

        return drawTask.isEmpty() ? null : drawTask;
    }
}
