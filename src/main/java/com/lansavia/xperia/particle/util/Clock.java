/*
 * Time source abstraction, letting callers swap the real clock for a simulated one.
 */
package com.lansavia.xperia.particle.util;

public interface Clock
{
    long now();
}
