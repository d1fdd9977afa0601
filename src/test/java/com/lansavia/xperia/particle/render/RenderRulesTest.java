/*
 * Each test builds one piece on its own and checks it against numbers worked out by hand, with no
 * view or surface involved. Tests that need GL install a GLES20 shadow through @Config: FakeGpu,
 * or the RejectingGpu defined below. Frame pacing is read from the main looper's next scheduled
 * task rather than from the loop's own fields.
 */
package com.lansavia.xperia.particle.render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Half;

import com.lansavia.xperia.particle.FakeGpu;
import com.lansavia.xperia.particle.R;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.math.Color;
import com.lansavia.xperia.particle.render.math.ColorRamp;
import com.lansavia.xperia.particle.render.shader.ShaderCompiler;
import com.lansavia.xperia.particle.shader.AttributeArray;
import com.lansavia.xperia.particle.shader.ShaderProgram;
import com.lansavia.xperia.particle.shader2.ParticleShader;
import com.lansavia.xperia.particle.timing.SimpleClock;
import com.lansavia.xperia.particle.util.BitmapUtils;
import com.lansavia.xperia.particle.util.MathUtils;
import com.lansavia.xperia.particle.util.ResourceReader;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

/** The rules the frame rests on: colour ramps and palette, camera, colour clock, frame pacing, twist motion, shader errors. */
@RunWith(RobolectricTestRunner.class)
public class RenderRulesTest {

    private static float[] rgba(Color c) {
        return new float[] {c.red, c.green, c.blue, c.alpha};
    }

    @Test
    public void colorRampInterpolatesWrapsClampsAndScales() {
        int[] stops = {0xff000000, 0xffff0000, 0xff0000ff};
        // The three stops fall at 0, 0.5 and 1, so 0.75 lies halfway from red to blue.
        ColorRamp loop = new ColorRamp(true, stops);
        loop.sampleAt(0.75f);
        assertArrayEquals(new float[] {0.5f, 0, 0.5f, 1}, rgba(loop), 1e-6f);
        // A looping ramp reads 1.25 as 0.25, halfway from black to red.
        loop.sampleAt(1.25f);
        assertArrayEquals(new float[] {0.5f, 0, 0, 1}, rgba(loop), 1e-6f);

        ColorRamp clamped = new ColorRamp(false, stops);
        // Without looping, 1.25 holds at the last stop, which is blue.
        clamped.sampleAt(1.25f);
        assertArrayEquals(new float[] {0, 0, 1, 1}, rgba(clamped), 1e-6f);
        // scale halves red, green and blue but leaves alpha at 1.
        clamped.scale(0.5f);
        clamped.sampleAt(0.75f);
        assertArrayEquals(new float[] {0.25f, 0, 0.25f, 1}, rgba(clamped), 1e-6f);
    }

