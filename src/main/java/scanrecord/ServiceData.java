/*
 * Beacon frame that keeps its raw data and, once in the constructor, derives a service UUID from
 * it. The data type chooses which UuidUtils parser reads the bytes, and toString shows only that
 * UUID.
 */
package scanrecord;

import uuid.UuidUtils;

import java.util.UUID;

public class ServiceData extends BeaconFrame {

    private final UUID serviceUuid;

    public ServiceData(int dataLength, int dataType, byte[] data) {
        super(dataLength, dataType, data);
        this.serviceUuid = parseUuid(dataType, data);
    }

    private UUID parseUuid(int dataType, byte[] data) {

        // Any type other than the three listed leaves serviceUuid null, and toString then prints
        // ServiceUUID=null.
        switch (dataType)
        {
            case 0x16:      // ServiceData16BitUuid
                return UuidUtils.parse16(data);

            case 0x20:      // ServiceData32BitUuid
                return UuidUtils.parse32(data);

            case 0x21:      // ServiceData128BitUuid
                return UuidUtils.parse128(data);

            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return String.format("ServiceData(ServiceUUID=%s)", serviceUuid);
    }
}
