package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Who buys a reservation; sent as one character (buyerDataType=).
 */
public enum BuyerDataTypes {
    Personal('P'),
    Company('C'),
    Corporate('K'),
    NotApplicable('N');

    private final char value;

    BuyerDataTypes(char value) {
        this.value = value;
    }

    public char asChar() {
        return value;
    }
}
