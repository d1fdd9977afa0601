package com.lansavia.xperia.particle;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The device's part in renderer tests: Robolectric's GLES20, which compiles and links every
 * program, plus the extension list that a GPU reports.
 */
@Implements(GLES20.class)
public class FakeGpu extends ShadowGLES20 {

    public static String extensions = "GL_OES_vertex_half_float GL_OES_texture_npot";

    /** Each glDrawArrays call as "mode:count", oldest first; a test clears it before use. */
    public static final List<String> draws = Collections.synchronizedList(new ArrayList<>());

    /** The type of each glVertexAttribPointer call, oldest first. */
    public static final List<Integer> types = Collections.synchronizedList(new ArrayList<>());

    /** The program that glUseProgram made current. */
    public static int program;

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(mode + ":" + count);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
        types.add(type);
    }

    @Implementation
    protected static void glUseProgram(int id) {
        program = id;
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? extensions : null;
    }
}
