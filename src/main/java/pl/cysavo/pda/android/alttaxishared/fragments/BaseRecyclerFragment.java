/*
 * Specializes BaseRecyclerFragment2 for BaseData rows. The base class gets its layout and recycler
 * view ids from these overrides and receives a null progress container. Each adapter comes from
 * createAdapter, which wraps the given list and listener in a BaseDataAdapter.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.adapter.BaseDataAdapter;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.BaseData;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;

public class BaseRecyclerFragment extends BaseRecyclerFragment2<BaseData> {

    @Override
	protected FrameLayout getProgressContainer() {
		// Returns no container for progress display.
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
    protected ItemAdapter<BaseData> createAdapter(List<BaseData> items, ItemAdapter.ItemListener<BaseData> itemListener) {
        return new BaseDataAdapter(getActivity(), items, itemListener);
    }
}
