package app.speech;

import android.os.RemoteException;
import android.util.Log;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.Ya;
import com.google.android.gms.internal.ads.kr;

import adlog.AdLogger;
import ads.FullScreenCallback;
import ads.ShowError;
import checks.ThreadChecks;
import mediation.InterstitialEventListener;

/**
 * Mode 0 only logs and expects target to be an InterstitialAdListener; mode 1 forwards dismiss and
 * show events to the remote object of a kr listener.
 */
public final class FullScreenAdCallback extends FullScreenCallback
{
    public Object target;
    public final int mode;

    /**
     * Mode 0 leaves target null; it must be set before a dismiss or failure event, because
     * getClass on a null target throws NullPointerException.
     */
    public FullScreenAdCallback()
    {
        mode = 0;
    }

    @Override
    public final void onAdDismissed()
    {
        switch (mode)
        {
            case 0:
                Log.d("MyFullScreenCallback___", "onAdDismissedFullScreenContent");
                ((InterstitialAdListener) target).getClass();
                break;

            default:
            {
                final kr listener = (kr) target;
                // The main-thread check runs before the remote call is made.
                ThreadChecks.checkMainThread("#008 Must be called on the main UI thread.");
                AdLogger.debug("Adapter called onAdClosed.");
                // A RemoteException is logged and swallowed so the ad flow carries on.
                try
                {
                    ((Ya) listener.o).b();
                }
                catch (RemoteException e)
                {
                    AdLogger.warn("#007 Could not call remote method.", e);
                }
                break;
            }
        }
    }

    @Override
    public final void onAdShowed()
    {
        switch (mode)
        {
            case 0:
                Log.d("MyFullScreenCallback___", "onAdShowedFullScreenContent");
                break;

            // Any mode other than 0 casts target to kr, so only the second constructor may produce
            // it.
            default:
            {
                final kr listener = (kr) target;
                ThreadChecks.checkMainThread("#008 Must be called on the main UI thread.");
                AdLogger.debug("Adapter called onAdOpened.");
                try
                {
                    ((Ya) listener.o).r();
                }
                catch (RemoteException e)
                {
                    AdLogger.warn("#007 Could not call remote method.", e);
                }
                break;
            }
        }
    }

    @Override
    public void onAdFailedToShow(final ShowError error)
    {
        switch (mode)
        {
            case 0:
                Log.e("MyFullScreenCallback___", "onAdFailedToShowFullScreenContent: " + error);
                ((InterstitialAdListener) target).getClass();
                break;
            // In mode 1 a show failure, click or impression is ignored.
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

    /**
     * The adapter argument is not stored; only the listener becomes target.
     */
    public FullScreenAdCallback(final AbstractAdViewAdapter adapter, final InterstitialEventListener target)
    {
        mode = 1;
        this.target = target;
    }

}
