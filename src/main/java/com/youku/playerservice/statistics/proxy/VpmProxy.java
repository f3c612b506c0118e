/*
 * Reports video-player monitoring records through UtProxy, each under page "vpm" with a monitor
 * point naming the record type. For each monitor point, the first call builds the dimension and
 * measure name sets, registers them with UtProxy and sets a static flag; every call then commits
 * the record's maps with commitStatistics. Because registration happens once per process, the
 * registered names come from the first call's extension data only. Keys that appear only in later
 * records are committed but never registered. A flag is set even when UtProxy has no sender yet,
 * so a point first hit before UtProxy.init stays unregistered for the rest of the process.
 * commitError skips registration and uses the caller's page.
 */
package com.youku.playerservice.statistics.proxy;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.youku.player.util.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VpmProxy {
   /**
    * Once-per-process registration flags; each commit method checks and then sets its own.
    */
   private static Boolean errorInfoSent = Boolean.valueOf(false);
   private static Boolean beforePlaySent = Boolean.valueOf(false);
   private static Boolean playingSent = Boolean.valueOf(false);
   private static Boolean impairmentSent = Boolean.valueOf(false);
   private static Boolean pendingSent = Boolean.valueOf(false);
   private static Boolean mediaSent = Boolean.valueOf(false);
   private static Boolean onePlaySent = Boolean.valueOf(false);
   private static Boolean statisticsSent = Boolean.valueOf(false);
   private static Boolean oneChangeSent = Boolean.valueOf(false);
   private static Boolean heartbeatSent = Boolean.valueOf(false);

   public static void commitPlayError(MotuVideoPlayErrInfo errInfo, MotuVideoPlayErrStatisticsInfo errStatisticsInfo, Boolean isPlaying) {
      // A null isPlaying only logs. On the other path errInfo and errStatisticsInfo must be
      // non-null, since both are dereferenced.
      if (isPlaying != null) {
         UtProxy.isEnabled();
         String monitorPoint;
         // True exactly when the flag for the chosen monitor point is still false, so the inner
         // flag checks below always pass. Example: the first call with isPlaying true registers
         // under "playing"; a later true call takes the else-if branch and only commits. The first
         // false call still registers "beforePlay".
         if (isPlaying.booleanValue() && !playingSent.booleanValue() || !isPlaying.booleanValue() && !beforePlaySent.booleanValue()) {
            Set dimensions = new LinkedHashSet();
            dimensions.add("mediaType");
            dimensions.add("videoFormat");
            dimensions.add("sourceIdentity");
            dimensions.add("playerCore");
            dimensions.add("isSuccess");
            dimensions.add("videoErrorCode");
            dimensions.add("videoErrorMsg");
            dimensions.add("bussinessType");
            dimensions.add("playWay");
            dimensions.add("videoPlayType");
            dimensions.add("cdnIP");
            dimensions.add("ccode");
            // Extension keys add to the fixed names; a null or empty map adds none.
            if (errInfo.extInfoData != null && errInfo.extInfoData.size() > 0) {
               dimensions.addAll(errInfo.extInfoData.keySet());
            }

            // Error measures have no fixed names, only those from the extension statistics.
            Set measures = new LinkedHashSet();
            if (errStatisticsInfo.extStatisticsData != null && errStatisticsInfo.extStatisticsData.size() > 0) {
               measures.addAll(errStatisticsInfo.extStatisticsData.keySet());
            }

            if (isPlaying.booleanValue()) {
               monitorPoint = "playing";
               if (!playingSent.booleanValue()) {
                  UtProxy.getInstance().register(dimensions, measures);
                  playingSent = Boolean.valueOf(true);
               }
            } else {
               monitorPoint = "beforePlay";
               if (!beforePlaySent.booleanValue()) {
                  UtProxy.getInstance().register(dimensions, measures);
                  beforePlaySent = Boolean.valueOf(true);
               }
            }
         } else if (isPlaying.booleanValue()) {
            monitorPoint = "playing";
         } else {
            monitorPoint = "beforePlay";
         }

         // Runs on every non-null call, whether or not registration happened above.
         UtProxy.getInstance().commitStatistics("vpm", monitorPoint, errInfo.toMap(), errStatisticsInfo.toMap());
      } else {
         Logger.d("VPM", "VideoPlayErrInfo is null");
      }

   }

   /**
    * mediaBase and impairment must be non-null. The dimensions come from toBaseMap rather than
    * toMap.
    */
   public static void commitImpairment(MotuMediaBase mediaBase, ImpairmentStatisticsInfo impairment) {
      UtProxy.isEnabled();
      if (!impairmentSent.booleanValue()) {
         // The names built here include mediaBase's extension keys, but the committed dimensions
         // come from toBaseMap, so registered names and committed keys can differ.
         Set dimensions = new LinkedHashSet();
         dimensions.add("videoFormat");
         dimensions.add("mediaType");
         dimensions.add("sourceIdentity");
         dimensions.add("playerCore");
         dimensions.add("ccode");
         if (mediaBase.extInfoData != null && mediaBase.extInfoData.size() > 0) {
            dimensions.addAll(mediaBase.extInfoData.keySet());
         }

         Set measures = new LinkedHashSet();
         // Only two fixed measure names are registered, plus the extension keys of the first
         // impairment record.
         measures.add("impairmentDuration");
         measures.add("impairmentInterval");
         if (impairment.extStatisticsData != null && impairment.extStatisticsData.size() > 0) {
            measures.addAll(impairment.extStatisticsData.keySet());
         }

         UtProxy.getInstance().register(dimensions, measures);
         impairmentSent = Boolean.valueOf(true);
      }

      UtProxy.getInstance().commitStatistics("vpm", "impairment", mediaBase.toBaseMap(), impairment.toMap());
   }

   /**
    * mediaInfo and statisticsInfo must be non-null. Their extInfoData and extStatisticsData keys
    * are added to the registration on the first call only.
    */
   public static void commitOnePlay(MotuMediaInfo mediaInfo, MotuStatisticsInfo statisticsInfo) {
      UtProxy.isEnabled();
      if (!onePlaySent.booleanValue()) {
         Set dimensions = new LinkedHashSet();
         dimensions.add("mediaType");
         dimensions.add("videoWidth");
         dimensions.add("videoHeight");
         dimensions.add("videoCode");
         dimensions.add("screenSize");
         dimensions.add("videoFormat");
         dimensions.add("beforeDurationAdtype");
         dimensions.add("playType");
         dimensions.add("playWay");
         dimensions.add("videoProtocol");
         dimensions.add("sourceIdentity");
         dimensions.add("playerCore");
         dimensions.add("ccode");
         if (mediaInfo.extInfoData != null && mediaInfo.extInfoData.size() > 0) {
            dimensions.addAll(mediaInfo.extInfoData.keySet());
         }

         Set measures = new LinkedHashSet();
         measures.add("adPlayDuration");
         measures.add("videoPlayDuration");
         measures.add("bufferLatency");
         measures.add("videoFirstFrameDuration");
         measures.add("videoFrameRate");
         measures.add("avgVideoBitrate");
         measures.add("avgKeyFrameSize");
         measures.add("impairmentFrequency");
         measures.add("impairmentDuration");
         measures.add("impairmentDegree");
         measures.add("duration");
         measures.add("adUrlReqTime");
         measures.add("adPlayerPrepare");
         measures.add("videoUrlReqTime");
         measures.add("videoPlayerPrepare");
         measures.add("seekDuration");
         measures.add("cdnUrlReqDuration");
         measures.add("seekCount");
         measures.add("videoLocalCacheSize");
         if (statisticsInfo.extStatisticsData != null && statisticsInfo.extStatisticsData.size() > 0) {
            measures.addAll(statisticsInfo.extStatisticsData.keySet());
         }

         UtProxy.getInstance().register(dimensions, measures);
         onePlaySent = Boolean.valueOf(true);
      }

      // Committed on every call; toMap supplies the values for the names registered above.
      UtProxy.getInstance().commitStatistics("vpm", "onePlay", mediaInfo.toMap(), statisticsInfo.toMap());
   }

   /**
    * extData and extStats must be non-null. They are both the source of the registered names and
    * the payload, and commitStatistics adds identity keys into extData, so the caller's map is
    * changed. OneChangeTrack sends both seek records and quality records through this one point,
    * so whichever kind arrives first decides the registered names. If a seek arrives first,
    * isSuccess is not registered.
    */
   public static void commitOneChange(Map<String, String> extData, Map<String, Double> extStats) {
      if (!oneChangeSent.booleanValue()) {
         Set dimensions = new LinkedHashSet();
         if (extData.size() > 0) {
            dimensions.addAll(extData.keySet());
         }

         Set measures = new LinkedHashSet();
         if (extStats.size() > 0) {
            measures.addAll(extStats.keySet());
         }

         UtProxy.getInstance().register(dimensions, measures);
         oneChangeSent = Boolean.valueOf(true);
      }

      UtProxy.getInstance().commitStatistics("vpm", "oneChange", extData, extStats);
   }

   /**
    * Same flow as commitOneChange, under the playHeartbeat monitor point with its own flag.
    */
   public static void commitHeartbeat(Map<String, String> extData, Map<String, Double> extStats) {
      if (!heartbeatSent.booleanValue()) {
         Set dimensions = new LinkedHashSet();
         if (extData.size() > 0) {
            dimensions.addAll(extData.keySet());
         }

         Set measures = new LinkedHashSet();
         if (extStats.size() > 0) {
            measures.addAll(extStats.keySet());
         }

         UtProxy.getInstance().register(dimensions, measures);
         heartbeatSent = Boolean.valueOf(true);
      }

      UtProxy.getInstance().commitStatistics("vpm", "playHeartbeat", extData, extStats);
   }

   /**
    * Always returns false.
    */
   public static boolean isEnabled() {
      UtProxy.isEnabled();
      return false;
   }

   /**
    * No registration happens here. The error code and message become dimensions with an empty
    * measure map, committed under the caller's page and monitor point rather than "vpm".
    */
   public static void commitError(String page, String monitorPoint, String exceptionCode, String exceptionMsg) {
      UtProxy.isEnabled();
      HashMap extData;
      (extData = new HashMap()).put("error_code", exceptionCode);
      extData.put("error_msg", exceptionMsg);
      HashMap extStats = new HashMap();
      UtProxy.getInstance().commitStatistics(page, monitorPoint, extData, extStats);
   }
}
