/*
 * Header with an image and an optional title. setHeader may be called before or after the view
 * exists: it stores the values and applies them to any views that already exist, and onCreateView
 * applies the stored values to freshly inflated views. An image string that is a valid URL is
 * loaded with Picasso; any other string is treated as an asset name for BitmapUtils.
 */
package app.carcontrol.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bitmap2.BitmapUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ImageHeaderFragment extends Fragment {
    private ImageView imageView;
    private String imageUrl;
    private String title;
    private TextView titleView;

    public void setHeader(String title, String imageUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        if(imageView != null) {
            if(URLUtil.isValidUrl(imageUrl))
                com.squareup.picasso.Picasso.get().load(this.imageUrl).into(imageView);
            else {
                imageView.setImageDrawable(BitmapUtils.loadAssetDrawable(getActivity(), this.imageUrl));
            }
        }
        if(this.titleView != null) {
            this.titleView.setText(title);
            // A null or empty title hides the title view instead of leaving a blank line.
            this.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void clear() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.imageHeader, container, false);
        this.imageView = view.findViewById(ViewIds.headerImage);
        this.titleView = view.findViewById(ViewIds.headerTitle);
        // Loads only when a source was stored and the inflated image view has no drawable yet.
        if(this.imageUrl != null && this.imageView.getDrawable() == null) {
            if(URLUtil.isValidUrl(this.imageUrl))
                com.squareup.picasso.Picasso.get().load(this.imageUrl).into(this.imageView);
            else
                this.imageView.setImageDrawable(BitmapUtils.loadAssetDrawable(getActivity(), this.imageUrl));
        }
        this.titleView.setText(this.title);
        this.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return view;
    }
}
