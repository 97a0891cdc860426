/*
 * Result of a deposit request. It extends payment-method parameters with a status code, money-box
 * amounts and validity, the target company and a redirect URL.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.Date;

import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;

public class MakeDepositResponse extends PaymentMethodParams {
    public enum Statuses {
        Unknown(0)
        ,Pending(1)
        ,CompletedSuccessfully(2)
        ,Error(3)
        ;

        private int value;

        Statuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int Status;
    public double MoneyBoxDepositAmount;
    public Integer MoneyBoxDepositValidityExtension;
    public Date MoneyBoxDepositValidityTimestamp;
    public String MoneyBoxObjCompanyBrandName;
    public int MoneyBoxObjCompanyId;
    public String RedirectUrl;

    /**
     * A company id of zero or below means the deposit is not tied to any one company.
     */
    public boolean isForAllServices() {
        return MoneyBoxObjCompanyId <= 0;
    }

    /**
     * Only CompletedSuccessfully (2) counts as success, so Pending (1) returns false.
     */
    public boolean isSucceeded() {
        return this.Status == Statuses.CompletedSuccessfully.getValue();
    }
}
