/*
 * List of an object's media entries, with a compact text form for logging.
 */
package pl.cysavo.tools.icons;

import java.util.ArrayList;

public class ObjMediaDataList extends ArrayList<ObjMediaData> {
    @Override
    public String toString() {
        // Only the first entry is described, with its content cut to at most 30 characters or
        // shown as null when missing. An empty list prints "empty".
        if (size() == 0)
            return "empty";
        else
            return get(0).ObjId + ": " + get(0).Type + ", " + get(0).ContentType + ", "
                    + (get(0).Content == null ? null : get(0).Content.substring(0, Math.min(30, get(0).Content.length())));
    }
}
