// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): no network,
// every load yields a blank ad whose show() reports "shown" then "dismissed".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full-screen ad. */
public abstract class InterstitialAd {

    /** Hands a blank ad to the callback on the main thread, as the SDK calls back there. */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        // adUnitId and request are ignored; the SDK uses both.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new BlankAd());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** Shows nothing: reports shown, then dismissed. */
    private static final class BlankAd extends InterstitialAd {
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                // Comes at once, not on user close.
                callback.onAdDismissedFullScreenContent();
            }
        }
    }
}
