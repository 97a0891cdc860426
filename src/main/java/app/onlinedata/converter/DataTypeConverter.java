package app.onlinedata.converter;

import app.onlinedata.model.ObjEvent;

/**
 * Room type converter of ObjEvent.DataType: stored as its ordinal in the DataType column.
 */
public class DataTypeConverter {

    public static int fromDataType(ObjEvent.DataType dataType) {
        return dataType.ordinal();
    }

    public static ObjEvent.DataType toDataType(int value) {
        return ObjEvent.DataType.values()[value];
    }
}
