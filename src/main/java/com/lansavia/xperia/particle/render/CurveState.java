/*
 * Read access to two curve sums and a colour time, plus reload.
 */
package com.lansavia.xperia.particle.render;

public interface CurveState {

  public long getColorTime();

  public float getCurveLSum();

  public float getCurveRSum();

  public CurveState load();
}
