/*
 * Enum mapping five action kinds to fixed integer codes, 0 through 4, which getValue returns.
 */
package pl.cysavo.pda.android.shared.params;

public enum Actions {
	None(0),
    Confirm(1),
    Service(2),
    Archive(3),
    Comment(4);

    private final int value;

    Actions(final int newValue) {
    	value = newValue;
    }

    public final int getValue() { return this.value; }
}
