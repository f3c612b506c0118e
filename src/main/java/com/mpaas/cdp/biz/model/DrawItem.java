/*
 * Plain data: x and y place the item as fractions of the picture, e.g. 0.5 and 0.5 put it at the
 * centre.
 */
package com.mpaas.cdp.biz.model;

import java.util.List;

/** Texts drawn over a template picture at a relative position (0..1). */
public class DrawItem {

    public double x;
    public double y;
    public List<TextInfo> textInfos;

    public static class TextInfo {
        public String color;
        public int size;
        public String text;
        public boolean bold;
    }
}
