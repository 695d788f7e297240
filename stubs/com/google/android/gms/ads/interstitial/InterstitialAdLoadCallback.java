// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Receives a loaded interstitial. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
