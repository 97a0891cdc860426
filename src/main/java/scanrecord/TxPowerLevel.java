/*
 * Beacon frame whose first data byte is read as a signed power level in dBm.
 */
package scanrecord;

public class TxPowerLevel extends BeaconFrame {

    public int getTxPowerLevel() {

        byte[] bytes = getBytes();
        // The byte is signed, so 0xF4 gives -12 and prints TxPowerLevel(-12dBm). Null or empty
        // data gives 0 and prints +0dBm.
        return bytes != null && bytes.length != 0
                ? (int)bytes[0]
                : 0;
    }

    @Override
    public String toString() {

        int level = getTxPowerLevel();
        return String.format("TxPowerLevel(%s%ddBm)",
                level >= 0 ? "+" : "",
                level);
    }

    public TxPowerLevel(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
    }
}
