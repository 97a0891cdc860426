/*
 * Animates a photo view between a thumbnail's on-screen rectangle and the photo's own laid-out
 * position. showPhoto makes the views visible and waits for the first pre-draw to measure the
 * photo's final bounds. It then starts the grow animation and installs a one-shot click listener
 * that plays the animation in reverse, then hides the views and resets every transform. Both
 * directions last the platform's short animation time, read once in the constructor.
 */
package app.bitmap2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows a full-size photo view that grows out of its thumbnail, and shrinks it back into the
 * thumbnail when the photo is tapped.
 */
public class ImageHelper {
    private final int animationDuration;

    public ImageHelper(Context context) {
        animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Reveals container and photoView (which the caller has filled already), zooming from the
     * thumbnail's place on the screen.
     */
    public void showPhoto(final View thumbView, final View photoView, final View container) {
        final Rect thumbBounds = new Rect();
        final Rect finalBounds = new Rect();
        // The thumbnail's screen rectangle is taken before the container and photo are made
        // visible.
        thumbView.getGlobalVisibleRect(thumbBounds);
        container.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
        photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed at once so the start transform is applied on one frame
                // only. If it stayed registered, every redraw would restart the animation from the
                // thumbnail.
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Measured here because only after layout does the photo have its final on-screen
                // size and place.
                photoView.getGlobalVisibleRect(finalBounds);

                // One scale from the widths serves both axes. A 100 px thumbnail and a 400 px
                // photo give 0.25. A zero-width photo falls back to 1 instead of dividing by zero.
                float scale = finalBounds.width() > 0 ? (float) thumbBounds.width() / finalBounds.width() : 1f;
                // With the pivot at the top-left corner, scaling leaves that corner where the
                // translation puts it, which is on the thumbnail's top-left.
                photoView.setPivotX(0f);
                photoView.setPivotY(0f);
                photoView.setTranslationX(thumbBounds.left - finalBounds.left);
                photoView.setTranslationY(thumbBounds.top - finalBounds.top);
                photoView.setScaleX(scale);
                photoView.setScaleY(scale);
                photoView.setAlpha(0f);
                photoView.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).alpha(1f)
                        .setDuration(animationDuration).start();

                // The start values are kept so the shrink returns to the same thumbnail rectangle,
                // even though the view's properties sit at their end values by then.
                final float startScale = scale;
                final float startX = thumbBounds.left - finalBounds.left;
                final float startY = thumbBounds.top - finalBounds.top;
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared first so further taps during the shrink cannot start it again.
                        photoView.setOnClickListener(null);
                        photoView.animate().translationX(startX).translationY(startY).scaleX(startScale).scaleY(startScale).alpha(0f)
                                .setDuration(animationDuration)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoView.setVisibility(View.GONE);
                                        container.setVisibility(View.GONE);
                                        // Transforms return to identity, so the next showPhoto
                                        // measures the photo at its natural place rather than at
                                        // the thumbnail.
                                        photoView.setTranslationX(0f);
                                        photoView.setTranslationY(0f);
                                        photoView.setScaleX(1f);
                                        photoView.setScaleY(1f);
                                        photoView.setAlpha(1f);
                                    }
                                }).start();
                    }
                });
                // Returning true lets this frame draw, now with the start transform in place.
                return true;
            }
        });
    }
}
