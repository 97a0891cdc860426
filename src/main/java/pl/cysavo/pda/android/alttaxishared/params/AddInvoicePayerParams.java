/*
 * Request body that carries one ClientInvoicePayer, the payer to add, in its InvoicePayer field.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;

public class AddInvoicePayerParams {
    public ClientInvoicePayer InvoicePayer;

    public AddInvoicePayerParams(ClientInvoicePayer invoicePayer) {
        InvoicePayer = invoicePayer;
    }
}
