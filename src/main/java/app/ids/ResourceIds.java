/*
 * Holds one resource id constant, assigned once when the class is initialised.
 */
package app.ids;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131165311;
    }
}
