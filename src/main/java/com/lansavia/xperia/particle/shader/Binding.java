/*
 * attach resolves a location per program; apply writes the value during render.
 */
package com.lansavia.xperia.particle.shader;

public interface Binding {
    void attach(ShaderProgram program);
    boolean apply(ShaderProgram program);
}
