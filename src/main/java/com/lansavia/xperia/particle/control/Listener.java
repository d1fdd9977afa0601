/*
 * Single-method callback; SimulatedClock calls onTick after each simulated time advance.
 */
package com.lansavia.xperia.particle.control;

public interface Listener
{
    void onTick();
}
