/*
 * Lists ServiceProblem items with a ServiceProblemAdapter whose selection mode can be switched at
 * any time. The flag is kept in selectionEnabled so that a later createAdapter passes it in. When
 * an adapter already exists, the change is pushed to it as well.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import app.res.ViewIds;
import app.res.LayoutIds;

import app.adapter.ServiceProblemAdapter;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;

public class ServiceProblemRecyclerFragment extends BaseRecyclerFragment2<ServiceProblem> {

    private boolean selectionEnabled = false;

    /**
     * Works before or after the adapter exists. The cast assumes adapter came from createAdapter,
     * which always builds a ServiceProblemAdapter.
     */
    public void setSelectionEnabled(boolean showBottomPanel) {
        this.selectionEnabled = showBottomPanel;
        if(adapter != null)
            ((ServiceProblemAdapter)adapter).setSelectionEnabled(showBottomPanel);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_service_problem_recycler;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recycler_view;
    }

    @Override
    protected FrameLayout getProgressContainer() {
        return null;
    }

    @Override
    protected ItemAdapter<ServiceProblem> createAdapter(List<ServiceProblem> items, ItemAdapter.ItemListener<ServiceProblem> itemListener) {
        return new ServiceProblemAdapter(getActivity(), items, selectionEnabled, itemListener);
    }
}
