/*
 * A mutable 3D point or vector with public fields. Every method writes into this instance, so any
 * holder of the same reference sees each change.
 */
package com.lansavia.xperia.particle.render.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three values rather than the reference, so later changes to other do not reach
     * this vector.
     */
    public void copyFrom(Vector3 other) {
        set(other.x, other.y, other.z);
    }

    /**
     * Moves the fraction t of the way to target: 0 stays, 1 arrives.
     */
    public void lerpToward(Vector3 target, float t) {
        set(x + (target.x - x) * t, y + (target.y - y) * t, z + (target.z - z) * t);
    }
}
