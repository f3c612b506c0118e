// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

/** Where and when a watermark shows: pixels from the video's corner, its size, start and duration in ms. */
public class DisplayDTOS {
    public float posX;
    public float posY;
    public int width;
    public int height;
    public int start;
    public int duration;
}
