/*
 * Main activity that, unless the app is ad-free, fetches the cached ad unit and starts loading it
 * if needed; it does not show the ad.
 */
package com.lansavia.xperia.particle;

import android.os.Bundle;

import com.velvavex.ads.AdCache;
import com.velvavex.ads.AdUnit;
import com.velvavex.support.LockscreenListener;

public class ParticleMainActivity extends LockscreenListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!isAdFree()) {
			AdUnit ad = AdCache.getAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			if(!ad.isLoaded()) {
				ad.load();
			}
		}
	}
}
