/*
 * Composite parser preset whose only delegate is a GenericElementParser.
 */
package scanrecord;

class LegacyScanRecordParser extends CompositeScanRecordParser {

    public LegacyScanRecordParser() {
        super(new GenericElementParser());
    }
}
