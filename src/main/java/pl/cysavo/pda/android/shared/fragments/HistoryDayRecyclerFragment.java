/*
 * Lists history days in a recycler by supplying BaseRecyclerFragment2 with a HistoryDayAdapter, a
 * layout and a recycler id. The day recycler embedded by HistoryAgendaFragment is found and cast
 * to this type.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.widget.FrameLayout;

import java.util.List;

import app.async.ItemAdapter;
import app.clientlist.HistoryDayAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

import app.async.BaseRecyclerFragment2;

public class HistoryDayRecyclerFragment extends BaseRecyclerFragment2<HistoryDayData> {
    @Override
    protected FrameLayout getProgressContainer() {
        // No progress container; null is passed to the base class.
        return null;
    }

    @Override
    protected ItemAdapter<HistoryDayData> createAdapter(List<HistoryDayData> data,
                                                            ItemAdapter.ItemListener<HistoryDayData> listener) {
        // Builds the day adapter over the given list with the flag `true` and the item listener,
        // bound to the host activity.
        return new HistoryDayAdapter(getActivity(), data,
                true, listener);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragmentHistoryDayList;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.historyDayRecycler;
    }
}
