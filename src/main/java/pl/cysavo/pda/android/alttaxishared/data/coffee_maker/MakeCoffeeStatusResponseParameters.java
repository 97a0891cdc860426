/*
 * Status holds a StatusCodes int: 0 InProgress, 1 Success, 2 Error, 3 NoCoffeeYet. These numbers
 * differ from the make-coffee response codes, where Success is 2.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeStatusResponseParameters {
    public enum StatusCodes {
        InProgress(0),
        Success(1),
        Error(2),
        NoCoffeeYet(3);

        public final int value;

        StatusCodes(int value) {
            this.value = value;
        }
    }

    public String CommandUID;
    public int Status;
}
