package util;

/**
 * Normalises text typed into the login form.
 */
public final class DurationFormat {

    private DurationFormat() {
    }

    /**
     * Strips leading and trailing white space; null stays null.
     */
    public static String normalize(String text) {
        return text != null ? text.trim() : null;
    }
}
