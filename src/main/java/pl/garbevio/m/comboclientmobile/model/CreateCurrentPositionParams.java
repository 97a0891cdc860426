/*
 * Pairs an object id with a validity time as parameters for creating a current position.
 */
package pl.garbevio.m.comboclientmobile.model;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class CreateCurrentPositionParams {
    public int ObjId;
    public DateTime ValidityTime;

    public CreateCurrentPositionParams(int objId, DateTime date) {
        ObjId=objId;
        ValidityTime=date;
    }

}
