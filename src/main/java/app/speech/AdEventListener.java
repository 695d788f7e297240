/*
 * Logs each ad lifecycle callback under one tag and takes no other action. The callbacks are load,
 * load failure, impression, open, click and close.
 */
package app.speech;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdEventListener extends AdListener
{

	@Override
	public void onAdLoaded()
	{
		Log.d("MyAdListener___", "onAdLoaded: ");
	}

	@Override
	public void onAdFailedToLoad(LoadAdError adError)
	{
		// The LoadAdError argument is not read, so the log line carries no failure detail.
		Log.d("MyAdListener___", "onAdFailedToLoad: ");
	}

	@Override
	public void onAdImpression()
	{
		Log.d("MyAdListener___", "onAdImpression: ");
	}

	@Override
	public void onAdClosed()
	{
		Log.d("MyAdListener___", "onAdClosed: ");
	}

	@Override
	public void onAdOpened()
	{
		Log.d("MyAdListener___", "onAdOpened: ");
	}

	@Override
	public void onAdClicked()
	{
		Log.d("MyAdListener___", "onAdClicked: ");
	}

}
