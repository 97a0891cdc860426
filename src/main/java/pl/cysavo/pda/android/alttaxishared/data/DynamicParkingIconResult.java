package pl.cysavo.pda.android.alttaxishared.data;

import java.util.HashMap;

/**
 * Parking icons (base64) by icon id.
 */
public class DynamicParkingIconResult extends HashMap<Long, String> {
}
