package com.lansavia.xperia.particle.render.drawable;

import android.opengl.GLES20;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.program.RenderState;
import com.lansavia.xperia.particle.util.BufferUtils;

/**
 * A mesh drawn with one draw call. Its vertices are built and uploaded on the first update after
 * setupPending is set, which is from the start.
 */
public abstract class Drawable2 {

    private final DrawCall drawCall = new DrawCall();
    private RenderState state;
    private float[] vertices;

    protected boolean setupPending = true;
    /**
     * Vertices go into the buffer as half floats instead of floats.
     */
    protected boolean halfFloats;

    public RenderState getState() {
        return state;
    }

    public void setState(RenderState state) {
        this.state = state;
    }

    public DrawCall getDrawCall() {
        return drawCall;
    }

    /**
     * Fills the draw call's layout and returns the vertex values.
     */
    protected abstract float[] buildVertices();

    protected void uploadVertices() {
        drawCall.buffer = halfFloats ? BufferUtils.toHalfBuffer(vertices) : BufferUtils.toFloatBuffer(vertices);
    }

    public void update(long tick) {
        if (setupPending) {
            vertices = buildVertices();
            uploadVertices();
            setupPending = false;
        }
    }

    public void draw() {
        GLES20.glDrawArrays(drawCall.drawMode, drawCall.firstVertex, drawCall.vertexCount);
    }
}
