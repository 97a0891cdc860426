package scanrecord;

import java.util.Arrays;

/**
 * Recognises the beacon elements: Eddystone service data (UID, URL, other frame types) and iBeacon
 * manufacturer data. Returns null for anything else.
 */
class BeaconElementParser implements ScanRecordParser {

    @Override
    public ScanRecord parse(int dataLength, int dataType, byte[] scanRecord, int currentPos) {
        byte[] data = Arrays.copyOfRange(scanRecord, currentPos + 2, currentPos + 1 + dataLength);

        if (dataType == 0x16 && data.length >= 4 && data[0] == (byte) 0xAA && data[1] == (byte) 0xFE) {
            if (data[2] == 0x00 && data.length >= 20)
                return new UidFrame(dataLength, dataType, data);
            if (data[2] == 0x10 && data.length >= 5)
                return new UrlFrame(dataLength, dataType, data);
            return new EddystoneFrame(dataLength, dataType, data);
        }

        if (dataType == 0xFF && data.length >= 25 && data[0] == 0x4C && data[1] == 0x00 && data[2] == 0x02 && data[3] == 0x15)
            return new TlmFrame(dataLength, dataType, data);

        return null;
    }
}
