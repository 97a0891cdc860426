package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * The machine's answer to a make-coffee status query.
 */
public class MakeCoffeeStatusResponseData {
    public String Command;
    public MakeCoffeeStatusResponseParameters Params;
}
