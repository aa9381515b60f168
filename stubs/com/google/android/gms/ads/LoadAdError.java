package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: the failure every stand-in ad load reports.
 */
public class LoadAdError {
}
