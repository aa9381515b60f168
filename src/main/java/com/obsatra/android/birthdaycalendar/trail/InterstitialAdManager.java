/*
 * Holds at most one ready interstitial ad in a static field shared by all callers. loadAd fills it
 * from an asynchronous callback and clears it on failure. Callers may check isLoaded, then call
 * showAd, which shows the ad once and starts loading the next one.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {

	/**
	 * Null means no ad is ready; only the load callbacks and showAd change it.
	 */
	private static InterstitialAd mInterstitialAd;

	public static void loadAd(Context context) {
		try {
			AdRequest adRequest = new AdRequest.Builder().build();

			InterstitialAd.load(
					context,
					context.getResources().getString(R.string.interstitial_ad_id),
					adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							mInterstitialAd = interstitialAd;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							mInterstitialAd = null;
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isLoaded() {
		return mInterstitialAd != null;
	}

	public static void showAd(Activity activity) {
		try {
			if (mInterstitialAd != null) {
				mInterstitialAd.show(activity);
				// Clearing before reloading stops the same ad from being shown twice while the
				// next one is still loading.
				mInterstitialAd = null;
				loadAd(activity); // preload next one
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
