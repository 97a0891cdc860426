/*
 * Binds BaseData items into two-line rows. The adapter gives every view type the shared two-line
 * layout and wraps each inflated row in a BaseDataViewHolder. The holder looks up its two text
 * views once and fills them on each bind. Each holder is built with a zero undo timeout and hands
 * the adapter's callback on to the base holder.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.BaseData;

/**
 * Rows of the base list (BaseRecyclerFragment): the base name and its address, two lines. A tap
 * selects the base; no row offers undo.
 */
public class BaseDataAdapter extends ItemAdapter<BaseData> {

    public static class BaseDataViewHolder extends ItemAdapter.ItemViewHolder<BaseData> {
        protected TextView nameText;
        protected TextView addressText;

        public BaseDataViewHolder(Context context, View itemView, long undoTimeout, ItemCallback<BaseData> callback) {
            super(context, itemView, false, undoTimeout, callback);
            nameText = (TextView) itemView.findViewById(ViewIds.firstLine);
            addressText = (TextView) itemView.findViewById(ViewIds.secondLine);
        }

        @Override
        public View getContentView() { return itemView; }

        @Override
        public View getTransitionView() { return null; }

        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected void bindContent(BaseData item) {
            // A null item returns before touching the views, so a recycled row keeps the text from
            // its previous bind.
            if (item == null) return;
            nameText.setText(item.Name);
            addressText.setText(item.Address);
        }

        @Override
        protected String getTransitionName(BaseData item) {
            // The base's numeric id, as decimal text, names the row for transitions: Id 17 gives
            // "17". A null item gives null.
            return item != null ? Integer.toString(item.Id) : null;
        }
    }

    public BaseDataAdapter(FragmentActivity activity, List<BaseData> items, ItemListener<BaseData> listener) {
        super(activity, items, false, listener);
    }

    @Override
    protected int getLayoutId(int viewType) { return LayoutIds.twoLineListItem; }

    @Override
    protected ItemViewHolder<BaseData> createViewHolder(Context context, View view, ItemCallback<BaseData> callback, int viewType) {
        return new BaseDataViewHolder(context, view, 0, callback);
    }
}
