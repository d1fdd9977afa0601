/*
 * Real clock: milliseconds since boot, including sleep, from SystemClock.elapsedRealtime.
 */
package com.lansavia.xperia.particle.util;

import android.os.SystemClock;

public class DefaultDependencyProvider implements Clock
{
    public long now()
    {
        return SystemClock.elapsedRealtime();
    }
}
