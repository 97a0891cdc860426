/*
 * Shows a list of additional services for a shipment or reservation inside an inflated container
 * layout. loadServices fetches the list through SelneRiaEngine, and setData rebuilds one
 * ShipmentAdditionalServiceView row per entry. getSelectedReservationServices later collects the
 * rows the user marked as selected and turns them into ReservationDataAdditionalService objects
 * built from each ServiceCostId. The rows held in servicesContainer are the only state, so the
 * selection is read from the views themselves.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.SelneRiaEngine;

import callbacks.ResultCallback;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentAdditionalServiceData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataAdditionalService;

import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * initViews must run in the constructor, because every other method dereferences
 * servicesContainer.
 */
public class AdditionalServiceContainerView extends FrameLayout {

    private TextView summaryView;
    private ViewGroup servicesContainer;

    public AdditionalServiceContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // Inflating with a null parent and then calling addView attaches the layout as this
        // FrameLayout's single child.
        View rootView = inflate(getContext(), LayoutIds.additionalServiceContainer, null);
        addView(rootView);

        servicesContainer = (ViewGroup)rootView.findViewById(ViewIds.servicesContainer);

        summaryView = (TextView)rootView.findViewById(ViewIds.servicesSummary);
    }

    /**
     * Every child is cast to ShipmentAdditionalServiceView; this holds because setData is the only
     * code shown adding children, and it adds only that type.
     */
    private ArrayList<ClientShipmentAdditionalServiceData> getSelected() {
        ArrayList<ClientShipmentAdditionalServiceData> selected = new ArrayList<>();
        for (int i = 0; i < servicesContainer.getChildCount(); i++) {
            if (((ShipmentAdditionalServiceView)servicesContainer.getChildAt(i)).isSelected())
                selected.add(((ShipmentAdditionalServiceView)servicesContainer.getChildAt(i)).getData());
        }

        return selected;
    }

    /**
     * Only ServiceCostId is carried over, so three selected rows yield three
     * ReservationDataAdditionalService objects in row order.
     */
    public ArrayList<ReservationDataAdditionalService> getSelectedReservationServices() {
        ArrayList<ReservationDataAdditionalService> reservationAdditionalServices = new ArrayList<>();
        for (ClientShipmentAdditionalServiceData cs : getSelected())
            reservationAdditionalServices.add(new ReservationDataAdditionalService(cs.ServiceCostId));

        return reservationAdditionalServices;
    }

    public void setData(ArrayList<ClientShipmentAdditionalServiceData> additionalServices) {
        if (getRootView() == null)
            return;

        // Old rows are always removed, so a null or empty list leaves the container empty and
        // clears any previous selection.
        servicesContainer.removeAllViews();
        if (additionalServices != null && additionalServices.size() > 0) {
            for (ClientShipmentAdditionalServiceData asd : additionalServices) {
                ShipmentAdditionalServiceView asView = new ShipmentAdditionalServiceView(getContext());
                asView.setData(asd);
                servicesContainer.addView(asView);

                // Layout params are read after addView because the container assigns them then;
                // the cast assumes servicesContainer is a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) asView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                asView.setLayoutParams(lp);

            }
        }
    }

    /**
     * Passes reservationId first and then shipmentId to the engine call. On success it rebuilds
     * the rows before forwarding the result, so the caller's onSuccess already sees the new views.
     * The callback may be null.
     */
    public void loadServices(int shipmentId, int reservationId, final ResultCallback<GetClientShipmentAdditionalServicesResponse> callback) {
        SelneRiaEngine.getClientShipmentAdditionalServices(reservationId, shipmentId, new ResultCallback<GetClientShipmentAdditionalServicesResponse>() {
            @Override
            public void onSuccess(GetClientShipmentAdditionalServicesResponse result) {
                setData(result.Services);

                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }

            @Override
            public void onComplete() {
                if (callback != null)
                    callback.onComplete();
            }
        });
    }
}
