/*
 * Report kinds as plain constants with no numeric values attached.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ReportType {
    Trace,
    TripReportWithMap,
    AggressiveDriving,
    SummarySimple
}
