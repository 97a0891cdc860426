/*
 * Shows record details and follows updates from the host. The host activity, cast to
 * ClientDataSource, gets this fragment as a record listener on attach and loses it on detach.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;

import app.carcontrol.ui.RecDetailsFragment;
import app.monitoring.ClientDataSource;
import app.monitoring.RecListener;

import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class HistoryMultiRecDetailsFragment extends RecDetailsFragment implements RecListener {

    private ClientDataSource host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that is not a ClientDataSource fails with a ClassCastException.
        host = (ClientDataSource) context;
        host.addRecListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host.removeRecListener(this);
        host = null;
    }

    @Override
    public void onRecChanged(BravaRaData old, BravaRaData altered) {
        // Only the new record is displayed; `old` is not used.
        showItem(altered, true);
    }
}
