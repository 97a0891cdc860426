package scanrecord;

/**
 * An Eddystone frame: service data (AD type 0x16) of the 16-bit service UUID 0xFEAA. The data
 * holds the UUID (2 bytes), the frame type (1 byte) and the frame's own fields.
 */
public class EddystoneFrame extends ServiceData {

    public EddystoneFrame(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
    }
}
