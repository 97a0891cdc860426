/*
 * Serializable response that wraps one list of ClientInvoicePayer entries.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetInvoicePayersResponse implements Serializable {
    public ArrayList<ClientInvoicePayer> ClientInvoicePayers;
}
