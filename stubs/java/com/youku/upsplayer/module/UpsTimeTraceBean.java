// Stand-in for a part of the UPS server's answer about a video, as GetUps parses it (see backend-data.json, "ups").
package com.youku.upsplayer.module;

/** How long the parts of a UPS request took, in ms. */
public class UpsTimeTraceBean {
    public long timeGetCkey;
    public long timeStartParseResult;
    public long timeEndParse;
}
