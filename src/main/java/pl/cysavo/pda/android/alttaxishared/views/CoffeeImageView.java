/*
 * Shows a coffee icon or a placeholder inside a rounded image within a framed layout. Pixel sizes
 * are converted from dp once and stored in static fields shared by all instances.
 * updateLayoutParams switches between a full-size layout for bitmaps larger than the default frame
 * and a small fixed-icon layout. setCoffeeData picks the drawable, and the remaining setters
 * forward styling to the inner views.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import display.DensityUtils;

public class CoffeeImageView extends FrameLayout {

    /**
     * Static pixel sizes, computed on first init and reused by all later instances, so they
     * reflect the density of the first context used.
     */
    private static int smallMarginPx, largeMarginPx;
    private static int iconSizePx, defaultSizePx;
    private static int iconSizeDp = 32, defaultSizeDp = 40, smallMarginDp, largeMarginDp;

    private CoffeeData coffeeData;

    private View frameView;
    private RoundedImageView imageView;


    public CoffeeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // iconSizePx of zero marks the cache as not yet filled; iconSizeDp is 32, so after
        // conversion it is never zero on a real display.
        if (iconSizePx == 0) {
            iconSizePx = (int) DensityUtils.dpToPx(iconSizeDp, getContext());
            smallMarginPx = (int) DensityUtils.dpToPx(smallMarginDp, getContext());
            largeMarginPx = (int) DensityUtils.dpToPx(largeMarginDp, getContext());
            defaultSizePx = (int) DensityUtils.dpToPx(defaultSizeDp, getContext());
        }

        View rootView = inflate(getContext(), LayoutIds.coffeeImageView, null);
        frameView = rootView.findViewById(ViewIds.coffeeImageFrame);
        imageView = (RoundedImageView) rootView.findViewById(ViewIds.coffeeImage);
        addView(rootView);

        // CENTER_INSIDE is the default scale type; callers can override it through setScaleType.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * A bitmap wider and taller than defaultSizePx fills the parent with large side margins.
     * Anything else, including null, gets a 32dp icon inside a 40dp frame. For example, at density
     * 2 the frame is 80px, so a 100x100 bitmap fills the view and a 60x60 one is shown as a 64px
     * icon.
     */
    private void updateLayoutParams(Bitmap bitmap) {
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        if (bitmap != null && bitmap.getWidth() > defaultSizePx && bitmap.getHeight() > defaultSizePx) {
            imageLayoutParams.width = imageLayoutParams.height = frameLayoutParams.width = frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayoutParams.leftMargin = frameLayoutParams.rightMargin = largeMarginPx;
            frameLayoutParams.topMargin = 0;
        } else {
            imageLayoutParams.width = imageLayoutParams.height = iconSizePx;
            frameLayoutParams.width = frameLayoutParams.height = defaultSizePx;
            frameLayoutParams.leftMargin = frameLayoutParams.rightMargin = smallMarginPx;
        }

        // Both views get their params set again so that the changed values are applied.
        frameView.setLayoutParams(frameLayoutParams);
        imageView.setLayoutParams(imageLayoutParams);
    }

    /**
     * Clears any old bitmap first. A non-null coffee shows its icon resource without touching the
     * layout params, while null also resets to the small layout and shows the placeholder.
     */
    public void setCoffeeData(CoffeeData coffeeData) {
        this.coffeeData = coffeeData;
        imageView.setImageBitmap(null);

        if (coffeeData != null) {
            imageView.setImageResource(coffeeData.getIconResId());
        } else {
            updateLayoutParams(null);
            imageView.setImageResource(DrawableIds.coffeePlaceholder);
        }
    }

    public void setImageGravity(int gravity) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        layoutParams.gravity = gravity;
    }

    public void setCornerRadius(float cornerRadius) {
        imageView.setCornerRadius(cornerRadius);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }
}
