/*
 * Decides whether a client object passes the filter. All accepts every object, and OnlyForeSale
 * accepts only objects whose isForSale returns true.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public final class ObjFiltering {
    private FilterType filter;

    public static enum FilterType {
        All, OnlyForeSale
    }

    public ObjFiltering(FilterType v) {
        this.filter = v;
    }

    public ObjFiltering() {
        // The no-argument constructor defaults to All.
        this(FilterType.All);
    }

    public final boolean matches(ClientObjDataExtended obj) {
        boolean matches = true;
        // If filter is null, this switch throws a NullPointerException, because switching on a
        // null enum throws.
        switch (this.filter) {
            case All:
                break;
            case OnlyForeSale:
                matches = obj.isForSale();
                break;
        }

        return matches;
    }

    public final FilterType getFilter() {
        return this.filter;
    }

    public final void setFilter(ObjFiltering.FilterType filter) {
        this.filter = filter;
    }
}
