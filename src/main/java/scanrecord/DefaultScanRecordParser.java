/*
 * Composite parser preset whose only delegate is a BeaconElementParser.
 */
package scanrecord;

class DefaultScanRecordParser extends CompositeScanRecordParser {

    public DefaultScanRecordParser() {
        super(new BeaconElementParser());
    }
}
