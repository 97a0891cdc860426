/*
 * Declares a serializable policy whose subclasses decide validity by VIN, permission by IMEI,
 * enablement and a duration.
 */
package app.beacon.scan;

import java.io.Serializable;

public abstract class AccessPolicy implements Serializable {

    public abstract boolean isValid(String vin);

    public abstract boolean isAllowed(String imei);

    public abstract boolean isEnabled();

    public abstract long getDuration();
}
