/*
 * Retrofit endpoint declarations for the feed: a JSON page chosen by category (s) and page (p)
 * with count=20 fixed, and the list of feed categories.
 */
package com.pridatra.wineratings.service.feed;

import com.pridatra.wineratings.feed.FeedCategories;
import com.pridatra.wineratings.feed.FeedResults;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FeedApiEndpointInterface {

    @GET("/rss/mobilerss?t=mobile2016&format=json&count=20")
    Call<FeedResults> getFeed(@Query("s") int categoryId, @Query("p") int page);

    @GET("rss/sectionDictionary")
    Call<List<FeedCategories>> getFeedCategories();
}
