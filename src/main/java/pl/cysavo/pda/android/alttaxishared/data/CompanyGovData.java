package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * A company as found in the government register (by NIP).
 */
public class CompanyGovData implements Serializable {
    public String Name;
    public String Street;
    public String StreetNumber;
    public String Locale;
    public String City;
    public String ZipCode;
}
