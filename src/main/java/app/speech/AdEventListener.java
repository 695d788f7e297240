package app.speech;

import android.util.Log;

/**
 * Ad event callbacks that only log; no ad state is kept here.
 */
public final class AdEventListener extends P0.c_2
{

	@Override
	public void i()
	{
		Log.d("MyAdListener___", "onAdLoaded: ");
	}

	@Override
	public void c(P0.k_2 adError)
	{
		Log.d("MyAdListener___", "onAdFailedToLoad: ");
	}

	@Override
	public void d()
	{
		Log.d("MyAdListener___", "onAdImpression: ");
	}

	@Override
	public void a()
	{
		Log.d("MyAdListener___", "onAdClosed: ");
	}

	@Override
	public void j()
	{
		Log.d("MyAdListener___", "onAdOpened: ");
	}

	@Override
	public void A()
	{
		Log.d("MyAdListener___", "onAdClicked: ");
	}

}
