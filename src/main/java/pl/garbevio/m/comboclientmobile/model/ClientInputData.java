package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * One input of an object (ClientObjData.ObjInputData), found by Id.
 */
public class ClientInputData implements Serializable {
    public int Id;
}
