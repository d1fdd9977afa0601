/*
 * Robolectric tests that drive a ParticleLockscreen the way the locker does and assert the
 * results, with FakeGpu recording GL calls in place of a device. show() builds, attaches and
 * starts a lockscreen and keeps handles to its root, GL surface and renderer. flush() waits for
 * the GL thread's queue to drain and idle() runs the main looper, so each step is followed by the
 * helper that lets its effects land before the asserts run. Many checks read private fields by
 * name through reflection, so renaming those fields breaks these tests.
 */
package com.lansavia.xperia.particle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansavia.xperia.common.topslider.HorizontalWidgetSlider;
import com.lansavia.xperia.particle.render.LifecycleListener;
import com.lansavia.xperia.particle.render.ParticleView;
import com.lansavia.xperia.particle.render.TwistRenderer;
import com.lansavia.xperia.particle.util.Clock;
import com.lansavia.xperia.particle.util.SimulatedClock;
import com.velvavex.core.sdk.LockscreenCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The particle lockscreen as the locker shows it: wallpaper, touches, unlock, cache, clock, lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGpu.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ParticleLockscreenTest {

    /**
     * Prefix shared by the simulated-clock broadcast actions and extras used below.
     */
    private static final String CLOCK = "com.lockscreen.sony.intent.";

    private Context ctx;
    private SharedPreferences prefs;
    private ParticleLockscreen lockscreen;
    private UnlockLayout root;
    private ParticleWallpaperView surface;
    private ParticleView renderer;
    /**
     * Counts LockscreenCallback.onUnlock calls; it is not cleared by show(), so tests that call
     * show() more than once reset it themselves.
     */
    private int unlocks;

    @Before
    public void setUp() {
        // These statics outlive any one view, so each test clears them and cannot see a frame or
        // offsets left by another test.
        ParticleWallpaperView.sharedPhoto = null;
        ParticleWallpaperView.offsetX = 0;
        ParticleWallpaperView.offsetY = 0;
        ParticleWallpaperView.frameTime = 0;
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /** Plays the locker: builds the lockscreen, shows it in a window and starts it. */
    private void show() throws Exception {
        // The same application context serves as both the theme and the locker context, so the
        // prefs these tests write are the locker settings the lockscreen reads.
        lockscreen = new ParticleLockscreen(ctx, ctx);
        lockscreen.setCallback(new LockscreenCallback() {
            @Override
            public void onUnlock() {
                unlocks++;
            }
        });
        // Putting the view in a resumed activity's window attaches it before onStart; this first
        // getView also inflates the tree.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(lockscreen.getView());
        lockscreen.onStart();
        // getView returns the top of the tree, which the test expects to be an UnlockLayout.
        root = (UnlockLayout) lockscreen.getView();
        // The GL surface is expected to be the first child of the unlock layer.
        surface = (ParticleWallpaperView) lockscreen.getUnlockLayer().getChildAt(0);
        renderer = ReflectionHelpers.getField(surface, "renderer");
        // Lets anything that show() queued on the GL thread run before a test starts.
        flush();
    }

    private void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The GL thread runs queued events in order, so once this one counts down, every earlier
        // event has finished; the 10-second limit fails the test instead of letting it hang.
        surface.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void startGl() {
        // Calls the renderer's surface callbacks by hand for a 320x470 surface; the GL objects can
        // be null because the GLES20 calls are static.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
    }

    private void touch(int action, long downTime, long time, float x, float y) {
        // Dispatching at the root lets the whole tree see the event; downTime and time let tests
        // tell quick taps from held presses.
        root.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** Runs the main looper, then moves its clock on in 10 ms steps (a frame each when paused). */
    private void idle(long ms) {
        // Runs whatever is already due first, so idle(0) only drains tasks that are pending.
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 10) {
            // Steps of 10 ms give a paused Choreographer one frame per step, so idle(600) moves 60
            // frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private float unlockDistance() {
        DisplayMetrics m = ctx.getResources().getDisplayMetrics();
        // Same rule as UnlockConfig, a third of the shorter display side, recomputed so the tests
        // follow the display Robolectric provides.
        return Math.min(m.widthPixels, m.heightPixels) / 3f;
    }

    private void swipe(long downTime) {
        touch(MotionEvent.ACTION_DOWN, downTime, downTime, 10, 10);
        // Ends 1 + distance pixels right of the down point, just past the threshold, 100 ms after
        // the down.
        touch(MotionEvent.ACTION_MOVE, downTime, downTime + 100, 11 + unlockDistance(), 10);
    }

    private Bitmap wallpaper() {
        // The wallpaper view is expected to hold a BitmapDrawable; any other drawable makes this
        // cast fail.
        return ((BitmapDrawable) ((ImageView) lockscreen.getWallpaperView()).getDrawable()).getBitmap();
    }

    private HorizontalWidgetSlider slider() {
        // BaseLockscreen.getView adds the slider as the first child of host_view.
        return (HorizontalWidgetSlider) ((ViewGroup) root.findViewById(R.id.host_view)).getChildAt(0);
    }

    @Test
    public void themeWallpaperShowsDefaultUntilSurfaceIsWarm() throws Exception {
        show();
        assertSame(lockscreen.getWallpaperView(), root.findViewById(R.id.wallpaper));
        assertSame(lockscreen.getUnlockLayer(), root.findViewById(R.id.unlock_layer));
        assertEquals(R.raw.particle_lock, lockscreen.getLockSoundResourceId());
        // Before any GL frame, the default wallpaper is expected, 16 pixels wide.
        assertEquals(16, wallpaper().getWidth());

        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        startGl();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        surface.draw(canvas);
        // After two frames and a draw the default is still expected to show.
        assertEquals(16, wallpaper().getWidth());
        renderer.onDrawFrame(null);
        surface.draw(canvas);
        // After the third frame and a draw, the wallpaper view is expected to have no drawable,
        // leaving the GL surface in view.
        assertNull(((ImageView) lockscreen.getWallpaperView()).getDrawable());
    }

    @Test
    public void lockerPictureGoesToWallpaperAndOverlay() throws Exception {
        File picture = new File(ctx.getFilesDir(), "picture.png");
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        // Type 2 with a path selects the locker's own picture file; its 7x5 size marks it in both
        // places it should appear.
        prefs.edit().putInt("wallpaper_type", 2).putString("wallpaper_path", picture.getPath()).commit();
        show();
        assertEquals(7, wallpaper().getWidth());
        startGl();
        // The renderer's overlay is expected to hold that picture at its full 7x5 size.
        Bitmap overlay = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "overlay"), "bitmap");
        assertEquals(7, overlay.getWidth());
        assertEquals(5, overlay.getHeight());
    }

    @Test
    public void touchFeedsParticlesAndQuickTapSnapsSlider() throws Exception {
        show();
        startGl();
        Object emitter = ReflectionHelpers.getField(renderer, "blendPass");
        Object colours = ReflectionHelpers.getField(renderer, "frameController");
        TwistRenderer scene = ReflectionHelpers.getField(renderer, "scene");
        // Scrolling right by 10 puts the slider off widget 0 with currentDirection 1, so the quick
        // tap below is expected to snap to widget 1.
        slider().scrollTo(10, 0);

        touch(MotionEvent.ACTION_DOWN, 0, 0, 50, 50);
        flush();
        // A down is expected to start emission, give the scene an x velocity of 0.1 and run the
        // colour clock at speed 100.
        assertTrue(ReflectionHelpers.<Boolean>getField(emitter, "emitting"));
        assertEquals(0.1, ReflectionHelpers.<Double>getField(scene, "velocityX"), 1e-9);
        assertEquals(100f, ReflectionHelpers.<Float>getField(colours, "speed"), 0);
        assertEquals(1, slider().getActiveWidget());

        // Lifting 1000 ms later is expected to stop emission and return the colour speed to 1.
        touch(MotionEvent.ACTION_UP, 0, 1000, 50, 50);
        flush();
        assertFalse(ReflectionHelpers.<Boolean>getField(emitter, "emitting"));
        assertEquals(1f, ReflectionHelpers.<Float>getField(colours, "speed"), 0);
    }

    @Test
    public void swipeUnlocksWithSoundAndFadeThenRestores() throws Exception {
        show();
        // While it is paused, the Choreographer delivers frames only as idle() moves the clock, so
        // the fade can be timed in steps.
        ShadowChoreographer.setPaused(true); // animation frames follow the idled clock
        swipe(0);
        flush();
        // The renderer's mode is expected to become 2 as soon as the swipe unlocks, and the unlock
        // sound to play.
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(renderer, "mode"));
        SoundPool pool = ReflectionHelpers.getField(root, "unlockSound");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.particle_unlock));

        // The locker callback is expected only after 500 ms, while the root is still fading out.
        idle(500);
        assertEquals(0, unlocks);
        assertTrue(root.getAlpha() < 1f);
        idle(100);
        // The callback is expected by 600 ms, with alpha back at 1 so the next show starts fully
        // visible.
        assertEquals(1, unlocks);
        assertEquals(1f, root.getAlpha(), 0);

        // A second swipe must also unlock, so the unlock state is expected to reset after the
        // first one.
        swipe(2000);
        idle(600);
        assertEquals(2, unlocks);

        SoundPool first = ReflectionHelpers.getField(root, "unlockSound");
        ViewGroup window = (ViewGroup) root.getParent();
        window.removeView(root);   // off the window and back within the second
        window.addView(root);
        // After the detach and reattach, the first SoundPool is expected to be released and a new
        // live one made.
        idle(1000);
        SoundPool second = ReflectionHelpers.getField(root, "unlockSound");
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(first, "mState"));   // 0: released
        assertNotEquals(0, (int) ReflectionHelpers.<Integer>getField(second, "mState"));
    }

    @Test
    public void lockerSoundSettingsSilenceTheUnlock() throws Exception {
        // Turning either setting off must still unlock, but either no sound is played or no pool
        // is made at all.
        for (String key : new String[] {"sound_enabled", "unlock_sound_enabled"}) {
            // clear() drops the key set on the previous pass, so each key is tested on its own.
            prefs.edit().clear().putBoolean(key, false).commit();
            unlocks = 0;
            show();
            swipe(0);
            idle(600);
            assertEquals(key, 1, unlocks);
            SoundPool pool = ReflectionHelpers.getField(root, "unlockSound");
            assertTrue(key, pool == null || !shadowOf(pool).wasResourcePlayed(R.raw.particle_unlock));
        }
    }

    @Test
    public void destroySavesFrameAndCurveForNextView() throws Exception {
        show();
        ParticleWallpaperView.sharedPhoto = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        ParticleWallpaperView.offsetX = 1.5f;
        ParticleWallpaperView.offsetY = -2.5f;
        ParticleWallpaperView.frameTime = 1234;
        // The save finishes off the main thread; the loop polls for color_time for up to about 5
        // seconds.
        lockscreen.onActivityDestroyed();
        for (int i = 0; i < 500 && !prefs.contains("color_time"); i++) {
            Thread.sleep(10);
        }
        // The frame is expected in cache_bg.png, the frame time in color_time and the two offsets
        // in the curve keys.
        assertTrue(new File(ctx.getFilesDir(), "cache_bg.png").length() > 0);
        assertEquals(1234, prefs.getLong("color_time", 0));
        assertEquals(1.5f, prefs.getFloat("curve_r_sum", 0), 0);
        assertEquals(-2.5f, prefs.getFloat("curve_l_sum", 0), 0);

        Bitmap live = ParticleWallpaperView.sharedPhoto;
        show();
        // While a shared photo exists, the next view is expected to use that same bitmap.
        assertSame(live, wallpaper());
        ParticleWallpaperView.sharedPhoto = null;
        // Without a shared photo, the next view is expected to load the cached 5x3 file.
        show();
        assertEquals(5, wallpaper().getWidth());
        assertEquals(3, wallpaper().getHeight());
    }

    private void clockTick(int ms, boolean completed) throws InterruptedException {
        ctx.sendBroadcast(new Intent(CLOCK + "action.SIMULATED_CLOCK")
                .putExtra(CLOCK + "extra.SIMULATED_TIME_INCREMENT", ms)
                .putExtra(CLOCK + "extra.SIMULATED_TIME_INCREMENT_COMPLETED", completed));
        // idle(0) delivers the broadcast, flush lets the GL thread act on it, and a second idle(0)
        // runs anything it posted back.
        idle(0);
        flush();
        idle(0);
    }

    @Test
    public void simulatedClockAdvancesAndDrawsOnBroadcastsUntilCompleted() throws Exception {
        // A sticky INJECT_DEPENDENCIES broadcast sent before show is expected to make the renderer
        // use a SimulatedClock.
        ctx.sendStickyBroadcast(new Intent(CLOCK + "action.INJECT_DEPENDENCIES"));
        show();
        Clock clock = ReflectionHelpers.getField(renderer, "clock");
        assertTrue(clock instanceof SimulatedClock);
        int[] frames = {0};
        // Swaps in a view that counts requestRender calls instead of drawing, so each requested
        // frame can be counted.
        renderer.getFrameLoop().setView(new GLSurfaceView(ctx) {
            @Override
            public void requestRender() {
                frames[0]++;
            }
        });
        idle(0);
        // Frames requested while starting up are dropped before counting begins.
        frames[0] = 0;

        clockTick(16, false);
        assertEquals(16, clock.now());
        assertEquals(1, frames[0]);
        clockTick(16, true);
        clockTick(16, false);
        assertEquals(32, clock.now());
        // A tick marked completed is expected neither to move the clock nor to draw, so 16 + 16
        // gives 32 and two frames.
        assertEquals(2, frames[0]);
    }

    @Test
    public void lifecycleReachesFrameLoopAndSurface() throws Exception {
        show();
        List<String> heard = new ArrayList<>();
        renderer.getFrameLoop().addListener(new LifecycleListener() {
            @Override
            public void onResume() {
                heard.add("resume");
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        });
        lockscreen.onPause();
        flush();
        // onPause is expected to reach the frame loop's listeners as a pause.
        assertEquals(List.of("pause"), heard);
        lockscreen.onStop();
        flush();
        // The test expects onStop to be heard as a resume.
        assertEquals(List.of("pause", "resume"), heard);
        lockscreen.onShow();
        // After onShow, the GL surface is expected to be marked as detached.
        assertTrue(ReflectionHelpers.<Boolean>getField(surface, "mDetached"));
    }

    @Test
    public void scrollGesturePushesTwistVelocity() throws Exception {
        show();
        startGl();
        TwistRenderer scene = ReflectionHelpers.getField(renderer, "scene");
        double start = scene.getOffsetY();
        root.dispatchGesture(3, 10001, 0, 0);
        flush();
        scene.update(100);
        // A gesture carrying 10001 is expected to leave the twist alone, so offsetY does not
        // change after an update.
        assertEquals(start, scene.getOffsetY(), 0);

        root.dispatchGesture(3, 100, 0, 0);
        flush();
        scene.update(100);
        // The same gesture carrying 100 is expected to push the twist, lowering offsetY after an
        // update.
        assertTrue(scene.getOffsetY() < start);
    }

    @Test
    public void unlockNeedsTheDistanceFromItsOwnDown() throws Exception {
        show();
        float d = unlockDistance();
        // A move with no down before it must not unlock, even at 3d on both axes.
        touch(MotionEvent.ACTION_MOVE, 0, 0, 3 * d, 3 * d);
        touch(MotionEvent.ACTION_DOWN, 0, 0, d, d);
        // Measured from the down at (d, d), x = 2d - 1 is one pixel short of d; 2d + 1 passes it.
        touch(MotionEvent.ACTION_MOVE, 0, 500, 2 * d - 1, d);
        idle(1000);
        assertEquals(0, unlocks);
        touch(MotionEvent.ACTION_MOVE, 0, 600, 2 * d + 1, d);
        idle(1000);
        assertEquals(1, unlocks);
    }

    @Test
    public void quickTapSnapsOnlyWithin400msAndOnlyWhenAway() throws Exception {
        show();
        slider().scrollTo(10, 0);
        // A move at 400 ms with no down is expected not to snap the slider.
        touch(MotionEvent.ACTION_MOVE, 0, 400, 5, 5);
        assertEquals(0, slider().getActiveWidget());

        touch(MotionEvent.ACTION_DOWN, 1000, 1000, 5, 5);
        idle(1000);
        // A down while the slider is off a widget is expected to snap it to widget 1.
        assertEquals(1, slider().getActiveWidget());
        int away = slider().getScrollX() + 10;
        slider().scrollTo(away, 0);
        touch(MotionEvent.ACTION_DOWN, 2000, 2000, 5, 5);
        idle(1000);
        // A later down with the slider 10 pixels past that snapped place is expected to leave the
        // scroll unchanged.
        assertEquals(away, slider().getScrollX());
    }
}
