/*
 * Sends playback heartbeat events through VpmProxy, at most one per interval. The constructor
 * starts a background read of the VIP and login flags from the player config extras. The setters
 * store network figures that the next beat reports. beatIfDue is meant to be called repeatedly;
 * when the interval has passed, it builds dimensions from the current video info and the stored
 * fields, and commits them with an empty measure map.
 */
package com.youku.playerservice.statistics;

import android.os.AsyncTask;
import android.util.Log;

import com.youku.playerservice.Player;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;

import java.util.HashMap;
import java.util.Map;

// This class is to report heart beats when needed.
public class HeartBeatReporter {
    private Player player;

    /**
     * Minimum gap between beats in milliseconds; lastBeatTime starts at zero, so the first
     * beatIfDue call always sends.
     */
    long beatInterval = 60 * 1000; // 60s
    long lastBeatTime;
    boolean isVip;
    boolean isLogin;
    private String netWorkSpeed;
    private int netWorkIncome;
    private int aascEnabled;

    public HeartBeatReporter(Player p)
    {
        player = p;
        checkVipAndLogin();
    }

    private void checkVipAndLogin() {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // If the isVip entry is missing, the string call throws and isLogin is never
                    // read, so both flags stay false; beats sent before this task finishes also
                    // report false.
                    isVip = ((String) player.getPlayerConfig().getExtras()
                            .get("isVip")).equalsIgnoreCase("true");
                    isLogin = ((String) player.getPlayerConfig().getExtras()
                            .get("isLogin")).equalsIgnoreCase("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    private void sendHeartBeat()
    {

        Log.d("HeartBeat", "beat!");
        Map<String, String> dimension = new HashMap<String, String>();
        Map<String, Double> measure = new HashMap<String, Double>();
        String format = MappingTable.getVideoFormatByQuality(player.getVideoInfo().getQuality());
        dimension.put("vid", player.getVideoInfo().getVid());
        dimension.put("playWay", player.getVideoInfo().isReady() ? "local" : "net");
        dimension.put("isRTMPE", player.getVideoInfo().isRtmp() + "");
        dimension.put("isP2P", "false");
        dimension.put("memberType", isVip ? "vip" : "n/a");
        dimension.put("isLogin", isLogin + "");
        // A quality with no mapped format ("-1") is reported as its raw quality value instead.
        dimension.put("format", "-1".equals(format) ? player.getVideoInfo().getQuality() + "" : format);
        dimension.put("videoType", player.getVideoInfo().getVideoCtype());
        dimension.put("netWorkIncome", netWorkIncome + "");
        dimension.put("AASC_Enabled", aascEnabled + "");
        dimension.put("netWorkSpeed", netWorkSpeed);

        VpmProxy.commitHeartbeat(dimension, measure);
    }

    public final void beatIfDue()
    {
        // check if need to beat
        if (System.currentTimeMillis() - lastBeatTime < beatInterval)
            return;

        // update last beat time
        lastBeatTime = System.currentTimeMillis();

        // The timestamp is set before sending, so a send that throws still waits a full interval
        // before the next try.
        sendHeartBeat();
    }

    public final void setNetWorkIncome(int netWorkIncome) {
        this.netWorkIncome = netWorkIncome;
    }

    public final void setNetWorkSpeed(Object netWorkSpeed) {
        // A null argument is stored as the text "null"; before any call the field stays null.
        this.netWorkSpeed = String.valueOf(netWorkSpeed);
    }

    public final void setAascEnabled(int aascEnabled) {
        this.aascEnabled = aascEnabled;
    }
}
