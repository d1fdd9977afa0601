/*
 * Animates and draws a particle field with two shader programs, driven by per-axis velocities that
 * touch input raises and friction lowers. init builds both programs from asset shaders, binds
 * screen-size, palette and aspect-ratio uniforms to each, and attaches particle children that
 * share one vertex grid and read offsetX and offsetY when they apply. Callers feed input through
 * setTouch, pushVelocity or nudge, advance time with update, then call draw; getInterval and
 * isMoving let a frame loop choose its pacing. resize must follow init, because init recreates the
 * aspect uniforms that resize fills in.
 */
package com.lansavia.xperia.particle.render;

import android.opengl.GLES20;

import com.lansavia.xperia.particle.shader.AttributeArray;
import com.lansavia.xperia.particle.shader.FloatSupplier;
import com.lansavia.xperia.particle.shader.ProgramListener;
import com.lansavia.xperia.particle.shader.ShaderProgram;
import com.lansavia.xperia.particle.shader.UniformFloat;
import com.lansavia.xperia.particle.shader.UniformInt;
import com.lansavia.xperia.particle.render.shader.ShaderCompiler;
import com.lansavia.xperia.particle.util.ResourceReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

public class TwistRenderer implements Animated {
  /**
   * Read only by isMoving; update and draw ignore it.
   */
  private boolean enabled;
  /**
   * Scroll positions advanced by update and sent as the lrsum uniform of every particle child.
   */
  private double offsetY;
  private double offsetX;

  /**
   * update keeps these between the minimum speed and 5, or pins them in ConstantMotion.
   */
  private double velocityX = 0;
  private double velocityY = 0;

  private int screenWidth;
  private int screenHeight;

  /**
   * Reused across buildGrid calls and reallocated only when the needed length changes.
   */
  private float[] vertexData;
  
  /**
   * Holds only the aspect_ratio uniforms, one per program, so resize can update them.
   */
  private ArrayList<UniformFloat> uniforms = new ArrayList<UniformFloat>();
  
  /**
   * Created lazily by getBatch and shared by every program and child; draw resets it each frame.
   */
  private ShaderProgram.Handle batch = null;
  private ShaderProgram twistProgram = null;
  private ShaderProgram pointProgram = null;

  private boolean touching = false;
  private float touchY = 0;

  /**
   * Never reassigned, so update always takes the friction path with a minimum speed of 0.
   */
  private Motion motion = Motion.DynamicMotion;

  /**
   * The colour bindings dereference this when they apply, so it must be set before the first draw.
   */
  private PaletteCurves palette;

  /**
   * Returns null when both paths are given but compilation yields -1; with a null path it builds a
   * program from the batch alone.
   */
  private ShaderProgram buildProgram(String vertex, String fragment) {
    ShaderProgram result = null;
    if(vertex != null && fragment != null) {
      int id = createProgram(vertex, fragment);
      if(id != -1) {
        result = new ShaderProgram(id, getBatch());
      }
    } else {
      result = new ShaderProgram(getBatch());
    }
    return result;
  }

  /**
   * Adds a touch movement with diminishing effect: ten times the movement's share of screen width,
   * divided by velocity plus one. xValue keeps only negative moves, otherwise only positive ones.
   * With width 1080 and velocity 1, a move of -108 gives 1.0 / 2 + 1 = 1.5 for X and leaves Y at
   * 1. Before a positive width is known it returns 0, clearing the velocity.
   */
  private double accumulate(double rawVelocity, float touchY, boolean xValue) {
    if(screenWidth <= 0) return 0;
    float deltaY = xValue ? Math.min(0,touchY) : Math.max(0, touchY);
    double position = (Math.abs(deltaY) * 10.0) / screenWidth;
    double result = position * (1.0 / (rawVelocity + 1.0));
    return result + rawVelocity;
  }

