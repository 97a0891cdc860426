package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * The query of a make-coffee command's progress.
 */
public class MakeCoffeeStatusRequestData {
    public static final String CommandString = "CoffeeMaker_MakeCoffeeStatus";

    public String Command;
    public MakeCoffeeStatusRequestParameters Params;
}
