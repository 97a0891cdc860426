package payment;

import pl.cysavo.pda.android.alttaxishared.data.BuyerDataTypes;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

/**
 * A payment choice of the reservation screen, kept as its radio button's tag.
 */
public class PaymentOption extends PaymentTag<ClientPaymentData, BuyerDataTypes, Boolean> {
    public PaymentOption(ClientPaymentData payment, BuyerDataTypes buyerType, Boolean switchable) {
        super(payment, buyerType, switchable);
    }
}
