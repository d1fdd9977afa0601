/*
 * Holds two curve sums and a colour time in fields and mirrors them to the default
 * SharedPreferences, so a later load restores what save wrote.
 */
package com.lansavia.xperia.particle.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CurveStore implements CurveState
{
	private SharedPreferences preferences;
	
	private float curveRSum = 0;
	private float curveLSum = 0;
	private long colorTime = 0;

	public CurveStore(Context context) {
	  preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public long getColorTime() {
		return colorTime;
	}
	
    /**
     * Arguments come R first, then L.
     */
    public CurveState save(float curveRSum, float curveLSum, long colorTime) {
		this.curveRSum = curveRSum;
		this.curveLSum = curveLSum;
		this.colorTime = colorTime;
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putFloat("curve_r_sum", curveRSum);
		prefsEditor.putFloat("curve_l_sum", curveLSum);
	    prefsEditor.putLong("color_time", colorTime);
	    // commit writes synchronously before returning, so an immediate load sees these values;
	    // its boolean result is ignored.
	    prefsEditor.commit();
	    return this;
	}

	@Override
	public float getCurveLSum() {
		return curveLSum;
	}
	
	@Override
	public float getCurveRSum() {
		return curveRSum;
	}
	
	@Override
	public CurveState load() {
	    // Keys never saved read back as zero, matching the field defaults.
	    curveRSum = preferences.getFloat("curve_r_sum", 0);
	    curveLSum = preferences.getFloat("curve_l_sum", 0);
	    colorTime = preferences.getLong("color_time", 0);
	    return this;
	}

}