  /**
   * The seed fixes three random floats sent as the offset uniform, so equal seeds give equal
   * offsets. lrsum is read from the suppliers on every apply; brightness, light and scale are
   * fixed here.
   */
  private ShaderProgram createParticles(final ProgramListener vertices, final FloatSupplier lSum, final FloatSupplier rSum, double brt, long seed, double scl, double ltd) {
    Random r = new Random(seed);

    final float x = r.nextFloat();
    final float y = r.nextFloat();
    final float z = r.nextFloat();
    ShaderProgram result = new ShaderProgram(-1, vertices, getBatch());
    result.addBinding(new UniformFloat("lrsum", 2) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(lSum.getValue(), rSum.getValue());
        return super.apply(program);
      }
    });
    result.addBinding(new  UniformFloat("offset", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(0, x, y, z);
        return super.apply(program);
      }
    });
    result.addBinding(new UniformFloat("brightness", 1).setValue((float) brt));
    result.addBinding(new UniformFloat("light", 1).setValue((float) ltd));
    result.addBinding(new UniformFloat("scale", 1).setValue((float) scl));
    return result;
  }

  /**
   * Each binding reads its value as it applies, so later resize or setPalette calls reach the
   * shader without rebinding; aspect_ratio instead holds a value only resize sets.
   */
  private void addUniforms(ShaderProgram program) {
    program.addBinding(new UniformInt("u_screenWidth", 1) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(screenWidth);
        return super.apply(program);
      }
    });
    program.addBinding(new UniformInt("u_screenHeight", 1) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(screenHeight);
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("BackgroundColour0", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve0());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("BackgroundColour1", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve1());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("BackgroundLightColour", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve2());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("ReflectionColour", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve3());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("EnvironmentMapColour", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve4());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("EdgeColour", 4) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve5());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("BoxColour0", 3) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve6());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("BoxColour1", 3) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve7());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("BoxColour2", 3) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve8());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("gradientColour0", 3) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve9());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("gradientColour1", 3) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve10());
        return super.apply(program);
      }
    });
    program.addBinding(new UniformFloat("XtraColour", 3) {
      @Override
      public boolean apply(ShaderProgram program) {
        setValue(palette.getCurve11());
        return super.apply(program);
      }
    });
    UniformFloat aspectRatio = new UniformFloat("aspect_ratio", 2);
    uniforms.add(aspectRatio);
    program.addBinding(aspectRatio);
  }

  private ProgramListener createLineData() {
    // 200 columns by 32 rows, giving 200 * 32 * 2 + 2 = 12802 floats.
    int size = 200;
    int cutoff = 32;
    return new AttributeArray().addAttribute("linedata", buildGrid(size, cutoff), 2)
        .setMode(GLES20.GL_TRIANGLE_STRIP);
  }

  private ShaderProgram.Handle getBatch() {
    if(batch == null) {
      batch = new  ShaderProgram.Handle();
    }
    return batch;
  }

  /**
   * Returns -1 without reading anything if either path is null.
   */
  public static int createProgram(String vshader, String fshader) {
    if(vshader != null && fshader != null) {
      String vertexShader = ResourceReader.readText(vshader);
      String fragmentShader = ResourceReader.readText(fshader);
      return ShaderCompiler.createProgram(vertexShader, fragmentShader);
    }
    return -1;
  }

  /**
   * Fills a serpentine triangle strip: each row alternates between a lower and an upper y, and x
   * runs backward on even rows and forward on odd ones so consecutive rows join.
   */
  public FloatBuffer buildGrid(int size, int cutoff) {
    int half = size / 2;
    if((vertexData == null) || (vertexData.length != (size * cutoff * 2) + 2)) {
      vertexData = new float[(size * cutoff * 2) + 2];
    }

    for (int row = 0; row < cutoff; ++row) {
      for (int col = 0; col < size; ++col) {
        // Even columns sit half a row below, odd ones half above: with cutoff 32, row 0 gives
        // -0.5/31 then 0.5/31.
        float y = (row + (((col % 2) - 0.5f))) / (cutoff - 1);
        vertexData[(row * size * 2) + (col * 2) + 1] = y;
        int xi = 0;
        // Column pairs share an x index: with size 200, row 0 columns 0 and 1 both get xi = 100,
        // so x = 200/199.
        if ((row % 2) != 0) {
          xi = col / 2;
        } else {
          xi = half - (col / 2);
        }
        float x = xi * 2.f / (size - 1);
        vertexData[(row * size * 2) + (col * 2) + 0] = x;
      }
    }
    // One extra vertex closes the strip; for 200 by 32 it is x = 200/199, y = 30.5/31.
    vertexData[(2 * size * cutoff) + 1] = ((cutoff - 1) + (((size % 2) - 0.5f))) / (cutoff - 1);
    vertexData[(2 * size * cutoff) + 0] = ((cutoff % 2) == 0 ? half : 0) * 2.f / (size - 1);

    // Direct buffer in native order, four bytes per float; position returns to 0 so reads start at
    // the first vertex.
    ByteBuffer gridBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
        .order(ByteOrder.nativeOrder());
    FloatBuffer gridVertices = gridBuffer.asFloatBuffer();
    ((Buffer) gridVertices.put(vertexData)).position(0);
    return gridVertices;
  }

  public void setOffsetX(double value) {
    offsetX = value;
  }
  
  /**
   * One signed movement feeds both axes: negative values raise X, positive values raise Y.
   */
  public void pushVelocity(float y) {
    velocityX = accumulate(velocityX, y, true);
    velocityY = accumulate(velocityY, y, false);
  }

  public void nudge(float x, float y) {
    velocityY += 0.1;
    velocityX += 0.1;
  }
	
	/**
	 * While held, each call adds the movement since the previous call; a first call instead adds a
	 * fixed 0.3. A release still applies its final movement before ending the touch.
	 */
	public void setTouch(float y, boolean state) {
    if(touching) {
      velocityX = accumulate(velocityX, y - touchY, true);
      velocityY = accumulate(velocityY, y - touchY, false);
    } else {
      //Give a small boost when the touch starts
      velocityX += 0.3;
      velocityY += 0.3;
    }
  	if(state) {
  		touching = true;
  		touchY = y;
  	} else {
  		touching = false;
  	}
  }

  /**
   * Time is measured in 33.33 ms frames, so 66.67 ms elapsed counts as two.
   */
  public void update(long elapsed) {
    //Update animation parameters.
    float frames = elapsed / 33.33333f;

    //Either our speed ceases from zero, or it moves at a constant speed.
    double minSpeed = motion == Motion.DynamicMotion ? 0 : 0.13;
    if(motion == Motion.ConstantMotion) {
      velocityX = minSpeed;
      velocityY = minSpeed;
    } else {
      //Friction always pushes towards the minimum
      velocityX -= Math.abs(0.0005 + (0.12f * velocityX)) * frames;
      velocityY -= Math.abs(0.0005 + (0.12f * velocityY)) * frames;
      velocityX = Math.min(velocityX, 5);
      velocityY = Math.min(velocityY, 5);
      velocityX = Math.max(velocityX, minSpeed);
      velocityY = Math.max(velocityY, minSpeed);
    }
    // X advances and Y retreats, each by 0.17 times its velocity per frame.
    offsetX += (0.17f * velocityX) * frames;
    offsetY += frames * (-0.17f * velocityY);
  }

  public void setPalette(PaletteCurves palette) {
    this.palette = palette;
  }

  public void setEnabled(boolean moving) {
    enabled = moving;
	}
	
	/**
	 * Interval in milliseconds shrinks as the faster axis speeds up: velocity 1 gives 1000 / 300 ≈
	 * 3.33. With both velocities 0 the double division yields positive infinity.
	 */
	@Override
  public double getInterval() {
    //Return the target time for an interval: this is
    //our velocity enforced minimum.
   return 1000.0 / (300 * (Math.max(Math.abs(velocityX), Math.abs(velocityY))));
  }

  @Override
  public boolean isMoving() {
    return enabled && (velocityX > 0.005 || velocityY > 0.005);
  }

  public double getOffsetX() {
    return offsetX;
  }

	public double getOffsetY() {
    return offsetY;
  }

  public void setOffsetY(double value) {
    offsetY = value;
  }

  /**
   * Points render first, then the twist program blends over them with standard alpha blending.
   */
  public void draw() {
    getBatch().reset();
	  GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glEnable(GLES20.GL_BLEND);
    ShaderProgram.renderIfPresent(pointProgram);
    ShaderProgram.renderIfPresent(twistProgram);
  }

  /**
   * Clearing uniforms stops resize updating aspect uniforms of discarded programs.
   */
  public void reset() {
    uniforms.clear();
    twistProgram = null;
    pointProgram = null;
  }

  public void resize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    for(UniformFloat uniform : uniforms) {
      float fw = screenWidth;
      float fh = screenHeight;
      // Each component is at least 1: 1080 by 1920 gives (1, 1.78).
      uniform.setValue(Math.max(fw/fh, 1), Math.max(fh/fw, 1));
    }
  }

  /**
   * ConstantMotion pins speed at 0.13; DynamicMotion lets friction reach 0, DynamicMinSpeed stops
   * it at 0.13.
   */
  enum Motion {
    ConstantMotion,
    DynamicMotion,
    DynamicMinSpeed
  }

  public void init() {
    reset();
    twistProgram = buildProgram("assets/twist.vert", "assets/twist-point.frag");
    if(twistProgram == null) {
      throw new RuntimeException("Could not initialize shaders. Sound the alarms!");
    }
    addUniforms(twistProgram);

    pointProgram = buildProgram("assets/twist.vert", "assets/twist-point-simple.frag");
    if(pointProgram == null) {
      throw new RuntimeException("Could not initialize secondary shaders. Sound the alarms!");
    }
    addUniforms(pointProgram);

    // All children share these vertices. The point layer uses seed 33 with zero scale; both twist
    // layers use seed 32, hence one offset, differing only in scale +0.05 versus -0.05.
    ProgramListener vertices = createLineData();
    pointProgram.addChild(createParticles(vertices, new FloatSupplier() {
      @Override
      public float getValue() {
        return (float) offsetX;
      }
    }, new FloatSupplier() {
      @Override
      public float getValue() {
        return (float) offsetY;
      }
    }, 0.2, 33, 0, 1.0));

    twistProgram.addChild(createParticles(vertices, new FloatSupplier() {
      @Override
      public float getValue() {
        return (float) offsetX;
      }
    }, new FloatSupplier() {
      @Override
      public float getValue() {
        return (float) offsetY;
      }
    }, 1.0, 32, 0.05, 0.8));

    twistProgram.addChild(createParticles(vertices, new FloatSupplier() {
      @Override
      public float getValue() {
        return (float) offsetX;
      }
    }, new FloatSupplier() {
      @Override
      public float getValue() {
        return (float) offsetY;
      }
    }, 1.0, 32, -0.05, 0.8));
  }
}
