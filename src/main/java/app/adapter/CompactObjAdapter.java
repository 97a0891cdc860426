/*
 * Binds a compact row for each ClientObjDataExtended. The adapter hands every view type the
 * compactObjItem layout and a CompactObjViewHolder. The holder looks up its views once in its
 * constructor and fills them in bindContent. Undo is switched off for these rows, and the row root
 * serves as both the content view and the transition view.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.async.ItemAdapter.ItemCallback;
import app.async.ItemAdapter.ItemListener;
import app.async.ItemAdapter.ItemViewHolder;
import app.async.ItemAdapter.ItemViewHolder.UndoBehavior;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class CompactObjAdapter extends ItemAdapter<ClientObjDataExtended>
{
    public static class CompactObjViewHolder extends ItemViewHolder<ClientObjDataExtended>
    {
        protected LinearLayout rootLayout;

        protected ObjImageView objImage;
        protected TextView nameText;
        protected TextView distanceText;
        protected TextView priceText;

        /**
         * View references are looked up once here, so bindContent only sets values. A missing id
         * leaves its field null, and the first bind that uses that field then fails.
         */
        public CompactObjViewHolder(Context context, View view, long undoTimeout, ItemCallback callback)
        {
            super(context, view, false, undoTimeout, callback);

            rootLayout = (LinearLayout)view.findViewById(ViewIds.rootLayout);

            objImage = (ObjImageView)view.findViewById(ViewIds.objImage);
            nameText = (TextView)view.findViewById(ViewIds.nameText);
            distanceText = (TextView)view.findViewById(ViewIds.distanceText);
            priceText = (TextView)view.findViewById(ViewIds.priceText);
        }

        @Override
        protected void bindContent(ClientObjDataExtended item)
        {
            // A null item is not cleared out: the views keep whatever they showed before.
            if(item == null)
                return;

            objImage.setData(item);
            nameText.setText(item.getName(context));

            priceText.setText("200 "+context.getString(StringIds.currencySuffix));
        }

        @Override
        public View getContentView()
        {
            return rootLayout;
        }

        @Override
        public View getTransitionView()
        {
            return rootLayout;
        }

        @Override
        protected int getUndoTextId()
        {
            return -1;
        }

        @Override
        public UndoBehavior getUndoBehavior()
        {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(ClientObjDataExtended item)
        {
            // The ObjId is used as text, so id 42 gives "42". A null item yields no transition
            // name.
            return item != null ? Integer.toString(item.ObjId) : null;
        }
    }

    private int layoutRes;

    public CompactObjAdapter(FragmentActivity context, List<ClientObjDataExtended> items, ItemListener itemListener)
    {
        super(context, items, false, itemListener);

        layoutRes = LayoutIds.compactObjItem;
    }

    @Override
    protected int getLayoutId(int viewType)
    {
        return layoutRes;
    }

    /**
     * The view type is ignored. Every row gets the same layout, the same holder class and the same
     * undo timeout of 100.
     */
    @Override
    protected ItemViewHolder<ClientObjDataExtended> createViewHolder(Context context, View view, ItemCallback<ClientObjDataExtended> callback, int viewType)
    {
        return new CompactObjViewHolder(context, view, 100, callback);
    }


}
