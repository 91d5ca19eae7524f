/*
 * Retrofit interface declaring one GET request to api/v1/upgrade/apk. It sends model, country,
 * pkg, apkVC, language and sign as query parameters and returns the version info wrapped in the
 * app's Protocol type. Each call yields a Call object, which the caller must execute or enqueue.
 */
package com.selnevio.music.update;

import androidx.annotation.Keep;

import com.selnevio.music.http.Protocol;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

@Keep
public interface VersionInfoService {

    @GET("api/v1/upgrade/apk")
    Call<Protocol<VersionInfo>> checkUpdate(@Query("model") String model,
                                                 @Query("country") String country,
                                                 @Query("pkg") String pkg,
                                                 @Query("apkVC") String apkVC,
                                                 @Query("language") String language,
                                                 @Query("sign") String sign);

}
