/*
 * Request body that pairs a code with its issuer, both set once here.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ActivateCodeParams {
    public String Code;
    public String Issuer;

    public ActivateCodeParams(String code, String issuer) {
        Code = code;
        Issuer = issuer;
    }
}
