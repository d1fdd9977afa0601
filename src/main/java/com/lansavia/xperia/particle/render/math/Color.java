package com.lansavia.xperia.particle.render.math;

/**
 * RGBA colour with channels from 0 to 1.
 */
public class Color {
    public float red;
    public float green;
    public float blue;
    public float alpha;
}
