/*
 * Shows one HistoryDayData item in a detail layout through a
 * HistoryDayAdapter.HistoryDayDetailHolder, which the PresenterFragment base creates and binds.
 * The two display flags are read only when that holder is built.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.clientlist.HistoryDayAdapter;
import app.res.LayoutIds;

import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

public class HistoryDayFragment extends PresenterFragment<HistoryDayData> {
    /**
     * Call the setters before the view is created: createPresenter reads both flags once, so later
     * changes don't reach an existing holder.
     */
    private boolean showDetails = true;
    private boolean showMarkers = false;

    public void setShowDetails(boolean details) {
        this.showDetails = details;
    }

    public void setShowMarkers(boolean markers) {
        this.showMarkers = markers;
    }

    @Override
    protected ItemAdapter.ItemViewHolder<HistoryDayData> createPresenter(Context activity, FragmentManager fragmentManager, View view, ItemAdapter.ItemCallback<HistoryDayData> listener) {
        return new HistoryDayAdapter.HistoryDayDetailHolder(activity, view, showDetails, showMarkers, listener);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.historyDayDetail;
    }

}
