/*
 * Callback for a record change, given the previous and the new record.
 */
package app.monitoring;

import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public interface RecListener {

    void onRecChanged(BravaRaData prevData, BravaRaData data);
}
