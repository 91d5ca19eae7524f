package com.selnevio.music.wink;

/**
 * Posted by the download manager's list when edit mode or the selection changes, so the screen
 * updates its delete button.
 */
public class EditChangeEvent {
}
