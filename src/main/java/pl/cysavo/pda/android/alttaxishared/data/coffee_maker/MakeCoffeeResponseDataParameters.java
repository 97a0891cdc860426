package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeResponseDataParameters {
    /**
     * Up to InProgress the drink is not ready yet.
     */
    public enum StatusCodes {
        Accepted(0),
        InProgress(1),
        Success(2),
        Error(3);

        public final int value;

        StatusCodes(int value) {
            this.value = value;
        }
    }

    public String CommandUID;
    public int StatusCode;
}
