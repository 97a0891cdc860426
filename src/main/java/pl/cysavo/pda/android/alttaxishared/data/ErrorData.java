/*
 * Pairs a fixed error code with a separate, mutable _key value.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public final class ErrorData {
    private final int errorCode;
    private int _key;

    public ErrorData(int errorCode) {
        this.errorCode = errorCode;
        // _key starts at 1 for every new instance and changes only through set_key.
        this._key = 1;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final int get_key() {
        return this._key;
    }

    public final void set_key(int value) {
        this._key = value;
    }
}
