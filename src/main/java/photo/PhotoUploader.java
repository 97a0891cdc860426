/*
 * Animates a thumbnail into a full-size preview and back. expandPhoto works out start and end
 * rectangles in the progress layout's coordinates, hides the thumbnail and starts the zoom through
 * animate. The click listener it installs on the preview runs the reverse zoom. Both directions
 * share the currentAnimator field, so starting one cancels the other, and the end and cancel paths
 * both unblock the layout and clear that field.
 */
package photo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.cysavo.tools.ui.ProgressLayout;

/**
 * Opens a photo thumbnail into the full-size preview with a zoom from the thumbnail's place, and
 * zooms it back when the preview is tapped (or its delete button pressed). Touches on the screen
 * are blocked while the animation runs.
 */
public class PhotoUploader {

    private final Context context;
    /**
     * Null while no zoom runs; it is set after each start and cleared by the finishing listener.
     */
    private Animator currentAnimator;

    public PhotoUploader(Context context) {
        this.context = context;
    }

    public void expandPhoto(final View thumbView, final DeletableImageView preview, final ProgressLayout progressLayout) {
        // Cancelling a running zoom fires its cancel callback, which unblocks the layout and
        // clears the field before the new zoom begins.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        progressLayout.getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rectangles are shifted so the animated X and Y values are measured from the
        // layout's origin.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Keep the aspect ratio of the final bounds, widening the start bounds to match.
        float startScale;
        // Example: a final 1000x500 (ratio 2) against a start 100x100 (ratio 1) takes this branch;
        // startScale = 100/500 = 0.2, startWidth = 200, deltaWidth = 50, so the start widens to
        // 200x100, which keeps the 2:1 shape.
        if (finalBounds.height() > 0 && startBounds.height() > 0
                && (float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // A zero final width keeps the scale at 1 instead of dividing by zero.
            startScale = finalBounds.width() > 0 ? (float) startBounds.width() / finalBounds.width() : 1f;
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        thumbView.setAlpha(0f);
        preview.setVisibility(View.VISIBLE);
        // With the pivot at the top-left corner, scaling grows from the animated X and Y, so that
        // corner follows the bounds' left and top.
        preview.setPivotX(0f);
        preview.setPivotY(0f);

        // Copied into a final local so the click listener can shrink the preview from full size
        // back to this scale.
        final float scale = startScale;
        animate(preview, progressLayout, startBounds, finalBounds, scale, 1f, null);

        // Each expand replaces this listener, so a tap shrinks the preview toward the latest
        // thumbnail's bounds.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                animate(preview, progressLayout, finalBounds, startBounds, 1f, scale, new Runnable() {
                    @Override
                    public void run() {
                        // The thumbnail is restored only once the shrink ends or is cancelled.
                        thumbView.setAlpha(1f);
                        preview.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void animate(View preview, final ProgressLayout progressLayout, Rect from, Rect to,
                         float fromScale, float toScale, final Runnable onEnd) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(preview, View.X, from.left, to.left))
                .with(ObjectAnimator.ofFloat(preview, View.Y, from.top, to.top))
                .with(ObjectAnimator.ofFloat(preview, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(preview, View.SCALE_Y, fromScale, toScale));
        set.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finish();
            }

            // End and cancel both call this, so a cancelled zoom also unblocks touches and runs
            // its onEnd.
            private void finish() {
                progressLayout.unblock();
                currentAnimator = null;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        // Touches are blocked before the start so that no tap reaches the views during the zoom.
        progressLayout.block();
        set.start();
        // Stored so that a later expand or tap can cancel this set.
        currentAnimator = set;
    }
}
