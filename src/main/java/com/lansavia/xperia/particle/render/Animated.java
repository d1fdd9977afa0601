/*
 * Reports a frame interval and whether animation is still moving.
 */
package com.lansavia.xperia.particle.render;

public interface Animated {
  public double getInterval();

  public boolean isMoving();
}