    @Test
    public void paletteSheetGivesTwelveDistinctRamps() {
        PaletteCurves palette = new PaletteCurves(
                BitmapUtils.decodeResource(RuntimeEnvironment.getApplication(), R.drawable.colors2a));
        palette.setScale(0.1f);
        Set<String> colours = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            // getCurve0 to getCurve11 are called by name through reflection, each sampled at 0.1.
            // The set holds 12 entries only if no two of the colours are equal.
            colours.add(Arrays.toString(rgba(ReflectionHelpers.callInstanceMethod(palette, "getCurve" + i))));
        }
        assertEquals(12, colours.size());
    }

    private static float[] project(float[] mvp, float x, float y, float z) {
        float[] v = new float[4];
        // The point is multiplied by the MVP matrix and divided by w, which gives normalized
        // device coordinates from -1 to 1.
        Matrix.multiplyMV(v, 0, mvp, 0, new float[] {x, y, z, 1}, 0);
        return new float[] {v[0] / v[3], v[1] / v[3]};
    }

    @Test
    public void cameraQuadAtDepth5FillsViewAndTouchAtDepth4ProjectsBack() {
        Camera camera = new Camera();
        camera.setFov(180f);
        camera.resize(90, 160);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, Camera.projectionMatrix, 0, Camera.viewMatrix, 0);
        // Distance from the eye to a quad drawn at z = -5.
        float z = 5 + camera.getEyeZ();
        // The quad's corners land on device corners (-1, 1) and (1, -1), so a quad at that depth
        // fills the view.
        assertArrayEquals(new float[] {-1, 1}, project(mvp, camera.scaleToLeft(z), camera.scaleToTop(z), -5), 1e-4f);
        assertArrayEquals(new float[] {1, -1}, project(mvp, camera.scaleToRight(z), camera.scaleToBottom(z), -5), 1e-4f);

        // Pixel (30, 40) is taken to world space at depth 4, projected again and mapped back to
        // pixels. The y axis is flipped, since device y points up while pixel y points down.
        float[] touch = project(mvp, camera.toWorldX(30, 4), camera.toWorldY(40, 4), -4);
        assertEquals(30, (touch[0] + 1) / 2 * 90, 1e-3);
        assertEquals(40, (1 - touch[1]) / 2 * 160, 1e-3);
    }

    @Test
    public void colourClockScalesBySpeedClearsSkipAndWrapsCycle() {
        SimpleClock clock = new SimpleClock();
        // At speed 100, advancing by 30 adds 30 * 100 = 3000 to elapsed time.
        clock.setSpeed(100);
        clock.advance(30);
        assertEquals(3000, clock.getElapsed());
        // Setting the skip and then clearing it means the next advance(10) still counts and adds
        // 1000.
        clock.skipNextTick(true);
        clock.skipNextTick(false);
        clock.advance(10);
        assertEquals(4000, clock.getElapsed());
        // Elapsed time wraps by whole cycles, so one and a quarter cycles give a fraction of 0.25.
        clock.setElapsed(SimpleClock.CYCLE + SimpleClock.CYCLE / 4);
        assertEquals(0.25f, clock.getFraction(), 1e-6f);
    }

    private static final class Pace implements Animated {
        final double interval;
        boolean moving;
        Pace(double interval) { this.interval = interval; }
        @Override public double getInterval() { return interval; }
        @Override public boolean isMoving() { return moving; }
    }

    private static long nextFrameIn() {
        // Milliseconds until the next task on the main looper, which is how long the loop waits
        // before its next frame.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void frameRateFollowsSoonestMovingAnimationAndBacksOffWhenIdle() {
        AdaptiveFrameRate loop = new AdaptiveFrameRate(30, null);
        Pace slow = new Pace(50);
        Pace fast = new Pace(10);
        loop.setAnimated(slow);
        loop.setAnimated(fast);
        // With nothing moving, there is no frame to schedule.
        assertEquals(Integer.MAX_VALUE, loop.computeDelay(0));
        slow.moving = true;
        assertEquals(50, loop.computeDelay(0));
        fast.moving = true;
        // fast asks for 10 ms but gets 33, which is 1000 / 30 rounded down.
        assertEquals(33, loop.computeDelay(0));

        slow.moving = fast.moving = false;
        long[] delays = new long[3];
        for (int i = 0; i < 3; i++) {
            loop.renderFrame();
            delays[i] = nextFrameIn();
        }
        // With nothing moving, the wait grows tenfold with each frame: 10, 100, then 1000 ms.
        assertArrayEquals(new long[] {10, 100, 1000}, delays);
        slow.moving = true;
        loop.renderFrame();
        // As soon as something moves again, its own interval sets the wait.
        assertEquals(50, nextFrameIn());

        slow.moving = false;
        loop.stop();
        loop.start();
        loop.renderFrame();
        // stop and start reset the idle back-off, so the first idle wait is 10 ms again.
        assertEquals(10, nextFrameIn());
    }

    @Test
    public void twistVelocityDecaysByFrictionAndMovesOffsetsApart() {
        TwistRenderer twist = new TwistRenderer();
        twist.setEnabled(true);
        assertFalse(twist.isMoving());
        twist.nudge(0, 0);
        assertTrue(twist.isMoving());
        assertEquals(1000 / 30.0, twist.getInterval(), 1e-6);

        // update takes elapsed milliseconds, and 100 ms at 30 frames per second covers three
        // frames.
        twist.update(100);   // three frames: velocity 0.1 - 3 * (0.0005 + 0.012) = 0.0625
        assertEquals(0.17 * 0.0625 * 3, twist.getOffsetX(), 1e-5);
        // The two offsets move by equal amounts in opposite directions.
        assertEquals(-twist.getOffsetX(), twist.getOffsetY(), 1e-9);
        // After ten seconds of friction the velocity has gone to rest.
        twist.update(10000);
        assertFalse(twist.isMoving());
    }

    @Test
    @Config(shadows = FakeGpu.class)
    public void shaderCompilerGivesMinusOneForMissingSource() {
        String vertex = ResourceReader.readText("assets/shader/texture_vertex.glsl");
        String fragment = ResourceReader.readText("assets/shader/texture_fragment.glsl");
        assertTrue(ShaderCompiler.createProgram(vertex, fragment) > 0);
        // A missing source on either side gives -1 instead of a program id.
        assertEquals(-1, ShaderCompiler.createProgram(null, fragment));
        assertEquals(-1, ShaderCompiler.createProgram(vertex, null));
    }

    /** A GPU that rejects every shader it compiles. */
    @Implements(GLES20.class)
    public static class RejectingGpu extends ShadowGLES20 {
        @Implementation
        protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
            // Every query answers 0, so each shader's compile status reads as failed.
            params[offset] = 0;
        }
    }

    @Test
    @Config(shadows = RejectingGpu.class)
    public void twistRendererFailsWhenGpuRejectsItsShaders() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> new TwistRenderer().init());
        assertTrue(e.getMessage().startsWith("Could not initialize shaders"));
    }

    @Test
    @Config(shadows = FakeGpu.class)
    public void programsDrawAsTheSharedProgramWithTypesEs2Takes() {
        // linked and adopter share one Handle, while other has a handle of its own.
        ShaderProgram.Handle shared = new ShaderProgram.Handle();
        ShaderProgram linked = new ShaderProgram(9, shared);
        ShaderProgram other = new ShaderProgram(4, new ShaderProgram.Handle());
        ShaderProgram adopter = new ShaderProgram(-1, new AttributeArray().addAttribute("a", IntBuffer.allocate(4), 2), shared);
        ShaderProgram.renderIfPresent(linked);
        ShaderProgram.renderIfPresent(other);
        FakeGpu.types.clear();
        // adopter has no program of its own (-1), yet it draws with program 9 from the shared
        // handle. Drawing other in between does not change that. Its int attribute goes to GL as
        // GL_FIXED, because GL_INT is not a vertex attribute type in ES 2.0.
        ShaderProgram.renderIfPresent(adopter);
        assertEquals(9, FakeGpu.program);
        assertEquals(Arrays.asList(GLES20.GL_FIXED), FakeGpu.types);

        DrawCall particles = new DrawCall();
        // 15 floats make one particle vertex, which ParticleShader splits into 7 float attributes.
        particles.buffer = FloatBuffer.allocate(15);
        FakeGpu.types.clear();
        new ParticleShader().apply(particles);
        assertEquals(Collections.nCopies(7, GLES20.GL_FLOAT), FakeGpu.types);
    }

    @Test
    public void halfFloatsKeepSmallValues() {
        // 3e-5 is below the smallest normal half float, so it is kept as a subnormal. The
        // tolerance of 6e-8 is about one subnormal step, 2^-24.
        assertEquals(3e-5f, Half.toFloat(MathUtils.toHalf(3e-5f)), 6e-8f);
        assertEquals(-3e-5f, Half.toFloat(MathUtils.toHalf(-3e-5f)), 6e-8f);
    }
}
