package rental;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

/**
 * Pairs a RentOperation with the RentData passed to OperationCallback.onSuccess, for delivery to
 * waiting callbacks.
 */
public class RentResult {
    public RentOperation operation;
    public RentData data;

    public RentResult(RentOperation operation, RentData data) {
        this.operation = operation;
        this.data = data;
    }
}
