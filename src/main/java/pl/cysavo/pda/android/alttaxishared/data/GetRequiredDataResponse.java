package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the user must still give before a reservation: RequiredDataType is a mask of registration
 * steps, RequiredAgreementTypes the agreement type values.
 */
public class GetRequiredDataResponse implements Serializable {
    public long RequiredDataType;
    public ArrayList<Integer> RequiredAgreementTypes;
    public SelneRiaUserData SelneRiaUserData;
}
