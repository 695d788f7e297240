// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads;

/** Receives the result of a load. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
