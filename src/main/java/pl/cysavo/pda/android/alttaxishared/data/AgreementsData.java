package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The agreements of one company in one version.
 */
public class AgreementsData implements Serializable {
    public int CompanyId;
    public int Version;
    public ArrayList<Agreement> Agreements;

    /**
     * True when every required agreement of the given types is agreed to.
     */
    public boolean isRequiredAccepted(ArrayList<Agreement.AgreementType> types) {
        if (Agreements == null)
            return true;
        for (Agreement agreement : Agreements)
            if (agreement.Required && !agreement.AgreedTo && Agreement.AgreementType.contains(types, agreement.Type))
                return false;
        return true;
    }
}
