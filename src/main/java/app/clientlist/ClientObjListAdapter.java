/*
 * Shows client objects in a list. The adapter supplies one fixed row layout and creates
 * ClientObjViewHolder rows, and each holder fills its row in bindContent from a
 * ClientObjDataExtended item: name, time, address, speed, tinted icon, event count and selection
 * state. When a FragmentManager is given, the holder also hosts lock-control, vehicle-status and
 * history fragments. In that case onItemChanged resets the history and asks SessionManager for
 * recent history days, then merges the days as they arrive. The pendingLoadCount counter, shared
 * by showLoading and hideLoading, keeps the progress bar up while any history request is open, and
 * requestedRanges stops one range from being fetched twice for the same item.
 */
package app.clientlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

import app.async.ItemAdapter;
import app.carcontrol.ui.LockControlFragment;
import app.carcontrol.ui.VehicleStatusFragment;
import display.DensityUtils;
import utils.FragmentUtils;
import app.beacons.SessionManager;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import app.res.ColorIds;
import app.res.StringIds;
import app.res.ViewIds;
import res.AttrIds;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.HistoryDayRecyclerFragment;
import pl.cysavo.pda.android.shared.view.LockableScrollView;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ObjShipmentView;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

/**
 * Every row uses the layout id passed to the constructor, whatever the view type.
 */
public class ClientObjListAdapter extends ItemAdapter<ClientObjDataExtended> {

    private int layoutResId;

