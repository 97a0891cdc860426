/*
 * Feeds a fragment pager from a DataSource, with one PresenterFragment per list position.
 * Subclasses only say how to build a presenter. This class caches one presenter per position and,
 * on every getItem or instantiateItem, pushes the current record and the click listener into it,
 * so a page reflects the data source at the moment it is requested. The page count follows the
 * size of the data source's list.
 */
package app.clientlist;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.async.ItemAdapter.ItemCallback;
import app.carcontrol.ui.PresenterFragment;

public abstract class DataPagerAdapter<T> extends FragmentStatePagerAdapter {
    private DataSource<T> dataSource;
    /**
     * Keyed by page position; entries are never removed, so a position reuses the same presenter
     * instance for the adapter's lifetime.
     */
    private HashMap<Integer, PresenterFragment<T>> presenterCache = new HashMap<>();
    private ItemCallback<T> clickListener;

    public interface DataSource<E> {
        ArrayList<E> getData();
    }

    public DataPagerAdapter(FragmentManager fm, DataSource<T> dataSource) {
        super(fm);
        this.dataSource = dataSource;
    }

    public abstract PresenterFragment<T> createPresenter();

    /**
     * The listener reaches presenters only when they are next returned from getItem or
     * instantiateItem, so pages already created keep the previous one until then.
     */
    public void setClickListener(ItemCallback<T> listener) {
        this.clickListener = listener;
    }

    @Override
    public PresenterFragment<T> getItem(int position) {
        if (!presenterCache.containsKey(position))
            presenterCache.put(position, createPresenter());
        PresenterFragment<T> presenter = presenterCache.get(position);
        // Positions beyond the current list size get null data instead of throwing.
        presenter.setData(dataSource.getData().size() > position ? dataSource.getData().get(position) : null);
        presenter.setItemCallback(clickListener);
        return presenter;
    }

    @Override
    public PresenterFragment<T> instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state rather than one from
        // getItem, so data and listener are applied again here to keep restored pages current.
        PresenterFragment<T> presenter = (PresenterFragment<T>)super.instantiateItem(container, position);
        presenter.setData(dataSource.getData().get(position));
        presenter.setItemCallback(clickListener);
        return presenter;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return dataSource.getData() == null ? 0 : dataSource.getData().size();
    }
}
