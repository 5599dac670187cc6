// Stand-in for Google Mobile Ads (see MobileAds): a load that found no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
