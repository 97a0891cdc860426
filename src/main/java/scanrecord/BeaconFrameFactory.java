package scanrecord;

/**
 * Builds the frame of one AD type from an element's length, type and data bytes.
 */
interface BeaconFrameFactory {
    BeaconFrame create(int length, int type, byte[] bytes);
}
