package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * The machine state query (CoffeeMaker_GetState, answered with CoffeeMaker_GetStateAck).
 */
public class GetCoffeMachineStatusRequestData {
    public String Command;
    public GetCoffeeMachineStatusParameters Params;
}
