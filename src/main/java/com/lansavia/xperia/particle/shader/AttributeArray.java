/*
 * Holds the named vertex buffers for one draw. Their locations are looked up when a program links,
 * and on each draw they are bound and drawn with glDrawArrays. Binding is skipped when the shared
 * program handle already names this array as its owner.
 */
package com.lansavia.xperia.particle.shader;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class AttributeArray implements ProgramListener {

    private ArrayList<VertexAttribute> attributes;
    private int mode = GLES20.GL_TRIANGLE_STRIP;
    /**
     * Starts at Integer.MAX_VALUE so the first attribute sets it, and each later attribute can
     * only lower it.
     */
    private int vertexCount = Integer.MAX_VALUE;

    public AttributeArray() {
        attributes = new ArrayList<VertexAttribute>();
    }

    public AttributeArray addAttribute(String name, Buffer buffer, int componentCount) {
        buffer.position(0);

        int type;
        if (buffer instanceof FloatBuffer) {
            type = GLES20.GL_FLOAT;
        } else if (buffer instanceof IntBuffer) {
            // ES 2.0 takes 32-bit integers only as 16.16 fixed point.
            type = GLES20.GL_FIXED;
        } else {
            throw new RuntimeException("Unknown buffer type. FIXME? :(");
        }

        // Example: 12 floats with 3 components give 4 vertices, and 10 floats with 2 components
        // give 5, so 4 are drawn.
        vertexCount = Math.min(buffer.remaining() / componentCount, vertexCount);
        // The stride argument of 4 is bytes per component, which holds for both GL_FLOAT and
        // GL_FIXED. bind multiplies it by the component count, giving for example 12 bytes for 3
        // floats.
        attributes.add(new VertexAttribute(name, buffer, componentCount, 4, type));
        return this;
    }

    @Override
    public void onProgramLinked(int programId) {
        for(VertexAttribute attribute : attributes) {
            attribute.locate(programId);
        }
    }

    @Override
    public void onDraw(ShaderProgram program) {
        // rebind the attributes only when another array used the program last
        if(program.getHandle().getOwner() != this) {
            for(VertexAttribute attribute : attributes) {
                attribute.bind();
            }
        }
        
        program.getHandle().setOwner(this);

        // With no attributes nothing is drawn, so the MAX_VALUE starting count is never passed to
        // GL.
        if(attributes.size() > 0) {
            GLES20.glDrawArrays(mode, 0, vertexCount);
        }
    }

    public AttributeArray setMode(int mode) {
        this.mode = mode;
        return this;
    }

    private static final class VertexAttribute {

        private Buffer buffer;
        private int type;
        private int componentCount;
        private int stride;
        private int location;
        private String name;

        public VertexAttribute(String name, Buffer buffer, int componentCount, int stride, int type) {
            this.buffer = buffer;
            this.componentCount = componentCount;
            this.stride = stride;
            this.type = type;
            this.name = name;
        }

        public void bind() {
            buffer.position(0);
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, componentCount, type, false, componentCount * stride, buffer);
        }

        public void locate(int programId) {
            // glGetAttribLocation returns -1 for a name that is not an active attribute.
            location = GLES20.glGetAttribLocation(programId, name);
            Log.d(getClass().getSimpleName(), "Configuring attribute " + name + " in program " + programId + " at position " + location);
        }
    }
}
