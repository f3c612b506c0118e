// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

public class Controller {
    public String is_phone_stream;
    public int stream_mode;
}
