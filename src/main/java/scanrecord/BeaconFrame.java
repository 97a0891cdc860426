package scanrecord;

/**
 * An AD structure of a scan record: its length byte, its AD type and its data bytes.
 */
public class BeaconFrame implements ScanRecord {

    private final int length;
    private final int type;
    private final byte[] data;

    public BeaconFrame(int dataLength, int dataType, byte[] data) {
        this.length = dataLength;
        this.type = dataType;
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public String toString() {
        return String.format("BeaconFrame(Length=%d,Type=0x%02X)", length, type);
    }
}
