package scanrecord;

/**
 * Parses the element of a scan record that starts at currentPos (its length byte); dataLength is
 * that length byte (type byte plus data) and dataType the AD type. Returns null when the parser
 * does not handle the element.
 */
public interface ScanRecordParser {
    ScanRecord parse(int dataLength, int dataType, byte[] scanRecord, int currentPos);
}
