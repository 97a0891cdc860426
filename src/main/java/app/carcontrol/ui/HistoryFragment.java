/*
 * Base for fragments that list history records for a time range supplied by a hosting
 * ClientDataSource. On attach the fragment casts its context to ClientDataSource, registers itself
 * as a history listener and installs a selection listener that forwards clicks and selection
 * changes to subclass hooks; on detach both are removed. When the host delivers extended history
 * data, the subclass converts it to list items, and the list is refreshed along with its
 * empty-state view. The start and stop times travel through the saved-instance bundle, so a
 * recreated fragment reports the same range.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.data.HistoryExtendedData;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;
import app.async.ListItem;
import app.monitoring.ClientDataSource;
import app.monitoring.HistoryListener;
import app.res.ViewIds;

public abstract class HistoryFragment<T extends ListItem> extends BaseRecyclerFragment2<T> implements HistoryListener {
    /**
     * The range reported to the host through getStartTime and getEndTime, set with setTimeRange or
     * restored in onCreate.
     */
    protected DateTime startTime;
    protected DateTime stopTime;
    protected ClientDataSource host;
    /**
     * The last data received from the host, kept alongside the converted items.
     */
    protected HistoryExtendedData extendedData;

    public void setTimeRange(DateTime startTime, DateTime stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    protected abstract ItemAdapter<T> createAdapter(FragmentActivity activity, List<T> items, ItemAdapter.ItemListener<T> listener);

    @Override
    protected final ItemAdapter<T> createAdapter(List<T> items, ItemAdapter.ItemListener<T> listener) {
        // Bridges the base class factory to the subclass variant that also needs the activity;
        // getActivity returns null while the fragment is not attached.
        return createAdapter(getActivity(), items, listener);
    }

    @Override
    public void onHistoryExtended(HistoryExtendedData extendedData) {
        this.extendedData = extendedData;
        // Replaces the whole list with the subclass conversion of the new data.
        setItems(convertData(extendedData));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the hosting activity implements ClientDataSource.
        host = (ClientDataSource) context;
        setSelectionListener(new ItemAdapter.ItemListener<T>() {
            @Override
            public void onItemReplaced(T oldPersit, T item) {

            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<T> vh, T item, int pos) {
                // host is null after onDetach, so late callbacks are dropped.
                if(host != null)
                    onItemClicked(host, item, vh, pos);
            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<T> vh, T item, int pos) {

            }

            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<T> vh, T prev, T current) {
                if(host != null)
                    onItemSelected(host, prev, vh);
            }

            @Override
            public boolean canUndo() {
                return false;
            }
        });
        host.addHistoryListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            // Runs only on recreation; a fresh fragment keeps whatever setTimeRange stored.
            startTime = (DateTime)savedInstanceState.getSerializable(START_TIME_BUNDLE_KEY);
            stopTime = (DateTime)savedInstanceState.getSerializable(STOP_TIME_BUNDLE_KEY);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setSelectionListener(null);
        // Must run before host is cleared, because the host still holds this fragment as a
        // listener.
        host.removeHistoryListener(this);
        host = null;
    }

    protected abstract void onItemClicked(ClientDataSource host, T data, ItemAdapter.ItemViewHolder<T> vh, int pos);

    protected abstract void onItemSelected(ClientDataSource host, T prev, ItemAdapter.ItemViewHolder<T> vh);

    protected final static String START_TIME_BUNDLE_KEY = "START_TIME_BUNDLE_KEY";
    protected final static String STOP_TIME_BUNDLE_KEY = "STOP_TIME_BUNDLE_KEY";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(START_TIME_BUNDLE_KEY, startTime);
        outState.putSerializable(STOP_TIME_BUNDLE_KEY, stopTime);
    }



    @Override
    protected void updateAdapter() {
        super.updateAdapter();
        if(recyclerView != null) {
            // The empty view is looked up in the recycler view's parent, so the subclass id must
            // belong to a view there. A null or empty list shows it; otherwise it is hidden.
            if(items == null || items.size() == 0)
                ((View)recyclerView.getParent()).findViewById(getEmptyViewId()).setVisibility(View.VISIBLE);
            else
                ((View)recyclerView.getParent()).findViewById(getEmptyViewId()).setVisibility(View.GONE);
        }
    }

    protected abstract int getEmptyViewId();

    protected abstract ArrayList<T> convertData(HistoryExtendedData extendedData);

    @Override
    protected FrameLayout getProgressContainer() {
        return (FrameLayout) getView().findViewById(ViewIds.progressContainer);
    }

    @Override
    public DateTime getStartTime() {
        return startTime;
    }

    @Override
    public DateTime getEndTime() {
        return stopTime;
    }
}
