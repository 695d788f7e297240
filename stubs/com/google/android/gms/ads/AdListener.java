// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads;

/** Events of a banner ad; the stand-in has no banners, so nothing calls these. */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
