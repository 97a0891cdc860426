/*
 * A vertical two-line entry with a bold name and an address line that collapses when empty. The
 * bound object is kept so that getObj can hand it back to click handlers.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * A clickable entry for one object (a hotel or an office) in ObjTypeSelectionActivity: its name
 * and, when known, its street.
 */
public class ClientObjView extends LinearLayout
{
    private final TextView nameText;
    private final TextView addressText;
    private ClientObjDataExtended obj;

    public ClientObjView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // 8 dp in pixels: at density 2.0 this gives 16 px, and the int cast drops any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        nameText = new TextView(context);
        nameText.setTypeface(null, Typeface.BOLD);
        addressText = new TextView(context);
        addView(nameText);
        addView(addressText);
    }

    public void setObj(ClientObjDataExtended obj)
    {
        this.obj = obj;
        nameText.setText(obj.getName(getContext()));
        // With no last sample there is no address, and the next steps then hide the line.
        String address = obj.LastSampleRec != null ? obj.LastSampleRec.getStreetFromAddress() : null;
        addressText.setText(address);
        // GONE rather than INVISIBLE, so an entry with no address takes up no space.
        addressText.setVisibility(address != null && address.length() > 0 ? VISIBLE : GONE);
    }

    public ClientObjDataExtended getObj()
    {
        return obj;
    }
}
