/*
 * Full-screen image gallery that inflates a ViewPager, a circle page indicator and a close button
 * into one child view. setImages builds a fresh ImagePagerAdapter over the given bitmaps and binds
 * the indicator to the pager. setSelectedPosition then moves to a page. The close button only
 * notifies the registered OnCloseListener; the view does not hide or remove itself.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import app.clientlist.ImagePagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.ViewIds;

public class GalleryView extends FrameLayout {

    public interface OnCloseListener {

        void onClose();
    }

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private ImageButton closeButton;
    private OnCloseListener closeListener;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        View view = View.inflate(this.getContext(), LayoutIds.galleryfullscreen, null);

        this.pager = view.findViewById(ViewIds.pager);
        this.indicator = view.findViewById(ViewIds.indicator);
        this.closeButton = view.findViewById(ViewIds.imageView1);

        this.closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap made before any listener is set is ignored.
                if (GalleryView.this.closeListener != null)
                    GalleryView.this.closeListener.onClose();
            }
        });

        this.addView(view);
    }

    /**
     * Each call creates a new adapter. The indicator is rebound afterwards so its dots match the
     * new page count. Call this before setSelectedPosition so the pager has pages to move to.
     */
    public void setImages(ArrayList<Bitmap> images) {
        this.pager.setAdapter(new ImagePagerAdapter<Bitmap>(this.getContext(), images));
        this.indicator.setViewPager(this.pager);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * The position is passed straight to the pager, which pages through the list given to
     * setImages.
     */
    public void setSelectedPosition(int position) {
        this.pager.setCurrentItem(position);
    }
}
