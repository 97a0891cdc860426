/*
 * Parameters of the machine state query: a single long TimeStamp.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class GetCoffeeMachineStatusParameters {
    public long TimeStamp;
}
