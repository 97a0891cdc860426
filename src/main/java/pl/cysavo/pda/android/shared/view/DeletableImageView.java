/*
 * Composite view that shows an image with a delete button and a transparent overlay button on top,
 * all from one inflated layout added as its only child. A tap on the overlay is re-fired as a
 * click on this view itself, so owners attach a normal click listener here. A tap on the delete
 * button runs the caller's delete listener first and then this view's click as well. Whether the
 * delete button is shown is kept in a field, so it can be set independently of the button.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.res.LayoutIds;
import app.res.ViewIds;

public class DeletableImageView extends FrameLayout {

    private ImageView image;
    private ImageButton deleteButton;
    private ImageButton overlayButton;

    private boolean deleteVisible = true;

    public DeletableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated without a parent, so its root layout attributes are not applied;
        // addView below attaches it with this FrameLayout's default params.
        View view = View.inflate(this.getContext(), LayoutIds.activity_cameraicon, null);
        image = view.findViewById(ViewIds.roundedImage);
        deleteButton = view.findViewById(ViewIds.imageView2);
        // The field initializer has already run when the constructor calls init, so the button
        // starts visible here.
        deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        overlayButton = view.findViewById(ViewIds.overlayButton);

        this.overlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeletableImageView.this.callOnClick();
            }
        });

        this.addView(view);
    }

    public void setDeleteButtonVisible(boolean visible) {
        this.deleteVisible = visible;
        if (deleteButton != null)
            deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.image.setImageBitmap(bitmap);
    }

    /**
     * Replaces any earlier delete listener. Every delete tap runs the supplied listener first and
     * then callOnClick, so the view's own click listener also sees it; a null listener would fail
     * on the first tap.
     */
    public void setOnDeleteClickListener(final View.OnClickListener listener) {
        this.deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);
                DeletableImageView.this.callOnClick();
            }
        });
    }
}
