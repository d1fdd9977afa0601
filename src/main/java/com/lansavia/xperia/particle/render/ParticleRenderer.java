/*
 * Renders each frame with OpenGL ES 2.0 as either a colour pass plus scene, a bitmap overlay, or a
 * black clear, and always draws a particle pass over the result. onSurfaceCreated builds the
 * camera, palette and passes, and onSurfaceChanged sizes them along with a read-back buffer.
 * onDrawFrame advances the frame controller by the clock delta, samples the palette into the
 * shared ParticleStyle, then draws. Input and lifecycle callbacks change the emitter, the scene
 * and the controller speed, then ask the frame loop for another frame. While capturing, frames are
 * copied into static fields of ParticleWallpaperView, and the next onSurfaceCreated reads those
 * fields to resume from that state.
 */
package com.lansavia.xperia.particle.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.lansavia.xperia.particle.ParticleWallpaperView;
import com.lansavia.xperia.particle.R;
import com.lansavia.xperia.particle.UnlockLayout;
import com.lansavia.xperia.particle.control.ParticleTask;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.drawable.Drawable2;
import com.lansavia.xperia.particle.render.program.RenderState;
import com.lansavia.xperia.particle.render.program.Texture;
import com.lansavia.xperia.particle.effect.BitmapQuad;
import com.lansavia.xperia.particle.effect.ParticleEmitter;
import com.lansavia.xperia.particle.effect.QuadEffect;
import com.lansavia.xperia.particle.shader2.BackgroundShader;
import com.lansavia.xperia.particle.shader2.ParticleShader;
import com.lansavia.xperia.particle.shader2.TextureShader;
import com.lansavia.xperia.particle.timing.FrameController;
import com.lansavia.xperia.particle.util.BitmapUtils;
import com.lansavia.xperia.particle.util.Clock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ParticleRenderer implements GLSurfaceView.Renderer {

	private final GLSurfaceView surfaceView;
    private final Clock clock;
	private ExtensionInfo extensions;
	private ParticleEmitter blendPass;
	private PaletteCurves palette;
    private TwistRenderer scene;
    private FrameLoop frameLoop;
	private BitmapQuad overlay;
    private ParticleStyle frameData;
    private Camera camera;
    private long frameTime;
    private QuadEffect colorPass;
    private int surfaceWidth;
    private int surfaceHeight;
    private ByteBuffer pixelBuffer;
    private final Context context;
    private int framesDrawn = 0;
    /**
     * Number of frames after which isWarm becomes true and the view is invalidated once.
     */
    private int frameTarget = 3;
    private boolean capturing = false;
    /**
     * Together with useBackground, this selects the overlay branch in onDrawFrame and turns off
     * scene creation and nudges. It is set by setBitmap and by setPaused.
     */
    private boolean overlayReady = false;
    private boolean bitmapReady = false;
    private Bitmap captureBitmap;
    /**
     * -1 until the first frame, which then measures a delta of zero.
     */
    private long lastTime = -1;
    private final CurveState settings;
    private final FrameController frameController;
    private boolean captureEnabled;

	public ParticleRenderer(Context context, GLSurfaceView surfaceView, Clock clock, CurveState settings, FrameController frameController, boolean captureEnabled) {
		this.context = context;
		this.surfaceView = surfaceView;
		this.clock = clock;
		this.settings = settings;
		this.frameController = frameController;
        this.captureEnabled = captureEnabled;
	}

	/**
	 * Splits the GL_EXTENSIONS string on whitespace, one name per entry. glGetString needs a
	 * current GL context, and onSurfaceCreated calls this on the render thread, where one is
	 * current.
	 */
	public ExtensionInfo queryExtensions() {
		ExtensionInfo info = new ExtensionInfo();
 		
		String extensionsString = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		
		StringTokenizer tok = new StringTokenizer(extensionsString);
		
		String[] extensions = new String[tok.countTokens()];
		
		for(int i = 0; i < extensions.length; i++) {
			extensions[i] = tok.nextToken();
		}
		
		info.setExtensions(extensions);

		return info;
	}

	/**
	 * Pushes the value to the scene as a velocity, when a scene exists. A frame is requested even
	 * when no scene was built.
	 */
	public void updateScale(float scale) {
        if(scene != null) {
            scene.pushVelocity(scale);
        }
		getFrameLoop().scheduleFrame();
	}

	/**
	 * Restarts particle emission at the touch point with rising turned off. The scene is nudged
	 * only when it is the branch being drawn. The controller runs at speed 100 until a finished
	 * touch, onPause or onResume sets it back to 1.
	 */
	public void onMove(float x, float y) {
		if(blendPass != null) {
			blendPass.setEmitting(true);
			blendPass.setRising(false);
			blendPass.moveTo(x, y);
		}

        if(!useBackground || !overlayReady) {
            if (scene != null) {
                scene.nudge(x, y);
            }
        }

        frameController.setSpeed(100.0f);

        getFrameLoop().scheduleFrame();
	}

    public void setBitmap(Bitmap bitmap) {
        captureBitmap = bitmap;
        // captureBitmap keeps the bitmap, so each overlay that onSurfaceCreated makes gets it too.
        if(overlay != null && captureBitmap != null) {
            overlay.setBitmap(captureBitmap);
            overlayReady = true;
        }
		bitmapReady = true;
        getFrameLoop().scheduleFrame();
    }

    /**
     * While the task runs, the scene gets its speed with the touch flag set and the controller
     * runs at speed 100. Once the task is done, the flag is cleared and the speed drops to 1.
     */
    public void onTouchEvent(ParticleTask task) {
        if(scene != null) {
            scene.setTouch(task.getSpeed(), !task.isDone());
        }

        if(task.isDone()) {
            frameController.setSpeed(1.0f);
        } else {
            frameController.setSpeed(100.0f);
        }

        getFrameLoop().scheduleFrame();
    }

    /**
     * Stores paused into overlayReady, so with useBackground set, a paused renderer shows the
     * overlay. It calls requestRender rather than scheduleFrame.
     */
    public void setPaused(boolean paused) {
        this.overlayReady = paused;
        getFrameLoop().requestRender();
    }

	/**
	 * Creates the 30 fps adaptive loop lazily, so callers reached before onSurfaceCreated, such as
	 * updateScale, get the same instance that is used later.
	 */
	public FrameLoop getFrameLoop() {
		if(frameLoop == null) {
			frameLoop = new AdaptiveFrameRate(30, surfaceView);
		}
		return frameLoop;
	}

	public void onPause() {
		if(blendPass != null) {
			blendPass.setEmitting(false);
		}
        frameController.setSpeed(1.0f);
		getFrameLoop().scheduleFrame();
	}

	/**
	 * With capture enabled, capturing is switched on from the UI thread after
	 * UnlockLayout.unlockDuration milliseconds, and a render is requested so the next frame is
	 * read back.
	 */
	public void onResume() {
		if(blendPass != null) {
			blendPass.setRising(true);
		}
        frameController.setSpeed(1.0f);
		getFrameLoop().scheduleFrame();
        if(captureEnabled) {
            surfaceView.postDelayed(new Runnable() {
                @Override public void run() {
                    Log.i("surface", "startCapture");
                    capturing = true;
                    surfaceView.requestRender();
                }
            }, UnlockLayout.unlockDuration);
        }
	}

	public boolean isWarm() {
		return framesDrawn >= frameTarget;
	}

    public void stopCapture() {
        capturing = false;
    }

    /**
     * Null stages are skipped, so passes that are not built yet draw nothing. The frame-wide style
     * goes into the state before update, and the stage's own draw call goes in after it.
     */
    private void drawStage(Drawable2 stage) {
        if(stage != null) {
            RenderState state = stage.getState();
            state.apply(frameData);
            stage.update(frameTime);
            state.apply(stage.getDrawCall());
            stage.draw();
        }
    }

	@Override
	public void onDrawFrame(GL10 gl) {
        if(scene != null) {
            scene.setEnabled(true);
        }

        frameTime = getFrameLoop().renderFrame();

        // The first frame sets lastTime to now, which gives a delta of zero. Later frames pass the
        // clock difference: for example, 1000 followed by 1033 gives 33.
        if (lastTime < 0) lastTime = clock.now();
        long now = clock.now();
        long delta = now - lastTime;
        lastTime = now;

        frameController.advance(delta);

        // Every ramp is sampled at the controller's current fraction before its colours are copied
        // into frameData below.
        palette.setScale(frameController.getFraction());
        
        frameData.backgroundColour0 = palette.getCurve0();
        frameData.backgroundColour1 = palette.getCurve1();
        frameData.backgroundLightColour = palette.getCurve2();
        frameData.edgeColour = palette.getCurve3();
        
        frameData.boxColour1 = palette.getCurve4();
        frameData.boxColour0 = palette.getCurve5();

        camera.clear();
        camera.apply(frameData);
        
        // With useBackground false, this always draws the colour pass and the scene. Otherwise the
        // overlay is drawn once setBitmap has been called and an overlay exists, and a black clear
        // is drawn until then.
        if(!useBackground || !overlayReady) {
            drawStage(colorPass);
            if (scene != null) {
                scene.update(frameTime);
                scene.draw();
            }
        } else if(bitmapReady && overlay != null) {
            drawStage(overlay);
        } else {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        framesDrawn++;
        // With frameTarget at 3, equality holds only on the third frame, so the invalidation is
        // posted once.
        if(framesDrawn == frameTarget) {
            surfaceView.post(new Runnable() {
                @Override public void run() {
                    surfaceView.postInvalidate();
                }
            });
        }

        // Each captured frame also publishes the scene offsets with the axes crossed, plus the
        // controller's elapsed time. onSurfaceCreated crosses them back, so each axis keeps its
        // value over the round trip.
        if(capturing) {
            captureFrame(gl);
            if(scene != null) {
                ParticleWallpaperView.offsetX = (float) scene.getOffsetY();
                ParticleWallpaperView.offsetY = (float) scene.getOffsetX();
            }
            ParticleWallpaperView.frameTime = frameController.getElapsed();
        }

        // The particle pass draws last, on top of whichever branch ran above.
        drawStage(blendPass);
    }

    /**
     * Reads the whole surface back and replaces ParticleWallpaperView.sharedPhoto with an RGB_565
     * copy, recycling the old bitmap first.
     */
    private void captureFrame(GL10 gl) {
        Log.i("surface", "start capturing...");
        int bitSize = surfaceWidth * surfaceHeight;
        gl.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        int[] pixelsBuffer = new int[bitSize];
        pixelBuffer.asIntBuffer().get(pixelsBuffer);
        if(ParticleWallpaperView.sharedPhoto != null) {
            ParticleWallpaperView.sharedPhoto.recycle();
            ParticleWallpaperView.sharedPhoto = null;
        }
        ParticleWallpaperView.sharedPhoto = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
        // A negative stride starting at the offset of the last row flips the image vertically,
        // because GL rows start at the bottom. For a 4 by 3 surface, the copy starts at index 8
        // and steps back 4 per row.
        ParticleWallpaperView.sharedPhoto.setPixels(pixelsBuffer, bitSize - surfaceWidth, -surfaceWidth, 0, 0, surfaceWidth, surfaceHeight);

        /* swap the red and blue channels of the RGB565 pixels */
        short[] shortsBuffer= new short[bitSize];
        ShortBuffer shortBuffer = ShortBuffer.wrap(shortsBuffer);
        ParticleWallpaperView.sharedPhoto.copyPixelsToBuffer(shortBuffer);
        // For example, pure red 0xF800 becomes 0x001F and pure blue 0x001F becomes 0xF800, while
        // green stays in place.
        for (int i=0; i<bitSize; ++i) {
            short pix = shortsBuffer[i];
            int r = (pix & 0xF800) >> 11;
            int g = pix & 0x07E0;
            int b = (pix & 0x001F) << 11;
            shortsBuffer[i] = (short) (r | g | b);
        }
        shortBuffer.rewind();
        ParticleWallpaperView.sharedPhoto.copyPixelsFromBuffer(shortBuffer);
        Log.i("surface", "end capturing...");
    }

    @Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The read-back buffer is rebuilt only when the size changes. A 1080 by 1920 surface needs
        // 8,294,400 bytes.
        if (surfaceWidth != width || surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;
            if(pixelBuffer != null){
                pixelBuffer.clear();
            }
            // RGBA
            pixelBuffer = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4);
            pixelBuffer.order(ByteOrder.nativeOrder());
        }
        Log.i("surface", "onSurfaceChanged, gl10 = " + gl);
        // Uses camera, colorPass, blendPass and overlay without null checks, so onSurfaceCreated
        // must have built them. The scene may be absent.
        camera.resize(width, height);
        
        if(scene != null) {
            scene.resize(width, height);
        }
        
        colorPass.updateVertices(width, height);
		blendPass.onSizeChanged(width, height);
        overlay.onSizeChanged(width, height);

        getFrameLoop().scheduleFrame();
        getFrameLoop().setThrottled(true);
	}

    /**
     * When false, each branch test on this field picks the colour pass and the scene, and
     * overlayReady has no effect.
     */
    protected boolean useBackground;

    @Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        settings.load();

        // With a null shared photo, the start time and offsets come from the saved settings.
        // Otherwise they come from the static fields written during capture, with the axes crossed
        // back.
        boolean pureColor = ParticleWallpaperView.sharedPhoto == null;

        long initialFrame = pureColor ? settings.getColorTime() : ParticleWallpaperView.frameTime;
        float offsetX = pureColor ? settings.getCurveLSum() : ParticleWallpaperView.offsetY;
        float offsetY = pureColor ? settings.getCurveRSum() : ParticleWallpaperView.offsetX;

        Log.i("surface","onSurfaceCreated, cleared = " + pureColor + ", left = " + offsetX + ", right = " + offsetY + ", color = " + initialFrame);
        camera = new Camera();
        camera.setFov(180f);
        camera.clear();

        extensions = queryExtensions();

        frameController.setElapsed(initialFrame);

        getFrameLoop().addListener(new LifecycleListener() {
            @Override public void onResume() {
                frameController.skipNextTick(true);
            }
            @Override public void onPause() {
                Log.i("surface", "onStopRenderering");
                frameController.skipNextTick(false);
            }
        });

        frameData = new ParticleStyle();

        Bitmap colors = BitmapUtils.decodeResource(context, R.drawable.colors2a);
        Bitmap particle = BitmapUtils.decodeResource(context, R.drawable.particle);
        palette = new PaletteCurves(colors);

        // The scene is built only for the branch that draws it. It is registered with the frame
        // loop so that, while it moves, it can shorten the frame delay.
        if(!useBackground || !overlayReady) {
            scene = new TwistRenderer();
            scene.setOffsetX(offsetX);
            scene.setOffsetY(offsetY);

            scene.setPalette(palette);
            scene.init();
            getFrameLoop().setAnimated(scene);
        }

        RenderState state;

        state = new RenderState(new BackgroundShader(), new Texture(colors));
        colorPass = new QuadEffect(camera, palette);
        colorPass.setState(state);

        // The emitter and its shader both follow extensions.hasHalfFloatVertices, so the vertex
        // format and the shader agree.
        blendPass = new ParticleEmitter(camera, extensions.hasHalfFloatVertices(), palette);
        state = new RenderState(new ParticleShader(extensions.hasHalfFloatVertices()), new Texture(particle));
        state.setBlendEnabled(true);
        // Additive blending: each particle adds its colour, multiplied by its alpha, onto what is
        // already drawn.
        state.setBlendFactors(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        blendPass.setState(state);

        getFrameLoop().setAnimated(blendPass);

        overlay = new BitmapQuad(camera);
        state = new RenderState(new TextureShader(), new Texture(BitmapUtils.createSolidBitmap(0xff)));
        state.setBlendEnabled(false);
        overlay.setState(state);
        // Takes the bitmap that setBitmap last received. overlayReady is not set here.
        overlay.setBitmap(captureBitmap);
	}
}