    public ClientObjListAdapter(androidx.fragment.app.FragmentActivity fa,
                                List<ClientObjDataExtended> clients,
                                int layoutResId,
                                ItemListener listener) {
        super(fa, clients, false, listener);
        this.layoutResId = layoutResId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    protected ItemViewHolder<ClientObjDataExtended> createViewHolder(Context context, View view, ItemCallback<ClientObjDataExtended> callback, int viewType) {
        // The FragmentManager is null here, so holders made by this adapter never look up or add
        // the details, info and history fragments, and every branch guarded by those fragments is
        // skipped. Boolean.FALSE leaves the icon click listeners unset, and 100 is passed as the
        // undo timeout.
        return new ClientObjViewHolder(context, null, view, true, Boolean.FALSE, 100, callback);
    }

    /**
     * Binds one row; the holder is rebound as the list changes, so each bind step resets any
     * visibility or margin that an earlier item may have changed.
     */
    public static class ClientObjViewHolder extends ItemViewHolder<ClientObjDataExtended> {

        /*
         * Helper methods
         */
        private static HashMap<Integer, HashMap<Integer, Drawable>> tintCache = new HashMap<>();

        /**
         * tintCache is static, so tinted drawables are shared by all holders and keyed first by
         * drawable resource and then by colour. On a miss, the resource is copied through its
         * constant state and mutated, so the MULTIPLY filter does not tint other drawables loaded
         * from the same resource.
         */
        private Drawable getTintedDrawable(int resId, int color) {
            HashMap<Integer, Drawable> cacheMap = tintCache.get(resId);
            if (cacheMap == null) {
                cacheMap = new HashMap<>();
                tintCache.put(resId, cacheMap);
            }

            Drawable d = cacheMap.get(color);
            if (d == null) {
                d = context.getResources().getDrawable(resId).getConstantState().newDrawable().mutate();
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                cacheMap.put(color, d.getCurrent());
            }

            return d;
        }

        /**
         * Returns a fixed opaque red when there is no item, no BravaRaData or an invalid GPS fix;
         * otherwise it returns the highlight colour, or the secondary text colour when
         * colorEnabled is false.
         */
        private int getStatusColor(ClientObjDataExtended data) {
            if (data == null || data.getBravaRaData() == null || !data.getBravaRaData().isGpsValid()) {
                return Color.argb(255, 227, 47, 47);
            } else {

                return ResourceCache.getColor(context,
                        colorEnabled ? ColorIds.highlight : ColorIds.secondary_text);
            }
        }

        // Background
        private LinearLayout rootLayout;

        // Undo support
        private View selectionBar;

        private LockableScrollView scrollView;
        private View defaultIconContainer;
        private View leftColorView;
        private View rightColorView;
        private ImageButton iconButton;

        // Event notification
        private FrameLayout eventsContainer;
        private TextView eventsText;

        private FrameLayout ownerContainer;

        // Main device action
        private Button actionButton;

        private ObjImageView customIconView;

        // Loading support
        private ProgressBar loadingIndicator;
        /**
         * Number of history requests started by showLoading that have not yet reached onComplete;
         * the indicator shows while it is above zero.
         */
        int pendingLoadCount = 0;

        // Texts
        private TextView nameView;
        private TextView timeView;
        private TextView addressView;
        private TextView speedView;
        private ViewGroup speedContainer;

        // Additional info
        private ViewGroup panelContainer;

        private ViewGroup detailsFragmentContainer;
        private ViewGroup infoFragmentContainer;
        private ViewGroup historyFragmentContainer;

        private View topSeparator;
        private View historySeparator;
        private View shipmentSeparator;
        private View bottomSeparator;

        private ObjShipmentView shipmentView;

        private LockControlFragment detailsFragment;
        private VehicleStatusFragment infoFragment;
        private HistoryDayRecyclerFragment historyFragment;
        /**
         * Maps a requested range start to its end; cleared in onItemChanged so a new item fetches
         * its own ranges.
         */
        private HashMap<DateTime, DateTime> requestedRanges = new HashMap<>();

        /**
         * These flags keep their initial values in this class, so names are shown, colours are on
         * and the name/city layout is not used.
         */
        private boolean nameVisible = true;
        private boolean colorEnabled = true;
        private boolean useStreetAddress = false;
        private boolean clickable = false;

        // Constructor
        public ClientObjViewHolder(
                Context context,
                FragmentManager fm,
                View view,
                boolean undoable,
                Boolean clickable,
                long undoTimeout,
                ItemCallback callback) {
            super(context, view, undoable, undoTimeout, callback);

            // The Boolean parameter is auto-unboxed here, so a null value would throw.
            this.clickable = clickable;

            selectionBar = view.findViewById(ViewIds.selection_bar);
            rootLayout = (LinearLayout)view.findViewById(ViewIds.root_layout);
            scrollView = (LockableScrollView)view.findViewById(ViewIds.scroll_view);
            defaultIconContainer = view.findViewById(ViewIds.default_icon_container);
            leftColorView = view.findViewById(ViewIds.left_color_view);
            rightColorView = view.findViewById(ViewIds.right_color_view);
            iconButton = (ImageButton)view.findViewById(ViewIds.icon_button);

            customIconView = (ObjImageView)view.findViewById((ViewIds.custom_icon));

            // Both icon views report action code 2, and only once an item is bound; the action
            // button below reports code 1 and does not check item.
            if(clickable) {
                iconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null && item != null)
                            callback.onItemAction(ClientObjViewHolder.this, item, 2);
                    }
                });

                customIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null && item != null)
                            callback.onItemAction(ClientObjViewHolder.this, item, 2);
                    }
                });
            }

            eventsContainer = (FrameLayout)view.findViewById(ViewIds.events_container);
            eventsText = (TextView)view.findViewById(ViewIds.events_text);

            ownerContainer = (FrameLayout)view.findViewById(ViewIds.owner_container);

            /* Main device action */
            actionButton = (Button)view.findViewById(ViewIds.action_button);
            if (actionButton != null)
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null)
                            callback.onItemAction(ClientObjViewHolder.this, item, 1);
                    }
                });

            loadingIndicator = (ProgressBar)view.findViewById(ViewIds.loading_indicator);

            nameView = (TextView)view.findViewById(ViewIds.name_text);
            // Applied again in applyVehicleTypeVisibility on every bind.
            nameView.setVisibility(nameVisible ? View.VISIBLE : View.GONE);
            timeView = (TextView)view.findViewById(ViewIds.time_text);
            addressView = (TextView)view.findViewById(ViewIds.address_text);
            speedView = (TextView)view.findViewById(ViewIds.speed_text);
            speedContainer = (ViewGroup) view.findViewById(ViewIds.speed_container);
            speedContainer.setBackground(ResourceCache.getColorDrawable(context, ColorIds.highlight));

            panelContainer = (ViewGroup)view.findViewById(ViewIds.panel_container);
            detailsFragmentContainer = (ViewGroup)view.findViewById(ViewIds.details_fragment_container);
            infoFragmentContainer = (ViewGroup)view.findViewById(ViewIds.info_fragment_container);
            historyFragmentContainer = (ViewGroup)view.findViewById(ViewIds.history_fragment_container);

            topSeparator = view.findViewById(ViewIds.top_separator);
            historySeparator = view.findViewById(ViewIds.history_separator);
            shipmentSeparator = view.findViewById(ViewIds.shipment_separator);
            bottomSeparator = view.findViewById(ViewIds.bottom_separator);

            shipmentView = (ObjShipmentView)view.findViewById(ViewIds.shipment_view);

            // Fragments are looked up by container id first, so an existing fragment is reused
            // instead of a duplicate being added.
            if(fm != null) {
                detailsFragment = (LockControlFragment) fm.findFragmentById(ViewIds.details_fragment_container);
                if (detailsFragment == null) {
                    detailsFragment = new LockControlFragment();
                    FragmentUtils.addFragment(fm, ViewIds.details_fragment_container, detailsFragment, false);
                }

                infoFragment = (VehicleStatusFragment)fm.findFragmentById(ViewIds.info_fragment_container);
                if(infoFragment == null) {
                    infoFragment = new VehicleStatusFragment();
                    FragmentUtils.addFragment(fm, ViewIds.info_fragment_container, infoFragment, false);
                }

                historyFragment = (HistoryDayRecyclerFragment)fm.findFragmentById(ViewIds.history_fragment_container);
                if(historyFragment == null) {
                    historyFragment = new HistoryDayRecyclerFragment();
                    // Scrolling in the history list is turned off when the fragment is created
                    // here.
                    historyFragment.setScrollEnabled(false);
                    FragmentUtils.addFragment(fm, ViewIds.history_fragment_container, historyFragment, false);
                }
            }
        }

        /**
         * Hides the bar only when the last open request finishes. For example, two loads raise the
         * count to 2, the first onComplete brings it to 1 and leaves the bar up, and the second
         * brings it to 0 and hides it.
         */
        private void hideLoading() {
            pendingLoadCount--;
            if (pendingLoadCount == 0) {
                loadingIndicator.setVisibility(View.GONE);
            }
        }

        /**
         * Identical ranges are skipped by start key and end comparison. A different end for the
         * same start replaces the stored end and loads again: [D, D+1) followed by [D, D+2)
         * fetches twice.
         */
        private void loadHistory(final ClientObjDataExtended data, DateTime startDate, DateTime endDate) {
            // Check if already requested identical range
            if (requestedRanges.containsKey(startDate)
                    && requestedRanges.get(startDate).compareTo(endDate) == 0)
                return;
            else
                requestedRanges.put(startDate, endDate);

            // Raised before the request, so the bar is up even if the listener is called back at
            // once; onComplete lowers it again.
            showLoading();

            SessionManager.getInstance().loadHistoryDays(data.getObjId(), startDate, endDate, false, new SessionManager.HistoryDaysListener() {
                @Override
                public void onRange(org.joda.time.DateTime start, org.joda.time.DateTime end) {

                }

                @Override
                public void onDays(ArrayList<HistoryDayData> days) {
                    // An empty reply only shows a toast and leaves the current history untouched.
                    if (days.size() == 0) {
                        Toast.makeText(context, StringIds.no_history_data, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Check if history range matches current object
                    if (days.get(0).ObjId == item.getObjId()) {
                        // Merge with existing history
                        List<HistoryDayData> merged;

                        // Works on a copy of the fragment's items. Days sharing a Date with any
                        // incoming day are dropped and the incoming days are added, so new data
                        // replaces old for the same day. For example, existing {D1, D2} plus
                        // incoming {D2', D3} gives {D1, D2', D3} after sorting.
                        if (historyFragment.getItems() != null)
                            merged = new ArrayList<>(historyFragment.getItems());
                        else
                            merged = new ArrayList<>();

                        List<HistoryDayData> removed = new ArrayList<>();

                        // Removal is collected first and applied afterwards, because removing from
                        // merged while iterating it would throw ConcurrentModificationException.
                        for (HistoryDayData d1 : merged)
                            for (HistoryDayData d2 : days)
                                if (d1.Date.compareTo(d2.Date) == 0)
                                    removed.add(d1);

                        merged.removeAll(removed);
                        merged.addAll(days);

                        // Sorted with HistoryDayData.COMPARATOR before being handed to the
                        // fragment.
                        Collections.sort(merged, HistoryDayData.COMPARATOR);
                        historyFragment.setItems(merged);
                    }
                }

                // hideLoading is called only from here, so it is what lowers pendingLoadCount.
                @Override
                public void onComplete() {
                    hideLoading();
                }

                @Override
                public void onError(int stringId, Exception e) {
                    Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Shows the bar only on the 0-to-1 step, so overlapping loads do not toggle it.
         */
        private void showLoading() {
            pendingLoadCount++;
            if (pendingLoadCount == 1)
                loadingIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * Uses the warning colour only when colour is on, a location exists and its GPS fix is
         * invalid. A missing location or a valid fix uses highlight, and with colour off both
         * cases use secondary text.
         */
        private void updateAddressColor(BravaRaData lastData, boolean colored) {
            if (lastData == null || !lastData.hasLocation() || lastData.isGpsValid()) {
                addressView.setTextColor(ResourceCache.getColor(context,
                        colored ? ColorIds.highlight : ColorIds.secondary_text));
            } else {
                addressView.setTextColor(ResourceCache.getColor(context,
                        colored ? ColorIds.warning : ColorIds.secondary_text));
            }
        }

        /**
         * With useStreetAddress the name line shows the street and the address line shows the
         * city; otherwise it shows the object name and the short BravaRa address. An empty or null
         * result falls back to the no_address string.
         */
        private void bindDetailsText(ClientObjDataExtended data, boolean useStreetAddress) {
            if(data == null)
                return;

            nameView.setText(useStreetAddress ? data.getStreet() : data.getName(context));

            if (data.getBravaRaData() != null) {

                // The zip code is appended after a comma only when it is non-null and non-empty,
                // giving "city, zip" or just "city".
                String address = useStreetAddress
                        ? data.getCity() + (data.getZipCode() != null && !data.getZipCode().isEmpty() ? (", " + data.getZipCode()) : "")
                        : data.getBravaRaData().getShortAddress();

                if (address != null && address.length() > 0)
                    addressView.setText(address);
                else
                    addressView.setText(StringIds.no_address);

                // The speed value is shown only when the data is current; otherwise "-" is used,
                // followed by a space and the speed unit string.
                String speed = (data.getBravaRaData() != null && data.getBravaRaData().isActual() ? data.getBravaRaData().Speed : "-")
                        + " " + context.getResources().getString(StringIds.speed_unit);

                speedView.setText(speed);

                speedContainer.setVisibility(View.VISIBLE);
            } else {
                addressView.setText(StringIds.no_address);
                speedView.setText(null);
                speedContainer.setVisibility(View.GONE);
            }
        }

        private void hideDetailsPanel(ClientObjDataExtended data) {
            if (detailsFragmentContainer != null)
                detailsFragmentContainer.setVisibility(View.GONE);
        }

        /**
         * Buildings lose both the lock-control panel and the shipment view; bikes lose only the
         * panel.
         */
        private void hideBuildingPanels(ClientObjDataExtended data) {
            if (detailsFragmentContainer != null)
                detailsFragmentContainer.setVisibility(View.GONE);

            if (shipmentView != null)
                shipmentView.setVisibility(View.GONE);
        }

        /**
         * A custom icon and the default icon block are mutually exclusive. A custom icon sets the
         * owner and events margins to 0; the default icon restores them to 8dp. A recycled holder
         * can switch between the two cases, so both branches set the margins.
         */
        private void bindIcon(ClientObjDataExtended data, boolean colored) {
            if (data == null)
                return;

            if (data.hasCustomIcon()) {
                customIconView.setVisibility(View.VISIBLE);
                defaultIconContainer.setVisibility(View.GONE);
                customIconView.setData(data);

                FrameLayout.LayoutParams ownerContainerParams = (FrameLayout.LayoutParams) ownerContainer.getLayoutParams();
                ownerContainerParams.rightMargin = 0;
                ownerContainer.setLayoutParams(ownerContainerParams);

                FrameLayout.LayoutParams eventsContainerParams = (FrameLayout.LayoutParams) eventsContainer.getLayoutParams();
                eventsContainerParams.rightMargin = 0;
                eventsContainer.setLayoutParams(eventsContainerParams);
            } else {
                defaultIconContainer.setVisibility(View.VISIBLE);
                customIconView.setVisibility(View.GONE);

                ((GradientDrawable) leftColorView.getBackground()).setColor(
                        ClientRecordHolder.getFuelColor(context, data.LastSampleRec, true));
                ((GradientDrawable) rightColorView.getBackground()).setColor(
                        ClientRecordHolder.getStatusColor(context, data.LastSampleRec, true));

                /*
                *  Set main image
                */
                int resId = data.getListImageResourceId(context);
                // The list image is tinted with the engine colour; getTintedDrawable reuses a
                // cached copy for each image and colour pair.
                int color = ClientRecordHolder.getEngineColor(context, data.LastSampleRec, true);
                Drawable d = getTintedDrawable(resId, color);

                iconButton.setImageDrawable(d);

                FrameLayout.LayoutParams ownerContainerParams = (FrameLayout.LayoutParams) ownerContainer.getLayoutParams();
                // setLayoutParams is called only when the margin is still 0, which avoids asking
                // for a new layout on every bind once 8dp is set.
                if (ownerContainerParams.rightMargin == 0) {
                    ownerContainerParams.rightMargin = (int) DensityUtils.dpToPx(8.0F, context);
                    ownerContainer.setLayoutParams(ownerContainerParams);
                }

                FrameLayout.LayoutParams eventsContainerParams = (FrameLayout.LayoutParams) eventsContainer.getLayoutParams();
                if (eventsContainerParams.rightMargin == 0) {
                    eventsContainerParams.rightMargin = (int) DensityUtils.dpToPx(8.0F, context);
                    eventsContainer.setLayoutParams(eventsContainerParams);
                }
            }
        }

        /**
         * Resets name, time, address and speed to visible first, so a hidden state left by a
         * previous item's type does not carry over. The per-type hiding then runs last in
         * bindContent and overrides earlier visibility settings.
         */
        private void applyVehicleTypeVisibility(ClientObjDataExtended data) {
            nameView.setVisibility(nameVisible ? View.VISIBLE : View.GONE);
            timeView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            speedView.setVisibility(View.VISIBLE);
            speedContainer.setVisibility(View.VISIBLE);

            // SIM-card objects hide the speed value and its container.
            if (data.IsSIMCard)
                hideSpeedInfo(data);

            if (data.ObjType == VehicleType.Building.getValue())
                hideBuildingPanels(data);

            if (data.ObjType == VehicleType.Bike.getValue())
                hideDetailsPanel(data);
        }

        private void hideSpeedInfo(ClientObjDataExtended data) {
            speedView.setVisibility(View.GONE);
            speedContainer.setVisibility(View.GONE);
        }

        /*
         * Top class implementation
         */
        @Override
        protected void onItemChanged(ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {
            // The history is cleared before loading, so days from the previous item are not merged
            // into the new one.
            if (historyFragment != null) {
                // Reset history and reload the recent ranges for the current item
                historyFragment.setItems(new ArrayList<>());
                requestedRanges.clear();
                if (item != null) {
                    // Requests today [start of day, +1 day) and the two days before it [start of
                    // day −2 days, start of day). With today starting at midnight of day N, these
                    // are [N, N+1) and [N−2, N).
                    loadHistory(item, DateTime.now().withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay().plusDays(1));
                    loadHistory(item, DateTime.now().withTimeAtStartOfDay().minusDays(2), DateTime.now().withTimeAtStartOfDay());
                }
            }

            // A rebound row starts scrolled to the top.
            if (getScrollView() != null)
                getScrollView().scrollTo(0, 0);
        }

        @Override
        protected void bindContent(ClientObjDataExtended data) {
            if (data == null)
                return;

            // The lock-control panel and its separator show only for the user's own objects.
            if (detailsFragmentContainer != null) {
                detailsFragmentContainer.setVisibility(data.isMyObj() ? View.VISIBLE : View.GONE);
                historySeparator.setVisibility(detailsFragmentContainer.getVisibility());
            }
            if (shipmentView != null) {
                // The shipment view and its separator show only when the last sample has a
                // shipment item id above 0.
                shipmentView.setVisibility(data.LastSampleRec != null && data.LastSampleRec.ShipmentItemId > 0
                        ? View.VISIBLE : View.GONE);
                shipmentSeparator.setVisibility(shipmentView.getVisibility());
            }

            if (detailsFragment != null)
                detailsFragment.bindDevice(data);

            if(shipmentView != null)
                shipmentView.setObjData(data);

            if (infoFragment != null)
                infoFragment.setClient(data);

            // Load history days
            if (historyFragment != null && data.LastSampleRec != null
                    && (historyFragment.getItems() == null
                    || historyFragment.getItems().size() == 0
                    || historyFragment.getItems().get(0).StopTime == null
                    || data.LastSampleRec.RecTime.isAfter(historyFragment.getItems().get(0).StopTime))
                    && DateHelper.NowDate().getTime() < data.LastSampleRec.RecTime.toDate().getTime()) {
                loadHistory(data, DateTime.now().withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay().plusDays(1));
            }

            /*
             * Notification count
             */
            eventsText.setText(data.getUnconfirmedEventsString());
            // The count badge shows only when there are unconfirmed events; its text is set
            // whether or not it is visible.
            eventsContainer.setVisibility(data.UnconfirmedEventsCount > 0 ? View.VISIBLE : View.GONE);

            // Selection styling applies only to undoable holders. When colour is off, an
            // unselected row keeps whatever background it had.
            if (undoable) {
                if (data.isSelected()) {
                    selectionBar.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundColor(ResourceCache.getColor(context, ColorIds.selected_background));
                } else {
                    selectionBar.setVisibility(View.INVISIBLE);
                    if (colorEnabled)
                        rootLayout.setBackgroundResource(ThemeResources.getThemeResourceId(context, AttrIds.item_background));
                }
            }

            bindIcon(data, colorEnabled);

            ownerContainer.setVisibility(data.isMyObj() ? View.VISIBLE : View.GONE);

            // With no date, the time text is cleared and its colour is left unchanged.
            if (data.getDate() != null) {
                timeView.setText(DateHelper.getTimeString(context, data.getDate().toDate(), false));
                timeView.setTextColor(colorEnabled ? getStatusColor(data) : ResourceCache.getColor(context, ColorIds.secondary_text));
            }
            else
                timeView.setText(null);

            bindDetailsText(data, useStreetAddress);

            updateAddressColor(data.getBravaRaData(), colorEnabled);

            // Runs last so that type-based hiding overrides the visibility set earlier in this
            // method.
            applyVehicleTypeVisibility(data);
        }

        @Override
        protected String getTransitionName(ClientObjDataExtended data) {
            // The object id gives each row a distinct transition name; a null item gives none.
            return data != null? Integer.toString(data.ObjId) : null;
        }

        @Override
        public View getContentView() {
            return rootLayout;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            // Row swipes are never undoable, whatever undo timeout was passed to the constructor.
            return UndoBehavior.NoUndo;
        }

        @Override
        protected int getUndoTextId() {
            return StringIds.undo_message;
        }

        public LockableScrollView getScrollView() {
            return scrollView;
        }
    }
}
