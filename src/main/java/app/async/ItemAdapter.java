/*
 * Abstract RecyclerView adapter for ListItem rows that adds filtering, single selection, delayed
 * removal with undo, and reuse of inflated row views. Items come in through the constructor or
 * setItems into both items and visibleItems, and getFilter later swaps in a filtered copy as
 * visibleItems. onCreateViewHolder takes a free cached view or inflates one and lets the subclass
 * build the holder. onBindViewHolder shows either the normal row or its undo state and records the
 * holder so getViewHolder can find it. markPendingRemoval starts a timer that ends in removeItem
 * unless the undo button cancels it first, and holder clicks come back through ItemCallback to
 * update selectedItem and the ItemListener.
 */
package app.async;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.async.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class ItemAdapter<T extends ListItem> extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder<T>> implements Filterable
{
    /**
     * Receives the adapter's events: removals with the undo code recorded by markPendingRemoval (0
     * if there was none), action codes forwarded from holders, and selection changes together with
     * the previously selected item.
     */
    public interface ItemListener<T>
    {
        void onItemRemoved(ItemViewHolder<T> h, T t, int undoCode);
        void onItemAction(ItemViewHolder<T> h, T t, int code);
        void onSelectionChanged(ItemViewHolder<T> h, T t, T oldT);
        void onItemReplaced(T t, T newT);
        boolean canUndo();
    }

    /**
     * Link from a holder back to its adapter; the implementation built in onCreateViewHolder turns
     * onItemSelected into a selection change and forwards onItemAction to the ItemListener.
     */
    public interface ItemCallback<T>
    {
        void onItemSelected(ItemViewHolder<T> h, T t);
        void onItemAction(ItemViewHolder<T> h, T t, int code);
    }

    /**
     * The constructor calls the abstract and overridable id hooks before the subclass constructor
     * body or field initializers have run, so those hooks must not depend on subclass fields.
     */
    public static abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder
    {
        /**
         * Static, so every holder shares it; the no-argument Handler binds to the Looper of the
         * thread that first initializes this class, and delayed selection clicks are posted there.
         */
        static Handler undoHandler = new Handler();

        protected T item;
        protected View itemView;
        protected ItemCallback callback;
        protected Context context;
        protected RelativeLayout undoLayout;
        protected Button undoButton;
        protected TextView textView;
        protected boolean undoable;
        /**
         * Delay in milliseconds before a click is delivered as onItemSelected; zero or less
         * delivers it at once.
         */
        protected long undoTimeout;
        /**
         * While null, bind sets the transition view's name from getTransitionName(t) on every
         * bind; once set here, bind leaves it alone.
         */
        protected String transitionName;

        /**
         * NoUndo allows the undo views to be absent; Standard hides the content view and shows
         * undoLayout with text and button; Custom hands the undo listener to bindCustomUndo,
         * though the constructor still requires undoLayout.
         */
        public enum UndoBehavior
        {
            NoUndo,
            Standard,
            Custom
        }

        abstract public ItemAdapter.ItemViewHolder.UndoBehavior getUndoBehavior();
        abstract protected void bindContent(T t);
        abstract public View getContentView();
        abstract public View getTransitionView();
        abstract protected String getTransitionName(T t);

        public T getItem() {
            return item;
        }

        /**
         * -1 is View.NO_ID, for which findViewById returns null, so these defaults only suit
         * NoUndo.
         */
        protected int getUndoButtonId() {
            return -1;
        }

        protected int getUndoTextId() {
            return -1;
        }

        protected int getMessageViewId() {
            return -1;
        }

        protected int getUndoLayoutId() {
            return -1;
        }

        /**
         * Called from bind only when a different object, by identity, is bound to this holder.
         */
        protected void onItemChanged(T oldT, T newT) {}
        /**
         * For Custom undo; the listener given here cancels the pending removal and restores the
         * row.
         */
        protected void bindCustomUndo(T t, View.OnClickListener listener) {}

        public ItemViewHolder(Context c, View v, boolean undoable, long undoTimeout, ItemCallback callback) {
            super(v);
            v.setClickable(true);
            v.setFocusable(true);
            this.undoable = undoable;
            this.undoTimeout = undoTimeout;
            this.context = c;
            this.itemView = v;

            // Fails at construction rather than at the first undo bind when a Standard or Custom
            // holder lacks its layout.
            undoLayout = (RelativeLayout) v.findViewById(getUndoLayoutId());
            if(undoLayout == null) {
                if (getUndoBehavior() != UndoBehavior.NoUndo) {
                    throw new RuntimeException("getMainUndoLayout must return valid view if undoBehavior is other than NoUndo");
                }
            }

            undoButton = (Button) v.findViewById(getUndoButtonId());    // if not NoUndo, this must be available!
            // Standard undo writes getUndoTextId into this view, so it must exist for that
            // behavior.
            textView = (TextView) v.findViewById(getMessageViewId());
            attachClickListeners(callback);
        }

        /**
         * The click listeners capture the callback parameter, not the field, so assigning
         * this.callback alone does not redirect clicks; calling this method again installs new
         * listeners.
         */
        public void attachClickListeners(ItemCallback callback) {
            this.callback = callback;

            // For ScrollView and NestedScrollView the click listener goes to their first child,
            // for all other views to the root view.
            if (itemView instanceof ScrollView) {
                ((ScrollView) itemView).getChildAt(0).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (callback != null)
                        {
                            // The item is read when the runnable runs, not at click time: with a
                            // 300 ms timeout and a rebind 100 ms after the click, the selection
                            // goes to the newly bound item.
                            if(ItemViewHolder.this.undoTimeout > 0) {
                                undoHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callback.onItemSelected(ItemViewHolder.this, ItemViewHolder.this.item);
                                    }
                                }, ItemViewHolder.this.undoTimeout);
                            } else {
                                callback.onItemSelected(ItemViewHolder.this, ItemViewHolder.this.item);
                            }

                        }
                    }
                });
            } else if (itemView instanceof NestedScrollView) {
                ((NestedScrollView) itemView).getChildAt(0).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (callback != null)
                        {
                            if(ItemViewHolder.this.undoTimeout > 0) {
                                undoHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callback.onItemSelected(ItemViewHolder.this, ItemViewHolder.this.item);
                                    }
                                }, ItemViewHolder.this.undoTimeout);
                            } else {
                                callback.onItemSelected(ItemViewHolder.this, ItemViewHolder.this.item);
                            }
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (callback != null)
                        {
                            if(ItemViewHolder.this.undoTimeout > 0) {
                                // Only this branch disables the view during the delay, which
                                // blocks a second tap; in the scroll-view branches two taps within
                                // the timeout post two selections.
                                itemView.setEnabled(false);
                                undoHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callback.onItemSelected(ItemViewHolder.this, ItemViewHolder.this.item);
                                        itemView.setEnabled(true);
                                    }
                                }, ItemViewHolder.this.undoTimeout);

                            } else {
                                callback.onItemSelected(ItemViewHolder.this, ItemViewHolder.this.item);

                            }
                        }
                    }
                });
            }
        }


        public void setTransitionName(String transitionName) {
            this.transitionName = transitionName;

            if(getTransitionView() != null) {
                getTransitionView().setTransitionName(transitionName);
            }
        }

        /**
         * Resets undo state first because a reused holder may last have shown a row awaiting
         * removal.
         */
        public void bind(T t) {

            if(undoLayout != null) undoLayout.setVisibility(View.GONE);
            if(getContentView() != null) getContentView().setVisibility(View.VISIBLE);

            // subclasses get notified through onItemChanged when the bound item changes
            if(item != t) {
                T oldVal = item;
                item = t;
                onItemChanged(oldVal, t);
            }

            // Runs on every bind, even when the item is unchanged, which is how selection changes
            // refresh a row.
            bindContent(t);

            // default transitionName, unless one was set explicitly
            if(transitionName == null) {
                if(getTransitionView() != null) getTransitionView().setTransitionName(getTransitionName(t));
            }

        }

        /**
         * Puts the row into its undo state; item is set directly, so onItemChanged and bindContent
         * are not called, and for NoUndo the previous content stays as it was.
         */
        public void bindWithListener(final T t, final View.OnClickListener listener)
        {
            item = t;
             switch(getUndoBehavior())
             {
                 case NoUndo:
                     break;
                 case Standard:
                     getContentView().setVisibility(View.GONE);
                     undoLayout.setVisibility(View.VISIBLE);
                     // getUndoTextId is used as a string resource id.
                     textView.setText(getUndoTextId());
                     undoButton.setOnClickListener(listener);
                     break;
                 case Custom:
                     bindCustomUndo(t, listener);
                     break;
             }
        }

        public View getItemView() {
            return itemView;
        }

    }

    /**
     * Held per adapter instance and keyed by layout id. A cached view is handed out again only
     * while it has no parent and no holder of the current list owns it: a holder the list keeps
     * in its cache or pool has a detached view too.
     */
    public HashMap<Integer, ArrayList<View>> viewCache = new HashMap<>();
    /**
     * Views are added when handed to a holder and cleared all at once only in
     * onDetachedFromRecyclerView, so during one attachment each cached view goes to at most one
     * holder.
     */
    private HashSet<View> heldViews = new HashSet<>();

    protected Context context = null;
    /**
     * When false, viewCache and heldViews are never touched and every holder inflates a fresh
     * view.
     */
    private boolean recycle = true;
    /**
     * The full list the filter reads from; visibleItems is what positions index into.
     */
    protected List<T> items = null;
    protected List<T> visibleItems = null;
    /**
     * Items waiting to be removed, mapped to their undo code; membership makes onBindViewHolder
     * show the undo state. Lookups use T's equals and hashCode.
     */
    protected HashMap<T, Integer> pendingUndo = new HashMap<>();
    protected Handler handler = new Handler();
    /**
     * Removal timers by item, kept so the undo button can cancel the right one.
     */
    protected HashMap<T, Runnable> pendingRunnables = new HashMap<>();
    /**
     * Last holder bound for each item; an entry goes stale once that holder is rebound to another
     * item, which getViewHolder checks.
     */
    private HashMap<T, ItemViewHolder<T>> holders = new HashMap<>();

    protected abstract int getLayoutId(int viewType);
    protected abstract ItemViewHolder<T> createViewHolder(Context parent, View v, ItemCallback<T> callback, int viewType);

    /**
     * Copies items while holding that list's lock, then tests the copy, so code that synchronizes
     * on the same list cannot change it mid-iteration; this runs on the Filter's worker thread.
     */
    private List<T> filterItems(CharSequence constraint) {
        List<T> filteredList = new ArrayList<T>();
        List<T> all = items;
        List<T> source;
        synchronized (all) {
            source = new ArrayList<T>(all);
        }

        for (T item : source)
        {
            if (item.meetsCondition(constraint))
            {
                filteredList.add(item);
            }
        }
        return filteredList;
    }


    protected T selectedItem;
    protected ItemListener listener;

    /**
     * items and visibleItems start as the caller's same list object, so removeItem also removes
     * from the caller's list until a filter publishes a separate list.
     */
    public ItemAdapter(Context c, List<T> itemList, boolean recycle, ItemListener<T> listener)
    {
        this.context = c;
        this.recycle = recycle;
        this.items = itemList;
        this.visibleItems = itemList;
        this.listener = listener;
    }

    public boolean isPendingRemoval(int position) {
        T item = visibleItems.get(position);
        return pendingUndo.containsKey(item);
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder<T> holder, int position)
    {
        // The undo listener cancels the item's timer, clears its pending state and rebinds it at
        // its current index, looked up again because the row may have moved since binding.
        final T item = visibleItems.get(position);
        if(pendingUndo.containsKey(item)) {
            holder.bindWithListener(item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Runnable pendingRunnable = pendingRunnables.get(item);
                    pendingRunnables.remove(item);
                    if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
                    pendingUndo.remove(item);
                    // this will rebind the row in "normal" state
                    notifyItemChanged(visibleItems.indexOf(item));
                }
            });
        } else {
            holder.bind(item);
        }
        // Both branches do the same thing. Removing first makes the new item object the key too;
        // put alone would keep an older equal key and only replace the holder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holders.remove(item);
            holders.put(item, holder);
        } else {
            holders.remove(item);
            holders.put(item, holder);
        }
    }

    @Override
    public ItemViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View v = null;

        if(recycle) {

            // The first request for a layout id creates its empty list; later requests scan it for
            // a view with no parent that is not held.
            ArrayList<View> layouts = viewCache.get(getLayoutId(viewType));
            if (layouts != null) {
                for (View l : layouts) {
                    if (l.getParent() == null && !heldViews.contains(l)) {
                        v = l;
                        break;
                    }
                }

            } else {
                viewCache.put(getLayoutId(viewType), new ArrayList<View>());
            }
        }

        if(v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            // Cached so it can be handed out again after heldViews is cleared.
            if (recycle) viewCache.get(getLayoutId(viewType)).add(v);
        }
        if (recycle) heldViews.add(v);

        // An adapter made before its fragment was attached has no context: the list's own serves.
        if (context == null) context = parent.getContext();
        // Selection example: with A selected and B clicked, selectedItem becomes B, the listener
        // gets (h, B, A), A's holder is rebound if it still shows A, then B's holder is rebound.
        return createViewHolder(context, v, new ItemCallback<T>() {
            @Override
            public void onItemSelected(ItemViewHolder<T> h, T t)
            {
                T oldSelectedItem = ItemAdapter.this.selectedItem;
                ItemAdapter.this.selectedItem = t;

                if(listener != null) listener.onSelectionChanged(h, t, oldSelectedItem);
                if(oldSelectedItem != null) {
                    ItemViewHolder<T> oldHolder = getViewHolder(oldSelectedItem);
                    if(oldHolder != null) oldHolder.bind(oldSelectedItem);
                }
                h.bind(t);
            }

            @Override
            public void onItemAction(ItemViewHolder<T> h, T t, int code)
            {
                if(listener != null) listener.onItemAction(h, t, code);
            }
        }, viewType);


    }

    public void markPendingRemoval(int position, final int undoCode) {

        // A second call for an item that is already pending does nothing, keeping its first undo
        // code and timer; notifyItemChanged makes onBindViewHolder show the undo state.
        final T item = visibleItems.get(position);
        if(!pendingUndo.containsKey(item)) {
            pendingUndo.put(item, undoCode);
            notifyItemChanged(position);

            // Handler for removing row after 'undoable' time
            Runnable pendingRemovalRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The index is looked up when the timer fires because filtering or other
                    // removals may have shifted it; if the item is gone (-1) nothing happens.
                    int index = visibleItems.indexOf(item);
                    if(index >= 0) {
                        removeItem(index);
                    }
                }
            };
            // Undo window is a fixed 4000 ms.
            handler.postDelayed(pendingRemovalRunnable, 4000);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Removes from visibleItems only, reporting the stored undo code or 0; the item's entry in
     * pendingRunnables stays, and its timer later finds no index and does nothing.
     */
    public void removeItem(int position) {
        T item = visibleItems.get(position);
        int undoCode=0;
        if(pendingUndo.containsKey(item)) {
            undoCode = pendingUndo.get(item);
            pendingUndo.remove(item);
        }
        if(visibleItems.contains(item)) {
            synchronized (visibleItems) {
                visibleItems.remove(position);
            }
            notifyItemRemoved(position);
            // Rebinds the rows that moved up so their holders reflect their new positions.
            notifyItemRangeChanged(position, visibleItems.size());
            if(listener != null) listener.onItemRemoved(null, item, undoCode);
        }
    }

    /**
     * Clears selection without telling the listener; pending removals and their timers remain and
     * will search the new list by equals.
     */
    public void setItems(List<T> newItems) {
        visibleItems = newItems;
        items = newItems;

        selectedItem = null;

        notifyDataSetChanged();

    }

    /**
     * The listener hears about the change before the rows are rebound; its holder is null when the
     * selected item is not bound.
     */
    public void setSelectedItem(T selected) {
        T oldSelectedItem = selectedItem;
        selectedItem = selected;

        ItemListener l = listener;
        if(l != null) {
            ItemViewHolder<T> h = selected != null ? getViewHolder(selected) : null;
            l.onSelectionChanged(h, selected, oldSelectedItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Binds directly, outside the adapter's notify cycle, and only if the item currently has a
     * holder.
     */
    public void rebindItem(T item) {
        ItemViewHolder<T> vh = getViewHolder(item);
        if(vh != null) vh.bind(item);
    }

    /**
     * Returns null when the recorded holder has since been rebound to a non-equal item.
     */
    public ItemViewHolder<T> getViewHolder(T item) {
        ItemViewHolder<T> h = holders.get(item);
        return (h != null && item.equals(h.getItem())) ? h : null;
    }

    /**
     * A new Filter each call; publishResults, run on the UI thread, replaces visibleItems with the
     * filtered copy and leaves items untouched, so later removals no longer reach the full list.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<T> filteredResults = filterItems(charSequence);
                FilterResults result = new FilterResults();
                result.values = filteredResults;
                return result;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                visibleItems = (List<T>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The list drops its holders with the adapter, so their views are free again.
        heldViews.clear();
    }

    @Override
    public void onViewDetachedFromWindow(ItemViewHolder<T> holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The holder callbacks read this field at call time, so a new listener also applies to holders
     * created earlier.
     */
    public void setListener(ItemListener<T> listener) {
        this.listener = listener;
    }
}
