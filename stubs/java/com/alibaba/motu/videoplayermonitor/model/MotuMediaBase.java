// Stand-in for the video monitor's record of a video: what is played, and by which player. Its
// public fields and extra data become the dimensions of a report (UtProxy.commitStatistics).
package com.alibaba.motu.videoplayermonitor.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MotuMediaBase {
    public MotuMediaType mediaType;
    public String videoFormat;
    public String playerCore;
    public Map<String, String> extInfoData = new HashMap<>();

    /** The public fields of the object declared in the class and its supers up to upTo, as text, then the extra data. */
    public static Map<String, String> fieldsAsText(Object object, Class<?> upTo, Map<String, String> extra) {
        Map<String, String> map = new HashMap<>();
        for (Class<?> cls = object.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            addFields(object, cls, map, false);
            if (cls == upTo) {
                break;
            }
        }
        if (extra != null) {
            map.putAll(extra);
        }
        return map;
    }

    /** The public number fields of the object, then the extra data. */
    public static Map<String, Double> fieldsAsNumbers(Object object, Map<String, Double> extra) {
        Map<String, Double> map = new HashMap<>();
        addFields(object, object.getClass(), map, true);
        if (extra != null) {
            map.putAll(extra);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static void addFields(Object object, Class<?> cls, Map<String, ?> map, boolean numbers) {
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isPublic(field.getModifiers()) || Modifier.isStatic(field.getModifiers()) || Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                Object value = field.get(object);
                if (numbers && value instanceof Number) {
                    ((Map<String, Double>) map).put(field.getName(), ((Number) value).doubleValue());
                } else if (!numbers) {
                    ((Map<String, String>) map).put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Map<String, String> toBaseMap() {
        return fieldsAsText(this, MotuMediaBase.class, extInfoData);
    }
}
