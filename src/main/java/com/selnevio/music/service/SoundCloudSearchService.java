/*
 * Retrofit interface with one search call that sends the keyword, the maximum result count and the
 * client id as query parameters.
 */
package com.selnevio.music.service;

import com.selnevio.music.platform.soundcloud.SoundCloudTrack;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SoundCloudSearchService {

    @GET("/search?")
    Call<SoundCloudTrack> getTracks(@Query("q") String key, @Query("limit") int limit, @Query("client_id") String clientId);
}
