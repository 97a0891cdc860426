// Stand-in for the lock device in a vehicle (central locking and starter lock, read over Bluetooth LE by the app).
package stubble;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.ServerState;

/**
 * A vehicle's lock: CU opens the locks and lifts the starter lock, CU1 opens the locks only, CL closes the locks and
 * sets the starter lock, 1 and 2 set and lift the starter lock; any other command is refused ("ERR"). It answers
 * "&lt;command&gt; OK" and then its inputs: "BS[b1 b2 b3 b4 b5 b6]" in hex, b1 its own flags (bit 2: starter lock), and
 * the inputs 0-1 in b2, 2-9 in b3, 10-17 in b5, 18-25 in b4, placed by the input map of its Bluetooth data. It starts
 * closed or open as the server last saw the vehicle (its active input 74), and reports its inputs to the app as soon as
 * the app subscribes to its messages.
 */
public class Lock extends BleDevice {
    private final JsonObject inputMap;
    private boolean locksOpen;
    private boolean starterLock;

    public Lock(ServerState server, int objId) {
        super(objId, server.vehicle(objId).getAsJsonObject("_bt"));
        JsonObject vehicle = server.vehicle(objId);
        inputMap = vehicle.getAsJsonObject("_bt").getAsJsonObject("ObjInputMap");
        for (JsonElement input : vehicle.getAsJsonObject("LastSampleRec").getAsJsonArray("ActiveInputs"))
            locksOpen |= input.getAsInt() == 74;
        starterLock = !locksOpen;
    }

    public synchronized boolean locksOpen() {
        return locksOpen;
    }

    /** A subscriber gets the inputs at once. */
    @Override
    void onSubscribed() {
        send(inputs());
    }

    @Override
    void onMessage(String command) {
        synchronized (this) {
            switch (command) {
                case "CU": locksOpen = true; starterLock = false; break;
                case "CU1": locksOpen = true; break;
                case "CL": locksOpen = false; starterLock = true; break;
                case "1": starterLock = true; break;
                case "2": starterLock = false; break;
                default:
                    send(command + " ERR");
                    return;
            }
        }
        send(command + " OK");
        send(inputs());
    }

    private synchronized String inputs() {
        byte[] b = new byte[6];
        b[0] = (byte) (starterLock ? 4 : 0);
        if (locksOpen)
            set(b, inputMap.get("LocksOpen").getAsInt());
        return "BS[" + hex(b) + "]";
    }

    /** Sets input i (0-25) in the frame. */
    private static void set(byte[] b, int i) {
        int at = i < 2 ? 1 : i < 10 ? 2 : i < 18 ? 4 : 3;
        int bit = i < 2 ? i : i < 10 ? i - 2 : i < 18 ? i - 10 : i - 18;
        b[at] |= 1 << bit;
    }
}
