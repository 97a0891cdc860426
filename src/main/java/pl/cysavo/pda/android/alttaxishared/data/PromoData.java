/*
 * A serializable holder of one public Url string, with no behaviour.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class PromoData implements Serializable {
    public String Url;
}
