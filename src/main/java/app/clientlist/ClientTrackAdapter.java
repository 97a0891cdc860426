/*
 * Shows a client's vehicle tracks as list rows, binding each ClientTrackDataExtended into one
 * recycled row view. The adapter supplies the row layout and builds one TrackViewHolder per row.
 * bindContent is the main path: it chooses between a trace row (distance summary, waypoints,
 * optional expand and collapse) and a point row (place names, times, fuel or charge amounts), then
 * picks icon and connector colours from the private, company and shipment flags. Row buttons
 * report expand (1), collapse (2) and menu actions (3 to 6) through the shared ItemCallback. When
 * the holder is built with a FragmentManager, it also pages the item's events and exceeds into an
 * embedded SimpleEventFragment, 100 at a time.
 */
package app.clientlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.beacon.scan.RangeValueFormatter;
import app.beacon.scan.TimeUtils;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import app.carcontrol.ui.SimpleEventFragment;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.timing.StopwatchTimer;
import utils.FragmentUtils;
import formatting.NumberFormats;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.view.FlowLayout;
import pl.cysavo.pda.android.shared.view.LockableScrollView;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

public class ClientTrackAdapter extends ItemAdapter<ClientTrackDataExtended>
{
    /**
     * Used to choose electric or fuel icons and units. Passed unchanged to every holder this
     * adapter creates.
     */
    private ClientObjData clientObj;
    /**
     * Forwarded into each holder's showMenu parameter, so it decides whether the row's popup menu
     * button is shown.
     */
    private boolean showEvents;

    public ClientTrackAdapter(Context context, ClientObjData clientObj, List<ClientTrackDataExtended> data, boolean isUndoable, boolean showEvents, ItemListener<ClientTrackDataExtended> listener)
    {
        super(context, data, isUndoable, listener);
        this.clientObj = clientObj;
        this.showEvents = showEvents;
    }

    @Override
    protected int getLayoutId(int viewType)
    {
        // Every view type uses the same row layout.
        return LayoutIds.trackListItem;
    }

    @Override
    protected ItemViewHolder<ClientTrackDataExtended> createViewHolder(Context context, View view, ItemCallback<ClientTrackDataExtended> callback, int viewType)
    {
        // The FragmentManager and event listener are both null, so holders built here never create
        // the embedded events fragment and the paging code has no list to fill. Other arguments
        // fix the behaviour: undoable, 100 ms undo time, scrolling off, expandable rows, no
        // marker, and the menu shown according to showEvents.
        return new TrackViewHolder(context, null, view, true, 100, false, true, false, clientObj, showEvents, callback, null);
    }

    /**
     * Holds the views of one track row and rebinds them whenever the recycled row gets a new item.
     * Page buttons and the events fragment are optional, so they are null-checked. Expand,
     * collapse and menu buttons are used without checks and must exist in the layout.
     */
    public static class TrackViewHolder extends ItemViewHolder<ClientTrackDataExtended> implements PopupMenu.OnMenuItemClickListener
    {
        /**
         * Static, so every holder shares one timer. Binds are measured one after another on the UI
         * thread, and each bind adds its elapsed time to totalBindNanos.
         */
        private static StopwatchTimer bindTimer = new StopwatchTimer();
        /**
         * Running sum of bind time across all holders and all binds. Nothing in this class ever
         * resets it.
         */
        public static long totalBindNanos = 0;

        private ClientObjData clientObj;
        private View selectionMarker;
        private LinearLayout rowContainer;
        private boolean expandable;
        private boolean showMarker;
        private boolean showMenu;
        private LinearLayout tripInfoLayout;
        private TextView startNameView;
        private TextView stopNameView;
        private TextView distanceView;
        private TextView optimalView;
        private TextView startTimeView;
        private TextView stopTimeView;
        private LinearLayout eventsBlock;
        private TextView eventsCount;
        private LinearLayout exceedsBlock;
        private TextView exceedsCount;
        private LinearLayout subEventsBlock;
        private TextView subEventsCount;
        private LinearLayout subExceedsBlock;
        private TextView subExceedsCount;
        private Button prevPageButton;
        private Button nextPageButton;
        private ImageButton expandButton;
        private ImageButton collapseButton;
        private ImageButton menuButton;
        private SimpleEventFragment eventsFragment;
        /**
         * Index of the first event shown on the current page. It always moves in steps of 100 and
         * starts at 0.
         */
        private int eventsOffset = 0;
        private ItemListener<ClientSimpleEventData> eventListener;
        private LockableScrollView scrollView;
        private View prevConnector;
        private View nextConnector;
        private View bottomLine;
        private View topLine;
        private ImageView statusIcon;
        private LinearLayout headerLayout;
        private ImageView dragHandle;
        private FlowLayout waypointsLayout;
        private ViewGroup contentRoot;

