/*
 * Callback for a simple event change, given the previous and new event.
 */
package app.monitoring;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public interface SimpleEventListener {

    void onSimpleEvent(ClientSimpleEventData prevData, ClientSimpleEventData data);
}
