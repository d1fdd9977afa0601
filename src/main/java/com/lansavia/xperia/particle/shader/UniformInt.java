/*
 * Uniform of one to four ints, resolved by attach and written by apply during render.
 */
package com.lansavia.xperia.particle.shader;

public class UniformInt implements Binding {
    private String name;
    private int componentCount;
    private int location;

    private int x;
    private int y;
    private int z;
    private int w;

    public UniformInt(String name, int componentCount) {
        this.name = name;
        this.componentCount = componentCount;
    }

    /**
     * This is the only setter and it fills x only, so for counts 2 to 4, y, z and w stay 0.
     */
    public UniformInt setValue(int value) {
        assert componentCount == 1;
        this.x = value;
        return this;
    }

    @Override
    public void attach(ShaderProgram program) {
        location = program.getUniformLocation(name);
    }

    @Override
    public boolean apply(ShaderProgram program) {
        // A count outside 1 to 4 writes nothing, and the result is true either way.
        switch(componentCount) {
            case 1:
                program.setUniform1i(location, x);
                break;
            case 2:
                program.setUniform2i(location, x, y);
                break;
            case 3:
                program.setUniform3i(location, x, y, z);
                break;
            case 4:
                program.setUniform4i(location, x, y, z, w);
                break;
        }
        return true;
    }
}
