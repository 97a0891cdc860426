/*
 * Request body carrying one ReturnUrl string, stored exactly as passed.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetRegisterCreditCardFormUrlParams {
    public String ReturnUrl;

    public GetRegisterCreditCardFormUrlParams(String returnUrl) {
        ReturnUrl = returnUrl;
    }
}
