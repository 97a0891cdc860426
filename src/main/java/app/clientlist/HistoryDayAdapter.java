package app.clientlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.async.ItemAdapter;
import base.BaseApplication;
import app.bitmap.ResourceCache;
import formatting.NumberFormats;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.pawelkleczkowski.customgauge.CustomGauge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows history days as three row kinds chosen by view type: day detail rows, stop summary rows
 * and month header rows.
 */
public class HistoryDayAdapter extends ItemAdapter<HistoryDayData> {

    //region Private fields
    private boolean showDetails;
    //endregion Private fields

    /**
     * Creates the adapter for daily history items.
     *
     * @param context host context used for layout inflation.
     * @param days data source items.
     * @param details flag passed to the day rows for their counter panel.
     * @param listener callback invoked on item click and long-click actions.
     */
    public HistoryDayAdapter(Context context, List<HistoryDayData> days, boolean details, ItemListener<HistoryDayData> listener) {
        super(context, days, false, listener);
        // The flag is fixed for the adapter's lifetime and applies to every detail row it creates.
        showDetails = details;
    }

    /**
     * Returns the layout id for a specific view type.
     *
     * @param viewType adapter view type.
     * @return layout resource id used by the view holder.
     */
    @Override
    protected int getLayoutId(int viewType) {
        // This mapping and createViewHolder must stay in step: each view type needs a layout
        // containing the view ids its holder looks up.
        switch (viewType) {
            case 1:
                return LayoutIds.historyMonthRow;
            case 2:
                return LayoutIds.historyStopsRow;
            default:
                return LayoutIds.historyDayRow;
        }
    }

    /**
     * Creates a view holder corresponding to the requested view type.
     *
     * @param context context used by holders.
     * @param view inflated row view.
     * @param callback callback forwarding row interactions.
     * @param viewType adapter view type.
     * @return view holder associated with the row type.
     */
    @Override
    protected ItemViewHolder<HistoryDayData> createViewHolder(Context context, View view, ItemCallback<HistoryDayData> callback, int viewType) {
        switch (viewType) {
            case 1:
                return new HistoryMonthHolder(context, view, callback);
            case 2:
                return new HistoryDayStopsHolder(context, view, callback);
            default:
                // showDetails is passed on as the counter flag. The menu flag is always false
                // here, so detail rows built by this adapter never show the menu button.
                return new HistoryDayDetailHolder(context, view, showDetails, false, callback);
        }
    }

