/*
 * Frame loop whose delay comes from its registered animated objects: the shortest interval among
 * those that are moving, but never less than one frame period at the target rate.
 */
package com.lansavia.xperia.particle.render;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

public class AdaptiveFrameRate extends FrameLoop {

	ArrayList<Animated> timers = new ArrayList<Animated>();
	
	public AdaptiveFrameRate(int targetFps, GLSurfaceView surfaceView) {
		super(targetFps, surfaceView);
	}

	@Override
	protected int computeDelay(long time) {
		double interval = Integer.MAX_VALUE;
		for(Animated timer : timers) {
			interval = timer.isMoving() ? Math.min(timer.getInterval(), interval) : interval;
		}
		
		// At 30 fps the floor is 1000 / 30 = 33.3 ms, which the cast cuts to 33. With nothing
		// moving, the value stays at Integer.MAX_VALUE.
		interval = interval < 1000.0f / getTargetFps() ? 1000.0f / getTargetFps() : interval;
		return (int) interval;
	}

	@Override
	public void setAnimated(Animated timer) {
		timers.add(timer);
	}
}
