package com.selnevio.music.ui;

/**
 * Carries a message and a running flag; both fields are public and mutable.
 */
public class CountDownEvent {
    public String message;
    public boolean running;
}
