package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One bar of the private/company distance histogram of a SummaryRow.
 */
public class InputBitPrivateDistancesRow implements Serializable {
    public Date Time;
    public double NonPrivateDistanceInMeters;
    public double PrivateDistanceInMeters;
}
