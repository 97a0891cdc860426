/*
 * Subclass of RunIterationAsapData that adds no fields, so its type alone tells one request apart
 * from another.
 */
package pl.cysavo.pda.android.alttaxishared.data.servicecommunication;

import pl.cysavo.pda.android.shared.data.servicecommunication.RunIterationAsapData;

public class ObjInputStateDataServiceRunIterationAsapData extends RunIterationAsapData {
    //region (Constructors) (Public)

    public ObjInputStateDataServiceRunIterationAsapData() {
    }

    //endregion
}
