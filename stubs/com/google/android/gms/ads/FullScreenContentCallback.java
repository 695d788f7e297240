// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads;

/** Events of an ad shown full screen. */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
