package scanrecord;

/**
 * Eddystone-UID frame (frame type 0x00): TX power at 0 m (signed byte), a 10-byte namespace and a
 * 6-byte instance.
 */
public class UidFrame extends EddystoneFrame {

    public UidFrame(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
    }

    public int getTxPower() {
        return getBytes()[3];
    }

    /**
     * The namespace as 20 upper-case hex digits.
     */
    public String getNamespace() {
        return Hex.toHex(getBytes(), 4, 10);
    }

    /**
     * The beacon id (namespace and instance, 16 bytes) in UUID text form.
     */
    public String getId() {
        String hex = Hex.toHex(getBytes(), 4, 16);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    @Override
    public String toString() {
        return String.format("EddystoneUID(Namespace=%s,Id=%s,TxPower=%d)", getNamespace(), getId(), getTxPower());
    }
}
