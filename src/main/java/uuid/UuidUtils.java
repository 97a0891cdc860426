package uuid;

import java.util.UUID;

/**
 * Reads the 16-, 32- and 128-bit UUIDs of Bluetooth advertising data (little-endian bytes at the
 * start of the given array); the short forms are placed in the Bluetooth base UUID.
 */
public class UuidUtils {
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB = 0x0000000000001000L;

    public static UUID parse16(byte[] data) {
        long value = (data[0] & 0xFFL) | ((data[1] & 0xFFL) << 8);
        return new UUID(BASE_UUID_MSB | (value << 32), BASE_UUID_LSB);
    }

    public static UUID parse32(byte[] data) {
        long value = (data[0] & 0xFFL) | ((data[1] & 0xFFL) << 8) | ((data[2] & 0xFFL) << 16) | ((data[3] & 0xFFL) << 24);
        return new UUID(BASE_UUID_MSB | (value << 32), BASE_UUID_LSB);
    }

    public static UUID parse128(byte[] data) {
        long msb = 0;
        long lsb = 0;
        for (int i = 15; i >= 8; i--) {
            msb = (msb << 8) | (data[i] & 0xFFL);
        }
        for (int i = 7; i >= 0; i--) {
            lsb = (lsb << 8) | (data[i] & 0xFFL);
        }
        return new UUID(msb, lsb);
    }
}
