/*
 * Shipment card for one client object. It shows the shipment item's title, status line and status
 * icon, and either a planned-details area or a realization table comparing tracked and optimal
 * time and distance. setObjData and setDirectionsResult each store their value and, once object
 * data is present, rebuild the display through updateView, which takes the item and the summary
 * from the object data. The confirm button asks for confirmation, shows progress and calls
 * SessionManager.resetShipment; a true result reaches the listener's onConfirmed. The hosting
 * context must be a ProgressActivity, because the progress calls cast to it.
 */
package pl.cysavo.pda.android.shared.view;

import dialogs.DialogHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.beacons.SessionManager;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.ShipmentItemRealizationSummary;

import app.base3.ProgressActivity;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class ObjShipmentView extends FrameLayout {

    /**
     * Owner callbacks. onConfirmed receives the item captured when the dialog was accepted;
     * onNavigate just relays a tap on the navigate button.
     */
    public interface ShipmentActionListener {

        void onConfirmed(ShipmentItem item);

        void onNavigate();
    }

    private ImageView statusIcon;
    private TextView titleText;
    private TextView statusText;
    private ImageButton confirmButton;
    private ImageButton navigateButton;

    /**
     * Item and summary are reread from objData on every updateView; the confirm flow reads
     * shipmentItem.
     */
    private ShipmentItem shipmentItem;
    private ShipmentItemRealizationSummary realizationSummary;
    private ClientObjDataExtended objData;
    private ClientMapPointNavigationRouteExtended directionsResult;

    /**
     * Remembered so that updateView can bring the confirm button back for items that are neither
     * finished nor confirmed.
     */
    private int buttonsVisibility = View.VISIBLE;
    private ShipmentActionListener listener;
    private TableLayout detailsTable;

    private TableLayout realizationTable;
    private LinearLayout summaryLayout;

    private TextView trackTimeText;
    private TextView trackDistanceText;
    private TextView routeTimeText;
    private TextView routeDistanceText;


    /**
     * Status 3, which updateView labels as finished, gets its own icon; every other status gets
     * the default shipment icon.
     */
    private int statusIconFor(ShipmentItem item) {
        return item.Status == 3 ? DrawableIds.muniekb :
                DrawableIds.iconshipment_cb;
    }

    public ObjShipmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    private void init() {
        View view = View.inflate(this.getContext(), LayoutIds.objshipmentwidget, null);

        this.detailsTable = (TableLayout) view.findViewById(ViewIds.TableLayout01);
        this.realizationTable = (TableLayout) view.findViewById(ViewIds.TableLayout02);
        this.summaryLayout = (LinearLayout) view.findViewById(ViewIds.timeAndDistanceLayout);

        // Stays hidden until updateRealization finds a summary for the current item.
        this.realizationTable.setVisibility(View.GONE);
        this.trackTimeText = (TextView) view.findViewById(ViewIds.trackTimeText);
        this.trackDistanceText = (TextView) view.findViewById(ViewIds.trackDistanceText);
        this.routeTimeText = (TextView) view.findViewById(ViewIds.routeTimeText);
        this.routeDistanceText = (TextView) view.findViewById(ViewIds.routeDistanceText);

        this.statusIcon = (ImageView) view.findViewById(ViewIds.textView2);
        this.titleText = (TextView) view.findViewById(ViewIds.routeTitleText);
        this.statusText = (TextView) view.findViewById(ViewIds.textView3);

        this.confirmButton = (ImageButton) view.findViewById(ViewIds.imageButton1);
        this.confirmButton.setVisibility(this.buttonsVisibility);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogHelper.showConfirmation(ObjShipmentView.this.getContext(), StringIds.wantToConfirmShipment, new DialogHelper.DialogCallback() {

                    @Override
                    public void onConfirm() {
                        // Captured when the dialog is confirmed and held in a final local, so a
                        // setObjData made while the request runs does not change which item
                        // onConfirmed receives.
                        final ShipmentItem item = ObjShipmentView.this.shipmentItem;
                        ((ProgressActivity) ObjShipmentView.this.getContext()).showProgress();

                        // Needs objData and its LastSampleRec to be set. The request uses the
                        // object id and the last sample's ShipmentId, not the id of the displayed
                        // item.
                        SessionManager.getInstance().resetShipment(ObjShipmentView.this.objData.ObjId, ObjShipmentView.this.objData.LastSampleRec.ShipmentId, new SessionManager.ResultListener() {

                            @Override
                            public void onResult(Boolean result) {
                                // onConfirmed fires only for a true result. Errors are
                                // ignored here, and the progress indicator is hidden in
                                // onComplete.
                                if (Boolean.TRUE.equals(result) && ObjShipmentView.this.listener != null)
                                    ObjShipmentView.this.listener.onConfirmed(item);
                            }

                            @Override
                            public void onError(int errorCode, Exception ex) {

                            }

                            @Override
                            public void onComplete() {
                                ((ProgressActivity) ObjShipmentView.this.getContext()).hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        this.navigateButton = (ImageButton) view.findViewById(ViewIds.imageButton2);
        this.navigateButton.setVisibility(this.buttonsVisibility);
        this.navigateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ObjShipmentView.this.listener != null)
                    ObjShipmentView.this.listener.onNavigate();
            }
        });


        if (this.objData != null) {
            this.updateView(this.objData, this.directionsResult);
        }

        this.addView(view);
    }

    /**
     * Hides any progress first, then refreshes the item, the summary and the realization area, and
     * finally sets the status line and confirm button by item status. Status 3 shows the finished
     * text with the item's StopTime, and status 4 shows the confirmed text with the current time;
     * both hide confirm. With no item, only updateRealization's clearing applies.
     */
    private void updateView(ClientObjDataExtended objData, ClientMapPointNavigationRouteExtended directionsResult) {
        ((ProgressActivity) this.getContext()).hideProgress();

        this.shipmentItem = objData.getShipmentItem();
        this.realizationSummary = objData.getShipmentItemRealizationSummary();

        updateRealization();

        if (this.shipmentItem != null) {
            if (this.shipmentItem.Status == 3) {
                this.statusText.setText(this.getContext().getString(StringIds.routeFinished) + " • " + DateHelper.getSimpleTimeString(this.shipmentItem.StopTime));
                this.confirmButton.setVisibility(View.GONE);
            } else if (this.shipmentItem.Status == 4) {
                this.statusText.setText(this.getContext().getString(StringIds.planedRouteConfirmed) + " • " + DateHelper.getSimpleTimeString(DateHelper.Now()));
                this.confirmButton.setVisibility(View.GONE);
            } else {
                // Length is divided by 1000 with integer division before the km suffix, so 12345
                // shows as 12 and 999 as 0. The time is now plus getFinalTravelTime seconds, cast
                // to int. Without directions, the text is the planned label if the object has a
                // position, and is cleared otherwise.
                this.statusText.setText(directionsResult != null ? directionsResult.Length.intValue() / 1000 + this.getContext().getString(StringIds.kmShort) + " • " +
                        DateHelper.getSimpleTimeString(DateHelper.AddSeconds(DateHelper.Now(), (int) directionsResult.getFinalTravelTime())) : objData.hasPosition() ? this.getContext().getString(StringIds.planned) : null);
                // Restores the caller's visibility, undoing a GONE set while an earlier item was
                // finished or confirmed.
                this.confirmButton.setVisibility(this.buttonsVisibility);
            }
        }
    }


    /**
     * The realization table never shows together with the details table and summary row.
     */
    private void showRealization(boolean show) {
        if (show) {
            this.detailsTable.setVisibility(GONE);
            this.summaryLayout.setVisibility(GONE);
            this.realizationTable.setVisibility(VISIBLE);
        } else {
            this.detailsTable.setVisibility(VISIBLE);
            this.summaryLayout.setVisibility(VISIBLE);
            this.realizationTable.setVisibility(GONE);
        }

    }

    private void updateRealization() {
        if (this.shipmentItem != null) {
            // The summary applies only when its ShipmentItemId matches the current item's; a
            // summary for another item falls back to the details view.
            if (this.realizationSummary != null && this.realizationSummary.ShipmentItemId == this.shipmentItem.ShipmentItemId) {
                this.showRealization(true);

                String routeStatusStr = "";

                // Formats with two decimals in the default locale, so 3.456 shows as "3.46 km", or
                // "3,46 km" under a comma-decimal locale.
                this.trackDistanceText.setText(String.format("%.2f", this.realizationSummary.TotalDistanceFromTrack) + " km");
                this.trackTimeText.setText(routeStatusStr + this.realizationSummary.TotalTimeFromTrack.toString());

                this.routeDistanceText.setText(String.format("%.2f", this.realizationSummary.TotalDistanceFromOptimalRoute) + " km");
                this.routeTimeText.setText(routeStatusStr + this.realizationSummary.TotalTimeFromOptimalRoute.toString());

            } else {
                this.showRealization(false);
                // The title is set only in this branch, so while the realization table shows, the
                // title keeps its earlier text.
                this.titleText.setText(this.shipmentItem.Title);
            }

            this.statusIcon.setImageResource(this.statusIconFor(this.shipmentItem));

        } else {
            // With no item, only the two texts are cleared; the icon, the panels and the buttons
            // keep their previous state.
            this.titleText.setText(null);
            this.statusText.setText(null);
        }
    }

    /**
     * Applies to both buttons now and is stored for later rebuilds. The next updateView still
     * hides confirm for status 3 or 4.
     */
    public void setButtonsVisibility(int visibility) {
        this.buttonsVisibility = visibility;

        if (this.confirmButton != null)
            this.confirmButton.setVisibility(visibility);

        if (this.navigateButton != null)
            this.navigateButton.setVisibility(visibility);
    }

    /**
     * Re-renders only when objData is set; otherwise the route is kept and used by the next
     * setObjData.
     */
    public void setDirectionsResult(ClientMapPointNavigationRouteExtended directionsResult) {
        this.directionsResult = directionsResult;

        // Reinit view
        if (this.objData != null)
            this.updateView(this.objData, directionsResult);
    }

    /**
     * Passing null keeps the previous display unchanged, because updateView runs only for non-null
     * data.
     */
    public void setObjData(final ClientObjDataExtended objData) {
        this.objData = objData;

        if (this.objData != null) {
            this.updateView(this.objData, this.directionsResult);
        }

    }

    public ClientMapPointNavigationRouteExtended getDirectionsResult() {
        return this.directionsResult;
    }

    /**
     * May be null; both the confirm result and navigate taps check for it before calling.
     */
    public void setListener(ShipmentActionListener listener) {
        this.listener = listener;
    }
}
