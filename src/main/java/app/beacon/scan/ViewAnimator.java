/*
 * Animates a view's layout width and height over 300 ms with a LinearOutSlowIn interpolator.
 * expandView grows them from zero to the target sizes, and collapseView shrinks them from their
 * current values to zero. Each frame rewrites the view's FrameLayout.LayoutParams, so a view whose
 * params are of another type throws ClassCastException.
 */
package app.beacon.scan;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class ViewAnimator {

    public static void expandView(final View view, final int targetWidth, final int targetHeight) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) view.getLayoutParams());
                // Size scales with progress; for example, a target width of 200 at 0.5 gives 100.
                params.width = (int) (targetWidth * interpolatedTime);
                params.height = (int) (targetHeight * interpolatedTime);
                view.setLayoutParams(params);
            }
        };

        a.setInterpolator(new LinearOutSlowInInterpolator());
        a.setDuration(300);
        view.startAnimation(a);
    }

    public static void collapseView(final View view) {
        // The starting size is captured once, before the animation runs, so each frame scales from
        // it rather than from the shrinking current value.
        final int initialWidth = view.getLayoutParams().width;
        final int initialHeight = view.getLayoutParams().height;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) view.getLayoutParams());
                // For example, a width of 300 at 0.25 gives 225, and it reaches 0 at the end.
                params.width = (int) (initialWidth * (1 - interpolatedTime));
                params.height = (int) (initialHeight * (1 - interpolatedTime));
                view.setLayoutParams(params);
            }
        };

        a.setInterpolator(new LinearOutSlowInInterpolator());
        a.setDuration(300);
        view.startAnimation(a);
    }
}
