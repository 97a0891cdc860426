/*
 * A two-line row showing a rented object's name and its rent time description. bind stores all
 * four inputs, so callers can read them back from the row later, and setTextColor recolours both
 * lines together.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

/**
 * One row of RentedVehicleListView: the rented object's name (with its master object, if any) and
 * the rent's time.
 */
public class RentItemView extends LinearLayout
{
    private final TextView nameText;
    private final TextView timeText;

    private ClientObjDataExtended obj;
    private ClientObjDataExtended masterObj;
    private ObjInputStateData inputState;
    private RentData rentData;

    public RentItemView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // 8 dp of padding in pixels; for example, 24 px at density 3.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        nameText = new TextView(context);
        timeText = new TextView(context);
        addView(nameText);
        addView(timeText);
    }

    /**
     * obj and masterObj may be null (not in the session); the name then falls back to the rent's
     * own object data.
     */
    public void bind(ClientObjDataExtended obj, ClientObjDataExtended masterObj, ObjInputStateData inputState, RentData rentData)
    {
        this.obj = obj;
        this.masterObj = masterObj;
        this.inputState = inputState;
        this.rentData = rentData;

        // If ClientObjData is also null, the name is empty; a null rentData throws here.
        String name = obj != null ? obj.ObjName : (rentData.ClientObjData != null ? rentData.ClientObjData.ObjName : "");
        // For example, master "Bus 1" and object "Seat 4" give "Bus 1 / Seat 4".
        if (masterObj != null)
            name = masterObj.ObjName + " / " + name;
        nameText.setText(name);
        // The time text comes from RentData itself, so it shows whatever RentData returns for the
        // false argument.
        timeText.setText(rentData.getTimeDescription(getContext(), false));
    }

    /**
     * Applies one colour to both lines, so the whole row changes colour at once.
     */
    public void setTextColor(int color)
    {
        nameText.setTextColor(color);
        timeText.setTextColor(color);
    }

    public ClientObjDataExtended getObj()
    {
        return obj;
    }

    public ClientObjDataExtended getMasterObj()
    {
        return masterObj;
    }

    public ObjInputStateData getInputState()
    {
        return inputState;
    }

    public RentData getRentData()
    {
        return rentData;
    }
}
