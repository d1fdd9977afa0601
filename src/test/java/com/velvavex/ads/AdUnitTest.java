/*
 * Checks under Robolectric that a unit from AdCache reads loaded for just under an hour after its
 * load completes. Once it has gone stale, load() must send a new request. The tests also check
 * that AdCache hands out one unit per placement name, whatever the context. The static cache is
 * emptied before each test, and record() lets other tests log a unit's listener calls.
 */
package com.velvavex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.ads.InterstitialAd;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The ad rules: one-hour freshness, one unit per placement. */
@RunWith(RobolectricTestRunner.class)
public class AdUnitTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearAds() {
        // The cache is static and is reached by its field name, so a unit loaded in one test would
        // otherwise be returned by getAd in the next.
        ReflectionHelpers.<Map<?, ?>>getStaticField(AdCache.class, "cache").clear();
    }

    @Test
    public void adOlderThanAnHourReadsNotLoadedAndLoadAsksAgain() {
        AdUnit ad = AdCache.getAd(app, "p");
        ad.load();
        // The ad SDK's load completion is posted to the main looper, and idling runs it, so the
        // load counts as finished at this clock time.
        shadowOf(Looper.getMainLooper()).idle();
        // 3,599,999 ms is one millisecond short of an hour, so the ad must still read loaded; one
        // more millisecond makes exactly 3,600,000 and must read not loaded.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_599_999));
        assertTrue(ad.isLoaded());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(ad.isLoaded());
        ad.load();
        // Reads the wrapped SDK ad by its field name; isLoading shows that load() sent a fresh
        // request for the stale ad.
        InterstitialAd inner = ReflectionHelpers.getField(ad, "ad");
        assertTrue(inner.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
    }

    @Test
    public void oneUnitPerPlacement() {
        Context activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AdUnit a = AdCache.getAd(app, "a");
        // An activity context differs from the application context, yet the same name must give
        // the same unit.
        assertSame(a, AdCache.getAd(activity, "a"));
        assertNotSame(a, AdCache.getAd(app, "b"));
    }

    /** Records the unit's listener calls. */
    public static StringBuilder record(AdUnit ad) {
        StringBuilder log = new StringBuilder();
        // Any listener method called on the proxy appends its name and a space, such as "onOpened
        // onClosed ".
        ad.setListener((AdUnitListener) Proxy.newProxyInstance(AdUnitListener.class.getClassLoader(),
                new Class<?>[] {AdUnitListener.class}, (p, m, args) -> {
                    log.append(m.getName()).append(' ');
                    return null;
                }));
        return log;
    }
}
