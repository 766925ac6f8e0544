/*
 * Runs the startup chain that builds the home screen's video list and then hands it to
 * MainActivity. Callbacks go in a fixed order: promotions, then remote config, then video
 * statistics (refreshing the API key once if the body is missing), then one search per channel id.
 * Failures along the way fall back to loadFeaturedVideos, and only its failure ends with an error
 * toast. The requests share the videos and featuredVideos lists and the completedRequests counter,
 * and openMainScreen is the single exit that shows an ad or waits out a timer before launching.
 */
package com.renlerex.toysvideo.main;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.renlerex.toysvideo.R;
import com.renlerex.toysvideo.common.ad.AdSettings;
import com.renlerex.toysvideo.common.api.ApiClient;
import com.renlerex.toysvideo.common.api.ApiConfig;
import com.renlerex.toysvideo.common.api.search.SearchResponse;
import com.renlerex.toysvideo.common.api.text.TextResponse;
import com.renlerex.toysvideo.common.api.video.VideoListResponse;
import com.renlerex.toysvideo.common.entity.AppModel;
import com.renlerex.toysvideo.common.entity.PromoteModel;
import com.renlerex.toysvideo.common.entity.SearchModel;
import com.renlerex.toysvideo.common.entity.VideoModel;
import com.renlerex.toysvideo.common.util.NetworkUtils;
import com.renlerex.toysvideo.manager.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class LoadActivity extends AppCompatActivity {

    /**
     * Starts as an empty string so the value stays non-null before the config response arrives;
     * the text is later searched for flag substrings.
     */
    private String remoteConfig;
    /**
     * Number of channel searches started; searchChannelVideos opens the main screen once
     * completedRequests reaches this value.
     */
    private int channelCount;
    private int completedRequests = 0;
    private String videoId;
    private String appId;
    /**
     * Set when the ad listener fires, so the 4-second fallback timer in openMainScreen does not
     * launch MainActivity a second time.
     */
    private boolean adClosed;
    /**
     * Built in openMainScreen and started by launchMainActivity, so openMainScreen must run before
     * either the ad callback or the timer uses it.
     */
    private Intent mainIntent;

    /**
     * Accumulates channel search results; featured videos are prepended only after every search
     * has reported back.
     */
    List<VideoModel> videos = new ArrayList<>();
    List<VideoModel> featuredVideos = new ArrayList<>();

    public LoadActivity() {
        remoteConfig = "";
    }

    private void showErrorAndFinish() {
        Toast.makeText(this, "Server error, please try again!", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Reached when statistics return no body. A non-empty key that differs from the stored one is
     * saved and the statistics request is retried once with it. An equal, empty or missing key
     * goes to loadFeaturedVideos instead, so the retry cannot repeat with the same key.
     */
    private void refreshApiKey() {
        ApiClient.fetchApiKey(new Callback<TextResponse>() {
            @Override
            public void onResponse(Call<TextResponse> call, Response<TextResponse> response) {
                try {
                    String newKey = response.body().getText();
                    if (newKey != null && !newKey.isEmpty()) {
                        if (!ApiConfig.key.equals(newKey)) {
                            ApiConfig.key = newKey;
                            loadVideoStatistics(remoteConfig);
                        } else {
                            loadFeaturedVideos();
                        }
                    } else {
                        loadFeaturedVideos();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    loadFeaturedVideos();
                }
            }

            @Override
            public void onFailure(Call<TextResponse> call, Throwable t) {
                loadFeaturedVideos();
            }
        });
    }

    /**
     * The response text is split on commas and one search is started per id. For example "a, b"
     * gives ["a", " b"], trimmed to "a" and "b", so channelCount is 2. A null text, a missing body
     * or a failure skips the searches and opens the main screen with just the featured videos.
     */
    private void loadChannelVideos() {
        ApiClient.fetchChannelIds(new Callback<TextResponse>() {
            @Override
            public void onResponse(Call<TextResponse> call, Response<TextResponse> response) {
                try {
                    String channelIdsStr = response.body().getText();
                    if (channelIdsStr != null) {
                        String[] channelIds = channelIdsStr.split(",");
                        channelCount = channelIds.length;
                        for (int i = 0; i < channelCount; i++) {
                            searchChannelVideos(channelIds[i].trim());
                        }
                    } else {
                        videos.addAll(0, featuredVideos);
                        openMainScreen();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    videos.addAll(0, featuredVideos);
                    openMainScreen();
                }
            }

            @Override
            public void onFailure(Call<TextResponse> call, Throwable t) {
                videos.addAll(0, featuredVideos);
                openMainScreen();
            }
        });
    }

    /**
     * On a body with items, those items become featuredVideos and the channel searches follow; a
     * body without items keeps the previous list but still continues. The fetched config text and
     * the current ApiConfig.key are passed through as request arguments.
     */
    private void loadVideoStatistics(String config) {
        ApiClient.fetchVideoStatistics(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                try {
                    if (response.body() == null) {
                        refreshApiKey();
                    } else {
                        if (response.body().getItems() != null) {
                            featuredVideos = response.body().getItems();
                        }
                        loadChannelVideos();
                    }
                } catch (NullPointerException e) {
                    loadFeaturedVideos();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                loadFeaturedVideos();
            }
        }, "statistics,snippet,contentDetails", config, ApiConfig.key);
    }

    /**
     * showAds is only ever switched on here, while showPromote is set both ways. Because this runs
     * after loadPromotions, its showPromote value replaces the one taken from the promotion
     * response.
     */
    private void loadRemoteConfig() {
        ApiClient.fetchRemoteConfig(new Callback<TextResponse>() {
            @Override
            public void onResponse(Call<TextResponse> call, Response<TextResponse> response) {
                try {
                    remoteConfig = response.body().getText();
                    if (remoteConfig.contains("showAds=true")) {
                        AdSettings.showAds = true;
                    }
                    if (remoteConfig.contains("showPromote=true")) {
                        AdSettings.showPromote = true;
                    } else {
                        AdSettings.showPromote = false;
                    }
                    loadVideoStatistics(remoteConfig);
                } catch (NullPointerException e) {
                    loadFeaturedVideos();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TextResponse> call, Throwable t) {
                loadFeaturedVideos();
            }
        });
    }

    /**
     * Fallback list. It replaces videos entirely and moves entries from the hard-coded channel to
     * the front. Each match is removed at i and reinserted at index 0, so earlier entries shift by
     * one and the loop continues with the next original item. A null body, snippet or channel id
     * lands in the catch and ends the activity.
     */
    private void loadFeaturedVideos() {
        ApiClient.fetchFeaturedVideos(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                try {
                    videos = response.body().getItems();
                    for (int i = 0; i < videos.size(); i++) {
                        VideoModel video = videos.get(i);
                        if (video.getSnippet().getChannelId().equals("UCKqx9r4mrFglauNBJc1L_eg")) {
                            videos.remove(i);
                            videos.add(0, video);
                        }
                    }
                    openMainScreen();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showErrorAndFinish();
                }
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                showErrorAndFinish();
            }
        });
    }

    /**
     * Each search callback counts itself done whether it succeeds, fails or returns no items. With
     * three channels, the third callback raises completedRequests to 3, prepends featuredVideos
     * and opens the main screen. Search hits without an id are skipped, and the rest are turned
     * into VideoModel objects.
     */
    private synchronized void searchChannelVideos(String channelId) {
        ApiClient.searchVideos(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                SearchResponse searchResponse = response.body();
                if (searchResponse != null && searchResponse.getItems() != null) {
                    List<SearchModel> searchModels = searchResponse.getItems();

                    List<VideoModel> videoModels = new ArrayList<>();
                    for (SearchModel searchModel : searchModels) {
                        if (searchModel.getId() == null) {
                            continue;
                        }
                        VideoModel videoModel = new VideoModel();
                        videoModel.setId(searchModel.getId().getVideoId());
                        videoModel.setSnippet(searchModel.getSnippet());
                        videoModels.add(videoModel);
                    }
                    // Results from the hard-coded channel go to the front of the list, and that
                    // channel asks for 5 results instead of 3.
                    if (channelId.equals("UCKqx9r4mrFglauNBJc1L_eg")) {
                        videos.addAll(0, videoModels);
                    } else {
                        videos.addAll(videoModels);
                    }
                }
                completedRequests += 1;
                if (completedRequests == channelCount) {
                    videos.addAll(0, featuredVideos);
                    openMainScreen();
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                completedRequests += 1;
                if (completedRequests == channelCount) {
                    videos.addAll(0, featuredVideos);
                    openMainScreen();
                }
            }
        }, "snippet", channelId, "", "video", "date", channelId.equals("UCKqx9r4mrFglauNBJc1L_eg") ? 5 : 3, ApiConfig.key);
    }

    /**
     * Finishing after the start takes the loading screen off the back stack.
     */
    private void launchMainActivity() {
        startActivity(mainIntent);
        finish();
    }

    /**
     * Copies each locally saved app's showed flag onto the remote entry with the same package,
     * drops the entry for this app's own package, and saves the result. Every path, including any
     * exception, continues to loadRemoteConfig, so promotions never block startup.
     */
    private void loadPromotions() {
        ApiClient.fetchPromotions(new Callback<PromoteModel>() {
            @Override
            public void onResponse(Call<PromoteModel> call, Response<PromoteModel> response) {
                try {
                    PromoteModel promotion = response.body();
                    if (promotion != null) {
                        AdSettings.showPromote = promotion.isActive();
                        List<AppModel> localApps = AppUtils.getApps(LoadActivity.this);
                        List<AppModel> remoteApps = promotion.getData();
                        for (AppModel remoteApp : remoteApps) {
                            for (AppModel localApp : localApps) {
                                if (remoteApp.getmPackage().equals(localApp.getmPackage())) {
                                    remoteApp.setShowed(localApp.getShowed());
                                    break;
                                }
                            }
                        }
                        String appPkg = getPackageName();
                        for (AppModel remoteApp : remoteApps) {
                            if (remoteApp.getmPackage().equals(appPkg)) {
                                // The loop breaks right after removing, so iteration does not
                                // continue over the changed list.
                                remoteApps.remove(remoteApp);
                                break;
                            }
                        }
                        AppUtils.saveApps(LoadActivity.this, remoteApps);
                    }
                    loadRemoteConfig();
                } catch (Exception e) {
                    loadRemoteConfig();
                }
            }

            @Override
            public void onFailure(Call<PromoteModel> call, Throwable t) {
                loadRemoteConfig();
            }
        });
    }

    /**
     * An empty list restarts this same activity, repeating the whole chain. Otherwise the list is
     * sent as a JSON string extra along with any video_id and app_id that came in with the
     * launching intent.
     */
    private void openMainScreen() {
        if (videos.isEmpty()) {
            startActivity(new Intent(this, LoadActivity.class));
            finish();
        } else {
            String jsonMoviesList = new Gson().toJson(videos);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("videos", jsonMoviesList);
            intent.putExtra("video_id", videoId);
            intent.putExtra("app_id", appId);
            mainIntent = intent;

            Application application = getApplication();
            if (application instanceof MyApplication) {
                final MyApplication myApp = (MyApplication) application;
                myApp.loadAd(this);
                // onAdFailed does nothing, so when an ad fails the 4-second timer below is what
                // launches MainActivity.
                myApp.adListener = new MyApplication.AdListener() {
                    @Override
                    public void onAdClosed() {
                        adClosed = true;
                        myApp.adListener = null;
                        // The listener is cleared before showAd so later ad events cannot run this
                        // handler again; launchMainActivity runs as showAd's completion.
                        myApp.showAd(LoadActivity.this, () -> launchMainActivity());
                    }

                    @Override
                    public void onAdFailed() {

                    }
                };
                // Fallback in case the ad listener never fires: after 4000 ms, unless adClosed was
                // set, the listener is detached and the main screen opens directly.
                new Handler().postDelayed(() -> {
                    if (!adClosed) {
                        myApp.adListener = null;
                        launchMainActivity();
                    }
                }, 4000); // 4 second
            } else {
                launchMainActivity();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.hold);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        // Check network connection
        if (!NetworkUtils.isConnected(this)) {
            // No internet connection
            View progressView = findViewById(R.id.progress_view_splash);
            // Without a connection no request is made, and the indefinite snackbar stays until the
            // user leaves; nothing retries automatically.
            progressView.setVisibility(View.GONE);
            Snackbar.make(progressView,
                    getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE).show();
        } else {
            // Load
            loadPromotions();
            // Read here but only used later, when openMainScreen builds the intent for
            // MainActivity.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                videoId = extras.getString("video_id");
                appId = extras.getString("app_id");
            }
        }
    }

    @Override
    public void onBackPressed() {

    }
}
