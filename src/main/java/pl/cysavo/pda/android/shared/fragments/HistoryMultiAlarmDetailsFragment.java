/*
 * Shows simple-event details and follows live updates from the host activity. Attaching registers
 * this fragment as a simple-event listener on the activity, and detaching unregisters it.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;

import app.carcontrol.ui.SimpleEventFragment2;
import app.monitoring.ClientDataSource;
import app.monitoring.SimpleEventListener;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class HistoryMultiAlarmDetailsFragment extends SimpleEventFragment2 implements SimpleEventListener {

    private ClientDataSource host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ClientDataSource; otherwise the cast throws a
        // ClassCastException during attach.
        host = (ClientDataSource) context;
        host.addSimpleEventListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering must pair with the registration in onAttach, or the host keeps a reference
        // to a detached fragment.
        host.removeSimpleEventListener(this);
        host = null;
    }

    @Override
    public void onSimpleEvent(ClientSimpleEventData old, ClientSimpleEventData altered) {
        // Only the new `altered` event is shown; the `old` value is ignored.
        showItem(altered, true);
    }
}
