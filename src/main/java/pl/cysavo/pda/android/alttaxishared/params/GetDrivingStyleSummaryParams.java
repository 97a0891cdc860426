/*
 * Request body with no fields; the class declares only an empty constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDrivingStyleSummaryParams {

    public GetDrivingStyleSummaryParams() {
    }
}
