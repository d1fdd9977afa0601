package com.lansavia.xperia.common;

/**
 * The layout that holds the lockscreen's effect.
 */
public interface EffectLayout {
}
