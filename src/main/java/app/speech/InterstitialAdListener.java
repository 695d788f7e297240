/*
 * A load callback for a Google Mobile Ads interstitial. It logs load failures. Once an ad loads,
 * it attaches a logging FullScreenAdCallback whose target is this listener and shows the ad over
 * activity.
 */
package app.speech;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialAdListener extends InterstitialAdLoadCallback
{

    /**
     * This must be set before the load completes, because onAdLoaded passes it to show.
     */
    public Activity activity;

    @Override
    public final void onAdFailedToLoad(final LoadAdError error)
    {
        Log.e("MyIntAdCallback___", "onAdFailedToLoad: " + error);
    }

    @Override
    public final void onAdLoaded(final InterstitialAd ad)
    {
        Log.i("MyIntAdCallback___", "onAdLoaded");
        // A null ad is only logged as loaded and is never shown.
        if (ad != null)
        {
            Log.d("MyIntAdCallback___", "showAdd");
            final FullScreenAdCallback clb = new FullScreenAdCallback();
            clb.target = this;
            ad.setFullScreenContentCallback(clb);
            ad.show(activity);
        }
    }
}
