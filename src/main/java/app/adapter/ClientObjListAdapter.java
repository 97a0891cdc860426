/*
 * Shows client objects as list rows on top of ItemAdapter: each row has an image, a name, a cost
 * line and a distance line, and looks different when the object is selected or cannot be selected.
 * The adapter gives one fixed row layout and builds a ClientObjViewHolder for each row. The holder
 * looks up its child views once in its constructor and fills them again in bindContent every time
 * a row is bound. A row's cost text comes from the item's ClientCostData when that is present, and
 * from its hourly usage cost when it is not.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.async.ItemAdapter;
import app.bitmap.ThemeResources;
import formatting.NumberFormats;
import res.AttrIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class ClientObjListAdapter extends ItemAdapter<ClientObjDataExtended> {

    /**
     * Keeps references to the row's child views so that each bind only sets their values and does
     * not search the view tree again.
     */
    public static class ClientObjViewHolder extends ItemAdapter.ItemViewHolder<ClientObjDataExtended> {
        protected FrameLayout frame;
        protected LinearLayout rootLayout;
        protected LinearLayout selectableLayout;
        protected ObjImageView objImage;
        protected ImageView selectedIcon;
        protected TextView notSelectableText;
        protected TextView nameText;
        protected ImageView fuelIcon;
        protected TextView costText;
        protected TextView distanceText;
        protected ImageView timeIcon;

        /**
         * Each view is found once here. findViewById returns null for an id that is not in the
         * layout, and bindContent would then throw when it uses that view.
         */
        public ClientObjViewHolder(Context context, View itemView, long animationDuration, ItemCallback listener) {
            super(context, itemView, false, animationDuration, listener);
            frame = (FrameLayout)itemView.findViewById(ViewIds.frame);
            rootLayout = (LinearLayout)itemView.findViewById(ViewIds.container);
            selectableLayout = (LinearLayout)itemView.findViewById(ViewIds.selectableLayout);
            objImage = (ObjImageView)itemView.findViewById(ViewIds.objImage);
            selectedIcon = (ImageView)itemView.findViewById(ViewIds.selectedIcon);
            notSelectableText = (TextView)itemView.findViewById(ViewIds.notSelectableText);
            nameText = (TextView)itemView.findViewById(ViewIds.objName);
            fuelIcon = (ImageView)itemView.findViewById(ViewIds.costIcon);
            costText = (TextView)itemView.findViewById(ViewIds.costText);
            distanceText = (TextView)itemView.findViewById(ViewIds.distanceText);
            timeIcon = (ImageView)itemView.findViewById(ViewIds.distanceIcon);
        }

        /**
         * The content view and the transition view are the same root layout.
         */
        @Override
        public View getContentView() { return rootLayout; }

        @Override
        public View getTransitionView() { return rootLayout; }

        /**
         * Rows offer no undo, so -1 is given as the undo text id.
         */
        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected int getUndoTextId() { return -1; }

        @Override
        protected void bindContent(ClientObjDataExtended item) {
            // A null item leaves the row showing whatever it was last bound to.
            if (item == null) return;
            rootLayout.setBackgroundResource(item.isSelected() ? DrawableIds.selectedItemBackground : DrawableIds.itemBackground);
            objImage.setData(item);
            selectedIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            // These two views always take opposite visibilities, so a row shows either the
            // selectable details or the not-selectable text, never both.
            notSelectableText.setVisibility(item.isSelectable() ? View.GONE : View.VISIBLE);
            selectableLayout.setVisibility(item.isSelectable() ? View.VISIBLE : View.GONE);
            nameText.setText(item.getName(context));
            if (item.ClientCostData != null) {
                // TotalCost is divided by 100 before formatting, so a TotalCost of 1250 is shown
                // as 12.5 with the currency after it. The fuel cost suffix is added only when
                // GroupFuelCostUnit is above zero, and the whole line is lowercased.
                costText.setText(context.getString(StringIds.costFormat, NumberFormats.priceFormat.format((double)(item.ClientCostData.TotalCost / 100.0f)) + " " + context.getString(StringIds.currency) + (item.GroupFuelCostUnit > 0.0d ? " + " + context.getString(StringIds.fuelCost) : "")).toLowerCase());
                // A positive included distance such as 20 shows "20 km", followed by the cost for
                // each further kilometre. Otherwise the row shows the no-included-distance text.
                if (item.ClientCostData.DistanceIncludedInTotalCost > 0)
                    distanceText.setText(context.getString(StringIds.includedDistanceFormat, item.ClientCostData.DistanceIncludedInTotalCost + " km", NumberFormats.formatWithUnit(item.ClientCostData.CostPerKilometerNotIncludedInTotalCost, context.getString(StringIds.distanceUnit)).toLowerCase()));
                else
                    distanceText.setText(context.getString(StringIds.noIncludedDistance).toLowerCase());
            } else {
                // Without cost data, the hourly usage cost is turned into a cost per minute, so
                // 30.0 per hour is shown as 0.5 per minute. The distance text in this branch is
                // set straight from the resource id and is not lowercased.
                costText.setText(NumberFormats.formatWithUnit(item.GroupUsageCostPerHour / 60.0d, context.getString(StringIds.perMinuteUnit)).toLowerCase());
                distanceText.setText(StringIds.noIncludedDistance);
            }
            // A selected row takes its text colour from a theme attribute, and any other row takes
            // it from a fixed colour resource.
            int textColor = item.isSelected() ? ThemeResources.getThemeData(context, AttrIds.selectedItemTextColor) : context.getResources().getColor(ColorIds.itemText);
            nameText.setTextColor(textColor);
            costText.setTextColor(textColor);
            distanceText.setTextColor(textColor);
            // All four state sets map to the same colour, so both icons are tinted with the row's
            // text colour whatever their state.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled},
                    new int[] {-android.R.attr.state_enabled},
                    new int[] {-android.R.attr.state_checked},
                    new int[] { android.R.attr.state_pressed}
            };
            int[] colors = new int[] {textColor, textColor, textColor, textColor};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            fuelIcon.setImageTintList(colorStateList);
            timeIcon.setImageTintList(colorStateList);
        }

        @Override
        protected String getTransitionName(ClientObjDataExtended item) {
            // The transition name is the object id, which ties the row to a view in a
            // shared-element transition.
            if (item != null)
                return Integer.toString(item.ObjId);
            else
                return null;
        }
    }

    private int layoutId;

    public ClientObjListAdapter(androidx.fragment.app.FragmentActivity activity, List<ClientObjDataExtended> itemList, ItemListener listener) {
        super(activity, itemList, false, listener);
        // The layout id is set once in the constructor and returned for every view type.
        layoutId = LayoutIds.clientObjListItem;
    }

    @Override
    protected int getLayoutId(int viewType) { return layoutId; }

    @Override
    protected ItemViewHolder<ClientObjDataExtended> createViewHolder(Context context, View itemView, ItemCallback<ClientObjDataExtended> listener, int viewType) {
        // Every row is built with an animation duration of 100 and the adapter's listener, which
        // is passed through unchanged.
        return new ClientObjViewHolder(context, itemView, 100, listener);
    }
}
