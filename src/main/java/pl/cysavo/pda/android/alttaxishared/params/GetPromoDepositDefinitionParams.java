/*
 * Request body with no fields, declaring only an empty public constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetPromoDepositDefinitionParams {

    public GetPromoDepositDefinitionParams() {
    }
}
