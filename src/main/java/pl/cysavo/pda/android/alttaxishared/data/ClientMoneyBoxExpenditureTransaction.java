/*
 * Expenditure kind of ClientMoneyBoxTransaction, adding no fields of its own.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ClientMoneyBoxExpenditureTransaction extends ClientMoneyBoxTransaction {
}
