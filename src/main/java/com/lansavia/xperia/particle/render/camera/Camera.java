package com.lansavia.xperia.particle.render.camera;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavia.xperia.particle.render.ParticleStyle;

/**
 * Perspective camera at the origin looking down -z. The size and matrices are static, since the
 * shaders read them without a camera at hand. Depths count from the eye.
 */
public class Camera {

    public static int width = 1;
    public static int height = 1;
    public static final float[] projectionMatrix = new float[16];
    public static final float[] viewMatrix = new float[16];

    private static final float NEAR = 0.1f;
    private static final float FAR = 100f;

    private float fov = 90f;

    /**
     * fov counts the angle as a stereographic lens does, so the straight view opens fov / 2 degrees
     * vertically: 180 gives 90, a view as tall as twice its depth.
     */
    public void setFov(float fov) {
        this.fov = fov;
    }

    public void resize(int width, int height) {
        Camera.width = width;
        Camera.height = height;
        Matrix.perspectiveM(projectionMatrix, 0, fov / 2f, (float) width / height, NEAR, FAR);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, getEyeZ(), 0, 0, getEyeZ() - 1, 0, 1, 0);
    }

    public float getEyeZ() {
        return 0f;
    }

    public float verticalSpan(float depth) {
        return 2f * depth * (float) Math.tan(Math.toRadians(fov / 4f));
    }

    public float horizontalSpan(float depth) {
        return verticalSpan(depth) * width / height;
    }

    public float scaleToLeft(float z) {
        return -horizontalSpan(z) / 2f;
    }

    public float scaleToRight(float z) {
        return horizontalSpan(z) / 2f;
    }

    public float scaleToTop(float z) {
        return verticalSpan(z) / 2f;
    }

    public float scaleToBottom(float z) {
        return -verticalSpan(z) / 2f;
    }

    /**
     * The world x at the given depth that a screen pixel column shows.
     */
    public float toWorldX(float x, float depth) {
        return (x / width - 0.5f) * horizontalSpan(depth);
    }

    /**
     * The world y at the given depth that a screen pixel row shows; screen rows run downwards.
     */
    public float toWorldY(float y, float depth) {
        return (0.5f - y / height) * verticalSpan(depth);
    }

    public void clear() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * matrix is projection times view, transform the view alone.
     */
    public void apply(ParticleStyle style) {
        if (style.matrix == null) {
            style.matrix = new float[16];
        }
        Matrix.multiplyMM(style.matrix, 0, projectionMatrix, 0, viewMatrix, 0);
        style.transform = viewMatrix;
        style.width = width;
        style.height = height;
    }
}
