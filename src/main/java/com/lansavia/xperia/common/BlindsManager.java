package com.lansavia.xperia.common;

import android.view.View;

/**
 * Shows or hides a view that keeps touches off the lockscreen.
 */
public interface BlindsManager {
    void setNonTouchView(View nonTouchView);

    void setTouchEnabled(boolean touchEnabled);
}
