package pl.cysavo.pda.android.shared.data;

/**
 * How much of the track a trace is converted for.
 */
public enum TraceConversionModes {
    Current,
    TillTheEnd,
    ToThis,
    Custom
}
