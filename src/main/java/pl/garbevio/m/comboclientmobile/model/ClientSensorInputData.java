package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * One sensor input value of a record (BravaRaData.SensorDataInputList).
 */
public class ClientSensorInputData implements Serializable {
}
