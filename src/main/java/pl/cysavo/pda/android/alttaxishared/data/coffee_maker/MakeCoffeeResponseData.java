package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * The machine's answer to the make-coffee command.
 */
public class MakeCoffeeResponseData {
    public String Command;
    public MakeCoffeeResponseDataParameters Params;
}
