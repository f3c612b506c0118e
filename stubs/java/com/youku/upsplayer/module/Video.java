// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Video {
    public String title;
    public long id;
    public String encodeid;
    public String category_letter_id;
    public Subcategory[] subcategories;
    public double seconds;
    public String transfer_mode;
    public String[] type;
    public String ctype;
    public String vrType;

    public static class Subcategory {
        public String id;
    }
}
