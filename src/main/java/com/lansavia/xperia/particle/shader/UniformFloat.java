/*
 * Uniform of one to four floats. The setters cache the values, attach resolves the location, and
 * apply writes the values on each render.
 */
package com.lansavia.xperia.particle.shader;

import com.lansavia.xperia.particle.render.math.Color;

public class UniformFloat implements Binding {
    private String name;
    private int componentCount = 0;
    private int location;

    private float x;
    private float y;
    private float z;
    private float w;

    public UniformFloat(String name, int componentCount) {
        this.name = name;
        this.componentCount = componentCount;
    }
    
    public UniformFloat setValue(float value) {
        assert componentCount == 1;
        this.x = value;
        return this;
    }

    public UniformFloat setValue(float x, float y) {
        assert componentCount == 2;
        this.x = x;
        this.y = y;
        return this;
    }

    /**
     * There is no three-value setter, so a three-component uniform is filled through
     * setValue(Color).
     */
    public UniformFloat setValue(float x, float y, float z, float w) {
        assert componentCount == 4;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /**
     * Fills as many components as the uniform has, with red always in x. With 3 components, x, y
     * and z get red, green and blue, and alpha is dropped.
     */
    public UniformFloat setValue(Color color) {
        if(componentCount >= 4) {
            w = color.alpha;
        }
        if(componentCount >= 3) {
            z = color.blue;
        }
        if(componentCount >= 2) {
            y = color.green;
        }
        x = color.red;
        return this;
    }

    @Override
    public void attach(ShaderProgram program) {
        location = program.getUniformLocation(name);
    }

    @Override
    public boolean apply(ShaderProgram program) {
        // A count outside 1 to 4 writes nothing, yet the call still returns true.
        switch(componentCount) {
            case 1:
                program.setUniform1f(location, x);
                break;
            case 2:
                program.setUniform2f(location, x, y);
                break;
            case 3:
                program.setUniform3f(location, x, y, z);
                break;
            case 4:
                program.setUniform4f(location, x, y, z, w);
                break;
        }
        return true;
    }
}
