/*
 * Request body with no fields; it declares only an empty public constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetUserRentsStatisticsParams {

    public GetUserRentsStatisticsParams() {
    }
}
