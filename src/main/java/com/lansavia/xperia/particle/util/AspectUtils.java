/*
 * Scales a size uniformly by the larger of the two ratios, so it covers the bounds: 100x50 into
 * 200x200 gives 400x200.
 */
package com.lansavia.xperia.particle.util;

import android.graphics.PointF;

public class AspectUtils
{
    public static final PointF fitToBounds(float width, float height, float maxWidth, float maxHeight)
    {
        float s = Math.max(maxWidth / width, maxHeight / height);
        return new PointF(width * s, height * s);
    }
}
