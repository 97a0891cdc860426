/*
 * Serializable snapshot of a user's money box: the balance split into cash and non-cash parts, the
 * owning company, transaction markers and the earliest-expiring amounts.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MoneyBox implements Serializable {
    public int UserId;
    public double Balance;
    public double CashBalance;
    public double NonCashBalance;
    public long MoneyBoxId;
    public int ObjCompanyId;
    public long LastTransactionId;
    /**
     * Boxed, so it can be null when there is no such transaction.
     */
    public Long MinDepositTransactionId;
    public double PendingDepositAmount;
    public DateTime EarliestValidityTimestamp;
    public double EarliestValidityAmount;
    public double EarliestValidityCashAmount;
    public double EarliestValidityNonCashAmount;
}
