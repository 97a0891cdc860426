/*
 * Maps each exceed feature to one bit of a byte mask, with helpers to test and clear a bit.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * Bits of BravaRaData.CalcRecState: the exceed features computed for a record.
 */
public enum CalcRecStateFeatures {
    CalcSpeeding(1),
    CalcAccelaration(2),
    CalcBraking(4),
    CalcBumps(8),
    CalcSideForce(16),
    CalcRota(32);

    private final int value;

    CalcRecStateFeatures(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static boolean IsCalcRecStateFeatureActive(byte calcRecState, CalcRecStateFeatures feature) {
        // Any nonzero result means the bit is set; 45 & 4 is 4, so CalcBraking is active in 45.
        return (calcRecState & feature.value) != 0;
    }

    public static byte DisableCalcRecStateFeature(byte calcRecState, CalcRecStateFeatures feature) {
        // Clears only the feature's bit: 45 without CalcBumps (8) gives 37.
        return (byte) (calcRecState & ~feature.value);
    }
}
