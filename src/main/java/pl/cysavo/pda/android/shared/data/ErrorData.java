package pl.cysavo.pda.android.shared.data;

/**
 * An error the server answers with instead of the asked object.
 */
public class ErrorData {
    public int Code;
    public String Description;
}
