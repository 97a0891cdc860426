package scanrecord;

/**
 * Manufacturer specific data (AD type 0xFF); the first two bytes are the company id,
 * little-endian.
 */
public class ManufacturerData extends BeaconFrame {

    public ManufacturerData(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
    }
}
