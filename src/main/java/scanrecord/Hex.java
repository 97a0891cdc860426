/*
 * Formats count bytes from offset as two upper-case hex digits each; {0x0A, 0xFF} gives "0AFF".
 */
package scanrecord;

class Hex {
    static String toHex(byte[] bytes, int offset, int count) {
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = offset; i < offset + count; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
