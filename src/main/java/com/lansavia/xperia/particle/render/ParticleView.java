package com.lansavia.xperia.particle.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.lansavia.xperia.particle.timing.FrameController;
import com.lansavia.xperia.particle.util.Clock;

/**
 * Particle renderer whose render mode can be switched.
 */
public class ParticleView extends ParticleRenderer {

  /**
   * Starts at 0, but setMode is the only place that acts on it; nothing runs for mode 0 until
   * setMode is called.
   */
  private int mode = 0;

  public ParticleView(Context context, GLSurfaceView glView, Clock clock, CurveState curveState, FrameController frameController, boolean captureEnabled) {
    super(context, glView, clock, curveState, frameController, captureEnabled);
  }

  /**
   * Sets the render mode and requests a new frame.
   */
  public void setMode(int mode) {
    this.mode = mode;
    switch (this.mode) {
      case 0:
        //Hide the background
        useBackground = false;

        // Mode 2 runs this same resume-then-pause pair without touching useBackground.
        onResume();
        onPause();
        break;
      case 1:
        //Show the background
        useBackground = true;
        break;
      case 2:
        //Same as mode 0, but the background setting is left as it is
        onResume();
        onPause();
        break;
      default:
        break;
    }

    // Runs for every mode, unknown values included; the value is stored even when the switch
    // ignores it.
    getFrameLoop().requestRender();
  }
}
