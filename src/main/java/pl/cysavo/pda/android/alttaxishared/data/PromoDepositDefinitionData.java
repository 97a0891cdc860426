/*
 * Serializable promotion definition: a deposit amount and the money-box amounts tied to it, split
 * into cash and non-cash parts, each with its own validity extension. It also carries an
 * activation window, a status and the company it belongs to.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class PromoDepositDefinitionData  implements Serializable {
    public enum Statuses {
        NotActive(0)
        ,Active(1)
        ;

        private int value;

        Statuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int CompanyId;
    public long PromoDepositDefId;
    public double DepositAmount;
    public double MoneyBoxAmount;
    public double MoneyBoxCashAmount;
    public double MoneyBoxNonCashAmount;
    public int MoneyBoxCashValidityExtens;
    public int MoneyBoxNonCashValidityExtens;
    public DateTime PromoActivationTimestamp;
    public DateTime PromoExpirationTimestamp;
    public DateTime InsertTime;
    public int Status;
    public int ObjCompanyId;
    public String ObjCompanyBrandName;


    /**
     * Returns true only when Status equals 1, the Active code.
     */
    public boolean IsActive() {
        return this.Status == Statuses.Active.getValue();
    }

    @Override
    public String toString() {
        // Formats as brand, deposit amount and money-box amount, so brand X with 50.0 and 60.0
        // gives "X, 50.0 -> 60.0".
        return this.ObjCompanyBrandName + ", " + this.DepositAmount + " -> " + this.MoneyBoxAmount;
    }
}
