/*
 * Creates Android bitmaps, either as 16x16 solid-colour tiles or by decoding app resources with
 * one shared options object.
 */
package com.lansavia.xperia.particle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils
{
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static
    {
        // Turns off density scaling so decoded bitmaps keep the pixel size stored in the resource.
        decodeOptions.inScaled = false;
    }

    public static Bitmap createSolidBitmap(int color)
    {
        Bitmap solidBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        solidBitmap.eraseColor(color);
        return solidBitmap;
    }

    public static Bitmap decodeResource(Context context, int resourceId)
    {
        return BitmapFactory.decodeResource(context.getResources(), resourceId, decodeOptions);
    }
}
