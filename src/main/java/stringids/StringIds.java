package stringids;

/**
 * Holds one compile-time int constant named stringId.
 */
public final class StringIds {
    public static final int stringId = 2131952575;
}
