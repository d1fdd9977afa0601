/*
 * Math helpers: a time-seeded shared random generator, clamping, squaring, and the float-to-half
 * conversion BufferUtils uses. toHalf handles NaN, infinities, zeros and out-of-range values
 * first, then converts subnormal and normal ranges by bit manipulation.
 */
package com.lansavia.xperia.particle.util;

import java.util.Random;

public final class MathUtils
{
    /**
     * Seeded from the wall clock, so sequences differ between runs.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    public static float nextRandom()
    {
        return random.nextFloat();
    }

    public static float clamp(float number, float lower, float upper)
    {
        if (number < lower)
            return lower;
        if (number > upper)
        {
            return upper;
        }
        return number;
    }

    public static short toHalf(float value)
    {
        if (Float.isNaN(value))
        {
            throw new UnsupportedOperationException("NaN to half conversion not supported!");
        }
        if (value == Float.POSITIVE_INFINITY)
        {
            return 31744;
        }
        if (value == Float.NEGATIVE_INFINITY)
        {
            return -1024;
        }
        if (Float.floatToIntBits(value) == 0)
        {
            return 0;
        }
        // Reached only for negative zero, since positive zero was caught by its bit pattern above;
        // only the sign bit is set.
        if (value == 0.0F)
        {
            return -32768;
        }
        // Values beyond the largest finite half saturate to it rather than becoming infinity.
        if (value > 65504.0F)
        {
            return 31743;
        }
        if (value < -65504.0F)
        {
            return -1025;
        }
        // Tiny nonzero values round away from zero to the smallest subnormal instead of flushing
        // to zero.
        if ((value > 0.0F) && (value < 5.96046E-8F))
        {
            return 1;
        }
        if ((value < 0.0F) && (value > -5.96046E-8F))
        {
            return -32767;
        }
        if (Math.abs(value) < 6.1035156E-5F)
        {
            // Below the smallest normal half, the value is counted in steps of 2^-24, truncated
            // like the mantissa below.
            return (short) ((Float.floatToIntBits(value) >> 16 & 0x8000) | (int) (Math.abs(value) * 16777216.0F));
        }
        int f = Float.floatToIntBits(value);
        // Keeps the sign, shifts the float exponent to the half bias and keeps the top 10 mantissa
        // bits, truncating the rest.
        return (short) ((f >> 16 & 0x8000) | (f & 0x7F800000) - 939524096 >> 13 & 0x7C00 | f >> 13 & 0x3FF);
    }

    public static float square(float val)
    {
        return val * val;
    }
}
