package app.carcontrol.ui;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.async.ItemAdapter;
import app.clientlist.DataPagerAdapter;

/**
 * Pages through a list of items, one presenter fragment a page. The fragment is the adapter's data
 * source; items, the click callback and the animation duration may be set before the view exists, and what
 * createAdapter reads until the first items are given.
 */
public abstract class DataPagerFragment<T> extends Fragment implements DataPagerAdapter.DataSource<T> {
    protected final ArrayList<T> items = new ArrayList<>();
    protected ViewPager pager;
    protected DataPagerAdapter<T> adapter;
    protected ItemAdapter.ItemCallback<T> itemCallback;
    protected long animationDuration = -1;

    protected abstract DataPagerAdapter<T> createAdapter();

    @Override
    public ArrayList<T> getData() {
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutTransition(new LayoutTransition());
        if (animationDuration >= 0)
            root.getLayoutTransition().setDuration(animationDuration);

        pager = new ViewPager(inflater.getContext());
        // FragmentStatePagerAdapter needs a container with an id.
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        attachAdapter();
        return root;
    }

    /**
     * The adapter is made once the view exists and items are given: the hosts set what createAdapter reads (the
     * item layout, the flags) once their data is in, after their layout has made this fragment's view.
     */
    private void attachAdapter() {
        if (adapter != null || pager == null || items.isEmpty())
            return;
        adapter = createAdapter();
        adapter.setClickListener(itemCallback);
        pager.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager = null;
        adapter = null;
    }

    /**
     * Replaces the pages' data; the pages that already exist are bound again.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null)
            items.addAll(newItems);
        attachAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            for (int i = 0; i < adapter.getCount(); i++)
                adapter.getItem(i);
        }
    }

    /**
     * Turns the pager to the page of item. An item that is not in the list is ignored.
     */
    public void showItem(T item, boolean smoothScroll) {
        int position = items.indexOf(item);
        if (pager != null && position >= 0)
            pager.setCurrentItem(position, smoothScroll);
    }

    public void setSelectedItem(T item, boolean smoothScroll) {
        showItem(item, smoothScroll);
    }

    /**
     * Takes effect for pages fetched after this call.
     */
    public void setItemCallback(ItemAdapter.ItemCallback<T> callback) {
        this.itemCallback = callback;
        if (adapter != null)
            adapter.setClickListener(callback);
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
        if (getView() instanceof ViewGroup && ((ViewGroup) getView()).getLayoutTransition() != null)
            ((ViewGroup) getView()).getLayoutTransition().setDuration(duration);
    }

    /**
     * The presenter of the page shown, or null while there is no page.
     */
    public Fragment getCurrentPageFragment() {
        if (pager == null || adapter == null || adapter.getCount() == 0)
            return null;
        return adapter.getItem(pager.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    public PresenterFragment<T> getPresenter() {
        return (PresenterFragment<T>) getCurrentPageFragment();
    }
}
