// Stand-in for the UPS client's anti-theft log: the request's anti-theft fields are sent as an
// event through the app's analytics sender (UtHelperProxy), when it has one.
package com.youku.upsplayer.util;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.UtAntiTheaftBean;

import java.util.HashMap;
import java.util.Map;

public class AntiTheftChainUtUtil {

    public static void utlog(AntiTheftChainClientType clientType, AntiTheftChainUtLogType logType, UtAntiTheaftBean bean) {
        UtHelperProxy.UtEventSender sender = UtHelperProxy.getInstance().getSender();
        if (sender == null || bean == null) {
            return;
        }
        Map<String, String> event = new HashMap<>();
        event.put("log_type", logType.name());
        event.put("utdid", bean.utid);
        event.put("psid", bean.psid);
        event.put("ccode", bean.ccode);
        event.put("ckey_error", String.valueOf(bean.isCkeyError));
        sender.sendEvent(event);
    }
}
