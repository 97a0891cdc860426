package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * The car-sharing part of a record (BravaRaData.ATRec).
 */
public class SelneRiaRecord implements Serializable {
    public String ObjInactivityNote;
}
