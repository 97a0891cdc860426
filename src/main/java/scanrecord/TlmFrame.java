package scanrecord;

import java.util.UUID;

/**
 * The non-Eddystone beacon frame: iBeacon manufacturer data (company 0x004C, type 0x02, length
 * 0x15) with a proximity UUID, major, minor (big-endian) and the TX power measured at 1 m.
 */
public class TlmFrame extends ManufacturerData {

    public TlmFrame(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
    }

    public UUID getUuid() {
        byte[] bytes = getBytes();
        long msb = 0;
        long lsb = 0;
        for (int i = 4; i < 12; i++) {
            msb = (msb << 8) | (bytes[i] & 0xFFL);
        }
        for (int i = 12; i < 20; i++) {
            lsb = (lsb << 8) | (bytes[i] & 0xFFL);
        }
        return new UUID(msb, lsb);
    }

    public int getMajor() {
        byte[] bytes = getBytes();
        return ((bytes[20] & 0xFF) << 8) | (bytes[21] & 0xFF);
    }

    public int getMinor() {
        byte[] bytes = getBytes();
        return ((bytes[22] & 0xFF) << 8) | (bytes[23] & 0xFF);
    }

    public int getTxPower() {
        return getBytes()[24];
    }

    @Override
    public String toString() {
        return String.format("IBeacon(UUID=%s,Major=%d,Minor=%d,TxPower=%d)", getUuid(), getMajor(), getMinor(), getTxPower());
    }
}
