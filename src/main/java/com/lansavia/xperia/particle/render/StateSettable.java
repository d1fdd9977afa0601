/*
 * Accepts an integer state whose meaning is left to implementers.
 */
package com.lansavia.xperia.particle.render;

public interface StateSettable {
  void setState(int state);
}
