package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A money box transaction (deposit or expenditure).
 */
public class ClientMoneyBoxTransaction implements Serializable {
    public String Name;
    public double Amount;
    public Date Timestamp;
}
