package com.lansavia.xperia.particle.render.program;

import android.opengl.GLES20;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.ParticleStyle;
import com.lansavia.xperia.particle.render.shader.ShaderCompiler;
import com.lansavia.xperia.particle.util.ResourceReader;

/**
 * A GL program built from two class-path shader files. It is compiled and linked on the GL thread
 * the first time it is applied, and onLinked then looks up its handles.
 */
public abstract class ShaderProgram {

    private final String vertexPath;
    private final String fragmentPath;
    private int programId = -1;
    private boolean linked;

    public ShaderProgram(String vertexPath, String fragmentPath) {
        this.vertexPath = vertexPath;
        this.fragmentPath = fragmentPath;
    }

    public int getProgramId() {
        return programId;
    }

    protected abstract void onLinked();

    /**
     * Makes the program current, linking it first if it never was.
     */
    public void apply(ParticleStyle style) {
        if (!linked) {
            linked = true;
            programId = ShaderCompiler.createProgram(ResourceReader.readText(vertexPath), ResourceReader.readText(fragmentPath));
            onLinked();
        }
        GLES20.glUseProgram(programId);
    }

    /**
     * Points the program's attributes and uniforms at the draw call.
     */
    public abstract void apply(DrawCall mesh);
}
