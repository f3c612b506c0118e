// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Watermark {
    public int rsType;
    public int refWnd;
    public int refCoord;
    public int displayMode;
    public int type;
    public String text;
    public String rsUrl;
    public DisplayDTOS[] displayDTOS;
}
