// Stand-in for the host's statistics event, written from its callers. There is no log server here:
// send() writes the event to android.util.Log under the tag "AntEvent" as
// "<eventId> <bizType> <params>".
package com.alipay.mobile.common.logging.api.antevent;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AntEvent {
    private final String eventId;
    private final String bizType;
    private final Map<String, String> params;

    private AntEvent(Builder builder) {
        eventId = builder.eventId;
        bizType = builder.bizType;
        params = new LinkedHashMap<>(builder.params);
    }

    public void send() {
        Log.i("AntEvent", eventId + " " + bizType + " " + params);
    }

    public static class Builder {
        private String eventId;
        private String bizType;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setEventID(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setBizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        /** Only level 2 exists here: every event is logged. */
        public Builder setLoggerLevel(int level) {
            return this;
        }

        public Builder addExtParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public AntEvent build() {
            return new AntEvent(this);
        }
    }
}
