/*
 * Turns one advertising element into a typed frame by its AD type. The element's data bytes are
 * copied out first, and the type then picks the frame: TX power level, service data or
 * manufacturer data go through their factory, the 16-, 32- and 128-bit service UUID list types
 * become ServiceUuids with decoded UUIDs, and any other type becomes a plain BeaconFrame. It never
 * returns null, so it serves as the fallback after a more specific parser.
 */
package scanrecord;

import java.util.Arrays;
import java.util.UUID;

import uuid.UuidUtils;

/**
 * Builds a frame for any element: TX power level, service data, manufacturer data and service UUID
 * lists get their own class, every other type a plain BeaconFrame.
 */
class GenericElementParser implements ScanRecordParser {

    @Override
    public ScanRecord parse(int dataLength, int dataType, byte[] scanRecord, int currentPos) {
        // The copy skips the length and type bytes and ends at the element's last byte, so it
        // holds dataLength - 1 bytes. For example, the element [3, type, a, b] at position 0 gives
        // copyOfRange(2, 4), which is [a, b].
        byte[] data = Arrays.copyOfRange(scanRecord, currentPos + 2, currentPos + 1 + dataLength);

        switch (dataType) {
            case 0x0A:
                return new TxPowerLevelFactory().create(dataLength, dataType, data);
            case 0x16:
            case 0x20:
            case 0x21:
                return new ServiceDataFactory().create(dataLength, dataType, data);
            case 0xFF:
                return new ManufacturerDataFactory().create(dataLength, dataType, data);
            case 0x02:
            case 0x03:
                return new ServiceUuids(dataLength, dataType, data, parseUuids(data, 2));
            case 0x04:
            case 0x05:
                return new ServiceUuids(dataLength, dataType, data, parseUuids(data, 4));
            case 0x06:
            case 0x07:
                return new ServiceUuids(dataLength, dataType, data, parseUuids(data, 16));
            default:
                return new BeaconFrame(dataLength, dataType, data);
        }
    }

    private static UUID[] parseUuids(byte[] data, int size) {
        // Integer division drops any trailing bytes that do not fill a whole UUID; 5 bytes with
        // size 2 give 2 UUIDs, and the fifth byte is ignored.
        UUID[] uuids = new UUID[data.length / size];
        for (int i = 0; i < uuids.length; i++) {
            byte[] part = Arrays.copyOfRange(data, i * size, (i + 1) * size);
            // Each slice starts at i * size, and its width picks the decoder; any size other than
            // 2 or 4 is read as 128-bit.
            uuids[i] = size == 2 ? UuidUtils.parse16(part) : size == 4 ? UuidUtils.parse32(part) : UuidUtils.parse128(part);
        }
        return uuids;
    }
}
