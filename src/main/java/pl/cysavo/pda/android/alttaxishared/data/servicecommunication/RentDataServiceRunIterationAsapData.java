/*
 * Subclass of RunIterationAsapData with no extra state; its type alone tells requests apart.
 */
package pl.cysavo.pda.android.alttaxishared.data.servicecommunication;

import pl.cysavo.pda.android.shared.data.servicecommunication.RunIterationAsapData;

public class RentDataServiceRunIterationAsapData extends RunIterationAsapData {
    //region (Constructors) (Public)

    public RentDataServiceRunIterationAsapData() {
    }

    //endregion
}
