/*
 * Settings activity that, when created, shows the cached ad unit if it has already loaded, and
 * otherwise starts loading it.
 */
package com.lansavia.xperia.particle;

import android.os.Bundle;

import com.velvavex.ads.AdCache;
import com.velvavex.ads.AdUnit;
import com.velvavex.support.ThemeSettingsActivity;

public class ParticleSettingsActivity extends ThemeSettingsActivity { 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        AdUnit ad = AdCache.getAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        if(ad.isLoaded()) {
            ad.show();
        } else {
            ad.load();
        }
	}
}
