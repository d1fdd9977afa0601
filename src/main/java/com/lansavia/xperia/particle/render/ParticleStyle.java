package com.lansavia.xperia.particle.render;

import com.lansavia.xperia.particle.render.math.Color;

/**
 * Stores information about current particle style: color schemes,
 * matrixes and transforms.
 */
public class ParticleStyle {

  /**
   * All fields are public and unset: colours stay null and sizes stay 0 until a caller assigns
   * them.
   */
  public float[] transform;
  public float[] matrix;

  //Background color schemes
  public Color backgroundColour0;
  public Color backgroundColour1;
  public Color backgroundLightColour;
  public Color edgeColour;

  public Color boxColour0;
  public Color boxColour1;

  public int height;
  public int width;
}
