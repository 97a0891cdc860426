/*
 * Hosts a RecyclerView of ListItem rows for subclasses that supply the layout, the RecyclerView id
 * and the adapter. initRecyclerView, run from onCreateView, sets up the layout manager, an
 * optional decoration, the listener and the adapter, while setItems and applyFilter push a new
 * list or filter text into that adapter. When a selection listener is set, it is told whenever
 * scrolling stops which items are first and last fully visible, and if it reports canUndo, swiped
 * rows are marked for removal with a painted background, an icon and a gap fill during animations.
 * Scroll requests made before the view exists are kept and replayed.
 */
package app.async;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.async.ListItem;
import pl.cysavo.tools.ui.ScrollLinearLayoutManager;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.ColorIds;

public abstract class BaseRecyclerFragment2<T extends ListItem> extends ProgressFragment {

    protected RecyclerView recyclerView;
    protected ItemAdapter<T> adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with the adapter through createAdapter and setItems; null until setItems runs and
     * again after onDetach, while positionOfId, refreshAllItems and the idle-scroll callback
     * dereference it without a null check.
     */
    protected List<T> items = null;
    /**
     * Last filter text, kept so setItems can run it again over a replaced list; null means no
     * filter is applied.
     */
    protected String filter = null;
    protected ItemAdapter.ItemListener<T> selectionListener;
    /**
     * Id of the latest scroll request, replayed by initRecyclerView only when above zero; setItems
     * and onDetach reset it to zero, so a new list drops the request.
     */
    private long pendingId = 0;
    /**
     * The one scroll listener bindListener has added, held so a later bind can remove it before
     * adding another.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private boolean fixedSize = true;
    /**
     * Initialised while this class is being constructed, so a subclass override of the hook runs
     * before that subclass's own fields are set.
     */
    private boolean scrollEnabled = isScrollEnabledByDefault();

