/*
 * Lists known damages and turns them into a one-line text and a single photo url for display.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collection;

public class KnownDamageList extends ArrayList<KnownDamage> {
    public KnownDamageList() {
        super();
    }

    public KnownDamageList(Collection<? extends KnownDamage> c) {
        super(c);
    }

    /**
     * The damaged elements (or, without an element, the descriptions), comma separated.
     */
    public String getDescription(Context context) {
        StringBuilder sb = new StringBuilder();
        for (KnownDamage damage : this) {
            // A damage with a vehicle element is named by that element's description, looked up
            // through the Context; otherwise the damage's own description is used.
            String text = damage.vehicle_element != null
                    ? KnownDamage.VehicleElementTypes.getDescription(context, damage.vehicle_element, false)
                    : damage.description;
            // Null or empty texts are skipped so no stray separators appear: texts A, empty and B
            // give "A, B".
            if (text == null || text.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * The first photo of the first damage that has one, or null.
     */
    public String getPhotoUrl() {
        for (KnownDamage damage : this) {
            ArrayList<String> urls = damage.getPhotoUrls();
            if (urls != null && urls.size() > 0)
                return urls.get(0);
        }
        return null;
    }
}
