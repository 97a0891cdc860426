/*
 * Shows StaggeredGridItem entries in a vertical staggered grid inside a RecyclerView. It gives the
 * base recycler fragment the adapter, layout manager, layout and recycler view id that it asks
 * for. The column count defaults to 2 and can be changed with setSpanCount.
 */
package app.fragments;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;
import app.clientlist.StaggeredGridAdapter;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.List;

import pl.cysavo.pda.android.shared.data.StaggeredGridItem;

public class StaggeredGridFragment extends BaseRecyclerFragment2<StaggeredGridItem> {

    private int spanCount = 2;

    /**
     * The value is read only in createLayoutManager, so it affects only layout managers created
     * after this call.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    protected FrameLayout getProgressContainer() {
        return null;
    }

    @Override
    protected ItemAdapter<StaggeredGridItem> createAdapter(List<StaggeredGridItem> entries, ItemAdapter.ItemListener<StaggeredGridItem> listener) {
        return new StaggeredGridAdapter(getActivity(), entries, listener);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_staggered_grid;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.staggered_grid_recycler;
    }
}