    /**
     * Hook for the starting scroll state that createLayoutManager hands to the layout manager.
     */
    protected boolean isScrollEnabledByDefault() {
        return true;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    /**
     * Removing the old scroll listener first keeps repeated calls from stacking listeners, and a
     * null listener just unbinds; the adapter's listener is updated even when rv is null.
     */
    private void bindListener(RecyclerView rv, ItemAdapter.ItemListener<T> listener) {
        if (rv != null && scrollListener != null) {
            rv.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        if (listener != null && rv != null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Acts only when scrolling stops and the layout manager is the
                    // ScrollLinearLayoutManager made by the default createLayoutManager; a
                    // subclass returning another manager gets no callbacks.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof ScrollLinearLayoutManager) {
                        int pos1 = ((ScrollLinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

                        // Each end item is null when its position is -1, meaning no row is fully
                        // visible, or lies past the list: with 3 items and a last fully visible
                        // position of 3, item2 is null.
                        T item = (pos1 >= 0 && items.size() > ((ScrollLinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition()) ?
                                items.get(((ScrollLinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition()) : null;
                        T item2 = (((ScrollLinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() >= 0
                                && items.size() > ((ScrollLinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()) ?
                                items.get(((ScrollLinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()) : null;
                        // Reports the first and last fully visible items, either of which may be
                        // null.
                        listener.onItemReplaced(item, item2);
                    }
                }


            };
            rv.addOnScrollListener(scrollListener);

            // Swipe handling and the gap-filling decoration are added only for listeners that can
            // undo.
            if (listener.canUndo()) {
                attachSwipeCallback(listener);
                attachDecoration();
            }
        }

        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract ItemAdapter<T> createAdapter(List<T> data, ItemAdapter.ItemListener<T> listener);

    /**
     * Returns -1 when no row is fully visible; needs the view to exist and its layout manager to
     * be a LinearLayoutManager, or the cast fails.
     */
    public int getSelectedPosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }


    /**
     * Linear scan over items by getId, returning the first match or -1 when the id is absent.
     */
    private int positionOfId(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void attachSwipeCallback(final ItemAdapter.ItemListener<T> listener) {

        // Drag directions are 0 and swiping is allowed left or right, so rows can be swiped but
        // not dragged.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    // Drawing resources are built on the first onChildDraw and reused for every
                    // later frame.
                    Drawable background;
                    Drawable icon;
                    int iconMargin;
                    boolean initialized;

                    private void initDrawables() {
                        background = new ColorDrawable(getContext().getResources().getColor(ColorIds.BACKGROUND));
                        icon = androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableIds.ICON);
                        icon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                        iconMargin = (int) getResources().getDimension(DimenIds.ICON_MARGIN);
                        initialized = true;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    // The swiped position goes to the adapter together with the direction; in the
                    // other branch the row is rebound at its position instead.
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        int swipedPosition = viewHolder.getAdapterPosition();
                        // Rows whose behavior is NoUndo are not marked pending; they are rebound instead.
                        if (((ItemAdapter.ItemViewHolder<T>) viewHolder).getUndoBehavior() != ItemAdapter.ItemViewHolder.UndoBehavior.NoUndo) {
                            adapter.markPendingRemoval(swipedPosition, swipeDir);
                        } else {
                            adapter.notifyItemChanged(swipedPosition);
                        }
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Returning 0 direction flags stops a row already pending removal from
                        // being swiped again; the position check skips holders without an adapter
                        // position, which is -1.
                        int position = viewHolder.getAdapterPosition();
                        // only allow swipe left/right if the position is not "next to be removed" (pending).
                        if (position >= 0 && adapter.isPendingRemoval(position)) {
                            return 0;
                        } else {
                            return super.getSwipeDirs(recyclerView, viewHolder);
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                  RecyclerView.ViewHolder vh, float dx, float dy, int actionState, boolean isCurrentlyActive) {

                        final View itemView = vh.itemView;

                        // nothing is drawn for a view without adapter position (removed view)
                        int pos = vh.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }

                        if (!initialized) {
                            initDrawables();
                        }

                        // draw background
                        if (dx > 0) {
                            // The background covers only the strip uncovered by the swipe: with
                            // the row spanning 0 to 1080 and dx of -300 it runs from 780 to 1080,
                            // and with dx of 300 from 0 to 300.
                            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dx, itemView.getBottom());
                        } else {
                            background.setBounds(itemView.getRight() + (int) dx, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        }
                        background.draw(c);

                        // draw intermediate icon
                        int intrinsicHeight = itemView.getBottom() - itemView.getTop();
                        // The icon is a square of its intrinsic width, inset by iconMargin from
                        // the row's right edge whatever the swipe direction and centred
                        // vertically: a 200-pixel row with a 48-pixel icon puts its top 76 pixels
                        // below the row's top.
                        int intrinsicWidth = icon.getIntrinsicWidth();
                        int intrinsicWidth2 = icon.getIntrinsicWidth();
                        int left = itemView.getRight() - iconMargin - intrinsicWidth;
                        int right = itemView.getRight() - iconMargin;
                        int top = itemView.getTop() + (intrinsicHeight - intrinsicWidth2) / 2;
                        int bottom = top + intrinsicWidth2;
                        icon.setBounds(left, top, right, bottom);
                        icon.draw(c);

                        // Called last so the translated row is drawn over the background and icon.
                        super.onChildDraw(c, recyclerView, vh, dx, dy, actionState, isCurrentlyActive);
                    }

                };

        // Each call attaches a new ItemTouchHelper to the current recyclerView.
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);
    }


    /**
     * Does nothing when there is no adapter or the item has no bound view holder.
     */
    public void dismissItem(T item) {
        ItemAdapter.ItemViewHolder<T> viewHolder = getViewHolder(item);
        if (viewHolder != null) {
            // rebinds the item to its view holder
            viewHolder.bind(item);
        }
    }

    public ItemAdapter.ItemViewHolder<T> getViewHolder(T item) {
        return adapter != null ? adapter.getViewHolder(item) : null;
    }

    /**
     * The text is stored even without an adapter, so setItems can reapply it later.
     */
    public void applyFilter(String filter) {
        this.filter = filter;
        if (adapter != null) {
            adapter.getFilter().filter(filter);
        }
    }

    /**
     * Null when there are no items or the first fully visible position falls outside the list;
     * getSelectedPosition needs the view to exist.
     */
    public T getSelectedItem() {
        return items == null || getSelectedPosition() < 0 || items.size() <= getSelectedPosition() ? null : items.get(getSelectedPosition());
    }

    /**
     * Applies the current scrollEnabled, so a value set before the view exists takes effect here.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getActivity());
        layoutManager.setScrollEnabled(scrollEnabled);
        return layoutManager;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Locates the row with indexOf, so matching uses the item's equals.
     */
    public final void refreshItem(T item) {
        if (adapter != null && items != null && item != null) {
            adapter.notifyItemChanged(items.indexOf(item));
        }
    }


    /**
     * The id is stored as well so initRecyclerView repeats the scroll when the view is rebuilt;
     * items must already be set for positionOfId.
     */
    public void scrollToId(long id) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(positionOfId(id));
        }
        pendingId = id;
    }

    /**
     * Like scrollToId but places the row offset pixels from the list's start edge, casting the
     * layout manager to LinearLayoutManager.
     */
    public void scrollToIdWithOffset(long id, int offset) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(positionOfId(id), offset);
        }
        pendingId = id;
    }

    /**
     * Inflates without attaching to container, since the fragment framework adds the returned view
     * itself, then wires the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        initRecyclerView(root);
        return root;
    }

    /**
     * Drops list, listener and adapter; a null adapter makes the next updateAdapter call
     * createAdapter afresh.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        items = null;
        pendingId = 0;
        selectionListener = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        adapter = null;
    }


    /**
     * Order matters: updateAdapter must hand the new list to the adapter before the stored filter
     * is run against it.
     */
    public void setItems(List<T> items) {
        this.items = items;
        pendingId = 0;
        updateAdapter();
        if (filter != null) {
            applyFilter(filter);
        }
    }


    /**
     * Stored for layout managers created later, and pushed into the current one when it is a
     * ScrollLinearLayoutManager.
     */
    public void setScrollEnabled(boolean enable) {
        scrollEnabled = enable;
        if (layoutManager != null && layoutManager instanceof ScrollLinearLayoutManager) {
            ((ScrollLinearLayoutManager) layoutManager).setScrollEnabled(scrollEnabled);
        }
    }

    /**
     * Without a view the listener is only stored, and initRecyclerView binds it once the view is
     * built.
     */
    public void setSelectionListener(ItemAdapter.ItemListener<T> selectionListener) {
        this.selectionListener = selectionListener;
        if (recyclerView != null) {
            bindListener(recyclerView, selectionListener);
        }
    }

    public void updateItem(T item) {
        if (adapter != null) {
            adapter.setSelectedItem(item);
        }
    }


    /**
     * The layout manager is set before bindListener because the scroll callback reads the
     * layoutManager field, and the adapter is attached before the pending scroll so the position
     * can be reached.
     */
    protected void initRecyclerView(View root) {
        recyclerView = (RecyclerView) root.findViewById(getRecyclerViewId());
        recyclerView.setHasFixedSize(isFixedSize());
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }

        if (selectionListener != null) {
            bindListener(recyclerView, selectionListener);
        }
        updateAdapter();
        if (pendingId > 0) {
            recyclerView.scrollToPosition(positionOfId(pendingId));
        }
    }

    /**
     * Creates the adapter once with the current items and listener and later only swaps its list;
     * an adapter already attached is notified rather than set again.
     */
    protected void updateAdapter() {
        if (adapter == null) {
            adapter = createAdapter(items, selectionListener);
        } else {
            adapter.setItems(items);
        }
        if (recyclerView != null) {
            RecyclerView.Adapter curr = recyclerView.getAdapter();
            if (curr != adapter) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebinds every item that has a bound holder, then refreshes the whole adapter and redraws;
     * items must not be null.
     */
    public void refreshAllItems() {
        for (T item : items) {
            dismissItem(item);
        }
        refreshAdapter();
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }


    /**
     * Hook for a subclass decoration; the default null adds none.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }


    /**
     * Layout inflated by onCreateView; it must contain a RecyclerView with the id from
     * getRecyclerViewId.
     */
    protected abstract int getLayoutResId();

    protected abstract int getRecyclerViewId();


    /**
     * Paints the background colour into the space a removed row leaves while the item animator
     * closes it.
     */
    private void attachDecoration() {
        final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {

            private Drawable background;
            private boolean initialized;

            private void initDrawables() {
                background = new ColorDrawable(getContext().getResources().getColor(ColorIds.BACKGROUND));
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initialized) {
                    initDrawables();
                }

                // These zeros are kept when an animation runs but no child is translated, so the
                // drawn rect then has zero height.
                int left = 0;
                int right = 0;
                int top = 0;
                int bottom = 0;
                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {
                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    left = 0;
                    right = parent.getWidth();

                    // this we need to find out
                    int childCount = parent.getLayoutManager().getChildCount();
                    // Children with negative translationY sit above their final place and are
                    // moving down; the loop keeps the last of these and the first child moving up,
                    // whose edges bound the gap.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // Example: a view moving down with bottom 400 and translationY -100 gives top
                    // 300, and a view moving up with top 400 and translationY 80 gives bottom 480,
                    // so the band from 300 to 480 is painted.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }

                super.onDraw(c, parent, state);
            }

        };

        recyclerView.addItemDecoration(decoration);
    }


}
