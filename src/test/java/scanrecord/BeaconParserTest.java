/*
 * Checks BeaconParser.parse on raw advertisement records. The expected results show one frame per
 * element, in record order, and typed frames that expose the fields read from their payload. In
 * the first record the flags and service UUID list come before the service data, so the UID frame
 * is third. The second record holds a single manufacturer element.
 */
package scanrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** Beacon advertisements as BeaconScanner hands them over. */
public class BeaconParserTest {

    /**
     * Each int is narrowed to its low eight bits, so values from 0x80 to 0xFF become negative
     * bytes; this lets the records be written as unsigned hex.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void eddystoneUidFrameIsFoundAfterOtherElements() {
        byte[] record = bytes(
                0x02, 0x01, 0x06,                         // flags
                0x03, 0x03, 0xAA, 0xFE,                   // 16-bit service UUIDs: Eddystone
                0x17, 0x16, 0xAA, 0xFE, 0x00, 0xEC,       // service data: UID frame, tx power -20
                0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88, 0x99,   // namespace
                0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF,                           // instance
                0x00, 0x00,
                0x00, 0x00);                              // padding

        List<BeaconFrame> frames = BeaconParser.getInstance().parse(record);

        // Elements that carry no beacon data still count as frames, which puts the UID frame
        // behind them.
        assertEquals(3, frames.size());
        assertTrue(frames.get(2) instanceof UidFrame);
        UidFrame uid = (UidFrame) frames.get(2);
        assertEquals(-20, uid.getTxPower());
        // The namespace is returned as plain hex digits, while getId joins namespace and instance
        // into upper-case, UUID-style groups.
        assertEquals("00112233445566778899", uid.getNamespace());
        assertEquals("00112233-4455-6677-8899-AABBCCDDEEFF", uid.getId());
    }

    @Test
    public void iBeaconFrameGivesUuidMajorMinor() {
        byte[] record = bytes(
                0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0xE2, 0xC5, 0x6D, 0xB5, 0xDF, 0xFB, 0x48, 0xD2, 0xB0, 0x60, 0xD0, 0xF5, 0xA7, 0x10, 0x96, 0xE0,
                0x00, 0x07, 0x01, 0x02, 0xC5);

        List<BeaconFrame> frames = BeaconParser.getInstance().parse(record);

        assertEquals(1, frames.size());
        TlmFrame ibeacon = (TlmFrame) frames.get(0);
        // The UUID comes back through UUID.toString in lower case, unlike the upper-case id of the
        // UID frame.
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", ibeacon.getUuid().toString());
        assertEquals(7, ibeacon.getMajor());
        assertEquals(258, ibeacon.getMinor());
        assertEquals(-59, ibeacon.getTxPower());
    }
}
