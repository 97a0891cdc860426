/*
 * Request body carrying one Code string, stored exactly as passed.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetCodeDetailsParams {
    public String Code;

    public GetCodeDetailsParams(String code) {
        Code = code;
    }
}
