// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads;

/** An ad error; the app only logs it. */
public class AdError {
}
