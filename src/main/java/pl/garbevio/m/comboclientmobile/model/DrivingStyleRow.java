/*
 * Per-period driving statistics: distance and record count, a medium and a high counter for each
 * of six exceed kinds, and four score fields.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * Driving style counters of a period (SummaryRow.DrivingStyleRow).
 */
public class DrivingStyleRow implements Serializable {
    public double Distance;
    public int RecCount;
    /**
     * The six counter pairs cover the same kinds as the CalcRecStateFeatures bits.
     */
    public int MediumSpeedingCount;
    public int HighSpeedingCount;
    public int MediumRotaCount;
    public int HighRotaCount;
    public int MediumSideForceCount;
    public int HighSideForceCount;
    public int MediumBumpsCount;
    public int HighBumpsCount;
    public int MediumAccelerationCount;
    public int HighAccelerationCount;
    public int MediumBrakingCount;
    public int HighBrakingCount;
    public int Safety;
    public int Economy;
    public int Exploitation;
    public int SummaryNote;
}