    /**
     * Returns the adapter view type for the provided position.
     *
     * @param position index of the item.
     * @return view type for the item at position.
     */
    @Override
    public int getItemViewType(int position) {
        // Days with zero distance get the stop summary row; all others, including negative
        // distances, get the detail row.
        if (items.get(position).Distance == 0) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * View holder showing stop summary information for simplified history rows.
     */
    public static class HistoryDayStopsHolder extends ItemAdapter.ItemViewHolder<HistoryDayData> {

        //region Private fields
        private LinearLayout stopsContainer;
        private TextView dateText;
        private TextView weekdayText;
        private TextView firstAddressText;
        private TextView secondAddressText;
        //endregion Private fields
        /**
         * Creates a stop summary row holder.
         *
         * @param context host context used for string formatting.
         * @param view inflated stop row view.
         * @param callback callback forwarding item click and long-click events.
         */
        public HistoryDayStopsHolder(Context context, View view, ItemAdapter.ItemCallback<HistoryDayData> callback) {
            super(context, view, true, 100L, callback);

            stopsContainer = view.findViewById(ViewIds.container);

            dateText = view.findViewById(ViewIds.dayText);
            weekdayText = view.findViewById(ViewIds.weekdayText);
            firstAddressText = view.findViewById(ViewIds.firstAddressText);
            secondAddressText = view.findViewById(ViewIds.secondAddressText);

        }
        //region Public methods
        /**
         * Binds stop location and date data for the row.
         *
         * @param item history day data within the stop summary.
         */
        @Override
        protected void bindContent(HistoryDayData item) {
            // Everything is reset first because holders are reused. A null item or a day without
            // address parts must not keep text from the previously bound day.
            dateText.setText(null);
            weekdayText.setText(null);
            firstAddressText.setText(StringIds.noStops);
            secondAddressText.setText(null);
            secondAddressText.setVisibility(View.GONE);

            if(item != null){
                // Pattern "d" gives the day of month without a leading zero, e.g. 7.
                dateText.setText(new SimpleDateFormat("d").format(item.Date.toDate()));
                // The weekday is formatted in the default locale, upper-cased, stripped of dots
                // and shortened, e.g. "niedz." becomes "NIEDZ" and then "ND".
                weekdayText.setText(new SimpleDateFormat("EEE").format(item.Date.toDate()).toUpperCase().replace(".","").replace("NIEDZ","ND"));
                // Only the first stop is shown: its first address part on the first line and, if
                // present, its second part on the second line. Further parts and further stops are
                // ignored.
                if(firstAddressText != null && secondAddressText != null && item.Stops != null && item.Stops.size() > 0 && item.Stops.get(0).AddressParts != null && item.Stops.get(0).AddressParts.size() > 0) {
                    firstAddressText.setText(item.Stops.get(0).AddressParts.get(0));
                    if(item.Stops.get(0).AddressParts.size() > 1) {
                        secondAddressText.setVisibility(View.VISIBLE);
                        secondAddressText.setText(item.Stops.get(0).AddressParts.get(1));
                    } else {
                        secondAddressText.setVisibility(View.GONE);
                    }
                } else {
                    firstAddressText.setText(StringIds.noStops);
                }
            }
        }

        /**
         * Returns the row container used for this stop summary.
         *
         * @return content view for the row.
         */
        @Override
        public View getContentView() {
            return stopsContainer;
        }

        /**
         * Returns the row container used for transitions.
         *
         * @return transition target view.
         */
        @Override
        public View getTransitionView() {
            return stopsContainer;
        }

        /**
         * Determines undo behavior for stop summary rows.
         *
         * @return undo behavior policy.
         */
        @Override
        public ItemAdapter.ItemViewHolder.UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(HistoryDayData item) {
            // The key is the day id; a null item yields a null key.
            return item != null ? Long.toString(item.getId()) : null;
        }
        //endregion Public methods

    }

    /**
     * View holder for month separators in the history adapter.
     */
    public static class HistoryMonthHolder extends ItemAdapter.ItemViewHolder<HistoryDayData> {

        //region Private fields
        private TextView monthText;
        private LinearLayout container;
        //endregion Private fields
        /**
         * Creates a month header row holder.
         *
         * @param context host context used for string formatting.
         * @param view inflated month row view.
         * @param callback callback forwarding row clicks.
         */
        public HistoryMonthHolder(Context context, View view, ItemAdapter.ItemCallback<HistoryDayData> callback) {
            super(context, view, true, 100L, callback);

            container = view.findViewById(ViewIds.container);
            monthText = view.findViewById(ViewIds.monthText);
        }
        //region Public methods
        /**
         * Binds month text shown in the row.
         *
         * @param item item whose date gives the month name.
         */
        @Override
        protected void bindContent(HistoryDayData item) {
            // A null item clears the text, so a reused header does not keep the previous month.
            if(item != null) {
                monthText.setText(DateHelper.GetMonthName(context, item.Date.getMonthOfYear(), true));
            } else {
                monthText.setText(null);
            }
        }

        /**
         * Returns the row container used for month separators.
         *
         * @return container view.
         */
        @Override
        public View getContentView() {
            return container;
        }

        /**
         * Returns the row container used for transitions.
         *
         * @return transition target view.
         */
        @Override
        public View getTransitionView() {
            return container;
        }

        /**
         * Month rows do not support undo behavior.
         *
         * @return undo behavior for month separators.
         */
        @Override
        public ItemAdapter.ItemViewHolder.UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(HistoryDayData item) {
            return item != null ? Long.toString(item.getId()) : null;
        }
        //endregion Public methods

    }

    /**
     * View holder rendering summary data for a single history day.
     */
    public static class HistoryDayDetailHolder extends ItemAdapter.ItemViewHolder<HistoryDayData> implements PopupMenu.OnMenuItemClickListener {

        //region Private fields
        private LinearLayout container;
        private View selectionMarker;
        private TextView dayText;
        private TextView weekdayText;
        private TextView distanceText;
        private TextView ratingText;
        private RatingBar ratingBar;
        private TextView durationText;
        private TextView stopsText;
        private CustomGauge safetyGauge;
        private CustomGauge economyGauge;
        private CustomGauge suspensionGauge;
        private ClientTrackAdapter.TrackViewHolder.CounterViewHolder alertsPanel;
        private ViewGroup companyTotalsRow;
        private ViewGroup privateTotalsRow;
        private ViewGroup companyRow;
        private TextView companyTotalText;
        private TextView privateTotalText;
        private ImageButton menuButton;
        private LinearLayout badgeRow;
        private HistoryDayData day;
        private boolean showCounters;
        private boolean showMenuButton;

        //endregion Private fields
        /**
         * Creates a day detail row holder.
         *
         * @param context host context used for formatting and resources.
         * @param view inflated detail row view.
         * @param canShowCounters flag passed to the counter panel.
         * @param canShowMenu true to show the per-day menu button.
         * @param callback callback forwarding row clicks and menu actions.
         */
        public HistoryDayDetailHolder(Context context, View view, boolean canShowCounters, boolean canShowMenu, ItemAdapter.ItemCallback<HistoryDayData> callback) {
            super(context, view, true, 100L, callback);
            showCounters = canShowCounters;
            showMenuButton = canShowMenu;

            container = view.findViewById(ViewIds.container);
            badgeRow = view.findViewById(ViewIds.badgeRow);
            // Badge visibility is decided once per holder. The row is hidden only when the
            // application instance exists and reports notifications disabled, so a later change
            // reaches only newly created holders.
            badgeRow.setVisibility(BaseApplication.getInstance()!=null && !BaseApplication.getInstance().isNotificationsEnabled() ? View.GONE : View.VISIBLE);

            selectionMarker = view.findViewById(ViewIds.selectionMarker);
            dayText = view.findViewById(ViewIds.dayText);
            weekdayText = view.findViewById(ViewIds.weekdayText);
            distanceText = view.findViewById(ViewIds.distanceText);
            ratingText = view.findViewById(ViewIds.ratingText);
            durationText = view.findViewById(ViewIds.durationText);
            stopsText = view.findViewById(ViewIds.stopsText);

            ratingBar = view.findViewById(ViewIds.ratingBar);
            ratingBar.setStepSize(0.1f);
            ratingBar.setNumStars(5);
            ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

            // The star layers are tinted as in RatingSummaryHolder: layer 0 with the empty color,
            // layers 1 and 2 with the filled color. The cast needs a LayerDrawable with at least
            // three layers.
            stars.getDrawable(2).setColorFilter(selectionMarker.getResources().getColor(ColorIds.starFilled), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(selectionMarker.getResources().getColor(ColorIds.starFilled), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(selectionMarker.getResources().getColor(ColorIds.starEmpty), PorterDuff.Mode.SRC_ATOP);

            safetyGauge = (CustomGauge)  view.findViewById(ViewIds.safetyGauge);
            economyGauge = (CustomGauge) view.findViewById(ViewIds.economyGauge);
            suspensionGauge = (CustomGauge) view.findViewById(ViewIds.suspensionGauge);

            alertsPanel = new ClientTrackAdapter.TrackViewHolder.CounterViewHolder(view);

            companyTotalsRow = view.findViewById(ViewIds.totalsRow);
            privateTotalsRow = view.findViewById(ViewIds.privateTotalsRow);
            companyRow = view.findViewById(ViewIds.companyRow);
            privateTotalText = view.findViewById(ViewIds.privateTotalText);
            companyTotalText = view.findViewById(ViewIds.companyTotalText);

            menuButton = view.findViewById(ViewIds.menuButton);
            // The menu button is optional in the layout; without it no popup can be opened.
            if(menuButton != null) {
                menuButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        showPopupMenu(v);
                    }
                });
            }
        }

        /**
         * Scales the color's own alpha and keeps its RGB, e.g. an opaque color (255) at 0.1 gets
         * alpha round(25.5) = 26.
         */
        private int withAlpha(int color, float alpha) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            int a = Color.alpha(color);
            return Color.argb(Math.round(a*alpha), r, g, b);
        }

