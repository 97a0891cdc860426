/*
 * Adds deposit fields to PaymentMethodParams. The boxed fields can be null, while PaymentId
 * defaults to 0.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class MakeDepositParams extends PaymentMethodParams {
	public int PaymentId;
	public Double Amount;
	public String CouponCode;
    public String BlikAuthorizationCode;
    public Long PromoDepositDefId;
}
