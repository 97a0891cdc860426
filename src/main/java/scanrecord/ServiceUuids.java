/*
 * Beacon frame carrying a list of UUIDs passed by the caller, shown by toString as a
 * comma-separated list.
 */
package scanrecord;

import java.util.UUID;

public class ServiceUuids extends BeaconFrame {

    private UUID[] uuids;

    public ServiceUuids(int dataLength, int dataType, byte[] data, UUID ...uuids) {
        super(dataLength, dataType, data);
        this.uuids = uuids;
    }

    @Override
    public String toString() {

        if (uuids == null)
            return String.format("UUIDs(%s)", "null");

        StringBuilder sb = new StringBuilder();
        for (UUID uuid : uuids) {
            sb.append(uuid)
              .append(",");
        }

        // Removes the trailing comma. Two UUIDs print as UUIDs(a,b), and an empty array prints
        // UUIDs().
        if (sb.length() != 0)
            sb.setLength(sb.length() - 1);

        return String.format("UUIDs(%s)", sb.toString());
    }
}
