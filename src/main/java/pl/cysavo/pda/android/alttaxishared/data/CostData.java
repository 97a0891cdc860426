package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * A cost in the smallest currency unit.
 */
public class CostData implements Serializable {
    public int Cost;
}
