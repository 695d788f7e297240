/*
 * A full-screen ad callback for the Google Mobile Ads SDK that logs each lifecycle event under one
 * tag. The single constructor sets mode 0, so every switch takes its first case. The dismissal and
 * show-failure events also cast target, so target has to be assigned before either can fire.
 */
package app.speech;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Mode 0, the only one, only logs and expects target to be an InterstitialAdListener.
 */
public final class FullScreenAdCallback extends FullScreenContentCallback
{
    /**
     * This is assigned by the loader after construction; if it is null, the getClass call in the
     * dismissal and failure handlers throws.
     */
    public Object target;
    public final int mode;

    public FullScreenAdCallback()
    {
        mode = 0;
    }

    @Override
    public final void onAdDismissedFullScreenContent()
    {
        switch (mode)
        {
            case 0:
                Log.d("MyFullScreenCallback___", "onAdDismissedFullScreenContent");
                ((InterstitialAdListener) target).getClass();
                break;
        }
    }

    @Override
    public final void onAdShowedFullScreenContent()
    {
        switch (mode)
        {
            case 0:
                Log.d("MyFullScreenCallback___", "onAdShowedFullScreenContent");
                break;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError error)
    {
        switch (mode)
        {
            case 0:
                Log.e("MyFullScreenCallback___", "onAdFailedToShowFullScreenContent: " + error);
                ((InterstitialAdListener) target).getClass();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdClicked()
    {
        switch (mode)
        {
            case 0:
                Log.d("MyFullScreenCallback___", "onAdClicked");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdImpression()
    {
        switch (mode)
        {
            case 0:
                Log.d("MyFullScreenCallback___", "onAdImpression");
                break;
            default:
                break;
        }
    }

}
