package pl.cysavo.pda.android.shared.fragments;

import android.widget.FrameLayout;

import java.util.List;

import app.async.BaseRecyclerFragment2;
import app.async.UndoableAdapter;
import app.clientlist.ClientObjListAdapter;
import app.res.LayoutIds2;
import app.res.ViewIds;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * List fragment for client objects, using ClientObjListAdapter with the itemObj row layout.
 */
public class ObjRecyclerFragment extends BaseRecyclerFragment2<ClientObjDataExtended> {

    /**
     * Returns null, so this list provides no progress container of its own.
     */
    @Override
    protected FrameLayout getProgressContainer() {
        return null;
    }

    @Override
    protected UndoableAdapter<ClientObjDataExtended> createAdapter(
            List<ClientObjDataExtended> data,
            UndoableAdapter.ItemListener<ClientObjDataExtended> listener) {
        return new ClientObjListAdapter(getLifecycleActivity(), data, LayoutIds2.itemObj, listener);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.fragmentObjList;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recyclerView;
    }
}
