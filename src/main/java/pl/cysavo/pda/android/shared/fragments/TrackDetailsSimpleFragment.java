/*
 * Shows one extended client track in the simple track-details layout. Binding is delegated to
 * ClientTrackAdapter's TrackViewHolder.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.carcontrol.ui.PresenterFragment;
import app.res.LayoutIds;
import app.clientlist.ClientTrackAdapter;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class TrackDetailsSimpleFragment extends PresenterFragment<ClientTrackDataExtended> {
    private ClientObjData clientObj;

    @Override
    protected int getLayoutRes() {
        return LayoutIds.li_track_details_simple;
    }

    @Override
    protected ItemAdapter.ItemViewHolder<ClientTrackDataExtended> createPresenter(Context context, final FragmentManager fragmentManager, View view, ItemAdapter.ItemCallback<ClientTrackDataExtended> callback) {
        // The holder gets the fragment's activity rather than the supplied context, with the
        // clientObj field passed through as stored.
        return new ClientTrackAdapter.TrackViewHolder(getActivity(), null, view, false, 0, false, false, false, clientObj, false, callback, null);
    }
}
