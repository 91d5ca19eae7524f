/*
 * Stand-in for com.wcc.framework.notification.Subscriber (private library, no registry serves it):
 * receives the events posted for the class it was subscribed to.
 */
package com.wcc.framework.notification;

public interface Subscriber<T> {
    void onEvent(T event);
}
