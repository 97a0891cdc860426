package app.clientlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Items must be Bitmap or String at runtime. Any other type is rejected only when its page is
 * instantiated, not when the adapter is built.
 */
public class ImagePagerAdapter<T> extends PagerAdapter {

    //region Private fields
    private Context context;
    private ArrayList<T> items;
    //endregion Private fields

    //region Constructors
    /**
     * @param context            used to instantiate image views.
     * @param items              ordered collection of bitmaps or image paths loaded by Picasso.
     */
    public ImagePagerAdapter(Context context, ArrayList<T> items) {
        super();
        this.context = context;
        // The list is kept by reference and getCount reads it live, so any change to it must be
        // followed by notifyDataSetChanged.
        this.items = items;
    }
    //endregion Constructors

    //region Public methods
    /**
     * Creates an image view for the given position and attaches it to the pager.
     *
     * @param viewGroup pager parent view.
     * @param position position of the image to display.
     * @return instantiated image view.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {

        ImageView imageView = new ImageView(context);

        if(items.get(position) instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) items.get(position));
        } else if(items.get(position) instanceof String) {
            Picasso.get()
                .load((String) items.get(position))
                .into(imageView);
        } else {
            // A null item fails both instanceof checks and reaches this line, where getClass
            // throws a NullPointerException instead.
            throw new RuntimeException(items.get(position).getClass() + " is not supported");
        }
        viewGroup.addView(imageView);

        return imageView;
    }

    /**
     * Removes an image view from the pager.
     *
     * @param viewGroup pager parent view.
     * @param position position of the image being destroyed.
     * @param object instantiated view to remove.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    /**
     * Returns the number of images in the pager.
     *
     * @return item count.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Checks whether a view is associated with an object instance.
     *
     * @param view view to test.
     * @param object object created by instantiateItem.
     * @return true if view represents the object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    // endregion
}
