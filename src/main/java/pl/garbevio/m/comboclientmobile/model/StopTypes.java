/*
 * Stop kinds as the integers ClientTrackData.StopType carries; 0 means no stop and 1 to 4 name the
 * kind of stop.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * Values of ClientTrackData.StopType.
 */
public enum StopTypes {
    IsNotStop(0),
    IsStopByUser(1),
    IsStopWithEngine(2),
    IsNightStop(3),
    IsStopBySuspension(4);

    private final int value;

    StopTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
