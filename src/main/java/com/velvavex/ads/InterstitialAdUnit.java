/*
 * Wraps one InterstitialAd for a placement and relays its lifecycle callbacks to an optional
 * AdUnitListener. load avoids duplicate requests, isLoaded treats an ad as stale an hour after it
 * loaded, and closing an ad starts loading the next one before the listener is notified.
 */
package com.velvavex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdUnit implements AdUnit {

    /**
     * Created when the class loads, so it binds to that thread's looper; load uses it to deliver
     * onLoaded asynchronously.
     */
    private static Handler handler = new Handler();

    private String placement;
    private Context context;
    private InterstitialAd ad;
    /**
     * Elapsed-realtime stamp of the last successful load, read by isLoaded.
     */
    private long lastLoadTime;

    private AdUnitListener listener;

    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            log("onLoaded");

            lastLoadTime = SystemClock.elapsedRealtime();

            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            log("onError " + errorCode);

            if (listener != null) {
                listener.onError(0);
            }
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");

            if (listener != null) {
                listener.onOpened();
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");

            // Reloading before onClosed means a listener that calls load itself lands in the
            // already-loading branch.
            load();

            if (listener != null) {
                listener.onClosed();
            }
        }
    };

    public InterstitialAdUnit(Context context, String placement) {
        this.context = context;
        this.placement = placement;

        ad = new InterstitialAd(this.context);
        ad.setAdUnitId(this.placement);
        ad.setAdListener(adListener);

        log("create " + Thread.currentThread());
    }

    // Logging is disabled.
    private void log(String message) {
    }

    @Override
    public void setListener(AdUnitListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        log("load " + Thread.currentThread());

        // An already loaded ad still gets an onLoaded callback, posted rather than called inline.
        if (isLoaded()) {
            log("already loaded, just callback");
            if (listener != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onLoaded();
                    }
                });
            }
        } else if (ad.isLoading()) {
            log("already loading...");
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
        }
    }

    @Override
    public boolean isLoaded() {
        // Example: an ad loaded at 1,000 ms elapsed stops counting as loaded at 3,601,000 ms.
        return ad.isLoaded() && (SystemClock.elapsedRealtime() - lastLoadTime < 60 * 60 * 1000) ;
    }

    @Override
    public void show() {
        log("show");
        ad.show();
    }

    @Override
    public String toString() {
        return super.toString() + "#placement-" + placement;
    }
}
