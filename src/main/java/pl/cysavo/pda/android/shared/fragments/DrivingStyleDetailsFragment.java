/*
 * Shows one driving-style record through a DrivingStyleViewHolder that the PresenterFragment base
 * creates from this class's layout. The `selected` flag is set both at creation time and on a live
 * holder, so it can be changed before or after the view exists.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.carcontrol.ui.PresenterFragment;
import app.clientlist.DrivingStyleListAdapter;
import app.res.LayoutIds;

import pl.cysavo.pda.android.shared.data.DrivingStyleData;

public class DrivingStyleDetailsFragment extends PresenterFragment<DrivingStyleData> {

    /**
     * Defaults to true and is read when the holder is created, so a value set before the view
     * exists still takes effect.
     */
    private boolean selected = true;

    @Override
    protected ItemAdapter.ItemViewHolder<DrivingStyleData> createPresenter(
            Context ctx,
            FragmentManager manager,
            View view,
            ItemAdapter.ItemCallback<DrivingStyleData> listener) {
        // The `selected` flag is passed as the initial header state; undo is off (`false`, timeout
        // `0`).
        return new DrivingStyleListAdapter.DrivingStyleViewHolder(
                ctx,
                view,
                false,
                selected,
                0,
                listener);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragmentDrivingStyleDetails;
    }

    /**
     * Stores the flag and, when a presenter already exists, shows or hides its header at once. The
     * cast holds because createPresenter only builds DrivingStyleViewHolder instances.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (getPresenter() != null) {
            ((DrivingStyleListAdapter.DrivingStyleViewHolder) getPresenter()).setHeaderVisible(selected);
        }
    }
}
