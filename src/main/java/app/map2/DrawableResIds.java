/*
 * Holds two final int constants, each set once in the static initializer.
 */
package app.map2;

public final class DrawableResIds {

    public static final int firstId;

    public static final int secondId;

    static {
        firstId = 2131558586;
        secondId = 2131558823;
    }
}
