/*
 * Wraps a GL program together with its uniform bindings, a listener for vertex data, and child
 * programs drawn after it. A program built without an id adopts one from its shared Handle at the
 * first render after the handle gets an id. Only then does it attach its bindings and tell the
 * listener. Each render applies the bindings, calls the listener's onDraw, then renders the
 * children in the order they were added.
 */
package com.lansavia.xperia.particle.shader;

import android.opengl.GLES20;

import java.util.ArrayList;

public class ShaderProgram {
    private final ArrayList<Binding> bindings = new ArrayList<Binding>();
    private final ArrayList<ShaderProgram> children = new ArrayList<ShaderProgram>();

    public final ProgramListener listener;
    private int programId = -1;
    private boolean drawing = false;
    private int depth = 0;

    private Handle handle;

    /**
     * The only way to start a render from outside, since render is private. A null program is
     * skipped.
     */
    public static void renderIfPresent(ShaderProgram program) {
        if(program != null) {
            program.render();
        }
    }

    public ShaderProgram(Handle handle) {
        this(-1, handle);
    }

    public ShaderProgram(int programId, Handle handle) {
        this(programId, null, handle);
    }

    public ShaderProgram(int programId, ProgramListener listener, Handle handle) {
        this.listener = listener;
        this.programId = programId;
        this.handle = handle;
        
        // A positive id is made current at once and the listener learns of it here. Ids of 0 or
        // below wait until the handle provides one.
        if(this.programId > 0) {
            GLES20.glUseProgram(this.programId);
        }

        if(listener != null && this.programId > 0) {
            listener.onProgramLinked(this.programId);
        }
    }

    private void render() {
        depth = 0;
        if(programId > 0) {
            GLES20.glUseProgram(programId);
            // Publishing the id lets other programs that share this handle adopt it.
            handle.setId(programId);
        } else if(programId <= 0 && handle.getId() > 0) {
            // adopt the id of the shared handle once it has been linked
            programId = handle.getId();
            GLES20.glUseProgram(programId);
            if(listener != null) {
                listener.onProgramLinked(programId);
            }

            for(Binding binding : bindings) {
                binding.attach(this);
            }
        }
        // drawing is true only while the bindings apply, which the assertions in the uniform
        // setters and in getUniformLocation check.
        drawing = true;
        for(Binding binding : bindings) {
            binding.apply(this);
        }
        drawing = false;

        if(listener != null && programId > 0) {
            listener.onDraw(this);
        }

        // Children render after this program's own draw, each switching to its own program when it
        // has one.
        for(ShaderProgram child : children) {
            child.render();
        }
    }

    public int getUniformLocation(String name) {
        assert !drawing;
        // Returns -1 before a program is linked, and GL ignores uniform writes at location -1.
        return programId <= 0 ? -1 : GLES20.glGetUniformLocation(programId, name);
    }

    public Handle getHandle() {
        return handle;
    }

    public void setUniform1f(int location, float x) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform1f(location, x);
        }
    }

    public void setUniform2f(int location, float x, float y) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform2f(location, x, y);
        }
    }

    public void setUniform3f(int location, float x, float y, float z) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform3f(location, x, y, z);
        }
    }

    public void setUniform4f(int location, float x, float y, float z, float w) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform4f(location, x, y, z, w);
        }
    }

    public void setUniform1i(int location, int x) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform1i(location, x);
        }
    }

    public void setUniform2i(int location, int x, int y) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform2i(location, x, y);
        }
    }

    public void setUniform3i(int location, int x, int y, int z) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform3i(location, x, y, z);
        }
    }

    public void setUniform4i(int location, int x, int y, int z, int w) {
        assert drawing;
        if(programId > 0) {
            GLES20.glUniform4i(location, x, y, z, w);
        }
    }

    /**
     * Attaches at once when the program is linked. Otherwise render attaches every binding when it
     * adopts the handle's id, so each binding is attached once.
     */
    public void addBinding(Binding binding) {
        if(programId > 0) {
            binding.attach(this);
        }
        bindings.add(binding);
    }

    public void addChild(ShaderProgram child) {
        children.add(child);
    }

    /**
     * Shared between programs: id is the linked program, and owner is the last object that bound
     * vertex data to it, as set by AttributeArray.
     */
    public static class Handle {
        private int id = -1;
        private Object owner = null;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOwner(Object owner) {
            this.owner = owner;
        }

        public Object getOwner() {
            return owner;
        }

        /**
         * Clearing the owner makes the next AttributeArray draw bind its attributes again.
         */
        public void reset() {
            setId(-1);
            setOwner(null);
        }
    }
}
