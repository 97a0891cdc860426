/*
 * Names the command whose progress is queried by CommandUID, together with a Timestamp.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeStatusRequestParameters {
    public String CommandUID;
    public long Timestamp;
}
