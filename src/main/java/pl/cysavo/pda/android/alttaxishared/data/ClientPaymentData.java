/*
 * Describes one payment method of a client. Kind tells a real card apart from the virtual kinds,
 * Type gives the card's owner (personal, company or unspecified), and CardStatus gives its state.
 * The lower-case flags hold selection and layout state for the list that shows the entry.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import app.res.StringIds;

import app.async.ListItem;

import java.io.Serializable;

public class ClientPaymentData implements Serializable, ListItem {

    public enum Kinds {

        /**
         * These four use negative codes, which keeps them apart from the codes 0 to 4 below.
         */
        Virtual_BLIK(-100),
        Virtual_PayU(-101),
        Virtual_GooglePay(-102),
        Virtual_Link(-103),
        Real(0),
        VirtualWithoutPaymentService(1),
        VirtualWithLaterCompanySingleInvoicePayment(2),
        VirtualCorporateWithoutPayment(3),
        VirtualWithoutPaymentNonService(4);

        private int value;

        Kinds(int value) {

            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Types {

        Unknown(0),
        PersonalCreditCard(1),
        CompanyCreditCard(2),
        UnspecifiedCreditCard(3);

        private int value;

        Types(int value) {

            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values of CardStatus, read by isActive and getError.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_ERROR = 2;

    public int PaymentId;
    public String CardNumber;
    public int CardStatus;
    public int CardExpirationMonth;
    public int CardExpirationYear;
    public int Type;
    public String SubCompanyFullName;
    public String SubCompanyNip;
    public int Kind;

    /**
     * Display state only: an entry starts unselected, selectable and drawn with a divider.
     */
    public boolean isSelected = false;
    public boolean isSelectable = true;
    public boolean displayDivider = true;

    public boolean isCompany() {
        return Type == Types.CompanyCreditCard.getValue();
    }

    public boolean isPersonal() {
        return Type == Types.PersonalCreditCard.getValue();
    }

    public boolean isVirtualService() {
        return Kind == Kinds.VirtualWithoutPaymentService.getValue();
    }

    public boolean isVirtualNonService() {
        return Kind == Kinds.VirtualWithoutPaymentNonService.getValue();
    }

    public boolean isVirtualCorporate() { return Kind == Kinds.VirtualCorporateWithoutPayment.getValue(); }

    /**
     * Only the Real kind supports the money box; every virtual kind gives false.
     */
    public boolean supportsMoneyBox() {
        return Kind == Kinds.Real.getValue();
    }

    public boolean isActive() {
        return CardStatus == STATUS_ACTIVE;
    }

    public String getExpirationDateString() {

        // Zero-pads the month and keeps the year's last two digits, so month 3 of 2027 gives
        // "03/27".
        return String.format("%02d", CardExpirationMonth) + "/" + String.format("%02d", CardExpirationYear % 100);
    }

    /**
     * An active card has no error and gives null. A new card maps to cardNewError. STATUS_ERROR,
     * and any status not listed, maps to cardErrorStatus.
     */
    public String getError(Context context) {

        if (CardStatus == STATUS_ACTIVE) {
            return null;
        }

        return context.getString(CardStatus == STATUS_NEW ? StringIds.cardNewError : StringIds.cardErrorStatus);
    }

    @Override
    public long getId() { return PaymentId; }

    @Override
    public boolean meetsCondition(CharSequence constraint) {
        // Always false, so a text filter drops every payment entry.
        return false;
    }
}
