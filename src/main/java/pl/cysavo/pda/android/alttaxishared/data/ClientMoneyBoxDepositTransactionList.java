/*
 * Typed ArrayList of ClientMoneyBoxDepositTransaction, created empty or by copying any collection
 * of those elements through ArrayList's constructors.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ClientMoneyBoxDepositTransactionList extends ArrayList<ClientMoneyBoxDepositTransaction> {
    public ClientMoneyBoxDepositTransactionList() {
        super();
    }

    public ClientMoneyBoxDepositTransactionList(Collection<? extends ClientMoneyBoxDepositTransaction> c) {
        super(c);
    }
}
