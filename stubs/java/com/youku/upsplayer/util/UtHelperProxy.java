// Stand-in for the UPS client's analytics hook: the app hands it the sender of its events (see
// AntiTheftChainUtUtil).
package com.youku.upsplayer.util;

import java.util.Map;
import java.util.Set;

public class UtHelperProxy {

    public interface UtEventSender {
        void register(Set<String> dimensions, Set<String> measures);

        void commit(Map<String, String> dimensions, Map<String, Double> measures);

        void sendEvent(Map<String, String> eventInfo);
    }

    private static final UtHelperProxy INSTANCE = new UtHelperProxy();
    private volatile UtEventSender sender;

    public static UtHelperProxy getInstance() {
        return INSTANCE;
    }

    public void init(String ccode, String appId, String appVersion, String clientIp, String utdid, UtEventSender sender) {
        this.sender = sender;
    }

    UtEventSender getSender() {
        return sender;
    }
}
