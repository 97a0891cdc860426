package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * A company as found in the government register (by NIP); ordered by Name.
 */
public class CompanyGovData implements Serializable, Comparable<CompanyGovData> {
    public String Name;
    public String Street;
    public String StreetNumber;
    public String Locale;
    public String City;
    public String ZipCode;

    /**
     * By Name, case-insensitive; a null Name sorts first.
     */
    @Override
    public int compareTo(CompanyGovData other) {
        if (Name == null)
            return other.Name == null ? 0 : -1;
        if (other.Name == null)
            return 1;
        return Name.compareToIgnoreCase(other.Name);
    }
}
