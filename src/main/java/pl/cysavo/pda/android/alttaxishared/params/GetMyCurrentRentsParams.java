/*
 * Request body with no fields; its only member is the empty constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetMyCurrentRentsParams {

    public GetMyCurrentRentsParams() {
    }
}
