package com.lansavia.xperia.particle.timing;

/**
 * Time that drives the colours: it advances by each frame's delta times a speed.
 */
public interface FrameController {
    void advance(long delta);

    /**
     * The place of the elapsed time within one colour cycle, from 0 to 1.
     */
    float getFraction();

    long getElapsed();

    void setElapsed(long elapsed);

    void setSpeed(float speed);

    /**
     * With true, the next advance is dropped, as after a pause whose delta is the pause's length;
     * false clears that.
     */
    void skipNextTick(boolean skip);
}
