/*
 * Particle lockscreen that, when the wallpaper manager reports type 1, keeps the particle photo
 * and curve state from one session to the next. On destroy, a background thread loads a
 * CurveStore, writes ParticleWallpaperView.sharedPhoto as a PNG in the app files directory, and
 * then saves the static offsets and frame time. On a wallpaper update it shows that shared photo
 * in the wallpaper ImageView, or, when there is none yet, the cached PNG or a bundled default
 * image. setupEffects builds the GL particle view, adds it to the unlock layer, and wraps it in an
 * UnlockLayout that serves as root view, effect layout and blinds manager.
 */
package com.lansavia.xperia.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.lansavia.xperia.common.BaseLockscreen;
import com.lansavia.xperia.particle.render.CurveStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParticleLockscreen extends BaseLockscreen {

    /**
     * Fixed at construction and never changed afterwards. It gates caching, restoring and the
     * cached-image fallback, and when it is false the particle renderer is started in paused
     * preview mode.
     */
    private boolean mIsDefaultWallpaper;
    /**
     * Written by onActivityDestroyed and read by onWallpaperUpdated. Both resolve it against
     * getFilesDir, so they share one file.
     */
    private static final String CACHE_FILE_NAME = "cache_bg.png";


    public ParticleLockscreen(Context opContext, Context applicationContext) {
        super(opContext, applicationContext);
        // Read only once, so a later change of wallpaper type does not reach this instance.
        mIsDefaultWallpaper = getLockscreenWallpaperManager().getWallpaperType() == 1;


    }

    public int getLockSoundResourceId() {
        return R.raw.particle_lock;
    }


    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();

        if(mIsDefaultWallpaper) {
            // The save runs on a new thread, so onActivityDestroyed returns before the file is
            // written.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CurveStore curve = new CurveStore(mContext);
                    // Loaded before the bitmap check, so the curve file is read even when nothing
                    // is saved afterwards.
                    curve.load();

                    // Nothing is written when no photo was produced or it has already been
                    // recycled; compressing a recycled bitmap would throw.
                    if (ParticleWallpaperView.sharedPhoto==null || ParticleWallpaperView.sharedPhoto.isRecycled())
                        return;

                    Log.i("surface", "start saving...");

                    try {
                        FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), CACHE_FILE_NAME));
                        // The quality argument of 50 has no effect for PNG, which is lossless.
                        ParticleWallpaperView.sharedPhoto.compress(Bitmap.CompressFormat.PNG, 50, out);
                        out.close();

                        // Curve state is saved only after the image is written; an IOException
                        // skips both.
                        curve.save(ParticleWallpaperView.offsetX, ParticleWallpaperView.offsetY, ParticleWallpaperView.frameTime);

                        Log.i("surface", "end saving...");
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onWallpaperUpdated(Drawable wallpaperDrawable, boolean paralaxEnabled) {
        if(mIsDefaultWallpaper) {
            // With no shared photo in this process yet, for example in a fresh process, the PNG
            // cached by an earlier session is tried first.
            if(ParticleWallpaperView.sharedPhoto==null) {
                Bitmap bitmap = null;
                try {
                    FileInputStream in = new FileInputStream(new File(mContext.getFilesDir(), CACHE_FILE_NAME));
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Only a missing cache file switches to the bundled default image. The
                    // IOException below can only come from close, so the bitmap decoded by then is
                    // still used.
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_particle_bg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ((ImageView) getWallpaperView()).setImageDrawable(new BitmapDrawable(bitmap));
            } else {
                ((ImageView) getWallpaperView()).setImageDrawable(new BitmapDrawable(ParticleWallpaperView.sharedPhoto));
            }
        }

        // The base class runs for every wallpaper type, and only after the image above has been
        // set.
        super.onWallpaperUpdated(wallpaperDrawable, paralaxEnabled);

    }

    @Override
    protected void setupEffects() {
        // Gets the same flag, which it passes on to its renderer.
        final ParticleWallpaperView surfaceView = new ParticleWallpaperView(mContext, mIsDefaultWallpaper);

        Drawable wallpaper = this.getLockscreenWallpaperManager().getWallpaper();
        if(wallpaper != null) {
            // The wallpaper is handled as a BitmapDrawable so its bitmap can be queued to the
            // renderer. A null wallpaper leaves the renderer without a photo.
            surfaceView.setPhoto(((BitmapDrawable)wallpaper).getBitmap());
        }

        // The surface view empties this ImageView once its renderer is warm, so the static image
        // stays visible until particles are drawn.
        surfaceView.setWallpaperView((ImageView) getWallpaperView());

        this.getUnlockLayer().addView(surfaceView);
        UnlockLayout rootView = new UnlockLayout(mContext, null);
        rootView.attachParticleView(surfaceView, !mIsDefaultWallpaper);

        // One UnlockLayout fills all three roles that the base class reads.
        mRootView = rootView;
        mEffectLayout = rootView;
        mBlindsManager = rootView;

        this.insertTopLevelView(rootView);
    }
}
