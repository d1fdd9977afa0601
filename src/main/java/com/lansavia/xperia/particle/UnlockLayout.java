/*
 * Root lockscreen layout that turns touches into particle gestures and carries out the unlock.
 * onTouchEvent first asks the UnlockStrategy whether the event unlocks; if it does, it moves the
 * StateController to state 2, plays the optional sound, and fades alpha from 1 to 0 over
 * unlockDuration ms before calling the unlock listener. Other touches may snap the widget slider
 * and are then mapped by handleTouch to gesture codes, which dispatchGesture forwards to the
 * ParticleWallpaperView. Lifecycle callbacks stop, restart or release the particle view.
 * bindSlider and attachParticleView must run before any touch arrives, since the touch paths use
 * the slider and the controller without null checks.
 */
package com.lansavia.xperia.particle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansavia.xperia.common.BlindsManager;
import com.lansavia.xperia.common.EffectLayout;
import com.lansavia.xperia.common.LockscreenRootView;
import com.lansavia.xperia.common.UnlockConfig;
import com.lansavia.xperia.common.UnlockListener;
import com.lansavia.xperia.common.UnlockStrategy;
import com.lansavia.xperia.common.topslider.HorizontalWidgetSlider;
import com.lansavia.xperia.particle.control.StateController;
import com.velvavex.core.sdk.GlobalSettings;
import com.velvavex.core.sdk.LogUtil;

public class UnlockLayout extends RelativeLayout implements LockscreenRootView, EffectLayout, BlindsManager {
    /**
     * Fade length in milliseconds. It is static and public, so a change applies to every instance.
     */
    public static int unlockDuration = 550;
    private HorizontalWidgetSlider widgetSlider;
    /**
     * Set when an unlock starts. While it is true, touches are swallowed and no second unlock can
     * begin; unlock() clears it.
     */
    private boolean unlocking;
    private UnlockListener unlockListener;
    private UnlockStrategy unlockStrategy;
    private View nonTouchView;
    private SoundPool unlockSound;
    private int unlockSoundId;

    private StateController effectController;
    private ParticleWallpaperView particleView;

    private static boolean debugLogging = true;
    /**
     * Reused by getLocationOnScreen so that a touch does not allocate a new array.
     */
    private int[] touchLocation = new int[2];

    public UnlockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockLayout(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    @Override
	public void onReset() {
	}

    // Gesture codes: 0 down, 1 move, 2 up or cancel, 3 scroll.
    public void dispatchGesture(int action, int x, int y, int pointerId) {
        // Gestures that arrive before attachParticleView are dropped.
        if (particleView != null) {
            if(action == 0) {
                particleView.setTouchPoint(x, y);
            } else if(action == 1) {
                particleView.setTouchPoint(x, y);
            } else if(action == 2) {
                particleView.stopEmitting();
            } else if (action == 3 && Math.abs(x) <= 10000) {
                particleView.setScrollOffset(x);
            }
        }
    }

    protected void handleTouch(MotionEvent event) {
        int[] location = this.touchLocation;
        // Converts the view-local pointer position to screen coordinates. A view at screen (0,
        // 200) touched at local (50, 30) gives (50, 230).
        this.getLocationOnScreen(location);
        // The index of the pointer that caused the event; for MOVE it is 0.
        int pointerIndex = event.getActionIndex();
        location[0] += (int)event.getX(pointerIndex);
        location[1] += (int)event.getY(pointerIndex);
        int gesture;
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gesture = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gesture = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                gesture = 1;
                break;
            default:
                // Pointer-down and pointer-up events from extra fingers map to -1 and are not
                // forwarded.
                gesture = -1;
        }

        if(gesture != -1) {
            this.dispatchGesture(gesture, location[0], location[1], 0);
        }
    }

    @Override
    public void bindSlider(UnlockListener unlockListener, HorizontalWidgetSlider widgetSlider) {
        this.unlockListener = unlockListener;
        // Each bind builds a new strategy from resource-based config, replacing any strategy set
        // earlier.
        this.unlockStrategy = new UnlockStrategy(new UnlockConfig(this.getResources()));
        this.widgetSlider = widgetSlider;
    }

    public void attachParticleView(ParticleWallpaperView particleView, boolean drawBg) {
        this.particleView = particleView;
        // drawBg becomes the renderer's paused flag, so a true value pauses particle rendering.
        this.particleView.setPreviewMode(drawBg);

        this.effectController = new StateController(particleView);
        // Starts in state 1; onTouchEvent moves it to state 2 on unlock.
        this.effectController.applyState(1);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        if (this.particleView != null) {
            particleView.stopEmitting();

            Log.i("surface", "UnlockingRelativeLayout.onPause");
            // stopEmitting is queued to the GL thread, while stopRendering stops the frame loop
            // straight away.
            particleView.stopRendering();
        }
    }

