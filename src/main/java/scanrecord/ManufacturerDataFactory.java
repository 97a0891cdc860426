/*
 * BeaconFrameFactory that wraps the given length, type and bytes in ManufacturerData.
 */
package scanrecord;

class ManufacturerDataFactory implements BeaconFrameFactory {

    @Override
    public BeaconFrame create(int length, int type, byte[] bytes) {
        return new ManufacturerData(length, type, bytes);
    }
}
