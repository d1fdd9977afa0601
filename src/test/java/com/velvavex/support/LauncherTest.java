/*
 * Drives the launcher and settings activities under Robolectric. With the locker installed, the
 * launcher must send a theme-detail intent that carries its own package, then finish. Without the
 * locker, it must show a dialog that cannot be cancelled, names the locker, and opens the store
 * listing from its ok button. The launcher must leave the ad unloaded for a user who paid, and
 * have it loaded otherwise. The settings screen must show a loaded ad and then load another. The
 * ad cache and the ad-free flag are static, so they are cleared or reset around each test.
 */
package com.velvavex.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import com.lansavia.xperia.particle.ParticleMainActivity;
import com.lansavia.xperia.particle.ParticleSettingsActivity;
import com.lansavia.xperia.particle.R;
import com.velvavex.ads.AdCache;
import com.velvavex.ads.AdUnit;
import com.velvavex.ads.AdUnitTest;
import com.velvavex.core.sdk.GlobalSettings;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The launcher hands over to the locker or shows the dialog, preloads an ad; settings shows or loads one. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The placement under which the activities are expected to request their ad, so getAd with it
     * returns the unit the activity used.
     */
    static final String AD = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    @Before
    public void clearAds() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(AdCache.class, "cache").clear();
    }

    @After
    public void unpaid() {
        // The ad-free flag is static, so a test that set it would otherwise make later tests see a
        // paid user.
        GlobalSettings.setAdFree(false);
    }

    @Test
    public void launchHandsThemeToInstalledLocker() {
        PackageInfo locker = new PackageInfo();
        locker.packageName = "com.velvavex.locker";
        // Registers the locker with Robolectric's package manager, so the launcher's check for it
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(locker);
        Activity a = Robolectric.buildActivity(ParticleMainActivity.class).setup().get();
        // Takes the first intent the activity started since creation.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.velvavex.intent.action.THEME_DETAIL", next.getAction());
        assertEquals(a.getPackageName(), next.getStringExtra("com.velvavex.intent.extra.THEME_PACKAGE"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchWithoutLockerShowsDialogWhoseInstallOpensStore() {
        Activity a = Robolectric.buildActivity(ParticleMainActivity.class).setup().get();
        // No locker is installed here, since Robolectric resets the package manager between tests,
        // so the dialog path runs.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // A dialog that cannot be cancelled leaves back no way to dismiss it without a choice.
        assertFalse(shadowOf(d).isCancelable());
        String msg = ((TextView) d.findViewById(R.id.message)).getText().toString();
        assertTrue(msg, msg.contains(a.getString(R.string.locker_app_name)));
        assertFalse(a.isFinishing());
        d.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=" + a.getString(R.string.locker_app_package), next.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchPreloadsAdUnlessAdFree() {
        GlobalSettings.setAdFree(true);
        Activity paid = Robolectric.buildActivity(ParticleMainActivity.class).setup().get();
        // With a paid user, the launcher must not load the ad. getAd then returns a unit that
        // reads not loaded.
        assertFalse(AdCache.getAd(paid, AD).isLoaded());
        GlobalSettings.setAdFree(false);
        Activity a = Robolectric.buildActivity(ParticleMainActivity.class).setup().get();
        // There is no explicit idle here, so the posted load completion must already have run by
        // the end of setup().
        assertTrue(AdCache.getAd(a, AD).isLoaded());
    }

    @Test
    public void settingsShowsLoadedAdElseLoadsOne() {
        // The first screen finds no loaded ad, so it loads one, which has completed by the end of
        // setup.
        Activity a = Robolectric.buildActivity(ParticleSettingsActivity.class).setup().get();
        AdUnit ad = AdCache.getAd(a, AD);
        assertTrue(ad.isLoaded());
        // The recorder is attached only now, so only the second screen's calls are logged.
        StringBuilder log = AdUnitTest.record(ad);
        Robolectric.buildActivity(ParticleSettingsActivity.class).setup();
        // The second screen shows the loaded ad, which opens and closes it and uses it up, and
        // then loads a fresh one.
        assertEquals("onOpened onClosed onLoaded ", log.toString());
    }
}
