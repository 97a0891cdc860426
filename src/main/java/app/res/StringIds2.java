/*
 * Holds a single string resource id as a fixed literal.
 */
package app.res;

public final class StringIds2 {
    public static final int stringValue = 2131952040;
}