        //region Public methods
        /**
         * Handles popup menu selections and forwards actions to the callback.
         *
         * @param item selected menu item.
         * @return true when the selection is handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the secondaryAction item maps to action 2; every other menu item is reported as
            // action 1.
            int actionType = (item.getItemId() == ViewIds.secondaryAction) ? 2 : 1;

            if(callback != null) {
                callback.onItemAction(HistoryDayDetailHolder.this, day, actionType);
            }

            // Returning true marks every selection as handled, even when no callback is set.
            return true;
        }

        /**
         * Displays the per-day popup menu anchored to the menu button.
         *
         * @param v anchor view for the popup menu.
         */
        public void showPopupMenu(View v) {
            // A new popup is built on every click, and it reports selections back to this holder
            // through onMenuItemClick.
            PopupMenu popup = new PopupMenu(context, v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(MenuIds.historyDayMenu);

            popup.show();
        }

        /**
         * Binds day details and gauge values for the row.
         *
         * @param item day data to display.
         */
        @Override
        protected void bindContent(HistoryDayData item) {
            day = item;

            // A null item hides the gauges, alert panel and totals, clears the texts and resets
            // the rating bar to zero.
            if(day == null) {
                container.setBackgroundColor(Color.TRANSPARENT);
                dayText.setText(null);
                weekdayText.setText(null);
                distanceText.setText(null);
                durationText.setText(null);

                if(stopsText != null) {
                    stopsText.setText(null);
                }

                ratingBar.setRating(0);

                if(safetyGauge != null) {
                    safetyGauge.setVisibility(View.GONE);
                }

                if(economyGauge != null) {
                    economyGauge.setVisibility(View.GONE);
                }

                if(suspensionGauge != null) {
                    suspensionGauge.setVisibility(View.GONE);
                }

                alertsPanel.getRoot().setVisibility(View.GONE);

                if(companyTotalsRow != null) {
                    companyTotalsRow.setVisibility(View.GONE);
                }
            } else {
                // The marker shows only for selected days in undoable holders. INVISIBLE rather
                // than GONE keeps its space, so rows do not shift when the selection changes.
                if(undoable && day.isSelected()) {
                    selectionMarker.setVisibility(View.VISIBLE);
                } else {
                    selectionMarker.setVisibility(View.INVISIBLE);
                }

                dayText.setText(new SimpleDateFormat("d").format(day.Date.toDate()));
                weekdayText.setText(new SimpleDateFormat("EEE").format(day.Date.toDate()).toUpperCase().replace(".","").replace("NIEDZ","ND"));
                // getItemViewType never sends zero distances to this holder, so the placeholder
                // appears only for negative distances.
                distanceText.setText(day.Distance >= 0 ? NumberFormats.numberFormat.format(day.Distance) + " " + context.getString(StringIds.distanceUnit) : " - ...");

                // WorkingTime is in seconds, and the Date constructor rolls them over into minutes
                // and hours. For example, 5400 gives "(1 h 30 min)" and 1500 gives "(25 min)".
                // Leftover seconds are dropped, and from 24 hours on the hour count restarts at 0.
                if(day.WorkingTime >= 3600) {
                    durationText.setText("(" + new SimpleDateFormat("H' h 'm' min'").format(new Date(0, 0, 0, 0, 0, day.WorkingTime)) + ")");
                } else {
                    durationText.setText("(" + new SimpleDateFormat("m' min'").format(new Date(0, 0, 0, 0, 0, day.WorkingTime)) + ")");
                }

                if(stopsText != null) {
                    if (day.Stops != null && day.Stops.size() > 0) {
                        stopsText.setText(day.getStopNamesString());
                    } else {
                        stopsText.setText(StringIds.noStops);
                    }
                }

                if(safetyGauge != null) {
                    safetyGauge.setPointColors(ResourceCache.getColor(context, ColorIds.safetyColor), ResourceCache.getColor(context, ColorIds.safetyColor));
                    safetyGauge.setValue(day.Safety);
                    // The gauge background is the same color at a tenth of its alpha (see
                    // withAlpha).
                    safetyGauge.setStrokeColor(withAlpha(ResourceCache.getColor(context, ColorIds.safetyColor), 0.1f));

                    // Gauges appear only when both RecCount and Distance are non-zero.
                    safetyGauge.setVisibility(day.RecCount != 0 && day.Distance != 0 ? View.VISIBLE : View.GONE);
                }

                if(economyGauge != null) {
                    economyGauge.setPointColors(ResourceCache.getColor(context, ColorIds.economyColor), ResourceCache.getColor(context, ColorIds.economyColor));
                    economyGauge.setValue(day.Economy);
                    economyGauge.setStrokeColor(withAlpha(ResourceCache.getColor(context, ColorIds.economyColor), 0.1f));


                    economyGauge.setVisibility(day.RecCount != 0 && day.Distance != 0 ? View.VISIBLE : View.GONE);
                }

                if(suspensionGauge != null) {
                    suspensionGauge.setPointColors(ResourceCache.getColor(context, ColorIds.suspensionColor), ResourceCache.getColor(context, ColorIds.suspensionColor));
                    suspensionGauge.setValue(day.Suspension);
                    suspensionGauge.setStrokeColor(withAlpha(ResourceCache.getColor(context, ColorIds.suspensionColor), 0.1f));

                    suspensionGauge.setVisibility(day.RecCount != 0 && day.Distance != 0 ? View.VISIBLE : View.GONE);
                }

                // The panel opens only for non-zero alert, warning or shipment item counts. The
                // summed high-event counts are shown inside it but never open the panel on their
                // own.
                if(day.AlertsCount != 0 || day.WarningsCount != 0 || day.ShipmentItemsCount != 0) {
                    alertsPanel.getRoot().setVisibility(View.VISIBLE);
                    alertsPanel.bindCounts(
                            day.AlertsCount,
                            day.WarningsCount,
                            day.HighAccelerationRecCount + day.HighBrakingRecCount + day.HighBumpsRecCount + day.HighSideForceRecCount + day.HighSpeedingRecCount,
                            day.ShipmentItemsCount,
                            showCounters);
                } else {
                    alertsPanel.getRoot().setVisibility(View.GONE);
                }

                // Text and stars both come from getAvgSummaryNote. Unlike RatingSummaryHolder,
                // there is no placeholder when nothing was recorded.
                ratingText.setText(NumberFormats.ratingFormat.format(day.getAvgSummaryNote()));
                ratingBar.setRating((float)day.getAvgSummaryNote());
                // The private and company rows and both total texts are assumed present whenever
                // companyTotalsRow is; only that view is null-checked.
                if(companyTotalsRow != null) {
                    privateTotalsRow.setVisibility(day.PrivateDistance > 0 || day.PrivateWorkingTime > 0 ? View.VISIBLE : View.GONE);
                    companyRow.setVisibility(day.getCompanyDistance() > 0 || day.getCompanyWorkingTime() > 0 ? View.VISIBLE : View.GONE);
                    // This must run after the two assignments above, since it reads their
                    // visibility: the totals row shows when either sub-row does.
                    companyTotalsRow.setVisibility(privateTotalsRow.getVisibility() == View.VISIBLE || companyRow.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                    // Both totals are always filled in, even when their rows are hidden; the
                    // trailing space is part of the text.
                    privateTotalText.setText(NumberFormats.numberFormat.format(day.PrivateDistance) + " " + context.getString(StringIds.distanceUnit) + " ");
                    companyTotalText.setText(NumberFormats.numberFormat.format(day.getCompanyDistance()) + " " + context.getString(StringIds.distanceUnit) + " ");
                }

                if(showMenuButton && menuButton != null) {
                    menuButton.setVisibility(View.VISIBLE);
                } else if(menuButton != null) {
                    menuButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns the primary row container used for transitions and layout.
         *
         * @return content view holding the detail row.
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
         * Determines whether undo is supported for this row.
         *
         * @return undo behavior policy for the holder.
         */
        @Override
        public ItemAdapter.ItemViewHolder.UndoBehavior getUndoBehavior() {
            // Detail rows never offer undo, like the other two row kinds.
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(HistoryDayData item) {
            return item != null ? Long.toString(item.getId()) : null;
        }

        //endregion Public methods
    }
}
