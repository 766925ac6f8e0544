package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an ad network's interstitial ad; no ad is fetched or drawn. Loading answers with an
 * ad on the main looper half a second later, and a shown ad reports its dismissal a second later.
 */
public class InterstitialAd {

    public interface LoadCallback {
        void onLoaded(InterstitialAd ad);

        void onFailed();
    }

    public static void load(Context context, LoadCallback callback) {
        // The context is ignored and onFailed is never called, so in this stub loading always
        // succeeds; a real network's load can fail.
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onLoaded(new InterstitialAd()), 500);
    }

    public void show(Activity activity, Runnable onDismissed) {
        new Handler(Looper.getMainLooper()).postDelayed(onDismissed, 1000);
    }
}
