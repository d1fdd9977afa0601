package com.lansavia.xperia.particle.util;

/**
 * Time source; the unit and origin depend on the implementation.
 */
public abstract interface Clock
{
    public abstract long now();
}
