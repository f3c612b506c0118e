/*
 * Tracks the statistics for one playback by holding a set of sub-trackers and sending each event
 * to the right one. startVpm and stopVpm bracket a VPM session through the sessionStarted flag:
 * startVpm sends play-start data to vvTrack, and stopVpm commits either live or VOD statistics.
 * Player errors are recorded by errorTrack and committed only while no session is started.
 * reportCompletion takes a snapshot of the player's state, numbered by an increasing sequence, and
 * commits it through oneChangeTrack.
 */
package com.youku.playerservice.statistics;

import android.content.Context;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.track.OneChangeTrack;
import com.youku.playerservice.util.SessionUnitil;
import com.youku.uplayer.PlayerLoadingEndMsg;

/**
 * 本次播放跟踪
 * 
 * 内部持有5个track
 * playTimeTrack PlayTimeTrack
 * impairmentTrack ImpairmentTrack
 * errorTrack ErrorTrack
 * vvTrack VVTrack
 * oneChangeTrack OneChangeTrack
 *
 */
public class Track extends AbsTrack {

    public static String cdnLabel = "cdn";

    public final String playType = "回看或预约";

    public boolean suspended = false;
    /**
     * sessionStarted makes startVpm and stopVpm alternate, so each session is started once and
     * reported once; repeated calls do nothing.
     */
    public boolean enabled, sessionStarted; // 启用、会话已经启动
    public boolean ended;
    public double elapsedSeconds;

    private Context context;
    private final Player player; // 引用player

    public final PlayTimeTrack playTimeTrack; // 累计观看时长
    public final ImpairmentTrack impairmentTrack; // 累计卡顿,loading状态 时长
    public final ErrorTrack errorTrack;
    public final VVTrack vvTrack;

    /**
     * Starts at -1 so that the first nextSequence call returns 0.
     */
    private int sequence = -1;

    public final OneChangeTrack oneChangeTrack;

    public Track(Context context, Player player, PlayerTrack playerTrack) {

        this.context = context;
        this.player = player;
        this.playTimeTrack = new PlayTimeTrack();
        // ImpairmentTrack, ErrorTrack and VVTrack get this instance so they can reach the shared
        // player and context.
        this.impairmentTrack = new ImpairmentTrack(this);
        this.errorTrack = new ErrorTrack(this);
        this.vvTrack = new VVTrack(playerTrack, this);
        this.oneChangeTrack = new OneChangeTrack();
    }

    public final Player getPlayer() {
        return player;
    }

    public final Context getContext() {
        return context;
    }

    public final void startSession() {
        // Replaces the process-wide SessionUnitil.currentSession, then clears the suspended flag
        // before marking the play start.
        SessionUnitil.currentSession = SessionUnitil.newSession();

        this.resume();

        vvTrack.markPlayStart();
    }

    public final void suspend() {
        // 会话暂停
        this.suspended = true;
        // The suspended flag stays set until startSession or reportPlayInfo calls resume.
        vvTrack.onRealVideoStart();
    }

    private void reportPlayInfo(PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        prepareReport();

        // A null argument falls back to the player's current video info; if that is also null, the
        // VOD branch is taken.
        if (sdkVideoInfo == null) {
            sdkVideoInfo = this.player.getVideoInfo();
        }
        if (sdkVideoInfo != null && sdkVideoInfo.isHls()) {
            vvTrack.commitLivePlayStatistics(playVideoInfo, sdkVideoInfo);
        } else {
            vvTrack.commitVodPlayStatistics(playVideoInfo, sdkVideoInfo);
        }

        // Suspension is cleared only after the statistics are committed.
        this.resume();
    }

    private void resume() {
        this.suspended = false;
    }

    // 观看时长
    public final PlayTimeTrack getPlayTimeTrack() {
        return playTimeTrack;
    }

    public final void onLoadingEnd(PlayerLoadingEndMsg msg) {
        errorTrack.onLoadingEnd(msg);
    }

    public final void onPlayerError(int what, int extra, PlayVideoInfo playVideoInfo, SdkVideoInfo videoInfo) {

        // The extra code is recorded before the early return, so it is kept even after a session
        // has started.
        errorTrack.recordErrorCode(extra);

        // Commits only when video info exists and no VPM session is running.
        if (videoInfo == null || sessionStarted) {
            return;
        }

        // 网络类错误在非本地播放时记为-996，否则按下面的规则判断
        if ((what == 1006 || what == 1005
                || what == 2004 || what == 1111 || what == 1008 || what == 1010 || what == 1023 || what == 3001 || what == 3002)
                && !"local".equals(player.getVideoInfo().getNetworkType())) {
            videoInfo.getExtras().putString("playCode", "-996");
            errorTrack.commitError(playVideoInfo, videoInfo, new TrackVpmErrorInfo(null, extra));
        } else if (("local".equals(videoInfo.getNetworkType()) && what == 1006) || what == 2004 || what == 1005 || what == 1009 || what == 3001
                || what == 3002) {
            videoInfo.getExtras().putString("playCode", "-106");
            errorTrack.commitError(playVideoInfo, videoInfo, new TrackVpmErrorInfo(null, extra));
        } else if (what == 1) {
            videoInfo.getExtras().putString("playCode", "-996");
            errorTrack.commitError(playVideoInfo, videoInfo, new TrackVpmErrorInfo(null, extra));
        }
    }

    public final void reportError(PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo, TrackVpmErrorInfo vpmErrorInfo) {
        errorTrack.commitError(playVideoInfo, sdkVideoInfo, vpmErrorInfo);
    }

    public final void reportCompletion(boolean completed) {
        
        // setVpmIndex uses nextSequence, so the first completion report gets index 0 and each
        // later one gets the next number.
        oneChangeTrack.setVideoFrameRate(player.getVideoFrameRate()).setAvgVideoBitrate(player.getAvgVideoBitrate()).setCurrentPosition(player.getCurrentPosition())
                .setVpmIndex(nextSequence());
        oneChangeTrack.commitOneChange(player.getVideoInfo(), completed, player.getVideoInfo().isHls());

    }

    private void prepareReport() {
        this.player.getVideoInfo();
        // Pauses vvTrack before its statistics are committed.
        vvTrack.pause();
    }


    public final void markEnded() {
        ended = true;
    }

    protected final String getEndedFlag() {
        // Gives the ended state as the string "1" or "0".
        return ended ? "1" : "0";
    }

    public final int nextSequence() {
        return ++sequence;
    }

    public final void startVpm(SdkVideoInfo playInfo) {
        if (sessionStarted) {
            return;
        }
        // Fills in a missing PlayVideoInfo from the player before trackPlayStart reads it.
        if (playInfo.getPlayVideoInfo() == null) {
            playInfo.setPlayVideoInfo(player.getPlayVideoInfo());
        }
        this.vvTrack.trackPlayStart(playInfo, playInfo.getPlayVideoInfo());
        sessionStarted = true;
    }

    public final void stopVpm(SdkVideoInfo playInfo) {
        if (!sessionStarted) {
            return;
        }
        // Fills in the same way as startVpm, so reportPlayInfo gets a non-null PlayVideoInfo
        // unless the player has none.
        if (playInfo.getPlayVideoInfo() == null) {
            playInfo.setPlayVideoInfo(player.getPlayVideoInfo());
        }
        reportPlayInfo(playInfo.getPlayVideoInfo(), playInfo);
        sessionStarted = false;
    }
}
