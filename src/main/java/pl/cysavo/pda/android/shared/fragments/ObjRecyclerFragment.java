/*
 * Lists client objects in a recycler by giving BaseRecyclerFragment2 a ClientObjListAdapter, the
 * object-list layout and a recycler id.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.widget.FrameLayout;

import java.util.List;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;
import app.clientlist.ClientObjListAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class ObjRecyclerFragment extends BaseRecyclerFragment2<ClientObjDataExtended> {

    @Override
    protected FrameLayout getProgressContainer() {
        // Returns null, so no progress container is passed to the base class.
        return null;
    }

    @Override
    protected ItemAdapter<ClientObjDataExtended> createAdapter(
            List<ClientObjDataExtended> data,
            ItemAdapter.ItemListener<ClientObjDataExtended> listener) {
        // Each call makes a new adapter over the given data and listener, using
        // `LayoutIds.itemObj` as the row layout.
        return new ClientObjListAdapter(getActivity(), data, LayoutIds.itemObj, listener);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragmentObjList;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recyclerView;
    }
}
