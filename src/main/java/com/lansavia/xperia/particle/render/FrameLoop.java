package com.lansavia.xperia.particle.render;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Schedules GL render requests on the main looper instead of
 * rendering in a tight loop.
 */
public abstract class FrameLoop {

  private final RenderTask renderTask = new RenderTask();
  private int targetFps;
  private GLSurfaceView view;
  private long backoffDelay = 10;
  private long lastFrameTime = 0;
  private boolean throttled = true;
  private volatile boolean running = true;
  /**
   * Lets one render through while stopped: RenderTask clears it when the frame is requested.
   */
  private AtomicBoolean renderRequested = new AtomicBoolean(false);
  private ArrayList<LifecycleListener> listeners = new ArrayList<>();
  private Handler handler;

  public FrameLoop(int targetFps, GLSurfaceView view) {
    this.targetFps = targetFps;
    this.handler = new Handler(Looper.getMainLooper());

    setView(view);
  }

  /**
   * Takes the milliseconds since the previous frame and returns the milliseconds until the next;
   * values below 1 mean render on the next handler cycle.
   */
  protected abstract int computeDelay(long elapsed);

  abstract void setAnimated(Animated animated);

  public void addListener(LifecycleListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void setThrottled(boolean throttled) {
    this.throttled = throttled;
  }

  /**
   * Attaches a GLSurfaceView to the render loop.
   *
   * @param view A new GLSurfaceView.
   */
  public void setView(GLSurfaceView view) {
    this.view = view;
    // Removing before posting keeps at most one RenderTask queued on the handler.
    handler.removeCallbacks(renderTask);
    handler.post(renderTask);
  }

  public void scheduleFrame() {
    handler.removeCallbacks(renderTask);

    // When throttled, wait out the rest of the frame interval;
    // otherwise request the render right away.
    long delta = (1000 / targetFps) - (SystemClock.elapsedRealtime() - lastFrameTime);

    // targetFps must be nonzero. With 30 fps the interval is 1000/30 = 33 ms; if 10 ms have
    // passed, delta is 23 and the render is posted 23 ms later.
    if (throttled && ( delta > 1.0)) {
      handler.postDelayed(renderTask, delta);
      return;
    }

    // Runs on the calling thread instead of going through the handler.
    renderTask.run();
  }

  public void requestRender() {
    //Use the buffered render request
    renderRequested.set(true);
    handler.removeCallbacks(renderTask);
    // Runs ahead of everything already queued, so an explicit request is not held back by a
    // delayed frame.
    handler.postAtFrontOfQueue(renderTask);
  }

  public int getTargetFps() {
    return targetFps;
  }

  /**
   * Records the frame time and schedules the next render request.
   * @return the time since the previous frame
   */
  public long renderFrame() {
    // Replaces the last scheduled render.
    handler.removeCallbacks(renderTask);

    // elapsed is the amount of time since we last finished rendering a frame.
    long elapsed = SystemClock.elapsedRealtime() - lastFrameTime;
    // Remember this moment.
    lastFrameTime = SystemClock.elapsedRealtime();
    // The amount of time until we should render another frame.
    long delay = computeDelay(elapsed);

    // Long delays are capped, and the cap grows tenfold each time it is hit: a wanted 500 ms delay
    // becomes 10, then 100, then 500. Only start() resets the cap to 10.
    if (delay >= 1) {
      // Render on a slight delay, reducing cpu usage.
      if (backoffDelay < delay) {
        delay = backoffDelay;
        backoffDelay = backoffDelay*10;
      }
      handler.postDelayed(renderTask, delay);
    } else {
      // Render on the next available cycle, but still use the handler.
      handler.post(renderTask);
    }

    return elapsed;
  }

  public void start() {
    // running starts true, so start() does nothing until stop() has been called. Listeners hear
    // onResume before running is set.
    if (!running) {
      //If we were previously paused, notify the listeners that we're
      //resuming.
      synchronized (listeners) {
        for (LifecycleListener listener : listeners) {
          listener.onResume();
        }
      }

      running = true;
      handler.removeCallbacks(renderTask);
      handler.post(renderTask);
      backoffDelay = 10;
    }
  }

  public void stop() {
    if (running) {
      running = false;
      //If we were previously running, notify the listeners we are paused.
      synchronized (listeners) {
        for (LifecycleListener listener : listeners) {
          listener.onPause();
        }
      }
      handler.removeCallbacks(renderTask);
    }
  }

  /**
   * Requests a frame only while running, or once per requestRender while stopped.
   */
  private final class RenderTask implements Runnable {

    @Override
    public void run() {
      if (view != null && (running || renderRequested.getAndSet(false))) {
        view.requestRender();
      }
    }
  }
}
