/*
 * Supplies a float on demand through getValue.
 */
package com.lansavia.xperia.particle.shader;

public interface FloatSupplier {
    float getValue();
}
