/*
 * Receives a program's linked id once, then a call on every linked render.
 */
package com.lansavia.xperia.particle.shader;

public interface ProgramListener {
    void onProgramLinked(int programId);
    void onDraw(ShaderProgram program);
}
