/*
 * Holds the outcome of an account deletion request as a plain int. The nested enum gives each
 * named outcome its number: negative values are errors, 0 is None and 1 is Ok.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public final class DeleteAccountResponse {
    public enum Statuses {
        ErrorUnpaidRents(-5), ErrorFutureRents(-4), ErrorRentInProgress(-3), ErrorIncorrectPassword(-2), Error(-1), None(0), Ok(1);

        private final int value;

        private Statuses(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Starts at None (0) until a status is set. setStatus accepts any int, not only the enum's
     * values.
     */
    private int Status = Statuses.None.getValue();

    public final int getStatus() {
        return Status;
    }

    public final void setStatus(int value) {
        Status = value;
    }
}
