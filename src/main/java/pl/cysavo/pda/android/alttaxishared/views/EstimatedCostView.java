/*
 * Panel that shows a start text, a chosen destination place and an estimated or usage cost for one
 * vehicle object. The selected place starts from BookingState, and every setPlace call writes it
 * back there and saves it, so the choice is shared through that state. bind sets the start text
 * and action button from the RentTrackingController's reserved and active-usage state,
 * showRentInfo fills the cost line, and updateClient re-evaluates the same state as the object
 * moves. Both navigation buttons read the current place, and setPlace keeps their visibility or
 * enabled state in step with it.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;

import app.base2.BaseApplication;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import app.booking.BookingState;
import app.rental.ui2.RentTrackingController;

import display.DensityUtils;

import placepicker.PlacePickerLauncher;

import res.AttrIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class EstimatedCostView  extends FrameLayout
{

    private TextView headerText;
    /**
     * Callbacks from the panel: place changes, back or cancel presses, and the current location
     * handed to the place picker.
     */
    public interface EstimatedCostListener
    {
        void onPlaceChanged(Place place);

        void onBackRequested();

        LatLng getLocation();
    }

    private RentData rentData;
    private TextView startText;
    private ViewGroup pickLocationLayout;
    private TextView placeNameText;
    private TextView costText;
    private ImageView iconImage;
    private EstimatedCostListener listener;
    private ImageButton backArrowButton;
    private ImageButton clearPlaceButton;
    private ImageButton actionButton;
    private MaterialButton cancelButton;

    /**
     * Read once at construction from the shared BookingState, so a place chosen earlier is reused;
     * refreshPlace and bind later push it through setPlace to update the widgets.
     */
    private Place place = BookingState.getInstance().getSelectedPlace();
    private LatLng location;
    private MaterialButton navigateButton;
    private RentTrackingController clientData;

    private ViewGroup elevationLayout;
    private ViewGroup buttonsPanel;
    /**
     * Set by setActionButtonEnabled; setPlace also consults it, so choosing a place cannot by
     * itself reveal the action button.
     */
    private boolean actionButtonEnabled = false;
    private ClientObjDataExtended clientObj;

    public EstimatedCostView(Context context) {
        super(context );
        initView();
    }

    private void initView()
    {
        View v = inflate(getContext(), LayoutIds.view_estimated_cost, null);
        addView(v);

        backArrowButton = findViewById(ViewIds.backArrowButton2);
        // The Context must be a BaseTaxiActivity; the back icon comes from that activity's primary
        // icon resource, and other handlers cast the same Context to Activity.
        backArrowButton.setImageResource( ((BaseTaxiActivity)getContext()).getPrimaryIconRes() );


        clearPlaceButton = findViewById(ViewIds.clearPlaceButton);
        actionButton = findViewById(ViewIds.navActionButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        navigateButton = findViewById(ViewIds.navigateButton);
        elevationLayout = findViewById(ViewIds.elevationLayout);
        buttonsPanel = findViewById(ViewIds.buttonsPanel);

        pickLocationLayout = findViewById(ViewIds.pickLocationLayout);
        headerText = findViewById(ViewIds.headerText);
        startText = findViewById(ViewIds.selectedPlaceSource);
        placeNameText = findViewById(ViewIds.selectedPlaceText);
        costText = findViewById(ViewIds.costText);
        iconImage = findViewById(ViewIds.iconImage);

        // Unlike the back and cancel handlers, this one reads listener without a null check, so
        // setOnEstimatedCostEventListener must have been called before the layout can be tapped;
        // the listener's location, 107 and 20.0 are passed to the picker.
        pickLocationLayout.setOnClickListener(view-> { PlacePickerLauncher.launch((Activity)getContext(), 107, listener.getLocation(), 20.0); });

        backArrowButton.setOnClickListener(view->{
            if(listener!=null)
                listener.onBackRequested();
        });


        cancelButton.setOnClickListener(view ->{
            if(listener!=null)
                listener.onBackRequested();
        });


        // Clearing fires onPlaceChanged(null) and also clears the place stored in BookingState.
        clearPlaceButton.setOnClickListener(view->{
            setPlace(null, true);
        });

        // The action button is hidden whenever place is null, and an INVISIBLE view receives no
        // taps, so place is set when this runs.
        actionButton.setOnClickListener(view->{
            navigation.NavigationHelper.navigate((Activity) getContext(), place.getLocation(), place.getDisplayName());
        });

        // setPlace disables this button whenever place is null; before the first setPlace call its
        // enabled state comes from the layout.
        navigateButton.setOnClickListener(view->{
            navigation.NavigationHelper.navigate((Activity) getContext(), place.getLocation(), place.getDisplayName());
        });

    }

    /**
     * Single point that updates every place-dependent widget, stores the place, optionally
     * notifies the listener and persists it to BookingState. Passing null empties the name, leaves
     * the action button INVISIBLE and the clear button GONE. The listener is notified before the
     * state is saved.
     */
    private void setPlace(Place place, boolean fireEvent)
    {
        placeNameText.setText(place != null ? place.getDisplayName() : null);
        actionButton.setVisibility(actionButtonEnabled && place != null ? View.VISIBLE : View.INVISIBLE);
        clearPlaceButton.setVisibility(place != null ? View.VISIBLE : View.GONE);
        this.place = place;

        // findViewById returns null when the layout has no navigateButton, and the check keeps
        // setPlace working for such a layout.
        if(navigateButton!=null)
        {
            navigateButton.setEnabled(place != null);
        }

        if(listener!=null && fireEvent)    
            listener.onPlaceChanged(place);


        BookingState.getInstance().setSelectedPlace(place);
        BookingState.getInstance().save();

    }

    /**
     * Re-applies the current place so widgets, listener and stored state catch up; does nothing
     * when no place is selected, so it never fires onPlaceChanged(null).
     */
    private void refreshPlace()
    {
        if(place != null)
            setPlace(place, true);
    }

    private void setActionButtonEnabled(boolean enabled)
    {
        actionButtonEnabled = enabled;
        // All three must hold: active usage, a selected place and the buttons panel not VISIBLE;
        // for example, enabled with a place but the panel VISIBLE gives INVISIBLE.
        actionButton.setVisibility(actionButtonEnabled && place != null && (buttonsPanel.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stores the controller, location and object that updateClient and later calls rely on;
     * clientData and obj must be non-null. The action button is always re-evaluated, but the start
     * text and place are only touched when setStartText is true.
     */
    public void bind(RentTrackingController clientData, ClientObjDataExtended obj, LatLng location, boolean setStartText)
    {
        this.clientData = clientData;
        this.location = location;
        this.clientObj = obj;
        setActionButtonEnabled(clientData.isActiveUsage(obj.ObjId));

        if(!setStartText)
            return;

        // Three cases: an object neither reserved nor in active usage gets "name, street" and a
        // refresh; the object matching the current RentData keeps its start text, trimmed of the
        // name when far away, and always re-applies place; any other object gets the same text as
        // the first case. For example ObjName "Car 1" with street "Main St" gives "Car 1, Main
        // St".
        if(!clientData.isObjReserved(obj.ObjId) && !clientData.isActiveUsage(obj.ObjId))
        {
            setStartText(obj.ObjName + (obj.LastSampleRec != null ? ", " + obj.LastSampleRec.getStreetFromAddress() : "" ));
            refreshPlace();
        }
        else if(getRentData() != null && getRentData().ObjId == obj.ObjId)
        {
            // once the user is away from the vehicle, drop its name from the start text
            if(location != null && getStartText() != null && geo.MapUtils.distance(location, obj.getPosition()) > 80.0 )
            {
                setStartText(getStartText().toString().replace(obj.ObjName + ", ", ""));
            }
            // Unlike refreshPlace, this also runs when place is null, which then fires
            // onPlaceChanged(null).
            setPlace(place, true);
        }
        else
        {
            setStartText(obj.ObjName + (obj.LastSampleRec != null ? ", " + obj.LastSampleRec.getStreetFromAddress() : "" ));
            refreshPlace();
        }

    }

    /**
     * The header shows the usage fee or the estimated cost title. With rentData the cost line is
     * built as HTML so the optional price can be bold; without it a not-available message followed
     * by the application name is shown in the theme's text colour.
     */
    public void showRentInfo(RentData rentData, boolean showUsageCost)
    {
        headerText.setText(showUsageCost ? StringIds.title_usage_fee : StringIds.title_estimated_cost);
        this.rentData = rentData;
        if(rentData!=null)
        {
            // UsageCost is divided by 100 and rounded to a whole number, e.g. 1549 becomes 15.49
            // and then 15; without showUsageCost only distance and time appear.
            CharSequence htmlCost = getResources().getString(StringIds.est_costs) + " ~" + rentData.UserDistanceInKm + " " + getResources().getString(StringIds.km) + " (" + rentData.UserTimeInMin + " " + getResources().getString(StringIds.min) + ") " +(showUsageCost ? ("= <b>" + Math.round(rentData.UsageCost/100.0) + " " + getResources().getString(StringIds.zl) + "</b>") : "" );

            // The Html.fromHtml overload with a flags argument exists from API 24; older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= 24)
                htmlCost = Html.fromHtml(htmlCost.toString(), Html.FROM_HTML_MODE_COMPACT);
            else
                htmlCost = Html.fromHtml(htmlCost.toString());


            costText.setText(htmlCost);
            costText.setTextColor(ResourceCache.getColor(getContext(), ColorIds.detail_bottom_text_color2));
        }
        else
        {
            costText.setText(getResources().getString(StringIds.place_service_not_available) + " " + BaseApplication.getInstance2().getAppName());
            costText.setTextColor(ThemeResources.getThemeData(getContext(), AttrIds.bottom_text_color2));
        }
    }

    /**
     * bind must have run first, because clientData is read here and location is the one bind
     * stored. When that location is more than 80.0 from the object, "name, " is removed from the
     * start text; then the action button is re-evaluated from active usage.
     */
    public void updateClient(ClientObjDataExtended obj) {

        if(location != null && location != null && geo.MapUtils.distance(location, obj.getPosition()) > 80.0 )
        {
            setStartText(getStartText().toString().replace(obj.ObjName + ", ", ""));
        }

        setActionButtonEnabled(clientData.isActiveUsage(obj.ObjId));

    }

    /**
     * Showing the panel hides the action button; hiding the panel sets actionButtonEnabled to true
     * without consulting active usage, so the button then shows whenever a place is set.
     */
    public void setButtonsPanelVisible(boolean v)
    {
        buttonsPanel.setVisibility(v ? View.VISIBLE : View.GONE);
        setActionButtonEnabled(!v);
    }

    public void setElevationVisible(boolean v)
    {
        // elevationLayout must carry FrameLayout.LayoutParams, since LayoutParams here resolves to
        // FrameLayout's; the bottom margin becomes 8 dp when visible and 0 otherwise.
        LayoutParams params = (LayoutParams) elevationLayout.getLayoutParams();
        params.bottomMargin = (int) DensityUtils.dpToPx(v ? 8 : 0, getContext() );
        elevationLayout.setLayoutParams(params);
    }

    private CharSequence getStartText() {
        return startText.getText();
    }

    private void setStartText(String startText) {
        this.startText.setText(startText);
    }

    /**
     * Always notifies the listener and saves the place to BookingState.
     */
    public void selectPlace(Place place)
    {
        setPlace(place, true);
    }

    public RentData getRentData() {
        return rentData;
    }

    public void setBackArrowVisible(boolean visible) {
        backArrowButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnEstimatedCostEventListener(EstimatedCostListener estimatedCostListener) {
        this.listener = estimatedCostListener;
    }

    public void setToolbarColor(int color)
    {
        // The layout must contain flowToolbar, otherwise findViewById returns null.
        View v = findViewById(ViewIds.flowToolbar);
        v.setBackgroundColor(color);
    }
}
