/*
 * Shows one SummaryRow through a SummaryRowHolder created by the PresenterFragment base from the
 * summary-details layout. The class is marked deprecated.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.carcontrol.ui.PresenterFragment;
import app.clientlist.SummaryRowHolder;
import app.res.LayoutIds;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

@Deprecated
public class SummaryDetailsFragment extends PresenterFragment<SummaryRow> {

    /**
     * Read when the presenter is created and passed to the holder as its title.
     */
    private String title;

    @Override
    protected ItemAdapter.ItemViewHolder<SummaryRow> createPresenter(Context ctx, FragmentManager manager, View view, ItemAdapter.ItemCallback<SummaryRow> listener) {
        // Undo is disabled (`false`, timeout `0`) and the holder's flag argument is `true`.
        return new SummaryRowHolder(ctx, view, false, 0, true, title, listener);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragmentSummaryDetails;
    }
}
