/*
 * Retrofit interface with one GET call that sends the search keyword and page size as query
 * parameters on a fixed search endpoint.
 */
package com.selnevio.music.service;

import com.selnevio.music.platform.qian.QianTrack;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface QianSearchService {
    @GET("v1/restserver/ting?method=baidu.ting.search.merge")
    Call<QianTrack> ting(@Query("query") String keyword, @Query("page_size") int size);
}
