/*
 * OpenGL ES 2 surface that hosts the particle renderer and passes lockscreen input and lifecycle
 * calls on to it. Most setters wrap their call in queueEvent so the ParticleView is used on the GL
 * thread, while stopRendering and releaseResources call it directly on the caller's thread. The
 * static fields offsetX, offsetY, frameTime and sharedPhoto are read by ParticleLockscreen, which
 * saves them when it is destroyed and puts sharedPhoto back into the static wallpaper image.
 * Nothing is drawn until the renderer reports warm, and at that point the static ImageView is
 * emptied so only the GL output shows.
 */
package com.lansavia.xperia.particle;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.ImageView;

import com.lansavia.xperia.particle.control.Listener;
import com.lansavia.xperia.particle.control.ParticleTask;
import com.lansavia.xperia.particle.render.CurveStore;
import com.lansavia.xperia.particle.render.ParticleView;
import com.lansavia.xperia.particle.render.StateSettable;
import com.lansavia.xperia.particle.timing.SimpleClock;
import com.lansavia.xperia.particle.util.Clock;
import com.lansavia.xperia.particle.util.DefaultDependencyProvider;
import com.lansavia.xperia.particle.util.ObjectPool;
import com.lansavia.xperia.particle.util.SimulatedClock;

public class ParticleWallpaperView extends GLSurfaceView implements StateSettable, Listener {

    /**
     * Static, so these values outlive any one view and can be read without a reference to it.
     */
    public static float offsetX = 0;
    public static float offsetY = 0;

    public static long frameTime = 0;

    /**
     * May already be recycled by the time it is read, which is why readers check isRecycled before
     * compressing it.
     */
    public static Bitmap sharedPhoto = null;
    private ParticleView renderer;
    private ObjectPool<ParticleTask> effectPool;
    private boolean defaultWallpaper;
    private ImageView wallpaperImage;

    public ParticleWallpaperView(Context context, boolean isDefault) {
        super(context);
        // Must be set before createRenderer, which passes this flag on to the renderer.
        defaultWallpaper = isDefault;

        // Asks for an ES 2 context with 8-bit RGB and no alpha, depth or stencil, matching the
        // opaque RGB_888 surface, and asks to keep that context across pause.
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        this.getHolder().setFormat(PixelFormat.RGB_888);
        this.setPreserveEGLContextOnPause(true);

        this.renderer = createRenderer(context, this);
        // GLSurfaceView rejects EGL configuration calls once a renderer is set, so these steps
        // must stay in this order.
        this.setRenderer(this.renderer);
        // No continuous drawing: frames appear only when they are requested.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.effectPool = new ObjectPool<>(ParticleTask.class, 50);
    }

    private Clock createDependencies(Listener listener) {
        // A sticky broadcast for the inject action, guarded by its permission, selects a
        // SimulatedClock that reports to the listener. With no such broadcast, the default
        // provider is used.
        boolean isSimulated = getContext().registerReceiver(null,
                new IntentFilter("com.lockscreen.sony.intent.action.INJECT_DEPENDENCIES"),
                "com.lockscreen.sony.permission.INJECT_DEPENDENCIES",
                null) != null;
        if(isSimulated) {
            return new SimulatedClock(getContext().getApplicationContext(), listener);
        } else {
            return new DefaultDependencyProvider();
        }
    }

    public ParticleView createRenderer(Context context, GLSurfaceView parent) {
        Log.i("surface", "createRenderer");
        // Each renderer gets its own CurveStore and SimpleClock, plus the clock from
        // createDependencies with this view as its listener.
        return new ParticleView(context, parent, createDependencies(this), new CurveStore(context), new SimpleClock(), defaultWallpaper);
    }

    public void detachSurface() {
        // Runs GLSurfaceView's detach logic directly, while the view itself stays in the window.
        super.onDetachedFromWindow();
    }

    /**
     * The value is captured and applied later on the GL thread, so the caller never waits on the
     * renderer; the queued setters below work the same way.
     */
    public void setScrollOffset(final int scrollOffset) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.updateScale(scrollOffset);
            }
        });
    }

    public void setTouchPoint(final int x, final int y) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onMove(x, y);
            }
        });
    }

    public void setPreviewMode(final boolean paused) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setPaused(paused);
            }
        });
    }

    @Override
    public void onTick() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getFrameLoop().requestRender();
            }
        });
    }

    public void resumeRendering() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getFrameLoop().start();
            }
        });
    }

    public void stopEmitting() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onPause();
            }
        });
    }

    public void stopRendering() {
        Log.i("surface", "WallpaperSurfaceView.stopRendering");
        // Unlike the queued methods, this stops the frame loop on the calling thread.
        renderer.getFrameLoop().stop();
    }

    public void releaseResources() {
        // Also runs directly on the calling thread, not through queueEvent.
        renderer.stopCapture();
    }

    public void setPhoto(final Bitmap photo) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setBitmap(photo);
            }
        });
    }

    @Override
    public void setState(final int state) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setMode(state);
            }
        });
    }

    public void setWallpaperView(ImageView img) {
        wallpaperImage = img;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn until the renderer is warm. The first warm draw empties the static
        // wallpaper ImageView, and each later draw sets it to null again.
        if(renderer.isWarm()) {
            super.dispatchDraw(canvas);
            if(wallpaperImage !=null) {
                wallpaperImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the same gate as dispatchDraw, since this view can be drawn along either path.
        if(renderer.isWarm()) {
            super.draw(canvas);
            if(wallpaperImage !=null) {
                wallpaperImage.setImageDrawable(null);
            }
        }
    }
}
