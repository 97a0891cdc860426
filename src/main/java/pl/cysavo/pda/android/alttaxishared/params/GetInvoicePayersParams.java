/*
 * Request body with a customer id and a client id; both are boxed Integers, so either may be null.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetInvoicePayersParams {
    public Integer CustomerId;
    public Integer ClientId;

    public GetInvoicePayersParams(Integer customerId, Integer clientId) {
        CustomerId = customerId;
        ClientId = clientId;
    }
}
