/*
 * Its type alone tells receivers which service should run at once; it has no fields.
 */
package pl.cysavo.pda.android.shared.data.servicecommunication;

public class ChangeDataServiceRunIterationAsapData extends RunIterationAsapData {
    public ChangeDataServiceRunIterationAsapData() {
    }
}
