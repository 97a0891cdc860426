/*
 * Holds driving-style figures for one object over a start-to-stop span: distance, overload and
 * speeding counts, record count, and scores for safety, economy, suspension and a summary note.
 * dataType tags the row as SUMMARY, URBAN or HIGHWAY. One constructor takes every figure directly.
 * The other folds a server DrivingStyleRow into a SUMMARY row by adding its medium and high counts
 * per category. As a ListItem it exposes a fixed id and never matches a filter.
 */
package pl.cysavo.pda.android.shared.data;

import app.async.ListItem;

import java.io.Serializable;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.DrivingStyleRow;

public class DrivingStyleData implements Serializable, ListItem {
    /**
     * Values for dataType. The constructors store whatever int they are given without checking it
     * against these.
     */
    public static final int SUMMARY = 1;
    public static final int URBAN = 2;
    public static final int HIGHWAY = 3;

    public static final double MIN_SPEEDING_PERCENT_TO_REPORT = 4;
    public static final double MIN_ROTA_PERCENT_TO_REPORT = 5;
    public static final double MIN_SIDE_PERCENT_TO_REPORT = 1;
    public static final double MIN_BUMPS_PERCENT_TO_REPORT = 1;
    public static final double MIN_ACCELERATION_PERCENT_TO_REPORT = 2;
    public static final double MIN_BRAKING_PERCENT_TO_REPORT = 2;

    /**
     * The object the figures belong to, kept by reference and not copied.
     */
    private ClientObjDataExtended objData;
    private int dataType;
    private double distance;
    /**
     * Joda DateTime is immutable, so the stored start and stop times cannot change under this
     * object.
     */
    private DateTime startTime;
    private DateTime stopTime;
    private double speedExceeds;
    private double rotaOverloads;
    private double sideOverloads;
    private double bumpsOverloads;
    private double accelerationOverloads;
    private double brakingOverloads;
    /**
     * recCount and the scores are ints, and the row constructor copies them from the row
     * unchanged.
     */
    private int recCount;
    private int safety;
    private int economy;
    private int suspension;
    private int note;
    private int summaryNote;


    /**
     * Every value goes through its public setter rather than a direct field write, so a subclass
     * that overrides a setter also sees the constructor's values.
     */
    public DrivingStyleData(ClientObjDataExtended objData, int dataType, double distance, DateTime startTime, DateTime stopTime, double speedExceeds, double rotaOverloads, double sideOverloads, double bumpsOverloads, double accelerationOverloads, double brakingOverloads, int recCount, int safety, int economy, int suspension, int summaryNote) {
        setObjData(objData);
        setDataType(dataType);
        setDistance(distance);
        setStartTime(startTime);
        setStopTime(stopTime);
        setSpeedExceeds(speedExceeds);
        setRotaOverloads(rotaOverloads);
        setSideOverloads(sideOverloads);
        setBumpsOverloads(bumpsOverloads);
        setAccelerationOverloads(accelerationOverloads);
        setBrakingOverloads(brakingOverloads);
        setRecCount(recCount);
        setSafety(safety);
        setEconomy(economy);
        setSuspension(suspension);
        setSummaryNote(summaryNote);
    }

    /**
     * Always builds a SUMMARY row. Each category is medium plus high: MediumBrakingCount 3 and
     * HighBrakingCount 2 give brakingOverloads 5. The row's Exploitation score is stored as
     * suspension.
     */
    public DrivingStyleData(ClientObjDataExtended objData, DrivingStyleRow drivingStyleRow, double distance, DateTime startTime, DateTime stopTime) {
        this(objData, SUMMARY, drivingStyleRow.Distance, startTime, stopTime,
                drivingStyleRow.MediumSpeedingCount + drivingStyleRow.HighSpeedingCount,
                drivingStyleRow.MediumRotaCount + drivingStyleRow.HighRotaCount,
                drivingStyleRow.MediumSideForceCount + drivingStyleRow.HighSideForceCount,
                drivingStyleRow.MediumBumpsCount + drivingStyleRow.HighBumpsCount,
                drivingStyleRow.MediumAccelerationCount + drivingStyleRow.HighAccelerationCount,
                drivingStyleRow.MediumBrakingCount + drivingStyleRow.HighBrakingCount,
                drivingStyleRow.RecCount,
                drivingStyleRow.Safety,
                drivingStyleRow.Economy,
                drivingStyleRow.Exploitation,
                drivingStyleRow.SummaryNote);
    }

    public double getAccelerationOverloads() {
        return accelerationOverloads;
    }

    /**
     * Divides by 20.0 so the result keeps its fraction: a summaryNote of 70 gives 3.5, where
     * integer division would give 3.
     */
    public double getAvgSummaryNote() {
        return summaryNote/20.0;
    }

    public double getBrakingOverloads() {
        return brakingOverloads;
    }

    public double getBumpsOverloads() {
        return bumpsOverloads;
    }

    public int getDataType() {
        return dataType;
    }

    public double getDistance() {
        return distance;
    }

    public int getEconomy() {
        return economy;
    }

    /**
     * Every instance reports id 0, so rows cannot be told apart by id.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Returns false for any constraint, including null or empty.
     */
    @Override
    public boolean meetsCondition(CharSequence constraint) {
        return false;
    }

    public ClientObjDataExtended getObjData() {
        return objData;
    }

    public int getRecCount() {
        return recCount;
    }

    public double getRotaOverloads() {
        return rotaOverloads;
    }

    public int getSafety() {
        return safety;
    }

    public double getSideOverloads() {
        return sideOverloads;
    }

    public double getSpeedExceeds() {
        return speedExceeds;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getStopTime() {
        return stopTime;
    }

    /**
     * The raw value that getAvgSummaryNote scales down by 20.
     */
    public int getSummaryNote() {
        return summaryNote;
    }

    public int getSuspension() {
        return suspension;
    }

    public void setAccelerationOverloads(double accelerationOverloads) {
        this.accelerationOverloads = accelerationOverloads;
    }

    public void setBrakingOverloads(double brakingOverloads) {
        this.brakingOverloads = brakingOverloads;
    }

    public void setBumpsOverloads(double bumpsOverloads) {
        this.bumpsOverloads = bumpsOverloads;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEconomy(int economy) {
        this.economy = economy;
    }

    public void setObjData(ClientObjDataExtended objData) {
        this.objData = objData;
    }

    public void setRecCount(int recCount) {
        this.recCount = recCount;
    }

    public void setRotaOverloads(double rotaOverloads) {
        this.rotaOverloads = rotaOverloads;
    }

    public void setSafety(int safety) {
        this.safety = safety;
    }

    public void setSideOverloads(double sideOverloads) {
        this.sideOverloads = sideOverloads;
    }

    public void setSpeedExceeds(double speedExceeds) {
        this.speedExceeds = speedExceeds;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(DateTime stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Setters write the field directly, with no range or null check.
     */
    public void setSummaryNote(int summaryNote) {
        this.summaryNote = summaryNote;
    }

    public void setSuspension(int suspension) {
        this.suspension = suspension;
    }
}
