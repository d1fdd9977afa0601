/*
 * Pairs a shader program and texture with the blend settings for one draw stage.
 * apply(ParticleStyle) makes the program current, linking it on first use, and sets the global GL
 * blend state. apply(DrawCall) then puts the texture id into the call and lets the program point
 * its attributes and uniforms at it.
 */
package com.lansavia.xperia.particle.render.program;

import android.opengl.GLES20;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.ParticleStyle;

/**
 * The program, texture and blending that one stage draws with.
 */
public class RenderState {

    private final ShaderProgram program;
    private final Texture texture;
    private boolean blendEnabled;
    /**
     * ONE and ZERO are GL's own defaults, where the source replaces the destination; they take
     * effect only while blending is enabled.
     */
    private int sourceFactor = GLES20.GL_ONE;
    private int destinationFactor = GLES20.GL_ZERO;

    public RenderState(ShaderProgram program, Texture texture) {
        this.program = program;
        this.texture = texture;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public void setBlendFactors(int sourceFactor, int destinationFactor) {
        this.sourceFactor = sourceFactor;
        this.destinationFactor = destinationFactor;
    }

    public void apply(ParticleStyle style) {
        program.apply(style);
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(sourceFactor, destinationFactor);
        } else {
            // Blending is global GL state, so it is turned off explicitly; otherwise a previous
            // stage's blending would carry over into this one.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void apply(DrawCall call) {
        // getId may create and upload the texture here, so this must run on the GL thread.
        call.textureId = texture.getId();
        program.apply(call);
    }

    public Texture getTexture() {
        return texture;
    }
}
