package app.clientlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.bitmap.ResourceCache;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.MenuData;

/**
 * Feeds the main menu rows. Every item uses the same layout and holder, so viewType is ignored.
 */
public class MenuAdapter extends ItemAdapter<MenuData> {

    /**
     * Creates the adapter that feeds the main menu rows.
     *
     * @param context host activity used for layout inflation and resources.
     * @param data list of menu items to display.
     * @param listener callback invoked on item click and long-click actions.
     */
    public MenuAdapter(FragmentActivity context, List<MenuData> data, ItemAdapter.ItemListener<MenuData> listener) {
        super(context, data, false, listener);
    }

    /**
     * Returns the layout id used for menu rows.
     *
     * @param viewType adapter view type.
     * @return layout resource id for menu items.
     */
    @Override
    protected int getLayoutId(int viewType) {
        return LayoutIds.menuRow;
    }

    /**
     * Creates a menu item view holder bound to the inflated view.
     *
     * @param context context used for formatting and resources.
     * @param view inflated menu row view.
     * @param callback callback forwarding row interactions.
     * @param viewType adapter view type.
     * @return menu item view holder.
     */
    @Override
    protected ItemAdapter.ItemViewHolder<MenuData> createViewHolder(Context context, View view, ItemAdapter.ItemCallback<MenuData> callback, int viewType) {
        // Menu holders are created non-undoable, and getUndoBehavior also returns NoUndo.
        return new MenuItemHolder(context, view, false, 100L, callback);
    }

    /**
     * View holder for a single menu item rendered in the main menu list.
     */
    public static class MenuItemHolder extends ItemAdapter.ItemViewHolder<MenuData> {

        //region Private fields
        private LinearLayout container;
        private ImageView iconView;
        private TextView titleText;
        private TextView detailsText;
        //endregion Private fields
        /**
         * Creates a menu row holder for the provided row view.
         *
         * @param context host context used for resources and formatting.
         * @param view inflated menu item view.
         * @param undoable undo flag passed to the base holder.
         * @param undoTimeout undo timeout passed to the base holder.
         * @param callback callback forwarding menu click and long-click events.
         */
        public MenuItemHolder(Context context, View view, boolean undoable, long undoTimeout, ItemAdapter.ItemCallback<MenuData> callback) {
            super(context, view, undoable, undoTimeout, callback);
            container = view.findViewById(ViewIds.menuContainer);
            iconView = view.findViewById(ViewIds.menuIcon);
            titleText = view.findViewById(ViewIds.menuTitle);
            detailsText = view.findViewById(ViewIds.menuDetails);

            // Click listeners are attached once here, not on every bind, so the callback given at
            // construction serves the holder for its whole life.
            attachClickListeners(callback);
        }

        //region Public methods
        /**
         * Binds menu item data to the holder views.
         *
         * @param data menu item data to render.
         */
        @Override
        protected void bindContent(MenuData data) {
            // On a null item the views keep whatever the holder showed last.
            if(data == null) {
                return;
            }

            // All three fields are resource ids. The icon goes through ResourceCache, and the two
            // texts are resolved by TextView.setText(int), so each must name an existing resource.
            iconView.setImageDrawable(ResourceCache.getDrawable(context, data.imageResId));
            titleText.setText(data.titleResId);
            detailsText.setText(data.detailsResId);
        }

        /**
         * Returns the primary row container used for layout and transitions.
         *
         * @return content view holding the menu row.
         */
        @Override
        public View getContentView() {
            return container;
        }

        /**
         * Returns the view target for enter/exit transitions.
         *
         * @return transition target view.
         */
        @Override
        public View getTransitionView() {
            return container;
        }

        /**
         * Determines whether undo is enabled for this row.
         *
         * @return undo behavior policy for the holder.
         */
        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(MenuData item) {
            // The key is the title resource id, so two items with the same title share a key.
            return item != null ? Long.toString(item.titleResId) : null;
        }
        //endregion Public methods
    }

}
