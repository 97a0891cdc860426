/*
 * Shows a preview tile: a centre-cropped image filling the frame, with a one-line white caption on
 * a translucent band at the bottom. showAddress stores the point and asks StreetViewLoader for a
 * picture, passing an API key read from manifest meta-data. The callback compares the answer's
 * coordinates with the last ones stored, so a late answer for an earlier point is dropped. A tap
 * passes the stored point, the heading and the metadata from the last accepted answer to
 * StreetViewActivity.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.base3.ProgressActivity;
import app.beacon.scan.StreetViewLoader;
import app.map.GoogleMapHelper;
import meta.MetaDataReader;
import pl.cysavo.pda.android.shared.activities.StreetViewActivity;
import pl.cysavo.pda.android.shared.data.StreetViewMetadata;

/**
 * Small Street View picture of a point (Street View Static API, key from the maps key meta-data).
 * The view hides itself when Google has no panorama there; a tap opens StreetViewActivity.
 */
public class StreetViewPreview extends FrameLayout implements View.OnClickListener {
    private final ImageView imageView;
    private final TextView titleView;
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    private int direction;
    private StreetViewMetadata metadata;

    public StreetViewPreview(Context context) {
        this(context, null);
    }

    public StreetViewPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x80000000);
        titleView.setMaxLines(1);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(this);
    }

    /**
     * Shows the picture of the point seen in the given direction (degrees). Only the answer for
     * the last point asked for is shown.
     */
    public void showAddress(String title, String address, final double latitude, final double longitude, int direction) {
        // The fields are set before the load starts, because the callback compares against them
        // and the click handler reads them.
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        // Metadata is cleared so that a tap before the new answer arrives does not carry the
        // previous point's metadata.
        this.metadata = null;
        // The caption shows the address, or the title when the address is null.
        titleView.setText(address != null ? address : title);
        // Removes the previous point's picture while the new one loads.
        imageView.setImageBitmap(null);

        StreetViewLoader.load(getContext(), latitude, longitude, direction, true,
                MetaDataReader.getMetaData(getContext(), GoogleMapHelper.API_KEY_META_NAME),
                new StreetViewLoader.StreetViewListener() {
                    @Override
                    public void onLoaded(double lat, double lon, Bitmap image, StreetViewMetadata data) {
                        // The coordinates are compared exactly. An answer is used only if its
                        // point equals the one from the latest showAddress call.
                        if (lat != StreetViewPreview.this.latitude || lon != StreetViewPreview.this.longitude)
                            return;
                        metadata = data;
                        if (image != null) {
                            imageView.setImageBitmap(image);
                        } else {
                            // With no image, the whole tile, caption included, is hidden rather
                            // than left blank.
                            setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only a ProgressActivity can start the viewer, so in any other context a tap does
        // nothing.
        if (getContext() instanceof ProgressActivity) {
            StreetViewActivity.start((ProgressActivity) getContext(), title, address, latitude, longitude, direction, metadata, null, null);
        }
    }
}
