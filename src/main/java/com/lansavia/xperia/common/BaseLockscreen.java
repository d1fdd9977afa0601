package com.lansavia.xperia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansavia.xperia.common.topslider.HorizontalWidgetSlider;
import com.velvavex.core.sdk.LockscreenCallback;
import com.velvavex.core.sdk.LockscreenWallpaperManager;
import com.velvavex.support.Resources;

/**
 * A lockscreen theme as the locker app loads it. mContext is the theme's own context; the
 * application context reaches the locker's settings. The view is built on the first getView(),
 * where the theme adds its effects and sets the root view.
 */
public abstract class BaseLockscreen {

    protected final Context mContext;
    protected LockscreenRootView mRootView;
    protected EffectLayout mEffectLayout;
    protected BlindsManager mBlindsManager;

    private final LockscreenWallpaperManager wallpaperManager;
    private LockscreenCallback callback;
    private View topView;
    private ImageView wallpaperView;
    private ViewGroup unlockLayer;

    public BaseLockscreen(Context opContext, Context applicationContext) {
        mContext = opContext;
        wallpaperManager = new LockscreenWallpaperManager(applicationContext);
    }

    public LockscreenWallpaperManager getLockscreenWallpaperManager() {
        return wallpaperManager;
    }

    public void setCallback(LockscreenCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the theme's effects to the layers and sets mRootView, mEffectLayout and mBlindsManager.
     */
    protected abstract void setupEffects();

    public View getView() {
        if (topView == null) {
            topView = LayoutInflater.from(mContext).inflate(Resources.LayoutIds.preview, null);
            wallpaperView = (ImageView) topView.findViewById(Resources.ViewIds.wallpaper);
            unlockLayer = (ViewGroup) topView.findViewById(Resources.ViewIds.unlock_layer);
            ViewGroup hostView = (ViewGroup) topView.findViewById(Resources.ViewIds.host_view);
            View foregroundLayer = topView.findViewById(Resources.ViewIds.foreground_layer);

            setupEffects();

            HorizontalWidgetSlider slider = new HorizontalWidgetSlider(mContext);
            hostView.addView(slider);
            mRootView.bindSlider(new UnlockListener() {
                @Override
                public void onUnlock() {
                    if (callback != null) {
                        callback.onUnlock();
                    }
                    mRootView.unlock();
                }
            }, slider);
            mBlindsManager.setNonTouchView(foregroundLayer);

            onWallpaperUpdated(wallpaperManager.getWallpaper(), false);
        }
        return topView;
    }

    public View getWallpaperView() {
        return wallpaperView;
    }

    public ViewGroup getUnlockLayer() {
        return unlockLayer;
    }

    /**
     * Makes view the top of the lockscreen, holding the tree so far.
     */
    protected void insertTopLevelView(ViewGroup view) {
        view.addView(topView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topView = view;
    }

    public void onWallpaperUpdated(Drawable wallpaperDrawable, boolean paralaxEnabled) {
        if (wallpaperDrawable != null) {
            wallpaperView.setImageDrawable(wallpaperDrawable);
        }
    }

    /**
     * The sound the locker plays on locking; 0 for none.
     */
    public int getLockSoundResourceId() {
        return 0;
    }

    public void onStart() {
        mRootView.onStart();
    }

    public void onShow() {
        mRootView.onShow();
    }

    public void onHide() {
        mRootView.onHide();
    }

    public void onPause() {
        mRootView.onPause();
    }

    public void onStop() {
        mRootView.onStop();
    }

    public void onReset() {
        mRootView.onReset();
    }

    /**
     * The locker's window is gone.
     */
    public void onActivityDestroyed() {
    }
}
