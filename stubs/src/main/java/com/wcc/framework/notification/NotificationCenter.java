/*
 * Stand-in for com.wcc.framework.notification.NotificationCenter (private library, no registry
 * serves it): an in-process event bus with class subscribers (post) and topic subscribers
 * (publish). Subscribers touch views, so delivery happens on the main thread: at once when the
 * sender is on it, else posted to it.
 */
package com.wcc.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Class<?>, List<Subscriber<?>>> classSubscribers = new ConcurrentHashMap<>();
    private final Map<String, List<TopicSubscriber<?>>> topicSubscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public <T> void subscribe(Class<T> eventClass, Subscriber<T> subscriber) {
        add(classSubscribers, eventClass, subscriber);
    }

    public <T> void unsubscribe(Class<T> eventClass, Subscriber<T> subscriber) {
        remove(classSubscribers, eventClass, subscriber);
    }

    public void subscribe(String topic, TopicSubscriber<?> subscriber) {
        add(topicSubscribers, topic, subscriber);
    }

    public void unsubscribe(String topic, TopicSubscriber<?> subscriber) {
        remove(topicSubscribers, topic, subscriber);
    }

    /**
     * Delivers the event to the subscribers of its class.
     */
    @SuppressWarnings("unchecked")
    public void post(final Object event) {
        final List<Subscriber<?>> list = classSubscribers.get(event.getClass());
        if (list == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Subscriber<?> subscriber : list) {
                    ((Subscriber<Object>) subscriber).onEvent(event);
                }
            }
        });
    }

    /**
     * Delivers the data, which may be null, to the subscribers of the topic.
     */
    @SuppressWarnings("unchecked")
    public void publish(final String topic, final Object data) {
        final List<TopicSubscriber<?>> list = topicSubscribers.get(topic);
        if (list == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (TopicSubscriber<?> subscriber : list) {
                    ((TopicSubscriber<Object>) subscriber).onEvent(topic, data);
                }
            }
        });
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static <K, V> void add(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            map.put(key, list);
        }
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    private static <K, V> void remove(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list != null) {
            list.remove(value);
        }
    }
}
