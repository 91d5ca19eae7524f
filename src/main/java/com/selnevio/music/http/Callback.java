/*
 * Receives progress updates as an int, then a completion call.
 */
package com.selnevio.music.http;

/**
 * 进度监听接口
 */

public interface Callback {

	void onProgress(int progress);

	void onComplete();
}
