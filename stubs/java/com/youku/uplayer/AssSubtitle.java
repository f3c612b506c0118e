// Stand-in for a subtitle line of the native player; MediaPlayer shows no subtitles, so none is made.
package com.youku.uplayer;

public class AssSubtitle {
}
