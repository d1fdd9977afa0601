package com.lansavia.xperia.particle.render.math;

/**
 * Colour stops spread evenly over 0 to 1. sampleAt sets this colour's own channels to the
 * linear blend of the two stops around a position.
 */
public class ColorRamp extends Color {

    private final boolean loop;
    private final float[][] stops;

    public ColorRamp(boolean loop, int[] argb) {
        this.loop = loop;
        stops = new float[argb.length][];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            stops[i] = new float[] {
                    ((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, (c >>> 24) / 255f};
        }
    }

    /**
     * Multiplies the red, green and blue of every stop; alpha is kept.
     */
    public void scale(float factor) {
        for (float[] stop : stops) {
            stop[0] *= factor;
            stop[1] *= factor;
            stop[2] *= factor;
        }
    }

    /**
     * A looped ramp wraps the position into 0 to 1; otherwise it is clamped.
     */
    public void sampleAt(float position) {
        if (loop) {
            position -= (float) Math.floor(position);
        } else {
            position = Math.max(0f, Math.min(1f, position));
        }
        float scaled = position * (stops.length - 1);
        int index = Math.min((int) scaled, stops.length - 2);
        float t = scaled - index;
        float[] from = stops[index];
        float[] to = stops[index + 1];
        red = from[0] + (to[0] - from[0]) * t;
        green = from[1] + (to[1] - from[1]) * t;
        blue = from[2] + (to[2] - from[2]) * t;
        alpha = from[3] + (to[3] - from[3]) * t;
    }
}
