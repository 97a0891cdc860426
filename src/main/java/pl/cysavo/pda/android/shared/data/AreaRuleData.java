/*
 * Base for rule areas drawn on the map. It keeps the entry and exit names in the event record and
 * derives the stroke and fill colors from the rule action. The map-item queries get fixed answers:
 * visible at every zoom, not selectable and z-index 0. Subclasses supply only the bounds test, and
 * the stroke flag starts as true in both constructors.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.map.data.MapItem;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

import app.bitmap.ResourceCache;
import app.res.DrawableIds;

public abstract class AreaRuleData extends RuleData implements MapItem {
    private boolean useStroke;

    public AreaRuleData(DbEventData data) {
        super(data);
        useStroke = true;
    }

    public AreaRuleData(int objId, String message, String outName, ClientRuleAction action) {
        super(objId, message, action);
        useStroke = true;
        dbEventData.EventName = message;
        dbEventData.ComplementaryEventName = outName;
        // Sets mask 0x8, whereas the exceed rules shown set 0x4.
        dbEventData.EventGenerationModeMask = 0x8;
    }

    public int getFillColor(Context context) {
        // Both colors come from the same action color, so fill and stroke share one RGB value.
        int colorRes = getActionColor(context, getAction().getValue());
        int alpha = 0x88<<24;
        // Subtracting 0x88 in the top byte lowers the alpha. For an opaque color with alpha 0xFF
        // this gives 0x77, so the fill is semi-transparent over the same RGB.
        return colorRes - alpha;
    }

    public String getInName() {
        return dbEventData.EventName;
    }

    public String getOutName() {
        return dbEventData.ComplementaryEventName;
    }

    public int getStrokeColor(Context context) {
        return getActionColor(context, getAction().getValue());
    }

    /**
     * Alarm and Warning each get their own border. Any other action, including null, falls through
     * to the default border.
     */
    public static Drawable getBorderDrawable(Context context, ClientRuleAction inAction) {

        Drawable result;
        if( inAction == ClientRuleAction.Alarm )
            result = ResourceCache.getDrawable(context, DrawableIds.areaBorderAlarm );
        else if( inAction == ClientRuleAction.Warning )
            result = ResourceCache.getDrawable(context, DrawableIds.areaBorderWarning);
        else
            result = ResourceCache.getDrawable(context, DrawableIds.areaBorderDefault );

        return result;
    }

    @Override
    public int getZIndex() {

        return 0;
    }

    @Override
    public boolean hasPosition() {
        return true;
    }

    @Override
    public abstract boolean isInBounds(Pair<LatLng, LatLng> pair);

    @Override
    public boolean isSelectable() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isVisible(boolean showRuleLabels, float zoom) {
        return true;
    }

    public void setInName(String newName) {
        dbEventData.EventName = newName;
    }

    public void setOutName(String newName) {
        dbEventData.ComplementaryEventName = newName;
    }

    public void setSelectable(boolean isSelectable) {
        // Always throws; isSelectable reports false for every area.
        throw new RuntimeException("Selectable areas are currently not supported");
    }

    public void setSelected(boolean isSelected) {
        // Always throws; isSelected reports false for every area.
        throw new RuntimeException("Settings selected value is currently not supported");
    }

    public void setUseStroke(boolean useStroke) {
        this.useStroke = useStroke;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return false;
    }

    @Override
    public int visibleFromZoom(boolean showRuleLabels) {
        return -1;
    }

    public boolean useStroke() {
        return useStroke;
    }
}
