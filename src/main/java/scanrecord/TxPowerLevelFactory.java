/*
 * BeaconFrameFactory that wraps the given length, type and bytes in TxPowerLevel.
 */
package scanrecord;

class TxPowerLevelFactory implements BeaconFrameFactory {

    @Override
    public BeaconFrame create(int length, int type, byte[] bytes) {
        return new TxPowerLevel(length, type, bytes);
    }
}
