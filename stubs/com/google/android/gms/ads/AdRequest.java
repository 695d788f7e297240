// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): only what the app uses.
package com.google.android.gms.ads;

/** An ad request; carries nothing, since the stand-in asks no network. */
public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
