/*
 * Keeps at most one interstitial ad for the whole app, between loading it and showing it. loadAd
 * requests an ad only while AdSettings.showAds is on, and stores the ad when it arrives. showAd
 * hands the stored ad over for showing once; if no ad is stored, it runs onDismissed at once. Load
 * outcomes reach whoever has set the public adListener, if anyone has.
 */
package com.renlerex.toysvideo.manager;

import android.app.Activity;
import android.app.Application;

import com.renlerex.toysvideo.common.ad.AdSettings;

import adnetwork.InterstitialAd;

public class MyApplication extends Application {

    public AdListener adListener;
    private InterstitialAd interstitialAd;

    public interface AdListener {
        void onAdClosed();

        void onAdFailed();
    }

    public void loadAd(Activity activity) {
        if (!AdSettings.showAds) {
            return;
        }
        InterstitialAd.load(activity, new InterstitialAd.LoadCallback() {
            @Override
            public void onLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onFailed() {
                if (adListener != null) {
                    adListener.onAdFailed();
                }
            }
        });
    }

    public void showAd(Activity activity, Runnable onDismissed) {
        if (interstitialAd == null) {
            onDismissed.run();
            return;
        }
        InterstitialAd ad = interstitialAd;
        // The field is cleared before the ad is shown, so a stored ad is never shown twice.
        interstitialAd = null;
        ad.show(activity, onDismissed);
    }
}
