/*
 * Counts elapsed milliseconds scaled by speed and can drop a single advance. getFraction places
 * the elapsed time within the 120-second cycle.
 */
package com.lansavia.xperia.particle.timing;

public class SimpleClock implements FrameController {

    /**
     * One colour cycle at speed 1, in milliseconds.
     */
    public static final long CYCLE = 120000;

    private long elapsed;
    private float speed = 1f;
    private boolean skipNext;

    @Override
    public void advance(long delta) {
        if (skipNext) {
            skipNext = false;
            return;
        }
        // The scaled delta is truncated toward zero: delta 16 adds 24 at speed 1.5 but 0 at speed
        // 0.05.
        elapsed += (long) (delta * speed);
    }

    @Override
    public float getFraction() {
        // For example, elapsed 150000 gives 30000 / 120000 = 0.25.
        return (elapsed % CYCLE) / (float) CYCLE;
    }

    @Override
    public long getElapsed() {
        return elapsed;
    }

    @Override
    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void skipNextTick(boolean skip) {
        skipNext = skip;
    }
}
