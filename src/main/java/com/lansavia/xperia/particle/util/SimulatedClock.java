/*
 * Clock whose time moves only when a broadcast arrives: each one adds its increment extra to the
 * simulated time, which starts at 0, then calls the listener's onTick. A broadcast with the
 * completed flag set unregisters the receiver, freezing the time.
 */
package com.lansavia.xperia.particle.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lansavia.xperia.particle.control.Listener;

public class SimulatedClock implements Clock
{
    private final Context context;
    private long simulatedTime;

    public SimulatedClock(Context context, Listener listener)
    {
        // Registration and the later unregister both go through this same application context.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                // With no listener, broadcasts are ignored and time never advances.
                if (listener == null || intent == null)
                {
                    return;
                }
                Bundle extra = intent.getExtras();
                if (extra == null)
                {
                    return;
                }
                // A missing increment reads as 0 from the Bundle, so the tick still fires without
                // moving time.
                advanceTime(SimulatedClock.this, extra.getInt("com.lockscreen.sony.intent.extra.SIMULATED_TIME_INCREMENT"));
                listener.onTick();
                if (extra.getBoolean("com.lockscreen.sony.intent.extra.SIMULATED_TIME_INCREMENT_COMPLETED"))
                {
                    SimulatedClock.this.context.unregisterReceiver(this);
                }
            }
        }, new IntentFilter("com.lockscreen.sony.intent.action.SIMULATED_CLOCK"));
    }

    static long advanceTime(SimulatedClock clock, long period)
    {
        clock.simulatedTime += period;
        return clock.simulatedTime;
    }

    public long now()
    {
        return this.simulatedTime;
    }
}
