package viewids;

/**
 * Holds one compile-time int constant named viewId.
 */
public final class ViewIds {
    public static final int viewId = 2131363775;
}
