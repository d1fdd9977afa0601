/*
 * Lazily creates and caches one interstitial ad unit per placement, under a lock on the map so
 * concurrent callers share a single instance.
 */
package com.velvavex.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

public class AdCache {
    private static final HashMap<String, AdUnit> cache = new HashMap<String, AdUnit>();

    public static AdUnit getAd(Context context, String placement) {
        synchronized (cache) {
            AdUnit ad = cache.get(placement);
            if (ad == null) {
                ad = createAd(context.getApplicationContext(), placement);
                cache.put(placement, ad);
            }
            return ad;
        }
    }

    private static AdUnit createAd(Context context, String placement) {
        // Runs for every new placement, not just the first.
        MobileAds.initialize(context);
        return new InterstitialAdUnit(context, placement);
    }
}
