/*
 * Pairs an object id with the moment the instance is built; createdAt takes the current time in
 * the constructor, and nothing later changes either field.
 */
package app.beacon.scan;

import java.util.Date;

public class CreatedStamp {

    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------

    private int objectId;
    private Date createdAt;

    // ------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------

    public CreatedStamp(int oid) {

        objectId = oid;
        createdAt = new Date();
    }
}