        public TrackViewHolder(Context context, FragmentManager manager, View itemView, boolean isUndoable, long undoMillis,
            boolean scrollingEnabled, boolean expandable, boolean showMarker, ClientObjData clientObj, boolean showMenu, 
            ItemCallback<ClientTrackDataExtended> callback, ItemListener<ClientSimpleEventData> listener)
        {
            super(context, itemView, isUndoable, undoMillis, callback);
            this.clientObj = clientObj;
            this.expandable = expandable;
            this.showMarker = showMarker;
            this.showMenu = showMenu;

            scrollView = itemView.findViewById(ViewIds.trackScroll);
            // Must run after scrollView is looked up; the method skips the call when the layout
            // has no scroll view.
            setScrollingEnabled(scrollingEnabled);

            selectionMarker = itemView.findViewById(ViewIds.trackSelectionMarker);
            rowContainer = itemView.findViewById(ViewIds.trackRow);
            tripInfoLayout = itemView.findViewById(ViewIds.trackTripInfo);
            waypointsLayout = itemView.findViewById(ViewIds.trackWaypoints);
            dragHandle = itemView.findViewById(ViewIds.trackDragHandle);
            headerLayout = itemView.findViewById(ViewIds.trackHeader);
            statusIcon = itemView.findViewById(ViewIds.trackStatusIcon);
            startNameView = itemView.findViewById(ViewIds.trackStartName);
            stopNameView = itemView.findViewById(ViewIds.trackStopName);
            distanceView = itemView.findViewById(ViewIds.trackDistance);
            optimalView = itemView.findViewById(ViewIds.trackOptimal);
            startTimeView = itemView.findViewById(ViewIds.trackStartTime);
            stopTimeView = itemView.findViewById(ViewIds.trackStopTime);
            prevPageButton = itemView.findViewById(ViewIds.eventsPrevPage);
            if (prevPageButton != null) {
                // The anonymous listeners capture this holder, so a click pages the events of
                // whatever item is bound at that moment.
                prevPageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pageEvents(false);
                    }
                });
            }
            nextPageButton = itemView.findViewById(ViewIds.eventsNextPage);
            if (nextPageButton != null) {
                nextPageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pageEvents(true);
                    }
                });
            }
            eventsBlock = itemView.findViewById(ViewIds.trackEventsBlock);
            exceedsBlock = itemView.findViewById(ViewIds.trackExceedsBlock);
            subEventsBlock = itemView.findViewById(ViewIds.trackSubEventsBlock);
            subExceedsBlock = itemView.findViewById(ViewIds.trackSubExceedsBlock);
            eventsCount = itemView.findViewById(ViewIds.eventsCount);
            exceedsCount = itemView.findViewById(ViewIds.exceedsCount);
            subEventsCount = itemView.findViewById(ViewIds.subEventsCount);
            subExceedsCount = itemView.findViewById(ViewIds.subExceedsCount);
            expandButton = itemView.findViewById(ViewIds.trackExpand);
            collapseButton = itemView.findViewById(ViewIds.trackCollapse);
            menuButton = itemView.findViewById(ViewIds.trackMenuButton);
            // With expandable off, both buttons stay hidden for the holder's whole life;
            // bindContent only changes their visibility when expandable is true.
            if (expandable)
            {
                expandButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The flag is set on the item before the callback runs, so the callback
                        // sees the new expanded state.
                        item.isExpanded = true;
                        if (callback != null) {
                            callback.onItemAction(TrackViewHolder.this, item, 1);
                        }
                    }
                });
                collapseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Collapse acts on the parent: the button is pressed on a child row, but
                        // the parent's flag is cleared and the parent is sent with action 2.
                        // bindContent shows this button only on a parent's first sub-track, so
                        // parent is non-null there.
                        item.parent.isExpanded = false;
                        if (callback != null) {
                            callback.onItemAction(TrackViewHolder.this, item.parent, 2);
                        }
                    }
                });
            }
            else
            {
                expandButton.setVisibility(View.GONE);
                collapseButton.setVisibility(View.GONE);
            }

            // bindContent changes this visibility again on every bind. Trace rows follow showMenu,
            // and other rows always hide the button.
            if (showMenu)
            {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        showPopupMenu(v);
                    }
                });
                menuButton.setVisibility(View.VISIBLE);
            }
            else
            {
                menuButton.setVisibility(View.GONE);
            }

            contentRoot = itemView.findViewById(ViewIds.trackContent);
            prevConnector = itemView.findViewById(ViewIds.trackPrevConnector);
            nextConnector = itemView.findViewById(ViewIds.trackNextConnector);
            topLine = itemView.findViewById(ViewIds.trackTopLine);
            bottomLine = itemView.findViewById(ViewIds.trackBottomLine);

            // events list
            if (manager != null)
            {
                // An existing fragment in the container is reused; only when none is found is a
                // new one configured and added. Either way the listener is attached afterwards.
                eventsFragment = (SimpleEventFragment) manager.findFragmentById(ViewIds.trackEventsContainer);
                if (eventsFragment == null)
                {
                    eventsFragment = new SimpleEventFragment();
                    // The embedded list is set to display only: no details, no actions and no
                    // selection.
                    eventsFragment.setShowDetails(false);
                    eventsFragment.setShowActions(false);
                    eventsFragment.setSelectable(false);
                    FragmentUtils.addFragment(manager, ViewIds.trackEventsContainer, eventsFragment, false);
                }
                setEventListener(listener);
            }
        }

        /**
         * Splits a shipment title at its first comma. Part 0 is the text before it, and any other
         * part is the text after the comma and the character that follows it. Example: "Warsaw,
         * Centre" gives "Warsaw" for part 0 and "Centre" for part 1. A comma at index 0 counts as
         * no comma, so part 0 returns the whole title and part 1 returns null. A null or empty
         * title gives the missing-title string for both parts.
         */
        private String shortTitlePart(ShipmentItem shipmentItem, int part)
        {
            if (shipmentItem.Title == null || shipmentItem.Title.length() == 0) return context.getString(StringIds.missingTitle);
            if (part == 0)
            {
                if (shipmentItem.Title.indexOf(',') > 0)
                {
                    return shipmentItem.Title.substring(0, shipmentItem.Title.indexOf(','));
                }
                else
                {
                    return shipmentItem.Title;
                }
            }
            else
            {
                if (shipmentItem.Title.indexOf(',') > 0)
                {
                    // Adding 2 skips the comma and the usual space after it. Math.min stops the
                    // start from going past the end, so "A," gives "" and does not throw.
                    return shipmentItem.Title.substring(Math.min(shipmentItem.Title.indexOf(',') + 2, shipmentItem.Title.length()), shipmentItem.Title.length());
                }
                else
                {
                    return null;
                }
            }
        }

        /**
         * Copies the entries with indices in [start, end) that exist in data and skips indices
         * past its size. Example: with 250 entries, start 200 and end 300 give 50 entries. The
         * capacity hint end - start must not be negative.
         */
        private ArrayList<ClientSimpleEventData> sliceEvents(ArrayList<ClientSimpleEventData> data, int start, int end)
        {
            ArrayList<ClientSimpleEventData> result = new ArrayList<ClientSimpleEventData>(end - start);
            for (int i = start; i < end; i++)
            {
                if (i < data.size()) result.add(data.get(i));
            }
            return result;
        }

        /**
         * Moves one page of 100 events forward or back, refills the fragment and scrolls the row
         * back to the top. Java evaluates arguments left to right, so the compound assignment
         * updates eventsOffset before the end bound is computed. Example: from offset 0, forward
         * slices [100, 200) and shows Next only if 200 is less than the list size.
         */
        private void pageEvents(boolean forward)
        {
            if (forward)
            {
                eventsFragment.setItems(sliceEvents(item.eventsAndExceeds, eventsOffset += 100, eventsOffset + 100));
                prevPageButton.setVisibility(View.VISIBLE);
                // Stepping forward always leaves a page behind, so Previous is shown. Next stays
                // only if another full offset step is still inside the list.
                nextPageButton.setVisibility(eventsOffset + 100 < item.eventsAndExceeds.size() ? View.VISIBLE : View.GONE);
                getScrollView().scrollTo(0, 0);
            }
            else
            {
                eventsFragment.setItems(sliceEvents(item.eventsAndExceeds, eventsOffset -= 100, eventsOffset + 100));
                nextPageButton.setVisibility(View.VISIBLE);
                // Stepping back always leaves a page ahead. Previous stays visible while the
                // offset is above 0, which keeps the offset from going negative through the
                // buttons.
                prevPageButton.setVisibility(eventsOffset > 0 ? View.VISIBLE : View.GONE);
                getScrollView().scrollTo(0, 0);
            }
        }

        /**
         * Builds the row's first line of text. For a shipment-item realization with shipment
         * items, it uses the part before the comma of the first item whose TypeMask lacks bit 64.
         * Otherwise it falls back in order: first start-name part, full start name, first
         * stop-name part, full stop name.
         */
        private String startLabel(ClientTrackDataExtended trackData)
        {
            ShipmentItem shItem = null;
            
            boolean shouldUseShipmentItem = trackData.clientTrackData.IsShipmentItemRealization && trackData.shipmentItems != null && trackData.shipmentItems.size() > 0;
            if (shouldUseShipmentItem)
            {
                for (ShipmentItem item : trackData.shipmentItems)
                {
                    // Bit test: any mask that contains bit 64 is skipped, even when other bits are
                    // also set.
                    if ((item.TypeMask & 64) == 0)
                    {
                        shItem = item;
                        break;
                    }
                }
            }

            // If every item has bit 64, shItem stays null and the position-name fallbacks are
            // used.
            if (shouldUseShipmentItem && shItem != null)
            {
                return shortTitlePart(shItem, 0);
            }
            else
            {
                if (!TextUtils.isEmpty(trackData.clientTrackData.StartPosNameParts[0])) return trackData.clientTrackData.StartPosNameParts[0];
                else if (!TextUtils.isEmpty(trackData.clientTrackData.StartPosName)) return trackData.clientTrackData.StartPosName;
                else if (!TextUtils.isEmpty(trackData.clientTrackData.StopPosNameParts[0])) return trackData.clientTrackData.StopPosNameParts[0];
                else return trackData.clientTrackData.StopPosName;
            }
        }

        /**
         * Builds the row's second line of text: the part after the comma of the chosen shipment
         * item, or the second part of the start position name. bindContent hides the stop view
         * when the result is null or empty.
         */
        private String stopLabel(ClientTrackDataExtended trackData)
        {
            ShipmentItem shItem = null; 
            boolean shouldUseShipmentItem = trackData.clientTrackData.IsShipmentItemRealization && trackData.shipmentItems != null && trackData.shipmentItems.size() > 0;
            if (shouldUseShipmentItem)
            {
                for (ShipmentItem item : trackData.shipmentItems)
                {
                    // Unlike startLabel, this compares the whole mask with 64, so only a mask of
                    // exactly 64 is skipped. An item with bit 64 plus other bits can be chosen
                    // here but not in startLabel.
                    if (item.TypeMask != 64)
                    {
                        shItem = item;
                        break;
                    }
                }
            }

            if (shouldUseShipmentItem && shItem != null)
            {
                return shortTitlePart(shItem, 1);
            }
            else
            {
                return trackData.clientTrackData.StartPosNameParts[1];
            }
        }

        /**
         * Stores the listener and passes it on to the events fragment when there is one. The
         * constructor calls this after creating or finding the fragment, so a listener given there
         * reaches it.
         */
        public void setEventListener(ItemListener<ClientSimpleEventData> listener) {
            eventListener = listener;
            if (eventsFragment != null)
            {
                eventsFragment.setSelectionListener(listener);
            }
        }

        public void setScrollingEnabled(boolean enable) {
            if (scrollView != null)
            {
                scrollView.setScrollingEnabled(enable);
            }
        }

        /**
         * Builds a new popup each time it opens, with this holder as the click handler. The menu
         * resource holds a company set and a non-company set of items; the set that does not match
         * the bound item's IsCompany flag is hidden, so one default item and actions 4 to 6
         * remain.
         */
        public void showPopupMenu(View v) {
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(MenuIds.trackMenu);
            if (item.clientTrackData.IsCompany) {
                popupMenu.getMenu().findItem(ViewIds.menuNonCompanyDefault).setVisible(false);
                popupMenu.getMenu().findItem(ViewIds.menuNonCompanyAction4).setVisible(false);
                popupMenu.getMenu().findItem(ViewIds.menuNonCompanyAction5).setVisible(false);
                popupMenu.getMenu().findItem(ViewIds.menuNonCompanyAction6).setVisible(false);
            }else{
                popupMenu.getMenu().findItem(ViewIds.menuCompanyDefault).setVisible(false);
                popupMenu.getMenu().findItem(ViewIds.menuCompanyAction4).setVisible(false);
                popupMenu.getMenu().findItem(ViewIds.menuCompanyAction5).setVisible(false);
                popupMenu.getMenu().findItem(ViewIds.menuCompanyAction6).setVisible(false);
            }
            popupMenu.show();
        }

        /**
         * Rebinds every view of the recycled row for newItem. Each branch sets visibility and
         * images explicitly so that nothing carries over from the previous item. A null item only
         * clears the events list. The work between start and stop is timed into totalBindNanos.
         */
        @Override
        protected void bindContent(ClientTrackDataExtended newItem)
        {
            if (newItem == null)
            {
                if (eventsFragment != null) eventsFragment.setItems(null);
                return;
            }

            bindTimer.reset();

            bindTimer.start();
            // The selection highlight shows only when the holder is undoable and the item is
            // selected. Otherwise the row gets the theme's normal row background back.
            if (undoable && newItem.isSelected)
            {
                selectionMarker.setVisibility(View.VISIBLE);
                rowContainer.setBackgroundColor(ResourceCache.getColor(context, ColorIds.selectedRow));
            }
            else
            {
                selectionMarker.setVisibility(View.INVISIBLE);
                rowContainer.setBackgroundResource(ThemeResources.getThemeResourceId(context, LayoutIds.rowBackground));
            }

            // A trace row sums up a track; any other row is a point on it. Most of the visibility
            // below depends on this one flag.
            boolean isEventPlaceholder = newItem.clientTrackData.isTrace();
            boolean isPrivate = newItem.clientTrackData.IsPrivate;
            boolean isCompany = newItem.clientTrackData.IsCompany;
            boolean partOfShipment = newItem.isPartOfShipmentTrace();
            if (isEventPlaceholder)
            {
                statusIcon.setImageResource(DrawableIds.traceIcon);
                statusIcon.setVisibility(showMarker ? View.VISIBLE : View.INVISIBLE);
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                menuButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
                // Both connectors of a trace row share one colour. Checks run in priority order:
                // hidden input data first, then private, company, shipment membership, and finally
                // the default.
                Drawable markerColor;
                if (newItem.clientTrackData.IsInputPrivateDataHidden) {
                    markerColor = ResourceCache.getDrawable(context, DrawableIds.hiddenDataMarker);
                } else if (isPrivate) {
                    markerColor = ResourceCache.getColorDrawable(context, ColorIds.privateTrack);
                } else if (isCompany) {
                    markerColor = ResourceCache.getColorDrawable(context, ColorIds.companyTrack);
                } else if (partOfShipment) {
                    markerColor = ResourceCache.getColorDrawable(context, ColorIds.shipmentTrack);
                } else {
                    markerColor = ResourceCache.getColorDrawable(context, ColorIds.defaultTrack);
                }
                prevConnector.setBackground(markerColor);
                nextConnector.setBackground(markerColor);
            }
            else
            {
                statusIcon.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);

                if (partOfShipment)
                {
                    // Private beats company, and both beat the shipment colours. Only the plain
                    // shipment case uses a separate colour for the top line.
                    int backColor = isPrivate ? ColorIds.privateTrack : 
                            (isCompany ? ColorIds.companyTrack : ColorIds.shipmentTrackTop);
                    int lineColor = isPrivate ? ColorIds.privateTrack : 
                            (isCompany ? ColorIds.companyTrack : ColorIds.shipmentTrack);
                    ((GradientDrawable)topLine.getBackground()).setColor(ResourceCache.getColor(context, backColor));
                    ((GradientDrawable)bottomLine.getBackground()).setColor(ResourceCache.getColor(context, lineColor));
                    // Built from the line colour so the shipment icons share the bottom line's
                    // tint. The fuel-emptying icon below does not receive this tint.
                    ColorStateList tintColor = ColorStateList.valueOf(context.getResources().getColor(lineColor));
                    // Order matters: a mid or last shipment item gets the end icon even if it is
                    // also a fuel stop. Fuel icons are only reached for items that are not first,
                    // mid or last.
                    if (newItem.clientTrackData.isShipmentItemMid(true) || newItem.clientTrackData.isShipmentItemLast())
                    {
                        statusIcon.setImageResource(DrawableIds.shipmentEndIcon);
                        statusIcon.setImageTintList(tintColor);
                    }
                    else if (newItem.clientTrackData.isShipmentItemFirst())
                    {
                        statusIcon.setImageResource(DrawableIds.shipmentFirstIcon);
                        statusIcon.setImageTintList(tintColor);
                    }
                    else if (newItem.clientTrackData.IsFuelEmpting)
                    {
                        statusIcon.setImageResource(DrawableIds.fuelEmptyingIcon);
                    }
                    else if (newItem.clientTrackData.IsFuelFilling)
                    {
                        statusIcon.setImageResource(clientObj != null && clientObj.isElectric() ? DrawableIds.shipmentChargingIcon : DrawableIds.shipmentFuelFillingIcon);
                        statusIcon.setImageTintList(tintColor);
                    }
                    else 
                    {
                        statusIcon.setImageResource(DrawableIds.shipmentPointIcon);
                        statusIcon.setImageTintList(tintColor);
                    }
                    // For a top-level row that is not a mid item, the next connector takes the
                    // colour of the following track (private, company or shipment). When nextTrack
                    // is null its background is not changed here. Sub-track rows and mid items use
                    // the row's own line colour.
                    if (newItem.parent == null && !newItem.clientTrackData.isShipmentItemMid(true)) {
                        if (newItem.nextTrack != null) {
                            if (newItem.nextTrack.IsPrivate) {
                                nextConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.privateTrack));
                            } else if (newItem.nextTrack.IsCompany) {
                                nextConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.companyTrack));
                            } else {
                                nextConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.shipmentTrack));
                            }
                        }
                    } else {
                        nextConnector.setBackground(ResourceCache.getColorDrawable(context, lineColor));
                    }
                    // Same rule for the previous connector, with the previous track and
                    // isShipmentItemMid(false).
                    if (newItem.parent == null && !newItem.clientTrackData.isShipmentItemMid(false)) {
                        if (newItem.previousTrack != null) {
                            if (newItem.previousTrack.IsPrivate) {
                                prevConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.privateTrack));
                            } else if (newItem.previousTrack.IsCompany) {
                                prevConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.companyTrack));
                            } else {
                                prevConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.shipmentTrack));
                            }
                        }
                    } else {
                        prevConnector.setBackground(ResourceCache.getColorDrawable(context, lineColor));
                    }
                }
                else
                {
                    if (newItem.clientTrackData.IsFuelEmpting)
                    {
                        statusIcon.setImageResource(DrawableIds.fuelEmptyingIcon);
                    }
                    else if (newItem.clientTrackData.IsFuelFilling)
                    {
                        statusIcon.setImageResource(clientObj.isElectric() ? DrawableIds.chargingIcon : DrawableIds.fuelFillingIcon);
                    }
                    else
                    {
                        statusIcon.setImageResource(DrawableIds.pointIcon);
                    }
                    ((GradientDrawable)topLine.getBackground()).setColor(ResourceCache.getColor(context, ColorIds.defaultTrackTop));
                    ((GradientDrawable)bottomLine.getBackground()).setColor(ResourceCache.getColor(context, ColorIds.defaultTrack));
                    prevConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.defaultTrack));
                    nextConnector.setBackground(ResourceCache.getColorDrawable(context, ColorIds.defaultTrack));
                }
            }
            // Trace rows always show both connectors. Point rows hide the previous one on the
            // first item and the next one on the last. INVISIBLE keeps their space so the rows
            // stay aligned.
            prevConnector.setVisibility(isEventPlaceholder || !newItem.isFirst() ? View.VISIBLE : View.INVISIBLE);
            nextConnector.setVisibility(isEventPlaceholder || !newItem.isLast() ? View.VISIBLE : View.INVISIBLE);
            tripInfoLayout.setVisibility(isEventPlaceholder ? View.GONE : View.VISIBLE);
            stopNameView.setVisibility(isEventPlaceholder ? View.GONE : View.VISIBLE);
            waypointsLayout.setVisibility(isEventPlaceholder ? View.VISIBLE : View.GONE);
            // The drag handle and the marker exclude each other: with showMarker off, as in the
            // adapter, the handle is shown.
            dragHandle.setVisibility(showMarker ? View.GONE : View.VISIBLE);

            // The optimal-route text appears only on trace rows where both the optimal distance
            // and the optimal time are positive.
            optimalView.setVisibility(isEventPlaceholder && newItem.optimalDistanceInMeters > 0 && newItem.optimalTimeInSeconds > 0 ? View.VISIBLE : View.GONE);
            startTimeView.setVisibility(isEventPlaceholder ? View.GONE : View.VISIBLE);
            stopTimeView.setVisibility(isEventPlaceholder ? View.GONE : View.VISIBLE);

            if (isEventPlaceholder)
            {
                // Distance with its unit, followed by the working time in parentheses when one is
                // present. The TotalMilliseconds value is cast to long before formatting.
                distanceView.setText(NumberFormats.numberFormat.format(newItem.clientTrackData.Distance) + " " + 
                    context.getString(StringIds.distanceUnit) + 
                    (newItem.clientTrackData.WorkingTime != null ? " (" + TimeUtils.formatDuration((long)newItem.clientTrackData.WorkingTime.TotalMilliseconds, false) + ")" : ""));

                subEventsBlock.setVisibility(newItem.getEventsCount() > 0 ? View.VISIBLE : View.GONE);
                subExceedsBlock.setVisibility(newItem.getExceedsCount() > 0 ? View.VISIBLE : View.GONE);
                subEventsCount.setText(Integer.toString(newItem.getEventsCount()));
                subExceedsCount.setText(Integer.toString(newItem.getExceedsCount()));

                // Metres are divided by 1000.0 and seconds multiplied by 1000 for the duration
                // formatter. Example: 12500 m and 900 s give 12.5 in the number format with the
                // unit, and a duration built from 900000 ms.
                optimalView.setText(newItem.optimalDistanceInMeters > 0 && newItem.optimalTimeInSeconds > 0 ?
                    NumberFormats.numberFormat.format(newItem.optimalDistanceInMeters / 1000.0) + 
                        context.getString(StringIds.distanceUnit) + " (" + TimeUtils.formatDuration((long)(newItem.optimalTimeInSeconds * 1000), false) + ")" :
                    null);
                if (expandable)
                {
                    // Expand shows only when there are at least two sub-tracks. Collapse shows
                    // only on the row that is its parent's first sub-track, found by identity.
                    expandButton.setVisibility(newItem.hasSubTracks() && newItem.subTracks.size() > 1 ? View.VISIBLE : View.GONE);
                    collapseButton.setVisibility(newItem.parent != null && newItem.parent.subTracks.get(0) == newItem ? View.VISIBLE : View.GONE);
                }
            }
            else
            {
                eventsBlock.setVisibility(newItem.getEventsCount() > 0 ? View.VISIBLE : View.GONE);
                eventsCount.setText(Integer.toString(newItem.getEventsCount()));
                exceedsBlock.setVisibility(newItem.getExceedsCount() > 0 ? View.VISIBLE : View.GONE);
                exceedsCount.setText(Integer.toString(newItem.getExceedsCount()));

                // stopLabel can return null, so visibility is decided from the text just set and
                // not from the label method.
                startNameView.setText(startLabel(newItem));
                stopNameView.setText(stopLabel(newItem));
                stopNameView.setVisibility(stopNameView.getText() != null && stopNameView.getText().length() > 0 ? View.VISIBLE : View.GONE);
                startTimeView.setText(DateHelper.getSimpleTimeString(newItem.clientTrackData.StartTime));
                if (newItem.clientTrackData.IsFuelEmpting)
                {
                    // Fuel stops reuse the stop-time view for the amount: a minus sign before the
                    // emptied amount, then the energy unit for electric vehicles or the fuel unit
                    // otherwise. With a null clientObj the fuel unit is used.
                    stopTimeView.setText("-" + RangeValueFormatter.DEFAULT_FORMATTER.getFormattedValue((float) newItem.clientTrackData.FuelEmptings) + 
                        (clientObj != null && clientObj.isElectric() ? context.getString(StringIds.energyUnit) : context.getString(StringIds.fuelUnit)));
                }
                else if (newItem.clientTrackData.IsFuelFilling)
                {
                    stopTimeView.setText(RangeValueFormatter.DEFAULT_FORMATTER.getFormattedValue((float) newItem.clientTrackData.FuelFillings) + 
                        (clientObj != null && clientObj.isElectric() ? context.getString(StringIds.energyUnit) : context.getString(StringIds.fuelUnit)));
                }
                else
                {
                    stopTimeView.setText(DateHelper.getSimpleTimeString(newItem.clientTrackData.StopTime));
                    // A time that falls exactly on midnight equals its own date-only value and is
                    // hidden. Example: a start at 00:00:00 hides the start time, while 08:15 shows
                    // it.
                    startTimeView.setVisibility(
                        newItem.clientTrackData.StartTime.toDate().compareTo(
                        DateHelper.getDateOnly(newItem.clientTrackData.StartTime.toDate())) == 0 ?
                        View.GONE : View.VISIBLE);

                    // The stop time is also hidden when it equals the start time, so a zero-length
                    // stop shows only one time.
                    stopTimeView.setVisibility(
                        newItem.clientTrackData.StopTime.toDate().compareTo(
                        DateHelper.getDateOnly(newItem.clientTrackData.StopTime.toDate()))
                            == 0 || 
                        newItem.clientTrackData.StopTime.compareTo(newItem.clientTrackData.StartTime) == 0 ?
                            View.GONE : View.VISIBLE);
                }

                if (expandable)
                {
                    expandButton.setVisibility(View.GONE);
                    collapseButton.setVisibility(View.GONE);
                }
            }

            // Every bind begins at the first page. Previous is hidden, and Next appears only when
            // the item has more than one page of 100.
            if (prevPageButton != null)
            {
                prevPageButton.setVisibility(View.GONE);
            }

            if (nextPageButton != null)
            {
                nextPageButton.setVisibility(newItem.eventsAndExceeds != null &&
                    newItem.eventsAndExceeds.size() > 100 ?
                    View.VISIBLE : View.GONE);
            }

            if (eventsFragment != null)
            {
                // The page is sliced from the holder's current eventsOffset, which this method
                // does not reset.
                eventsFragment.setItems(sliceEvents(newItem.eventsAndExceeds, eventsOffset, eventsOffset + 100));
            }

            bindTimer.stop();
            totalBindNanos += bindTimer.getElapsed();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            int action;
            if (menuItem.getItemId() == ViewIds.menuNonCompanyAction4 || menuItem.getItemId() == ViewIds.menuCompanyAction4)
            {
                action = 4;
            }
            else if (menuItem.getItemId() == ViewIds.menuNonCompanyAction5 || menuItem.getItemId() == ViewIds.menuCompanyAction5)
            {
                action = 5;
            }
            else if (menuItem.getItemId() == ViewIds.menuNonCompanyAction6 || menuItem.getItemId() == ViewIds.menuCompanyAction6)
            {
                action = 6;
            }
            else
            {
                action = 3;
            }
            if (callback != null)
            {
                callback.onItemAction(this, item, action);
            }
            return true;
        }

        @Override
        protected String getTransitionName(ClientTrackDataExtended item) {
            // The track id gives each row a transition name that matches across screens. No item
            // means no name.
            return item != null ? Long.toString(item.clientTrackData.TrackId) : null;
        }

        @Override
        public View getContentView()
        {
            return rowContainer;
        }

        @Override
        public View getTransitionView()
        {
            return rowContainer;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            // Rows report no undo behaviour, even though the adapter builds them as undoable.
            return UndoBehavior.NoUndo;
        }

        public NestedScrollView getScrollView()
        {
            return scrollView;
        }

        /**
         * Shows a combined count of events and exceeds in a small counter view. It is separate
         * from the track row and is built directly from any view that holds the counter ids.
         */
        public static class CounterViewHolder
        {
            private View container;
            private ImageView icon;
            
            private TextView totalLabel;
            private TextView extraLabel;
            private FrameLayout badgeFrame;
            private TextView totalCountView;
            private TextView extraCountView;

            public CounterViewHolder(View view)
            {
                container = view.findViewById(ViewIds.counterContainer);
                icon = view.findViewById(ViewIds.counterIcon);
                badgeFrame = view.findViewById(ViewIds.counterBadge);
                totalCountView = view.findViewById(ViewIds.counterTotal);
                extraCountView = view.findViewById(ViewIds.counterExtra);
                totalLabel = view.findViewById(ViewIds.counterTotalLabel);
                extraLabel = view.findViewById(ViewIds.counterExtraLabel);
            }

            /**
             * The total is the sum of events and exceeds, shown as "99+" from 100 up. Example: 60
             * events plus 45 exceeds gives "99+", and 40 plus 5 gives "45". The extra count always
             * shows privateExceedsCount. showDetails switches the icon, badge and both labels
             * together, and the count views' own visibility is left as it is.
             */
            public void bindCounts(int eventsCount, int exceedsCount, int privateEventsCount, int privateExceedsCount, boolean showDetails)
            {
                int eventsAndExceedsCount = eventsCount + exceedsCount;
                totalCountView.setText(eventsAndExceedsCount > 99 ? "99+" : Integer.toString(eventsAndExceedsCount));
                extraCountView.setText(Integer.toString(privateExceedsCount));
                if (showDetails)
                {
                    icon.setVisibility(View.VISIBLE);
                    badgeFrame.setVisibility(View.VISIBLE);
                    extraLabel.setVisibility(View.VISIBLE);
                    totalLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    icon.setVisibility(View.GONE);
                    badgeFrame.setVisibility(View.GONE);
                    extraLabel.setVisibility(View.GONE);
                    totalLabel.setVisibility(View.GONE);
                }
            }

            public View getRoot()
            {
                return container;
            }
        }
    }
}
