package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * One sensor of an object (ClientObjData.Sensors).
 */
public class ClientSensorData implements Serializable {
}
