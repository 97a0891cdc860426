/*
 * Public fields of a make-coffee command: the user token, command id, payment type, drink type,
 * sugar flag and CoffeeParameters.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeParameters {
    public long TimeStamp;
    public String UserToken;
    public String CommandUID;
    public int PaymentType;
    public int Type;
    public boolean WithSugar;
    public CoffeeParameters CoffeeParams;
}
