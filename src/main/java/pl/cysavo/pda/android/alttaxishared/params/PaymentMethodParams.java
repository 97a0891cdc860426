/*
 * Serializable holder of a payment method, stored as an int code, with one predicate per enum
 * constant that compares that code.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

/**
 * How a payment is made; PaymentMethod holds a PaymentMethods value.
 */
public class PaymentMethodParams implements Serializable {
    /**
     * Each constant has a fixed code from 0 to 4, and the predicates compare PaymentMethod against
     * these codes, so changing a code changes how stored values are read.
     */
    public enum PaymentMethods {
        Card(0),
        Link(1),
        Coupon(2),
        Blik(3),
        MailLink(4);

        private final int value;

        PaymentMethods(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The default 0 makes isCard true; a code outside 0 to 4 makes every predicate false.
     */
    public int PaymentMethod;

    public boolean isCard() {
        return PaymentMethod == PaymentMethods.Card.getValue();
    }

    public boolean isLink() {
        return PaymentMethod == PaymentMethods.Link.getValue();
    }

    public boolean isCoupon() {
        return PaymentMethod == PaymentMethods.Coupon.getValue();
    }

    public boolean isBlik() {
        return PaymentMethod == PaymentMethods.Blik.getValue();
    }

    public boolean isMailLink() {
        return PaymentMethod == PaymentMethods.MailLink.getValue();
    }
}
