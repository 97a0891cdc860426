package scanrecord;

/**
 * One parsed element (AD structure) of a BLE scan record.
 */
public interface ScanRecord {
}
