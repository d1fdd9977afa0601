/*
 * Checks what ParticleWallpaperView's renderer draws and captures, with FakeGpu standing in for
 * GLES20 and recording each draw as "mode:count". The tests share static state on
 * ParticleWallpaperView (captured photo, offsets, frame time) and on FakeGpu (extension string,
 * draw list), so reset clears it before each test. Helpers read the renderer from the view's
 * private field and call its GL callbacks directly on the test thread. They also advance the main
 * looper, which moves the time the renderer's timers see.
 */
package com.lansavia.xperia.particle.render;

import static android.opengl.GLES20.GL_POINTS;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_TRIANGLE_STRIP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Half;

import com.lansavia.xperia.particle.FakeGpu;
import com.lansavia.xperia.particle.ParticleWallpaperView;
import com.lansavia.xperia.particle.R;
import com.lansavia.xperia.particle.effect.BitmapQuad;
import com.lansavia.xperia.particle.effect.ParticleEmitter;
import com.lansavia.xperia.particle.timing.FrameController;
import com.lansavia.xperia.particle.timing.SimpleClock;
import com.lansavia.xperia.particle.util.BitmapUtils;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

/** Frames (scene or photo overlay, particle life, colour time) and capture, through ParticleRenderer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGpu.class)
public class ParticleRendererTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These statics outlive a test; a photo left here by the capture test would become the
        // next view's starting point.
        ParticleWallpaperView.sharedPhoto = null;
        ParticleWallpaperView.offsetX = 0;
        ParticleWallpaperView.offsetY = 0;
        ParticleWallpaperView.frameTime = 0;
        // By default both extensions are reported; the touch test narrows this to one at a time.
        FakeGpu.extensions = "GL_OES_vertex_half_float GL_OES_texture_npot";
        FakeGpu.draws.clear();
    }

    /**
     * getField reads the private field by name, and the declared return type sets the cast.
     */
    private static ParticleView rendererOf(ParticleWallpaperView view) {
        return getField(view, "renderer");
    }

    /** Waits until the view's GL thread has run everything queued before. */
    private static void flush(GLSurfaceView view) throws InterruptedException {
        // The GL thread runs its queue in order, so the latch opens only after everything queued
        // earlier has run. A stall fails the assert after 10 seconds instead of hanging the run.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void firstFrame(ParticleRenderer renderer) {
        // A null GL is passed to the three callbacks, called in the order Android uses, and 90 by
        // 160 is the surface size used throughout.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 90, 160);
        renderer.onDrawFrame(null);
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward and runs any tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void frameDrawsSceneForThemeWallpaperAndOverlayForPhoto() throws Exception {
        ParticleWallpaperView theme = new ParticleWallpaperView(context, true);
        theme.setPreviewMode(false);
        theme.setState(1);
        flush(theme);
        firstFrame(rendererOf(theme));
        // One quad of 6 triangle vertices, three strips of 6401 vertices and one batch of 1500
        // points.
        String quad = GL_TRIANGLES + ":6", twist = GL_TRIANGLE_STRIP + ":6401", points = GL_POINTS + ":1500";
        assertEquals(Arrays.asList(quad, twist, twist, twist, points), FakeGpu.draws);

        FakeGpu.draws.clear();
        Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        ParticleWallpaperView other = new ParticleWallpaperView(context, false);
        other.setPhoto(photo);
        other.setPreviewMode(true);
        other.setState(1);
        flush(other);
        ParticleView renderer = rendererOf(other);
        firstFrame(renderer);
        // With a photo and the false flag, the strips are gone and only the quad and the points
        // remain.
        assertEquals(Arrays.asList(quad, points), FakeGpu.draws);
        BitmapQuad overlay = getField(renderer, "overlay");
        // assertSame shows that the overlay's texture holds the very bitmap passed to setPhoto.
        assertSame(photo, getField(overlay.getState().getTexture(), "bitmap"));

        Bitmap later = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        renderer.setBitmap(later);
        firstFrame(renderer);   // the surface is made again, twice
        firstFrame(renderer);
        // The field is read again so that the check sees whatever overlay the recreated surfaces
        // left behind.
        overlay = getField(renderer, "overlay");
        assertSame(later, getField(overlay.getState().getTexture(), "bitmap"));
    }

    /**
     * On GPUs with half-float vertices the ShortBuffer holds half bits, which Half.toFloat turns
     * back into floats.
     */
    private static float slot(Buffer buffer, int index) {
        return buffer instanceof ShortBuffer
                ? Half.toFloat(((ShortBuffer) buffer).get(index)) : ((FloatBuffer) buffer).get(index);
    }

    @Test
    public void touchSpawnsParticlesThatAreRecycledAfterTheyFade() {
        // Each pass enables one extension, so the vertex buffer is built once with half floats and
        // once with full floats.
        for (String gpu : new String[] {"GL_OES_vertex_half_float", "GL_OES_texture_npot"}) {
            FakeGpu.extensions = gpu;
            ParticleView renderer = rendererOf(new ParticleWallpaperView(context, true));
            renderer.setMode(1);
            firstFrame(renderer);
            ParticleEmitter emitter = getField(renderer, "blendPass");
            assertFalse(emitter.isMoving());

            renderer.onMove(45, 80);
            renderer.onDrawFrame(null);
            assertTrue(emitter.isMoving());
            Buffer buffer = emitter.getDrawCall().buffer;
            // Allocated buffers are JDK-internal subclasses, so the check compares the public
            // parent class instead.
            assertEquals(gpu.contains("half") ? ShortBuffer.class : FloatBuffer.class,
                    buffer.getClass().getSuperclass());
            for (int i = 0; i < 35; i++) {   // 25 along the trail and 10 scattered: slots 0 to 34
                // Each vertex takes 15 values, so slot i's life is at i * 15 + 9; slot 2's life,
                // for example, is at 39.
                assertTrue(slot(buffer, i * 15 + 9) >= 0.49f);   // life span
            }
            // Slot 35 is still untouched, so one move spawned exactly 35 particles.
            assertEquals(0f, slot(buffer, 35 * 15 + 9), 0f);

            // Twenty frames, each after 100 ms of looper time, give the particles two seconds to
            // fade.
            renderer.onPause();
            for (int frame = 0; frame < 20; frame++) {
                idle(100);
                renderer.onDrawFrame(null);
            }
            assertFalse(emitter.isMoving());
            for (int i = 0; i < 35 * 15; i += 15) {
                // Values 9, 10 and 11 of every used slot sum to exactly zero once the emitter has
                // stopped.
                assertEquals(0f, slot(buffer, i + 9) + slot(buffer, i + 10) + slot(buffer, i + 11), 0f);
            }

            renderer.onMove(75, 120);   // 50 px on: speed factor 0.5 + 0.5 * (1 - 50² / 500²)
            // The move from (45, 80) to (75, 120) is 30 across and 40 down, a distance of 50. That
            // gives 0.5 + 0.5 * (1 - 0.01) = 0.995.
            assertEquals(0.995f, (Float) getField(emitter, "speedFactor"), 1e-6f);
        }
    }

    /**
     * The name is written out in full because android.graphics.Color is also imported in this
     * file.
     */
    private static String rgb(com.lansavia.xperia.particle.render.math.Color c) {
        return c.red + " " + c.green + " " + c.blue;
    }

    @Test
    public void colourFractionFollowsClockAndSkipsTickAfterResume() {
        // A one-element array lets the clock lambda below read a time that the test keeps
        // changing.
        long[] now = {5000};
        SimpleClock colours = new SimpleClock();
        ParticleView renderer = new ParticleView(context, new ParticleWallpaperView(context, true),
                () -> now[0], new CurveStore(context), colours, true);
        renderer.setMode(1);
        firstFrame(renderer);
        PaletteCurves expected = new PaletteCurves(BitmapUtils.decodeResource(context, R.drawable.colors2a));
        ParticleStyle frame = getField(renderer, "frameData");

        // 12 seconds of clock time move the colour fraction from 0 to 0.1. The background then
        // matches palette curve 0 scaled to that fraction.
        now[0] += 12000;
        renderer.onDrawFrame(null);
        assertEquals(0.1f, colours.getFraction(), 1e-6f);
        expected.setScale(0.1f);
        String atTenth = rgb(expected.getCurve0());
        assertEquals(atTenth, rgb(frame.backgroundColour0));

        // The 30 seconds that pass while the loop is stopped do not count, because the first frame
        // after start leaves the fraction at 0.1.
        renderer.getFrameLoop().stop();
        now[0] += 30000;
        renderer.getFrameLoop().start();
        renderer.onDrawFrame(null);
        assertEquals(0.1f, colours.getFraction(), 1e-6f);

        // Normal ticking resumes after that skip, and another 12 seconds bring the fraction to
        // 0.2.
        now[0] += 12000;
        renderer.onDrawFrame(null);
        assertEquals(0.2f, colours.getFraction(), 1e-6f);
        expected.setScale(0.2f);
        assertEquals(rgb(expected.getCurve0()), rgb(frame.backgroundColour0));
        // This check shows that the curve really changes between 0.1 and 0.2, so the equality
        // above is not met by a constant colour.
        assertNotEquals(atTenth, rgb(frame.backgroundColour0));
    }

    /** A GL10 whose glReadPixels hands back the given RGBA bytes, bottom row first. */
    private static GL10 gpuReading(byte[] rgba) {
        // Every GL10 call returns null and does nothing except glReadPixels. Its seventh argument
        // is the pixel buffer, which is filled from index 0 without moving its position.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels")) {
                        ((ByteBuffer) args[6]).put(0, rgba);
                    }
                    return null;
                });
    }

    /** The device's RGB_565 buffer copies, which Robolectric's LEGACY bitmaps lack. */
    @Implements(Bitmap.class)
    public static class Rgb565Bitmap extends ShadowLegacyBitmap {
        /**
         * Robolectric injects the Bitmap this shadow stands for, so pixels can be read from it and
         * written back.
         */
        @RealObject private Bitmap real;

        @Implementation
        protected void copyPixelsToBuffer(Buffer dst) {
            // Packs ARGB into 5-6-5 bits. Opaque red 0xFFFF0000, for example, gives 0xF800, since
            // its green and blue masks pick out only zero bits.
            for (int c : pixels()) {
                ((ShortBuffer) dst).put((short) ((c >> 8 & 0xF800) | (c >> 5 & 0x07E0) | (c >> 3 & 0x1F)));
            }
        }

        @Implementation
        protected void copyPixelsFromBuffer(Buffer src) {
            int[] argb = pixels();
            for (int i = 0; i < argb.length; i++) {
                // Each 5- or 6-bit channel is widened by repeating its top bits; r = 31 becomes
                // 248 | 7 = 255, so pure colours come back exact.
                int p = ((ShortBuffer) src).get(), r = p >> 11 & 31, g = p >> 5 & 63, b = p & 31;
                argb[i] = 0xff000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | b << 3 | b >> 2;
            }
            // The unpacked pixels are written back into the real bitmap, replacing what it held.
            real.setPixels(argb, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
        }

        private int[] pixels() {
            int[] argb = new int[real.getWidth() * real.getHeight()];
            real.getPixels(argb, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
            return argb;
        }
    }

    @Test
    @Config(shadows = Rgb565Bitmap.class)
    public void frameInState2IsCapturedFlippedWithRedAndBlueSwapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParticleWallpaperView view = new ParticleWallpaperView(activity, true);
        activity.setContentView(view);
        // The stored values give offsets of 2 and 3 and an elapsed time of 7000, which the capture
        // is checked against below.
        new CurveStore(context).save(2f, 3f, 7000);
        ParticleView renderer = rendererOf(view);
        renderer.setMode(1);
        renderer.onSurfaceCreated(null, null);
        // The 3 by 2 surface matches the six pixels that glReadPixels returns below.
        renderer.onSurfaceChanged(null, 3, 2);
        byte f = (byte) 0xff;
        GL10 gl = gpuReading(new byte[] {
                f, 0, 0, f,   0, f, 0, f,   0, 0, f, f,     // GL row 0 (bottom): red, green, blue
                f, f, 0, f,   0, f, f, f,   0, 0, 0, f});   // GL row 1 (top): yellow, cyan, black

        renderer.setMode(2);
        // At 549 ms the frame draws without capturing, and one more millisecond lets the next draw
        // capture.
        idle(549);
        renderer.onDrawFrame(gl);
        assertNull(ParticleWallpaperView.sharedPhoto);
        idle(1);
        renderer.onDrawFrame(gl);

        Bitmap photo = ParticleWallpaperView.sharedPhoto;
        int[] pixels = new int[6];
        photo.getPixels(pixels, 0, 3, 0, 0, 3, 2);
        // The bitmap comes out top row first: GL's bottom row of red, green and blue becomes the
        // second row. Each pure colour survives the 565 round trip unchanged.
        assertArrayEquals(new int[] {Color.YELLOW, Color.CYAN, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE}, pixels);
        assertEquals(2f, ParticleWallpaperView.offsetX, 1e-6f);
        assertEquals(3f, ParticleWallpaperView.offsetY, 1e-6f);
        FrameController colours = getField(renderer, "frameController");
        // frameTime equals the controller's elapsed time and exceeds the stored 7000, so the
        // controller started from the stored time and kept counting.
        assertEquals(colours.getElapsed(), ParticleWallpaperView.frameTime);
        assertTrue(ParticleWallpaperView.frameTime > 7000);

        // The next surface starts from the capture, not from the stored curves.
        new CurveStore(context).save(0f, 0f, 0);
        // The stored values are zeroed first, so any non-zero value in the new renderer can only
        // come from the capture.
        ParticleView next = rendererOf(new ParticleWallpaperView(context, true));
        next.setMode(1);
        next.onSurfaceCreated(null, null);
        TwistRenderer scene = getField(next, "scene");
        // The scene's x and y read 3 and 2, while the captured offsets were 2 and 3.
        assertEquals(3.0, scene.getOffsetX(), 1e-6);
        assertEquals(2.0, scene.getOffsetY(), 1e-6);
        colours = getField(next, "frameController");
        assertEquals(ParticleWallpaperView.frameTime, colours.getElapsed());
    }
}
