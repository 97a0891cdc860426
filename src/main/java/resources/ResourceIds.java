/*
 * Holds a single fixed integer id constant, layoutResId.
 */
package resources;

public final class ResourceIds {

	public static final int layoutResId = 2131558511;
}
