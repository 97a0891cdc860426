/*
 * Overlay that shows a parking's detail HTML in a WebView and offers navigation to the parking's
 * coordinates. Subclasses can swap the layout and WebView id through the two overridable getters,
 * which initView calls from the constructor, so overrides must not depend on subclass fields.
 * Tapping the inflated content removes the whole view from its parent.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;

import app.res.LayoutIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;

public class ParkingDetailView extends FrameLayout
{
    protected WebView webView;
    protected ParkingData parking;
    protected ParkingDetailData detail;
    protected MaterialButton navigateButton;

    public ParkingDetailView(Context context)
    {
        super(context);
        initView();

    }

    protected void initView()
    {
        View v = inflate(getContext(), getLayoutResId(), null);
        addView(v);
        // The parent must be a ViewGroup when the tap happens.
        v.setOnClickListener(view-> ((ViewGroup)getParent()).removeView(this));

        webView = findViewById(getWebViewResId());
        webView.getSettings().setJavaScriptEnabled(true);

        navigateButton = findViewById(ViewIds.navigateButton);
        if(navigateButton!=null)
            navigateButton.setOnClickListener(view->{
                // Lat and Lon are integers scaled by one million, e.g. 52229676 becomes 52.229676;
                // parking is set only by bind, so navigation needs bind to have run.
                navigation.NavigationHelper.navigate((android.app.Activity) getContext(), new LatLng(parking.Lat/1000000.0, parking.Lon/1000000.0), parking.getName(getContext()));
            });

    }

    protected int getWebViewResId() {
        return ViewIds.textWeb;
    }

    public void bind(ParkingData parking, ParkingDetailData detail)
    {
        this.parking = parking;
        this.detail = detail;


        if(webView!=null)
        {

            // detail must be non-null; the HTML is loaded with no base URL.
            webView.loadDataWithBaseURL( null, detail.Html,   "text/html; charset=utf-8", "UTF-8", null);

            webView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    protected int getLayoutResId() {
        return LayoutIds.view_parking_detail;
    }

    public ParkingDetailData getParkingDetailData() {
        return detail;
    }
}
