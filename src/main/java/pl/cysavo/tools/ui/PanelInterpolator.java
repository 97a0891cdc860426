package pl.cysavo.tools.ui;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out used for the panel's slide: fast at the start, settling gently at the end.
 */
class PanelInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