    @Override
    public void onStop() {
        if (this.particleView != null) {
            particleView.stopEmitting();
            // Emission stops here but the frame loop is started again, which is the opposite of
            // what onPause does with rendering.
            this.particleView.resumeRendering();
        }
    }

    @Override
    public void onShow() {
        if (this.particleView != null)
            particleView.detachSurface();
    }

    @Override
    public void unlock() {
        // Undoes the fade and clears the unlocking flag so that touches are handled again.
        this.setAlpha(1.0F);
        this.unlocking = false;
        this.unlockStrategy.reset();
        if (this.particleView != null)
            particleView.releaseResources();
    }

    @Override
    public void onHide() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pool is created only when both sound settings are on; otherwise unlockSound stays
        // null and the unlock is silent.
        if (GlobalSettings.isSoundEnabled(this.getContext().getApplicationContext()) && GlobalSettings.isUnlockSoundEnabled(this.getContext().getApplicationContext())) {
            // One stream at a time, on the stream type taken from settings.
            this.unlockSound = new SoundPool(1, GlobalSettings.getStreamType(this.getContext().getApplicationContext()), 0);
            this.unlockSoundId = this.unlockSound.load(this.getContext(), R.raw.particle_unlock, 1);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.unlockSound != null) {
            // Release waits one second, so an unlock sound that just started can keep playing. The
            // pool is held here, since attaching again meanwhile makes a new one.
            final SoundPool sound = this.unlockSound;
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sound.release();
                }
            }, 1000L);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // During the fade, each new gesture is taken from the children and consumed by
                // onTouchEvent. When no unlock is running, DOWN falls through to the default case.
                if(this.unlocking) {
                    return true;
                }
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // While unlocking, every event is reported as handled and has no effect.
        if (!unlocking) {
            if (debugLogging) {
                LogUtil.d("XperiaLockscreen", this + ".onTouchEvent() event = " + event);
            }

            // A null strategy, as before bindSlider, goes straight to normal touch handling.
            if (this.unlockStrategy != null && this.unlockStrategy.shouldUnlock(event)) {
                this.effectController.applyState(2);
                this.unlocking = true;
                if (this.unlockSound != null) {
                    float volume = GlobalSettings.getSoundVolume(this.getContext().getApplicationContext());
                    // Priority 0, no loop, normal rate.
                    this.unlockSound.play(this.unlockSoundId, volume, volume, 0, 0, 1.0F);
                }

                // onUnlock fires only from onAnimationEnd, so the fade finishes before the
                // listener is called.
                ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1.0F, 0.0F);
                anim.setDuration(unlockDuration);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (UnlockLayout.this.unlockListener != null) {
                            UnlockLayout.this.unlockListener.onUnlock();
                        } else {
                            Log.e("XperiaLockscreen", "Listener for unlocking not set in UnlockingRelativeLayout");
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });
                anim.start();
            } else {
                // Only within 400 ms of the down event: with a down time of 1000, an event at 1350
                // (350 ms) may switch the slider, but one at 1450 cannot. Direction 1 selects
                // widget 1; any other direction selects widget 0.
                if(event.getEventTime() - event.getDownTime() < 400L) {
                    int dir = widgetSlider.getCurrentDirection() == 1?1:0;
                    if(widgetSlider.getActiveWidget() != dir) {
                        widgetSlider.setActiveWidgetSmoothly(dir);
                    }
                }

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL: {
                        handleTouch(event);
                        break;
                    }

                    default:
                        // Other actions, such as extra pointers, return false.
                        handled = false;
                        break;
                }
            }
        }

        return handled;
    }

    @Override
    public void setNonTouchView(View nonTouchView) {
        this.nonTouchView = nonTouchView;
    }

    @Override
    public void setTouchEnabled(boolean touchEnabled) {
        if(this.nonTouchView != null) {
            // Enabling touch hides the blocking view.
            this.nonTouchView.setVisibility(touchEnabled ? View.GONE : View.VISIBLE);
        }

    }

    public void setUnlockStrategy(UnlockStrategy unlockStrategy) {
        // Replaces the strategy built in bindSlider; a later bindSlider overwrites this one again.
        this.unlockStrategy = unlockStrategy;
    }
}
