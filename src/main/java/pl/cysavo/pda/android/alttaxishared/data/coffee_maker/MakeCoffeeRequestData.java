package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * The make-coffee command sent to the machine (answered with AT_MakeCoffeeAck).
 */
public class MakeCoffeeRequestData {
    public static final String CommandString = "AT_MakeCoffee";

    public String Command;
    public MakeCoffeeParameters Params;
}
