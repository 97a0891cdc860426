/*
 * Holds four final int constants, each set once in the static initializer and read-only
 * afterwards.
 */
package app.map2;

public final class StringResIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;

    static {
        firstId = 2131886981;
        secondId = 2131886985;
        thirdId = 2131886986;
        fourthId = 2131886987;
    }
}
