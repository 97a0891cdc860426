package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import resources.LayoutIds;
import resources.ViewIds;

import adapter.BaseDataAdapter;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.BaseData;

import app.async.BaseRecyclerFragment2;
import app.async.UndoableAdapter;

public class BaseRecyclerFragment extends BaseRecyclerFragment2<BaseData> {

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
    protected UndoableAdapter<BaseData> createAdapter(List<BaseData> items, UndoableAdapter.ItemListener<BaseData> itemListener) {
        return new BaseDataAdapter(getLifecycleActivity(), items, itemListener);
    }
}
