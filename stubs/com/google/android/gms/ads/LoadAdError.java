// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads;

/** A load error; the stand-in never fails to load, so none is created. */
public final class LoadAdError extends AdError {
}
