/*
 * Its type alone picks the service asked to run at once; it has no fields.
 */
package pl.cysavo.pda.android.shared.data.servicecommunication;

public class RecDataServiceRunIterationAsapData extends RunIterationAsapData {
    public RecDataServiceRunIterationAsapData() {
    }
}
