/*
 * Turns the reservable object list into a horizontal strip by swapping in a horizontal layout, a
 * ClientObjListAdapter and a ScrollLinearLayoutManager. It also wraps any selection listener so
 * that selection flags and scrolling are handled before the caller is told. The layout manager is
 * stored in layoutManager2 when the base class asks for it, and the wrapped listener later scrolls
 * through that field. So createLayoutManager must have run before a selection change arrives.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;

import app.adapter.ClientObjListAdapter;

import java.util.List;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ScrollLinearLayoutManager;

import app.async.ItemAdapter;

public class ReservableObjElementHorizontalRecyclerFragment extends ReservableObjElementRecyclerFragment {

    /**
     * Set only by createLayoutManager and read by the selection wrapper to scroll.
     */
    protected ScrollLinearLayoutManager layoutManager2;

    @Override
    protected ItemAdapter<ClientObjDataExtended> createAdapter(List<ClientObjDataExtended> items, ItemAdapter.ItemListener<ClientObjDataExtended> itemListener) {
        return new ClientObjListAdapter(getActivity(), items, itemListener);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_horizontal_recycler;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The false argument lays items out in list order rather than reversed.
        return layoutManager2 = new ScrollLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void setSelectionListener(final ItemAdapter.ItemListener<ClientObjDataExtended> listener) {
       // Every callback tolerates a null listener: the call is simply not forwarded, and canUndo
       // then reports false.
       super.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>()      {

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder holder, ClientObjDataExtended value, int position) {
                if(listener != null)
                    listener.onItemAction(holder, value, position);
            }

            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder holder, ClientObjDataExtended newItem, ClientObjDataExtended previousItem) {
                // Flags are updated before the caller's listener runs, so the caller already sees
                // previousItem deselected and newItem selected.
                if(previousItem != null)
                        previousItem.setSelected(false);
                if(newItem != null) {
                    newItem.setSelected(true);
                    // Scrolls to the new item's index in the current list, so selecting the third
                    // item scrolls to position 2.
                    layoutManager2.smoothScrollToPosition(recyclerView,
                            null,
                            getItems().indexOf(newItem));
                }

                if(listener != null)
                    listener.onSelectionChanged(holder, newItem, previousItem);
            }

           @Override
           public boolean canUndo() {
               return listener != null ?
               listener.canUndo() : false;
           }

           @Override
           public void onItemRemoved(ItemAdapter.ItemViewHolder holder, ClientObjDataExtended item, int position) {
               if(listener != null)
                   listener.onItemRemoved(holder, item, position);
           }

           @Override
           public void onItemReplaced(ClientObjDataExtended new_obj, ClientObjDataExtended old_obj) {
               if(listener != null)
                   listener.onItemReplaced(new_obj, old_obj);
           }
       });
    }
}
