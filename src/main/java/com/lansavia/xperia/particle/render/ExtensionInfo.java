package com.lansavia.xperia.particle.render;

import java.util.Arrays;

/**
 * The GL extensions of the current context.
 */
public class ExtensionInfo {
    private String[] extensions = new String[0];

    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }

    /**
     * Whether vertex attributes may be half floats (GL_OES_vertex_half_float).
     */
    public boolean hasHalfFloatVertices() {
        return Arrays.asList(extensions).contains("GL_OES_vertex_half_float");
    }
}
