package app.speech;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.internal.ads.ka;

import adlog.AdLogger;
import ads.LoadError;
import client.AdClient;
import client.FullScreenCallbackProxy;
import interstitial.InterstitialAdBase;
import interstitial.InterstitialLoadCallback;

/**
 * Shows the interstitial as soon as it loads, so activity must be set before loading finishes.
 */
public final class InterstitialAdListener extends InterstitialLoadCallback
{

    public Activity activity;

    @Override
    public final void onAdFailedToLoad(final LoadError error)
    {
        Log.e("MyIntAdCallback___", "onAdFailedToLoad: " + error);
    }

    @Override
    public final void onAdLoaded(final Object loaded)
    {
        final InterstitialAdBase ad = (InterstitialAdBase) loaded;
        Log.i("MyIntAdCallback___", "onAdLoaded");
        // A null ad ends the callback without showing anything.
        if (ad != null)
        {
            Log.d("MyIntAdCallback___", "showAdd");
            // The mode-0 callback only logs events and points back at this listener.
            final FullScreenAdCallback clb = new FullScreenAdCallback();
            clb.target = this;
            final ka internalAd = (ka) ad;
            try
            {
                final AdClient client = internalAd.c;
                // Without a client the ad is still shown, only without the full-screen callback
                // attached.
                if (client != null)
                {
                    client.setFullScreenCallback(new FullScreenCallbackProxy(clb));
                }
            }
            catch (RemoteException e)
            {
                AdLogger.warn("#007 Could not call remote method.", e);
            }
            ad.show(activity);
        }
    }
}
