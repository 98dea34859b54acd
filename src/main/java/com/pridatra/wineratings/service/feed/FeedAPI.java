/*
 * Lazily created singleton that fetches feed categories and paged feed results over Retrofit.
 * Moshi decodes the JSON, and OkHttp logs full bodies with a 60-second read timeout. Callers pass
 * a Receiver, and each call is enqueued asynchronously. Its outcome goes to onRequestSucceeded, or
 * to onRequestFailed with the HTTP status, or with 0 on a transport failure.
 */
package com.pridatra.wineratings.service.feed;

import android.util.Log;

import com.pridatra.wineratings.feed.FeedCategories;
import com.pridatra.wineratings.feed.FeedResults;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.SingleTypeCallback;
import com.squareup.moshi.Moshi;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class FeedAPI {

    private static final String BASE_URL = "https://www.feeds.example/";

    private static FeedAPI feedAPI;

    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(getClient())
            .addConverterFactory(getMoshi())
            .build();

    /**
     * Must stay below the retrofit field, because instance initialisers run in declaration order;
     * moving it up would call create on a null Retrofit.
     */
    private FeedApiEndpointInterface apiService = retrofit.create(FeedApiEndpointInterface.class);

    private FeedAPI() {

    }

    public static FeedAPI getInstance() {
        if(feedAPI == null) {
            feedAPI = new FeedAPI();
        }
        return feedAPI;
    }

    private OkHttpClient getClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }


    private MoshiConverterFactory getMoshi() {
        return MoshiConverterFactory.create(new Moshi.Builder().build());
    }

    public void getFeedCategories(Receiver<List<FeedCategories>> feedReceiver) {
        Call<List<FeedCategories>> call = apiService.getFeedCategories();
        call.enqueue(new SingleTypeCallback<>(feedReceiver));
    }


    /**
     * Requests one page of one category. Unlike getFeedCategories, it uses its own callback so
     * that transport errors are logged before failing with 0.
     */
    public void getFeed(Receiver<FeedResults> feedReceiver, int categoryId, int page) {
        Call<FeedResults> call = apiService.getFeed(categoryId, page);
        call.enqueue(new Callback<FeedResults>() {
            @Override
            public void onResponse(Call<FeedResults> call, Response<FeedResults> response) {
                FeedResults results = response.body();
                if (response.isSuccessful() && results != null) {
                    feedReceiver.onRequestSucceeded(results);
                } else {
                    feedReceiver.onRequestFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<FeedResults> call, Throwable t) {
                // Concatenating with an empty string turns a null message into the text null.
                Log.d("Feed", "" + t.getMessage());
                feedReceiver.onRequestFailed(0);
            }
        });
    }
}
