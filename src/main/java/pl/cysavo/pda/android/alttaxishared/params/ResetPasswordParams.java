/*
 * Request body holding three strings, a company name, a user name and an Android SMS verification
 * hash, all set by the one constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class ResetPasswordParams {
    public String CompanyName;
    public String UserName;
    public String AndroidSmsVerificationHash;

    public ResetPasswordParams(String companyName, String userName, String androidSmsVerificationHash) {
        CompanyName = companyName;
        UserName = userName;
        AndroidSmsVerificationHash = androidSmsVerificationHash;
    }
}
