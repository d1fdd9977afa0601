package com.lansavia.xperia.particle.control;

import com.lansavia.xperia.particle.render.ParticleView;
import com.lansavia.xperia.particle.util.ObjectPool;

public class ParticleTask implements Runnable
{
    private ObjectPool pool;
    private ParticleView renderer;
    private boolean done;
    private float speed;

    public boolean isDone()
    {
        return this.done;
    }

    public float getSpeed()
    {
        return this.speed;
    }

    public void run()
    {
        // The task goes back to the pool only after onTouchEvent returns, so the renderer must not keep
        // it past that call.
        this.renderer.onTouchEvent(this);
        this.pool.release(this);
    }
}
