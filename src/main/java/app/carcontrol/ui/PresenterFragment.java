/*
 * Base for fragments that show a single item through an ItemAdapter.ItemViewHolder, the presenter.
 * createView inflates the layout, asks the subclass for a presenter, attaches the stored item
 * callback and binds the stored data. Setters called later push their values into the presenter
 * once it exists.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;

public abstract class PresenterFragment<T> extends TransitionNameFragment {
    /**
     * Zero means getLayoutRes is used; a nonzero value set with setLayoutRes takes its place.
     */
    protected int layoutRes = 0;

    protected abstract ItemAdapter.ItemViewHolder<T> createPresenter(Context context, FragmentManager fragmentManager, View view, ItemAdapter.ItemCallback<T> listener);


    protected ItemAdapter.ItemCallback<T> listener;
    protected ItemAdapter.ItemViewHolder<T> presenter;
    protected T data;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes == 0 ? getLayoutRes() : layoutRes, parent, false);
        presenter = createPresenter(getActivity(), getChildFragmentManager(), view, listener);
        presenter.attachClickListeners(listener);
        presenter.bind(data);
        // The presenter's item view becomes the fragment's root.
        return presenter.getItemView();
    }

    /**
     * Before the view exists, or while not added, the value is only stored. createView
     * binds it later.
     */
    public void setData(T data) {
        this.data = data;
        if(presenter != null && isAdded())
            presenter.bind(data);
    }

    public void setItemCallback(ItemAdapter.ItemCallback<T> listener) {
        this.listener = listener;
        // Before the presenter exists the callback is only stored, and createView attaches it.
        if(this.presenter != null)
            this.presenter.attachClickListeners(listener);
    }
    protected abstract int getLayoutRes();

    public ItemAdapter.ItemViewHolder<T> getPresenter() {
        return this.presenter;
    }

    public void refreshData() {
        if(this.presenter != null)
            this.presenter.bind(data);
    }

    @Override
    public View getTransitionView() {
        // Null until createView has built the presenter.
        return this.presenter != null ? this.presenter.getTransitionView() : null;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
}
