/*
 * Shows one additional service as a check box labelled with the service's Name, keeping the
 * service data beside it so a caller can pair getData with isSelected to learn which services were
 * ticked.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentAdditionalServiceData;

/**
 * One row of AdditionalServiceContainerView: a check box for one additional service. isSelected
 * reports whether the user ticked it.
 */
public class ShipmentAdditionalServiceView extends FrameLayout
{
    private final CheckBox checkBox;
    private ClientShipmentAdditionalServiceData data;

    public ShipmentAdditionalServiceView(Context context)
    {
        super(context);
        checkBox = new CheckBox(context);
        addView(checkBox);
    }

    public void setData(ClientShipmentAdditionalServiceData data)
    {
        this.data = data;
        checkBox.setText(data.Name);
        // Every setData starts the box unticked, so a row reused for another service does not
        // carry over the earlier tick.
        checkBox.setChecked(false);
    }

    public ClientShipmentAdditionalServiceData getData()
    {
        return data;
    }

    /**
     * Answers with the check box state instead of the view's own selected flag, so callers asking
     * isSelected get the user's tick.
     */
    @Override
    public boolean isSelected()
    {
        return checkBox.isChecked();
    }
}
