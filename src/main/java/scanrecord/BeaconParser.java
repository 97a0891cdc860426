package scanrecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a BLE scan record into its elements (length byte, AD type, data) and parses each one:
 * beacon frames first, any other element as a generic frame. Parsing stops at a zero length or
 * at an element that runs past the end of the record.
 */
public class BeaconParser {

    private static BeaconParser instance;

    private final ScanRecordParser parser = new CompositeScanRecordParser(new DefaultScanRecordParser(), new LegacyScanRecordParser());

    public static synchronized BeaconParser getInstance() {
        if (instance == null)
            instance = new BeaconParser();
        return instance;
    }

    public List<BeaconFrame> parse(byte[] scanRecord) {
        List<BeaconFrame> frames = new ArrayList<>();
        int pos = 0;

        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0 || pos + length >= scanRecord.length)
                break;

            int type = scanRecord[pos + 1] & 0xFF;
            ScanRecord record = parser.parse(length, type, scanRecord, pos);
            if (record instanceof BeaconFrame)
                frames.add((BeaconFrame) record);

            pos += length + 1;
        }

        return frames;
    }
}
