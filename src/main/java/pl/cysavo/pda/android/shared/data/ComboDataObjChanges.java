package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;

/**
 * What an update of the data source changed.
 */
public class ComboDataObjChanges {
    public ArrayList<ClientObjDataExtended> addedObjs = new ArrayList<>();
    public ArrayList<ClientObjDataExtended> changedObjs = new ArrayList<>();
    public boolean anythingChanged;
}
