package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.FrameLayout;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

/**
 * A custom reservation panel that an application may supply through
 * BaseApplication.createMenuView (the base application supplies none). MainActivity shows it in
 * place of its own panels while an object is reserved and feeds it the state below.
 */
public abstract class RentBaseView extends FrameLayout
{
    /**
     * Callbacks from the panel to MainActivity; it has none of its own yet.
     */
    public interface CustomReservationListener
    {
    }

    protected CustomReservationListener customReservationListener;

    public RentBaseView(Context context)
    {
        super(context);
    }

    public void setCustomReservationListener(CustomReservationListener listener)
    {
        this.customReservationListener = listener;
    }

    public abstract void setObjAndRent(ClientObjDataExtended obj, RentData rentData);

    public abstract void setInputStateData(ObjInputStateData inputState);

    /**
     * Minutes left of the reservation (negative once it is over).
     */
    public abstract void setTime(double minutesLeft);

    public abstract void setSlidingViewVisible(boolean visible);

    public abstract void setColor(int color);

    /**
     * text null hides the distance; colorResId is a colour resource.
     */
    public abstract void setBeaconDistance(String text, int colorResId);

    /**
     * text null hides the label; colorResId -1 keeps the default colour.
     */
    public abstract void setLabel(String text, int colorResId);
}
