/*
 * Builds twelve colour ramps from a palette bitmap and samples them all at one shared position.
 * Each ramp reads one pixel column, at an even x from 0 to 22, taking rows 0, 2, 4, 6 and 8 and
 * then row 0 again. Four of the ramps are rescaled once, at construction. Each frame, setScale
 * moves every ramp to the same position. The getters hand out the ramp objects themselves, typed
 * as Color, and ParticleRenderer reads them right after calling setScale.
 */
package com.lansavia.xperia.particle.render;

import android.graphics.Bitmap;

import com.lansavia.xperia.particle.render.math.Color;
import com.lansavia.xperia.particle.render.math.ColorRamp;

public class PaletteCurves {

    private ColorRamp curve0;
    private ColorRamp curve1;
    private ColorRamp curve2;

    private ColorRamp curve6;
    private ColorRamp curve7;
    private ColorRamp curve8;

    private ColorRamp curve5;
    private ColorRamp curve4;
    private ColorRamp curve9;
    private ColorRamp curve10;

    private ColorRamp curve3;
    private ColorRamp curve11;

    /**
     * The bitmap must be at least 23 pixels wide and 9 tall, because the farthest read is (22, 8),
     * and Bitmap.getPixel throws for coordinates outside the bitmap. Repeating row 0 as the sixth
     * stop makes each ramp end on the colour it starts with.
     */
    public PaletteCurves(final Bitmap paletteSheet) {
        // Column 0 gives stops from rows 0 to 8 in steps of 2. Each later ramp follows the same
        // pattern, two columns further right.
        curve0 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(0, 0), 
            paletteSheet.getPixel(0, 2), 
            paletteSheet.getPixel(0, 4), 
            paletteSheet.getPixel(0, 6), 
            paletteSheet.getPixel(0, 8),
            paletteSheet.getPixel(0, 0)});

        curve1 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(2, 0), 
            paletteSheet.getPixel(2, 2), 
            paletteSheet.getPixel(2, 4), 
            paletteSheet.getPixel(2, 6), 
            paletteSheet.getPixel(2, 8),
            paletteSheet.getPixel(2, 0)});

        curve2 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(4, 0), 
            paletteSheet.getPixel(4, 2), 
            paletteSheet.getPixel(4, 4), 
            paletteSheet.getPixel(4, 6), 
            paletteSheet.getPixel(4, 8),
            paletteSheet.getPixel(4, 0)});

        curve3 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(6, 0), 
            paletteSheet.getPixel(6, 2), 
            paletteSheet.getPixel(6, 4), 
            paletteSheet.getPixel(6, 6), 
            paletteSheet.getPixel(6, 8),
            paletteSheet.getPixel(6, 0)});

        // Only curves 3, 6, 7 and 8 get a scale call, with factors 0.7, 25, 10 and 4. The other
        // eight ramps are never scaled.
        curve3.scale(0.7f);

        curve4 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(8, 0), 
            paletteSheet.getPixel(8, 2), 
            paletteSheet.getPixel(8, 4), 
            paletteSheet.getPixel(8, 6), 
            paletteSheet.getPixel(8, 8),
            paletteSheet.getPixel(8, 0)});

        curve5 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(10, 0), 
            paletteSheet.getPixel(10, 2), 
            paletteSheet.getPixel(10, 4), 
            paletteSheet.getPixel(10, 6), 
            paletteSheet.getPixel(10, 8),
            paletteSheet.getPixel(10, 0)});

        curve6 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(12, 0), 
            paletteSheet.getPixel(12, 2), 
            paletteSheet.getPixel(12, 4), 
            paletteSheet.getPixel(12, 6), 
            paletteSheet.getPixel(12, 8),
            paletteSheet.getPixel(12, 0)});

        curve6.scale(25.0f);

        curve7 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(14, 0), 
            paletteSheet.getPixel(14, 2), 
            paletteSheet.getPixel(14, 4), 
            paletteSheet.getPixel(14, 6), 
            paletteSheet.getPixel(14, 8),
            paletteSheet.getPixel(14, 0)});

        curve7.scale(10.0f);

        curve8 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(16, 0), 
            paletteSheet.getPixel(16, 2), 
            paletteSheet.getPixel(16, 4), 
            paletteSheet.getPixel(16, 6), 
            paletteSheet.getPixel(16, 8),
            paletteSheet.getPixel(16, 0)});
        
        curve8.scale(4.0f);

        curve9 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(18, 0), 
            paletteSheet.getPixel(18, 2), 
            paletteSheet.getPixel(18, 4), 
            paletteSheet.getPixel(18, 6), 
            paletteSheet.getPixel(18, 8),
            paletteSheet.getPixel(18, 0)});

        curve10 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(20, 0), 
            paletteSheet.getPixel(20, 2), 
            paletteSheet.getPixel(20, 4), 
            paletteSheet.getPixel(20, 6), 
            paletteSheet.getPixel(20, 8),
            paletteSheet.getPixel(20, 0)});

        curve11 = new ColorRamp(true, new int[] {
            paletteSheet.getPixel(22, 0), 
            paletteSheet.getPixel(22, 2), 
            paletteSheet.getPixel(22, 4), 
            paletteSheet.getPixel(22, 6), 
            paletteSheet.getPixel(22, 8),
            paletteSheet.getPixel(22, 0)});

    }


    /**
     * Returns the ramp object itself rather than a copy, so every call gives the same object.
     */
    public Color getCurve0() {
        return curve0;
    }

    /**
     * Calls sampleAt with the same value on all twelve ramps. ParticleRenderer passes the frame
     * controller's fraction here once per frame, before it reads the getters.
     */
    public void setScale(float scale) {
        curve0.sampleAt(scale);
        curve1.sampleAt(scale);
        curve2.sampleAt(scale);

        curve3.sampleAt(scale);
        curve4.sampleAt(scale);
        curve5.sampleAt(scale);
    
        curve6.sampleAt(scale);
        curve7.sampleAt(scale);
        curve8.sampleAt(scale);

        curve9.sampleAt(scale);
        curve10.sampleAt(scale);

        curve11.sampleAt(scale);
    }

    /**
     * Like getCurve0, this hands back the ramp itself. ParticleRenderer stores it in the frame
     * style as the second background colour.
     */
    public Color getCurve1() {
        return curve1;
    }

    public Color getCurve2() {
        return curve2;
    }

    public Color getCurve6() {
        return curve6;
    }

    public Color getCurve7() {
        return curve7;
    }

    public Color getCurve8() {
        return curve8;
    }

    public Color getCurve5() {
        return curve5;
    }

    public Color getCurve4() {
        return curve4;
    }

    public Color getCurve9() {
        return curve9;
    }

    public Color getCurve10() {
        return curve10;
    }

    public Color getCurve3() {
        return curve3;
    }

    public Color getCurve11() {
        return curve11;
    }
}
