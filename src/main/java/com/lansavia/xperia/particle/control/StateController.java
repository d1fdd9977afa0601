/*
 * Holds a target and forwards each applied state to it, remembering the last value; the state
 * starts at 0 before any call.
 */
package com.lansavia.xperia.particle.control;

import com.lansavia.xperia.particle.render.StateSettable;

public class StateController
{
    private final StateSettable target;
    private int state = 0;

    public StateController(StateSettable target)
    {
        this.target = target;
    }

    public void applyState(int state)
    {
        this.state = state;
        this.target.setState(this.state);
    }
}
