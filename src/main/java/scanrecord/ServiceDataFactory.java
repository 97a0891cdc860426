/*
 * BeaconFrameFactory that wraps the given length, type and bytes in ServiceData.
 */
package scanrecord;

class ServiceDataFactory implements BeaconFrameFactory {

    @Override
    public BeaconFrame create(int length, int type, byte[] bytes) {
        return new ServiceData(length, type, bytes);
    }
}
