package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.FrameLayout;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * A price-list header that an application may supply through BaseApplication.createHeaderView
 * (the base application supplies none). CarSharingReservationActivity shows it for objects
 * without a multi-price list and takes the fare kind from it.
 */
public abstract class ReservationObjView extends FrameLayout
{
    public ReservationObjView(Context context)
    {
        super(context);
    }

    public abstract void set(ClientObjDataExtended obj);

    public abstract ReservationData.FareKinds getFareKind();
}
