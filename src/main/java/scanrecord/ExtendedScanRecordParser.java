/*
 * Composite parser preset whose only delegate is a GenericElementParser.
 */
package scanrecord;

class ExtendedScanRecordParser extends CompositeScanRecordParser {

    public ExtendedScanRecordParser() {
        super(new GenericElementParser());
    }
}
