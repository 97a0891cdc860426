/*
 * Maps rent states to style resource ids; NONE, ACTIVE, CORPORATE and RESERVED each point at their
 * own style.
 */
package res;

import pl.cysavo.pda.android.easyshare.R;

public final class RentStatus {
    public static final int NONE = R.style.RentStatusNone;
    public static final int ACTIVE = R.style.RentStatusActive;
    public static final int CORPORATE = R.style.RentStatusCorporate;
    public static final int RESERVED = R.style.RentStatusReserved;
}
