package payment;

/**
 * What a payment choice carries: the payment (card), the buyer type and whether the rent may
 * switch between private and corporate.
 */
public class PaymentTag<P, B, S> {
    private final P payment;
    private final B buyerType;
    private final S switchable;

    public PaymentTag(P payment, B buyerType, S switchable) {
        this.payment = payment;
        this.buyerType = buyerType;
        this.switchable = switchable;
    }

    public P getPayment() {
        return payment;
    }

    public B getBuyerType() {
        return buyerType;
    }

    public S isSwitchable() {
        return switchable;
    }
}
