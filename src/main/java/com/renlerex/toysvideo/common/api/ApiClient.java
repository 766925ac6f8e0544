/*
 * Wraps one Retrofit interface that covers two groups of endpoints under a single base URL: the
 * app's own paths under app/ and the YouTube Data API v3 paths for videos and search. Each public
 * method builds a service from the current ApiConfig.baseUrl, creates the matching call and
 * enqueues it. The outcome therefore reaches the caller's Callback asynchronously, and nothing is
 * returned directly. Gson maps each JSON body onto the response and entity classes by field name.
 */
package com.renlerex.toysvideo.common.api;

import com.renlerex.toysvideo.common.api.search.SearchResponse;
import com.renlerex.toysvideo.common.api.text.TextResponse;
import com.renlerex.toysvideo.common.api.video.VideoListResponse;
import com.renlerex.toysvideo.common.entity.PromoteModel;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiClient {

    /**
     * The paths are relative to baseUrl, so Retrofit requires that baseUrl end in a slash. If it
     * doesn't, Retrofit.Builder throws while it builds.
     */
    interface Service {
        @GET("app/promotions")
        Call<PromoteModel> promotions();

        @GET("app/config")
        Call<TextResponse> remoteConfig();

        @GET("app/key")
        Call<TextResponse> apiKey();

        @GET("app/channels")
        Call<TextResponse> channelIds();

        @GET("app/featured")
        Call<VideoListResponse> featuredVideos();

        /**
         * Retrofit leaves out any query parameter whose value is null. The id value may hold
         * several video ids joined by commas.
         */
        @GET("youtube/v3/videos")
        Call<VideoListResponse> videos(@Query("part") String part, @Query("id") String id, @Query("key") String key);

        @GET("youtube/v3/search")
        Call<SearchResponse> search(@Query("part") String part, @Query("channelId") String channelId,
                                    @Query("q") String q, @Query("type") String type, @Query("order") String order,
                                    @Query("maxResults") int maxResults, @Query("key") String key);
    }

    /**
     * Returns a new Retrofit instance on every call, so no service or HTTP client is kept between
     * requests.
     */
    private static Service service() {
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    public static void fetchPromotions(Callback<PromoteModel> callback) {
        service().promotions().enqueue(callback);
    }

    public static void fetchRemoteConfig(Callback<TextResponse> callback) {
        service().remoteConfig().enqueue(callback);
    }

    public static void fetchApiKey(Callback<TextResponse> callback) {
        service().apiKey().enqueue(callback);
    }

    public static void fetchChannelIds(Callback<TextResponse> callback) {
        service().channelIds().enqueue(callback);
    }

    public static void fetchFeaturedVideos(Callback<VideoListResponse> callback) {
        service().featuredVideos().enqueue(callback);
    }

    /**
     * Passes part, id and key unchanged to youtube/v3/videos, so the part value decides what each
     * returned item holds.
     */
    public static void fetchVideoStatistics(Callback<VideoListResponse> callback, String part, String id, String key) {
        service().videos(part, id, key).enqueue(callback);
    }

    public static void searchVideos(Callback<SearchResponse> callback, String part, String channelId, String q,
                                    String type, String order, int maxResults, String key) {
        service().search(part, channelId, q, type, order, maxResults, key).enqueue(callback);
    }
}
