package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * The machine's answer to the state query.
 */
public class GetCoffeMachineStatusResponseData {
    public String Command;
    public GetCoffeeMachineStatusResponseParameters Params;
}
