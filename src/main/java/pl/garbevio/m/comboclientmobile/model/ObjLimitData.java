package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * Force limits of an object (in g) above which a record counts as a high exceed.
 */
public class ObjLimitData implements Serializable {
    public double HighAccelarationLimit;
    public double HighBrakingLimit;
    public double HighBumpsLimit;
    public double HighSideForceLimit;
}
