// Stand-in for the beacon relay in a vehicle (the device a serviceman programs with a key over Bluetooth LE).
package stubble;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.ServerState;

/**
 * A vehicle's beacon relay: it takes a key as the server made it (16 bytes in base64, 24 characters, written to RX
 * as they are, unencrypted), keeps it and answers "KEY OK", or "KEY ERR" to what is no such key. Its answers are
 * encrypted with its Bluetooth key as any device's.
 */
public class BeaconRelay extends BleDevice {
    private static final int KEY_TEXT_LENGTH = 24;
    private final StringBuilder incoming = new StringBuilder();
    private String beaconKey;

    public BeaconRelay(ServerState server, int objId) {
        super(objId, server.vehicle(objId).getAsJsonObject("_bt"));
    }

    /** The key the relay keeps (base64), null before one was written. */
    public synchronized String beaconKey() {
        return beaconKey;
    }

    /** The relay takes no text commands. */
    @Override
    void onMessage(String text) {
        send(text + " ERR");
    }

    @Override
    void onWritten(byte[] chunk) {
        incoming.append(new String(chunk, StandardCharsets.US_ASCII));
        if (incoming.length() < KEY_TEXT_LENGTH)
            return;
        String text = incoming.toString();
        incoming.setLength(0);
        byte[] key;
        try {
            key = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            key = new byte[0];
        }
        if (key.length != 16) {
            send("KEY ERR");
            return;
        }
        synchronized (this) {
            beaconKey = text;
        }
        send("KEY OK");
    }
}
