/*
 * Status holds the int code of a Statuses value: 0 is Ready, 1 is Busy and 2 is Error.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class GetCoffeeMachineStatusResponseParameters {
    public enum Statuses {
        Ready(0),
        Busy(1),
        Error(2);

        public final int value;

        Statuses(int value) {
            this.value = value;
        }
    }

    public int Status;
}
