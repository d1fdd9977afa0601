package com.lansavia.xperia.particle.render;

/**
 * Notified when the frame loop starts or stops.
 */
public interface LifecycleListener {
  /**
   * FrameLoop calls these only on a real state change, while holding its listener lock.
   */
  void onResume();
  void onPause();
}
