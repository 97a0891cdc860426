/*
 * ScanRecordParser that tries each delegate parser in the order it was given. It returns the first
 * non-null ScanRecord, so earlier parsers take priority.
 */
package scanrecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CompositeScanRecordParser implements ScanRecordParser {

    private final List<ScanRecordParser> parsers = new ArrayList<>();

    public CompositeScanRecordParser(ScanRecordParser ...parsers) {
        for (ScanRecordParser parser : parsers)
            this.parsers.add(parser);
    }

    @Override
    public ScanRecord parse(int dataLength, int dataType, byte[] scanRecord, int currentPos) {
        // With no delegates, or when every delegate returns null, the loop ends and null is
        // returned.
        for (ScanRecordParser parser : parsers) {
            ScanRecord sr = parser.parse(dataLength, dataType, scanRecord, currentPos);
            if (sr != null)
                return sr;
        }

        return null;
    }
}
