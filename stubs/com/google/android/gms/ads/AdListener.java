package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the stand-in AdView calls onAdFailedToLoad, since it
 * loads no ad.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError loadAdError) {
	}
}
