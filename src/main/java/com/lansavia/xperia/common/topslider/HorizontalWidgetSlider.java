package com.lansavia.xperia.common.topslider;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Slides horizontally between its child widgets, one view width apart.
 */
public class HorizontalWidgetSlider extends FrameLayout {

    private int activeWidget;
    private int currentDirection;

    public HorizontalWidgetSlider(Context context) {
        super(context);
    }

    public int getActiveWidget() {
        return activeWidget;
    }

    /**
     * The way it last scrolled: 1 towards the next widget, -1 back to the previous one.
     */
    public int getCurrentDirection() {
        return currentDirection;
    }

    public void setActiveWidgetSmoothly(int index) {
        activeWidget = index;
        ObjectAnimator.ofInt(this, "scrollX", index * getWidth()).start();
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        currentDirection = Integer.compare(left, oldLeft);
    }
}
