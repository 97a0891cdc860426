/*
 * Shows Bluetooth object entries as a recycler list. The shared BaseRecyclerFragment2 base calls
 * these hooks to get the adapter, the layout and the recycler view id.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.widget.FrameLayout;

import java.util.List;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;
import app.clientlist.BluetoothListAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.shared.data.BluetoothObjData;

public class BluetoothObjRecyclerFragment extends BaseRecyclerFragment2<BluetoothObjData> {

    @Override
    protected FrameLayout getProgressContainer() {
        // Returns null, so the base class gets no progress container for this list.
        return null;
    }

    @Override
    protected ItemAdapter<BluetoothObjData> createAdapter(List<BluetoothObjData> data, ItemAdapter.ItemListener<BluetoothObjData> listener) {
        // Each call builds a new BluetoothListAdapter over the given data and listener, bound to
        // the host activity.
        return new BluetoothListAdapter(getActivity(), data, listener);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragmentBluetoothObjList;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recyclerView;
    }
}
