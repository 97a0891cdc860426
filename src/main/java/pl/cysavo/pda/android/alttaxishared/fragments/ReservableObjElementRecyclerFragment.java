/*
 * Base list of ClientObjDataExtended items drawn by ObjListAdapter in the shared fragment_recycler
 * layout. The horizontal variant extends it and overrides the layout, layout manager and adapter,
 * while keeping the recycler id and the null progress container from here.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import app.res.ViewIds;
import app.res.LayoutIds;

import app.adapter.ObjListAdapter;

import java.util.List;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;

public class ReservableObjElementRecyclerFragment extends BaseRecyclerFragment2<ClientObjDataExtended> {

  	@Override
	protected FrameLayout getProgressContainer() {
		return null;
	}

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_recycler;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recycler_view;
    }

    @Override
    protected ItemAdapter<ClientObjDataExtended> createAdapter(List<ClientObjDataExtended> items, ItemAdapter.ItemListener<ClientObjDataExtended> itemListener) {
        // Subclasses replace this adapter, so code in this class must not assume the adapter is an
        // ObjListAdapter.
        return new ObjListAdapter(getActivity(), items, itemListener);
    }
}
