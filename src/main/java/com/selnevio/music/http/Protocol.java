/*
 * Generic response envelope holding a numeric code, a message and a typed data payload.
 */
package com.selnevio.music.http;

import androidx.annotation.Keep;

@Keep
public class Protocol<T> {

    public int code;

    public String msg;

    /**
     * Protocol Bean
     */
    public T data;

    /**
     * 不携带数据的响应使用的 data 类型
     */
    @Keep
    public static class Empty{}
}
