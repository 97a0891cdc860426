/*
 * Money box that also holds per-company money boxes and sums the balances usable for a given
 * company.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

import pl.cysavo.reflect.FieldCopier;

public class MultiMoneyBox extends MoneyBox {
    public MultiMoneyBox() {
    }

    public MultiMoneyBox(MoneyBox moneyBox, ArrayList<MoneyBox> moneyBoxes) {
        FieldCopier.copyFields(moneyBox, this, MoneyBox.class);

        MoneyBoxes = moneyBoxes;
    }

    public ArrayList<MoneyBox> MoneyBoxes;

    public double getBalanceAllowedForCompany(int cId) {
        double sum=0;
        // A null list gives 0 instead of throwing.
        if(MoneyBoxes == null) {
            return 0;
        }
        for (MoneyBox moneyBox : MoneyBoxes) {
            // Boxes with company 0 count for every company; all others count only for cId. For
            // example, boxes (0, 10), (5, 20) and (7, 30) with cId 5 sum to 30.
            if(moneyBox.ObjCompanyId != 0 && moneyBox.ObjCompanyId!=cId )
                continue;
            sum += moneyBox.Balance;
        }

        return sum;
    }
}
