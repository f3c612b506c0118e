/*
 * In-process publish/subscribe keyed by topic strings. register adds a subscriber to each topic's
 * copy-on-write list, and unregister takes it out again. post queues one task per current
 * subscriber onto a single daemon thread. The singleton owns both the map and the executor, so
 * every caller shares the same subscribers and the same delivery thread.
 */
package com.alipay.mobile.beehive.eventbus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Topic-keyed publish / subscribe between modules of the process (the player's content security and
 * the AI service, for instance): a subscriber registers for topics and the thread it wants to hear
 * them on, and post hands the data to every subscriber of its topic.
 */
public class EventBusManager {

    private static final EventBusManager INSTANCE = new EventBusManager();

    /**
     * Maps each topic to its subscriber list. A list is created on the first register for its
     * topic and is never taken out of the map, so a topic whose subscribers have all left keeps an
     * empty list.
     */
    private final ConcurrentHashMap<String, List<IEventSubscriber>> subscribers = new ConcurrentHashMap<>();
    /** One thread, so the BACKGROUND subscribers hear the topics in the order they were posted. */
    private final ExecutorService background = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "EventBusManager");
            // A daemon thread, so the delivery thread does not on its own keep the JVM from
            // exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    /**
     * The subscriber hears each of the topics on the thread of the mode (BACKGROUND is the only one).
     */
    public void register(IEventSubscriber subscriber, ThreadMode mode, String... topics) {
        for (String topic : topics) {
            List<IEventSubscriber> list = subscribers.get(topic);
            if (list == null) {
                // putIfAbsent followed by get means that when two threads register the same new
                // topic at once, both add to the single list that won.
                subscribers.putIfAbsent(topic, new CopyOnWriteArrayList<IEventSubscriber>());
                list = subscribers.get(topic);
            }
            // A subscriber is kept once per topic, so registering it twice does not double its
            // deliveries.
            if (!list.contains(subscriber)) {
                list.add(subscriber);
            }
        }
    }

    /** The subscriber no longer hears the topics. */
    public void unregister(IEventSubscriber subscriber, String... topics) {
        for (String topic : topics) {
            List<IEventSubscriber> list = subscribers.get(topic);
            if (list != null) {
                list.remove(subscriber);
            }
        }
    }

    public void post(String topic) {
        post(null, topic);
    }

    /**
     * Hands the data to the subscribers of the topic, each on its thread; a topic nobody subscribed
     * to is dropped.
     */
    public void post(final Object data, final String topic) {
        List<IEventSubscriber> list = subscribers.get(topic);
        if (list == null) {
            return;
        }
        // The copy-on-write list is iterated over a snapshot, so a subscriber unregistered during
        // this loop still receives this post. The same data object goes to every subscriber.
        for (final IEventSubscriber subscriber : list) {
            background.execute(new Runnable() {
                @Override
                public void run() {
                    subscriber.onEvent(topic, data);
                }
            });
        }
    }
}
