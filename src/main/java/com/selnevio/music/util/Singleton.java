/*
 * Subclasses supply create(); get() runs it under the instance's lock, so concurrent first calls
 * share one created value.
 */
package com.selnevio.music.util;

/**
 * A value made once, on first use, by {@link #create()}.
 */
public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    public final synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
