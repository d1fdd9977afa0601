/*
 * Builds a GL program from vertex and fragment source. Each shader is compiled and its status
 * checked, then both are attached and the program is linked and checked. Failures are logged with
 * GL's info log and returned as values rather than thrown: 0 for a shader, -1 for a program.
 */
package com.lansavia.xperia.particle.render.shader;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links GLSL programs on the GL thread.
 */
public class ShaderCompiler {

    private static final String TAG = "ShaderCompiler";

    /**
     * Returns the linked program's id, or -1 when a source is missing or does not compile or link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // A null source fails before any GL object is created.
        if (vertexSource == null || fragmentSource == null) {
            Log.e(TAG, "Missing shader source");
            return -1;
        }
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A failed compile has already been logged and deleted in compile, so all that is left is
        // to report -1.
        if (vertexShader == 0 || fragmentShader == 0) {
            return -1;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A zero link status means failure; the program is deleted so its id is never returned.
        if (status[0] == 0) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    /**
     * Returns the shader's id, or 0 when it does not compile.
     */
    private static int compile(int type, String source) {
        // type is GL_VERTEX_SHADER or GL_FRAGMENT_SHADER, and it appears in the log message as its
        // numeric value.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            // 0 is GL's name for no object, and createProgram tests for exactly that.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
