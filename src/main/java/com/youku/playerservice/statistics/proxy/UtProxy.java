/*
 * Process-wide holder of app identity values and an optional event sender, which stamps those
 * values onto outgoing statistics before handing them to the sender. init stores the values and,
 * given a non-null sender, also initializes UtHelperProxy with an adapter that forwards to
 * whichever sender UtProxy holds at the moment of each call. commitEvent, register and
 * commitStatistics write identity keys into the caller's own map or set and then forward it. Each
 * does nothing while no sender is set, so calls made before init are dropped.
 */
package com.youku.playerservice.statistics.proxy;

import android.text.TextUtils;

import com.youku.upsplayer.util.UtHelperProxy;

import java.util.Map;
import java.util.Set;

public class UtProxy {
   public interface UtEventSender {
      void sendEvent(Map<String, String> eventInfo);

      void commit(Map<String, String> dimensions, Map<String, Double> measures);

      void register(Set<String> dimensions, Set<String> measures);
   }

   /**
    * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
    * single instance is created lazily and exactly once.
    */
   private static final class SingletonHolder {
      private static final UtProxy instance;

      static {
         instance = new UtProxy();
      }
   }

   /**
    * Static and not changed in the shown code; commitEvent sends it as the event_id value.
    */
   private static int eventId = 19999;
   private UtEventSender sender;
   private String ccode = "";
   private String appId = "";
   private String appVersion = "";
   private String clientIp = "127.0.0.1";
   /**
    * Kept when init receives a null or empty utdid; clientIp falls back to its own default the
    * same way.
    */
   private String utdid = "VKSObXAfTVQDAEb5aMBUVHxC";

   private UtProxy() {
   }

   public static UtProxy getInstance() {
      return SingletonHolder.instance;
   }

   /**
    * Always returns false; the callers in VpmProxy ignore the result.
    */
   public static boolean isEnabled() {
      return false;
   }

   public final void init(String ccode, String appId, String appVersion, String clientIp, String utdid, UtEventSender sender) {
      this.ccode = ccode;
      this.appId = appId;
      this.appVersion = appVersion;
      // Only clientIp and utdid keep their previous values on empty input; ccode, appId and
      // appVersion are overwritten even with null.
      if (!TextUtils.isEmpty(clientIp)) {
         this.clientIp = clientIp;
      }

      if (!TextUtils.isEmpty(utdid)) {
         this.utdid = utdid;
      }

      this.sender = sender;
      if (sender != null) {
         // UtHelperProxy receives the raw clientIp and utdid arguments, not the defaulted fields,
         // so an empty argument reaches it unchanged. The adapter reads UtProxy.this.sender on
         // every call, so a later init with a null sender silences it too.
         UtHelperProxy.getInstance().init(ccode, appId, appVersion, clientIp, utdid, new UtHelperProxy.UtEventSender() {
            @Override
            public final void register(Set<String> dimensions, Set<String> measures) {
               if (UtProxy.this.sender != null) {
                  UtProxy.this.sender.register(dimensions, measures);
               }

            }

            @Override
            public final void commit(Map<String, String> dimensions, Map<String, Double> measures) {
               if (UtProxy.this.sender != null) {
                  UtProxy.this.sender.commit(dimensions, measures);
               }

            }

            @Override
            public final void sendEvent(Map<String, String> eventInfo) {
               if (UtProxy.this.sender != null) {
                  UtProxy.this.sender.sendEvent(eventInfo);
               }

            }
         });
      }

   }

   public final String getUtdid() {
      return utdid;
   }

   /**
    * eventInfo must be a non-null mutable map that accepts null values, since app_key is put as
    * null. The fixed keys overwrite any caller entries of the same name.
    */
   public final void commitEvent(String pageName, String eventName, String arg2, Map<String, String> eventInfo) {
      if (sender != null) {
         eventInfo.put("ccode", ccode);
         eventInfo.put("app_id", appId);
         eventInfo.put("app_version", appVersion);
         eventInfo.put("client_ip", clientIp);
         eventInfo.put("utdid", utdid);
         eventInfo.put("app_key", null);
         eventInfo.put("page_name", pageName);
         eventInfo.put("event_id", String.valueOf(eventId));
         eventInfo.put("event_name", eventName);
         eventInfo.put("arg2", arg2);
         eventInfo.put("arg3", "0");
         sender.sendEvent(eventInfo);
      }

   }

   /**
    * The names added are the same keys commitStatistics writes. The caller's set is mutated, and
    * repeats are harmless in a Set.
    */
   public final void register(Set<String> dimensions, Set<String> measures) {
      if (this.sender != null) {
         dimensions.add("ccode");
         dimensions.add("page");
         dimensions.add("monitor_point");
         dimensions.add("event_id");
         dimensions.add("app_id");
         dimensions.add("app_version");
         dimensions.add("client_ip");
         dimensions.add("utdid");
         dimensions.add("count");
         dimensions.add("noise");
         this.sender.register(dimensions, measures);
      }

   }

   /**
    * Unlike commitEvent, event_id here is the fixed string "65503", count is "1" and noise is "0".
    * These and the identity keys replace any caller values under the same names.
    */
   public final void commitStatistics(String module, String monitorPoint, Map<String, String> dimensions, Map<String, Double> measures) {
      if (this.sender != null) {
         dimensions.put("page", module);
         dimensions.put("monitor_point", monitorPoint);
         dimensions.put("event_id", "65503");
         dimensions.put("ccode", this.ccode);
         dimensions.put("app_id", this.appId);
         dimensions.put("app_version", this.appVersion);
         dimensions.put("client_ip", this.clientIp);
         dimensions.put("utdid", this.utdid);
         dimensions.put("count", "1");
         dimensions.put("noise", "0");
         this.sender.commit(dimensions, measures);
      }

   }
}
