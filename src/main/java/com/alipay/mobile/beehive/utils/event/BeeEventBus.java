package com.alipay.mobile.beehive.utils.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listeners are keyed by the exact uri string. An event reaches the list whose key equals
 * event.uri and the list of listeners that asked for every event ("beebus://all").
 */
public class BeeEventBus {
    private Map<String, List<IEventListener>> listeners = new HashMap<>();

    public interface IEventListener {
        boolean consumeEvent(PlayerEvent event);
    }

    public final void addListener(List<String> uriList, IEventListener listener) {
        if (uriList.size() == 0) {
            List<IEventListener> listeners = getOrCreateListeners("beebus://all");
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            for (String uri : uriList) {
                if (!TextUtils.isEmpty(uri)) {
                    List<IEventListener> listeners = getOrCreateListeners(uri);
                    if (listeners != null && !listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                }
            }
        }
    }

    public final void dispatchEvent(PlayerEvent event) {
        dispatchToListeners(event);
    }

    /**
     * Events with an empty uri reach no one. The return value of consumeEvent is ignored, so every
     * listener in the matching lists is called.
     */
    private void dispatchToListeners(PlayerEvent event) {
        if (listeners.size() > 0) {
            Set<String> uriSets = listeners.keySet();
            if (uriSets != null && uriSets.size() > 0) {
                for (String uri : uriSets) {
                    if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(event.uri) && (uri.equals(event.uri) || uri.equals("beebus://all"))) {
                        notifyListeners(listeners.get(uri), event);
                    }
                }
            }
        }
    }

    private static void notifyListeners(List<IEventListener> listeners, PlayerEvent event) {
        if (listeners != null && listeners.size() > 0) {
            for (IEventListener listener : listeners) {
                if (listener != null) {
                    listener.consumeEvent(event);
                }
            }
        }
    }

    private List<IEventListener> getOrCreateListeners(String uri) {
        if (TextUtils.isEmpty(uri) || listeners == null) {
            return null;
        }

        List<IEventListener> uriListeners = listeners.get(uri);
        if (uriListeners == null) {
            uriListeners = new ArrayList<>();
            listeners.put(uri, uriListeners);
        }

        return uriListeners;
    }
}
