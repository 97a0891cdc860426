/*
 * These are R.string ids, so callers pass them to getString to get the text; the ints are not
 * error codes.
 */
package resources;

import pl.cysavo.pda.android.easyshare.R;

/**
 * String ids of the exceed (driving event) names.
 */
public class ErrorCodes {
    public static final int SPEEDING = R.string.SPEEDING;
    public static final int ACCELERATION = R.string.ACCELERATION;
    public static final int BRAKING = R.string.BRAKING;
    public static final int BUMPS = R.string.BUMPS;
    public static final int SIDE_FORCE = R.string.SIDE_FORCE;
    public static final int ROTA = R.string.ROTA;
}
