/*
 * Object icon widget: a rounded image inside a container, plus sale and vehicle badges, filled
 * from a ClientObjDataExtended. setData uses the object's custom icon when it has one. Otherwise
 * it asks the application's icon helper for one and applies the result only if the same data
 * object is still set when it arrives. Each applied icon decides the layout: a bitmap larger than
 * the large size in both dimensions fills the container, and anything else gets fixed small sizes.
 * The dp-to-pixel sizes are computed once and shared by all instances.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import display.DensityUtils;

import base.BaseApplication;

import com.makeramen.roundedimageview.RoundedImageView;

import callbacks.ResultCallback2;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ObjImageView extends FrameLayout {

    private RoundedImageView icon;
    private ImageView saleBadge;
    private ImageView vehicleBadge;
    private ClientObjDataExtended data;
    private View iconContainer;

    /**
     * Both dp margins are 0, so the pixel margins come out as 0 whatever the density.
     */
    private static int largeMarginDp = 0;
    private static int smallMarginDp = 0;
    private static int largeSizeDp = 40;
    private static int smallSizeDp = 32;

    /**
     * These static pixel values are filled in by the first instance's init and reused by every
     * later instance.
     */
    private static int largeMarginPx = 0;
    private static int smallMarginPx = 0;
    private static int largeSizePx = 0;
    private static int smallSizePx = 0;

    public ObjImageView(Context context) {
        super(context);

        this.init(context);
    }

    public ObjImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    private void init(Context context) {

        // smallSizePx stays 0 until the first conversion, so the conversion is skipped once it is
        // nonzero. Later instances reuse the first context's density.
        if (smallSizePx == 0) {
            smallSizePx = (int) DensityUtils.dpToPx(smallSizeDp, this.getContext());
            smallMarginPx = (int) DensityUtils.dpToPx(smallMarginDp, this.getContext());
            largeMarginPx = (int) DensityUtils.dpToPx(largeMarginDp, this.getContext());
            largeSizePx = (int) DensityUtils.dpToPx(largeSizeDp, this.getContext());
        }

        View view = View.inflate(this.getContext(), LayoutIds.objimagewidget, null);
        this.iconContainer = view.findViewById(ViewIds.objicon);
        this.icon = (RoundedImageView) view.findViewById(ViewIds.objimage);
        this.saleBadge = (ImageView) view.findViewById(ViewIds.textView6);
        this.vehicleBadge = (ImageView) view.findViewById(ViewIds.imageView3);

        this.addView(view);
    }

    public void setCornerRadius(float radius) {
        this.icon.setCornerRadius(radius);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.icon.setScaleType(scaleType);
    }

    /**
     * Edits the existing params object without calling setLayoutParams or requestLayout, so the
     * new gravity applies whenever the view is next laid out.
     */
    public void setImageGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.iconContainer.getLayoutParams();
        params.gravity = gravity;
    }

    /**
     * Example where largeSizePx is 80 and smallSizePx is 64. A 120x100 bitmap is above 80 on both
     * sides, so the container and the image match the parent, with no top margin and largeMarginPx
     * side margins. An 80x200 bitmap, or null, takes the else branch: a 64 px square image in an
     * 80 px square container with smallMarginPx side margins.
     */
    private void resizeForIcon(Bitmap iconBmp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconContainer.getLayoutParams();
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();

        if (iconBmp != null && iconBmp.getWidth() > largeSizePx && iconBmp.getHeight() > largeSizePx) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            layoutParams.topMargin = 0;
            layoutParams.rightMargin = layoutParams.leftMargin = largeMarginPx;

        } else {
            imageLayoutParams.width = imageLayoutParams.height = smallSizePx;
            layoutParams.width = layoutParams.height = largeSizePx;
            layoutParams.rightMargin = layoutParams.leftMargin = smallMarginPx;
        }

        // setLayoutParams is called on both views so that the framework picks up the changed
        // fields and lays them out again.
        iconContainer.setLayoutParams(layoutParams);
        icon.setLayoutParams(imageLayoutParams);
    }

    public void setData(final ClientObjDataExtended objData) {
        this.data = objData;

        // Cleared first so the view never keeps the previous object's icon while the new one loads
        // or while the placeholder is set.
        this.icon.setImageBitmap(null);

        if (objData != null) {
            this.saleBadge.setVisibility(objData.isForSale() ? View.VISIBLE : View.GONE);
            // The vehicle badge shows only for vehicles in legacy mode, but its drawable, electric
            // or not, is still chosen when hidden.
            this.vehicleBadge.setVisibility(objData.isVehicle() && BaseApplication.getInstance().isLegacyMode() ? View.VISIBLE : View.GONE);
            this.vehicleBadge.setImageResource(data.isElectric() ? DrawableIds.carelectricakb :
                    DrawableIds.car_kb);


            if (objData.getCustomIcon() != null) {
                resizeForIcon(objData.getCustomIcon());

                this.icon.setImageBitmap(objData.getCustomIcon());
            } else {
                // The callback may come back after setData has been called again. The reference
                // check against the field below drops the result for data that is no longer shown,
                // so a late load never overwrites a newer icon.
                BaseApplication.getInstance().getIconImageHelper().loadIcon(getContext(), objData, new ResultCallback2<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap result) {
                        if (objData == ObjImageView.this.data) {

                            resizeForIcon(result);

                            ObjImageView.this.icon.setImageBitmap(result);
                        }
                    }
                });
            }
        } else {
            // Null data shows the placeholder at the small size and hides both badges.
            resizeForIcon(null);

            this.icon.setImageResource(DrawableIds.iconobjectclienttemp);
            this.saleBadge.setVisibility(View.GONE);
            this.vehicleBadge.setVisibility(View.GONE);
        }
    }
}
