/*
 * Holds one fixed integer resource id for a container view.
 */
package app.ids2;

public final class ResourceIds {

    public static final int containerId = 2131363773;

}
