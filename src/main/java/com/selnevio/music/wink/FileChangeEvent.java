package com.selnevio.music.wink;

/**
 * Posted by FileDataSource whenever its download lists or their counts may have changed; screens
 * reload the lists or the badges on it.
 */
public class FileChangeEvent {
}
