/*
 * Decodes an Eddystone-URL frame's fields from its data bytes.
 */
package scanrecord;

/**
 * Eddystone-URL frame (frame type 0x10): TX power at 0 m, the URL scheme code and the encoded URL.
 */
public class UrlFrame extends EddystoneFrame {

    private static final String[] SCHEMES = { "http://www.", "https://www.", "http://", "https://" };
    /**
     * Indexed by URL bytes 0..13, each of which stands for its text. Bytes 0..6 carry a trailing
     * slash and 7..13 do not.
     */
    private static final String[] EXPANSIONS = { ".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov" };

    public UrlFrame(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
    }

    public int getTxPower() {
        return getBytes()[3];
    }

    public String getUrl() {
        byte[] bytes = getBytes();
        StringBuilder sb = new StringBuilder();
        // A frame of 4 bytes or fewer has no scheme byte, and -1 keeps it out of the prefix
        // lookup.
        int scheme = bytes.length > 4 ? bytes[4] & 0xFF : -1;
        if (scheme >= 0 && scheme < SCHEMES.length) {
            sb.append(SCHEMES[scheme]);
        }
        // The encoded URL starts after the scheme byte. For example, bytes 0x67 0x07 give "g.com".
        for (int i = 5; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if (c < EXPANSIONS.length) {
                sb.append(EXPANSIONS[c]);
            } else {
                // Bytes of 14 or more are appended as the character with that code.
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * A URL frame is known by its URL.
     */
    public String getId() {
        return getUrl();
    }

    @Override
    public String toString() {
        return String.format("EddystoneURL(URL=%s,TxPower=%d)", getUrl(), getTxPower());
    }
}
