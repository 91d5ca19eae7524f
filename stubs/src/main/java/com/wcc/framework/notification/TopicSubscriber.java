/*
 * Stand-in for com.wcc.framework.notification.TopicSubscriber (private library, no registry serves
 * it): receives what is published on the topic it was subscribed to.
 */
package com.wcc.framework.notification;

public interface TopicSubscriber<T> {
    void onEvent(String topic, T data);
}
