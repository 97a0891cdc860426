/*
 * Money-box deposit, built on ClientMoneyBoxTransaction, that a list can show. It is keyed by
 * DepositId and carries the remaining amount, a validity time and the expenditures charged against
 * it. The is-methods read the integer PaymentMethod against the PaymentMethodParams codes and
 * Status against the MakeDepositResponse codes.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.async.ListItem;

import java.util.Date;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;

public class ClientMoneyBoxDepositTransaction extends ClientMoneyBoxTransaction implements ListItem {

    public long DepositId;

    public int ObjCompanyId;

    public int Status;

    public int PaymentMethod;

    public double RemainingAmount;

    public Date ValidityTimestamp;

    public List<ClientMoneyBoxExpenditureTransaction> Expenditures;

    public boolean isLink() {

        // Each payment-method check is an equality test on the stored code, so a code matching
        // none of these enum values makes every one of them false.
        return PaymentMethod == PaymentMethodParams.PaymentMethods.Link.getValue();
    }

    public boolean isCoupon() {

        return PaymentMethod == PaymentMethodParams.PaymentMethods.Coupon.getValue();
    }

    public boolean isBlik() {

        return PaymentMethod == PaymentMethodParams.PaymentMethods.Blik.getValue();
    }

    public boolean isCard() {

        return PaymentMethod == PaymentMethodParams.PaymentMethods.Card.getValue();
    }

    public boolean isMailLink() {

        return PaymentMethod == PaymentMethodParams.PaymentMethods.MailLink.getValue();
    }

    @Override
    public long getId() {

        return DepositId;
    }

    @Override
    public boolean meetsCondition(CharSequence constraint) {

        // Case-sensitive substring match on the inherited Name, unlike the case-insensitive
        // filters in other list items here; a null Name throws.
        return Name.contains(constraint);
    }

    public boolean isSucceeded() {

        // Only the CompletedSuccessfully code counts as success; any other or unknown status gives
        // false.
        return Status == MakeDepositResponse.Statuses.CompletedSuccessfully.getValue();
    }
}
