/*
 * Displays event records as list rows. Each row holds a name, details, time and icon, plus an
 * optional object name, optional start, stop and action texts, and up to three action buttons.
 * SimpleEventListAdapter creates every row holder with undo on, no selected mark and no third
 * button, and routes its multiLine flag into the holder's full-time setting. The holder looks up
 * its views once, tints the button drawables and wires clicks; bindContent then fills the row,
 * using getDisplayName and getEventText for the two text lines, DateHelper for times and RuleData
 * for the icon bitmap. Button clicks reach the listener only when it implements
 * SimpleEventActionListener.
 */
package app.clientlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.async.ItemAdapter;
import app.beacons.SessionManager;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.RuleData;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class SimpleEventListAdapter extends ItemAdapter<ClientSimpleEventData> {

    /**
     * Passed into the holder's showFullTime parameter, not its multiLine parameter.
     */
    private boolean multiLine;
    private boolean showObjectName;

    public SimpleEventListAdapter(Context context, List<ClientSimpleEventData> dataSet,
                                  boolean multiLine, boolean showObjectName,
                                  ItemListener<ClientSimpleEventData> listener) {
        super(context, dataSet, false, listener);
        this.multiLine = multiLine;
        this.showObjectName = showObjectName;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return LayoutIds.simpleEventItem;
    }

    @Override
    protected ItemViewHolder<ClientSimpleEventData> createViewHolder(Context context, View v,
                                                                     ItemCallback<ClientSimpleEventData> listener, int viewType) {
        // The positional arguments give multiLine true, showSelectedMark false, showObjectName,
        // showFullTime taken from this adapter's multiLine, undoable true, hasThirdButton false
        // and an undo delay of 100.
        return new SimpleEventViewHolder(context, v, listener, true, false, showObjectName, multiLine, true, false, 100);
    }

    public static class SimpleEventViewHolder extends ItemViewHolder<ClientSimpleEventData> {
        private TextView headerText;
        private TextView nameText;
        private TextView timeText;
        private TextView detailsText;
        private TextView startTimeText;
        private TextView stopTimeText;
        private TextView actionText;
        private View selectionIndicator;
        private View contentView;
        private View shadowView;
        private View dividerView;
        private FrameLayout iconFrame;
        private LinearLayout container;
        private LinearLayout detailsLayout;
        private View normalIconLayout;
        private View exceedIconLayout;
        private View selectedMark;
        private ImageView actionIcon;
        private ImageView exceedIcon;
        private View speedBar;
        private View extraIndicator;
        private Button firstButton;
        private Button secondButton;
        private Button thirdButton;
        private TextView secondaryText;
        private TextView tertiaryText;
        private TextView quaternaryText;
        private ViewGroup ownerLayout;
        /**
         * Chooses multi-line or single-line formatting for start and stop times; holders built by
         * the adapter above always have it set to true.
         */
        private boolean multiLine;
        private boolean showObjectName;
        /**
         * Chooses the full time string over the simple one for timeText.
         */
        private boolean showFullTime;

        public SimpleEventViewHolder(Context context, View v, ItemCallback<ClientSimpleEventData> listener,
                                     boolean multiLine, boolean showSelectedMark, boolean showObjectName, boolean showFullTime, boolean undoable, boolean hasThirdButton, long undoDelay) {
            super(context, v, undoable, undoDelay, listener);
            this.multiLine = multiLine;
            this.showObjectName = showObjectName;
            this.showFullTime = showFullTime;
            selectionIndicator = v.findViewById(ViewIds.selectionIndicator);
            iconFrame = v.findViewById(ViewIds.iconFrame);
            container = v.findViewById(ViewIds.container);
            detailsLayout = v.findViewById(ViewIds.detailsLayout);
            this.exceedIconLayout = v.findViewById(ViewIds.exceedIconLayout);
            this.normalIconLayout = v.findViewById(ViewIds.normalIconLayout);
            this.actionIcon = v.findViewById(ViewIds.actionIcon);
            this.exceedIcon = v.findViewById(ViewIds.exceedIcon);
            this.speedBar = v.findViewById(ViewIds.speedBar);
            this.extraIndicator = v.findViewById(ViewIds.extraIndicator);
            headerText = v.findViewById(ViewIds.headerText);
            nameText = v.findViewById(ViewIds.nameText);
            timeText = v.findViewById(ViewIds.timeText);
            detailsText = v.findViewById(ViewIds.detailsText);
            this.shadowView = v.findViewById(ViewIds.shadowView);
            this.dividerView = v.findViewById(ViewIds.dividerView);

            this.selectedMark = v.findViewById(ViewIds.selectedMark);
            // The selected mark is optional in the layout; when present, its visibility is fixed
            // here and never changed by binding.
            if (this.selectedMark != null)
                this.selectedMark.setVisibility(showSelectedMark ? View.VISIBLE : View.GONE);

            this.secondaryText = v.findViewById(ViewIds.secondaryText);
            this.tertiaryText = v.findViewById(ViewIds.tertiaryText);
            this.quaternaryText = v.findViewById(ViewIds.quaternaryText);
            this.startTimeText = v.findViewById(ViewIds.startTimeText);
            this.stopTimeText = v.findViewById(ViewIds.stopTimeText);
            this.actionText = v.findViewById(ViewIds.actionText);

            firstButton = v.findViewById(ViewIds.firstButton);
            // Each button's top drawable is fetched from ResourceCache and tinted with a theme
            // colour using MULTIPLY, so the icon takes on the theme hue.
            if (this.firstButton != null) {
                Drawable d = ResourceCache.getDrawable(context, DrawableIds.drawableLZero);
                d.setColorFilter(ThemeResources.getThemeData(context, LayoutIds.layoutSecond), PorterDuff.Mode.MULTIPLY);
                firstButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }

            ownerLayout = v.findViewById(ViewIds.ownerLayout);
            secondButton = v.findViewById(ViewIds.secondButton);
            if (secondButton != null) {
                Drawable d = ResourceCache.getDrawable(context, DrawableIds.drawableL);
                d.setColorFilter(ThemeResources.getThemeData(context, LayoutIds.layoutSecond), PorterDuff.Mode.MULTIPLY);
                secondButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }

            thirdButton = v.findViewById(ViewIds.thirdButton);
            // The third button is hidden unless hasThirdButton is set; the adapter always passes
            // false, so its rows never show it.
            if (this.thirdButton != null) {
                if (hasThirdButton) {
                    thirdButton.setVisibility(View.VISIBLE);
                    Drawable d = ResourceCache.getDrawable(context, DrawableIds.drawableJZero);
                    d.setColorFilter(ThemeResources.getThemeData(context, LayoutIds.layoutThird), PorterDuff.Mode.MULTIPLY);
                    thirdButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                else
                    thirdButton.setVisibility(View.GONE);
            }

            // Runs after every button field is assigned, so the override below can attach
            // listeners to whichever buttons the layout has.
            this.attachClickListeners(listener);
        }

        /**
         * Unknown Action values fall back to the default label rather than failing.
         */
        private int getActionLabelRes(ClientSimpleEventData item) {
            if (item.Action == ClientRuleAction.None.getValue())
                return StringIds.noneActionLabel;
            else if (item.Action == ClientRuleAction.Alarm.getValue())
                return StringIds.alarmActionLabel;
            else if (item.Action == ClientRuleAction.Warning.getValue())
                return StringIds.warningActionLabel;
            else if (item.Action == ClientRuleAction.Virtual.getValue())
                return StringIds.virtualActionLabel;
            else
                return StringIds.defaultActionLabel;
        }

        /**
         * Builds the second line of text. Area events get the rest of the name, parking events the
         * position name, speed-type events GpsSpeed with a suffix, rota events StartSensorRota
         * with a suffix, and all others an empty string. A null DisplayedEventName returns empty
         * before any type check, even for parking or speed events.
         */
        private String getEventText(Context context, ClientSimpleEventData item) {
            if (item.DisplayedEventName == null)
                return "";

            if (item.isAreaEvent()) {
                // strip the corridor label, it is already shown as the display name
                String s = item.DisplayedEventName;
                // Only one label is removed: the inside label is checked first, and the outside
                // label only when the inside one is absent. replace drops every occurrence of the
                // chosen label.
                if (s.contains(context.getString(StringIds.corridorInsideLabel)))
                    s = item.DisplayedEventName.replace(context.getString(StringIds.corridorInsideLabel), "");
                else if (s.contains(context.getString(StringIds.corridorOutsideLabel)))
                    s = item.DisplayedEventName.replace(context.getString(StringIds.corridorOutsideLabel), "");
                if (s != null)
                    s = s.trim();
                return s;
            }
            else if (item.isParking())
                return item.PosName;
            else if (item.isSpeedingEvent() || item.isSpeedEvent() || item.isSpeedingExceed())
                return item.GpsSpeed + " " + context.getString(StringIds.speedSuffixLabel);
            else if (item.isRotaEvent() || item.isRotaExceed())
                return item.StartSensorRota + " " + context.getString(StringIds.rotaSuffixLabel);
            else
                return "";
        }

        /**
         * Area events show only the corridor label matching IsCorridorInside, which pairs with
         * getEventText removing that label from the full name. Other events show
         * DisplayedEventName unchanged.
         */
        private String getDisplayName(ClientSimpleEventData item) {
            if (item.DisplayedEventName == null)
                return "";

            if (item.isAreaEvent())
                return (item.IsCorridorInside ? context.getString(StringIds.corridorInsideLabel) : context.getString(StringIds.corridorOutsideLabel)).trim();
            else
                return item.DisplayedEventName;
        }

        @Override
        protected void bindContent(ClientSimpleEventData item) {
            // The container is made visible on every bind, including binds with a null item.
            container.setVisibility(View.VISIBLE);
            if (item != null) {
                String name = getDisplayName(item);
                String details = getEventText(context, item);
                // The highlight needs both the holder's undoable flag and the item's IsSelected;
                // rows from the adapter are always undoable, so IsSelected alone decides for them.
                if (undoable && item.IsSelected) {
                    selectionIndicator.setVisibility(View.VISIBLE);
                    container.setBackgroundColor(ResourceCache.getColor(context, ColorIds.colorSelected));
                }
                else {
                    selectionIndicator.setVisibility(View.INVISIBLE);
                    container.setBackgroundResource(ThemeResources.getThemeResourceId(context, LayoutIds.layoutFourth));
                }

                // With the object name shown, nameText holds the object's name and detailsText
                // carries the display name with the event text on a second line. Otherwise the
                // display name goes in nameText, and detailsText is hidden when the event text is
                // empty.
                if (showObjectName) {
                    // An ObjId that SessionManager does not know shows "?".
                    this.nameText.setText(SessionManager.getInstance().getObj(item.ObjId) != null ?
                            SessionManager.getInstance().getObj(item.ObjId).getName(context) : "?");
                    this.detailsText.setText(name + (details != null && !details.equals("") ? "\n" + details : ""));
                    this.detailsText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setText(name);
                    if (details != null && !details.equals("")) {
                        this.detailsText.setText(details);
                        this.detailsText.setVisibility(View.VISIBLE);
                    } else
                        this.detailsText.setVisibility(View.GONE);
                }
                // Unchecked items are bold; checked ones are normal weight with grey details text.
                nameText.setTypeface(null, item.IsChecked ? Typeface.NORMAL : Typeface.BOLD);
                detailsText.setTypeface(null, item.IsChecked ? Typeface.NORMAL : Typeface.BOLD);
                detailsText.setTextColor(item.IsChecked ? Color.GRAY : Color.BLACK);
                // showFullTime comes from the adapter's multiLine flag, so multi-line lists also
                // get the full time here.
                if (showFullTime)
                    this.timeText.setText(DateHelper.getTimeString(context, item.StartTime.toDate(), true));
                else
                    this.timeText.setText(DateHelper.getSimpleTimeString(item.StartTime));
                this.timeText.setTypeface(null, item.IsChecked ? Typeface.NORMAL : Typeface.BOLD);
                // Exceed events show normalIconLayout, with exceedIcon drawn from EventTypes and
                // RoadSpeedLimit. Other events show exceedIconLayout, with actionIcon drawn from
                // the rule fields. The speed bar is hidden in both cases.
                if (item.isExceed()) {
                    this.speedBar.setVisibility(View.GONE);
                    this.exceedIconLayout.setVisibility(View.GONE);
                    this.normalIconLayout.setVisibility(View.VISIBLE);
                    this.exceedIcon.setImageBitmap(RuleData.getBitmap(context, item.EventTypes, item.RoadSpeedLimit, true));
                } else {
                    this.speedBar.setVisibility(View.GONE);
                    this.normalIconLayout.setVisibility(View.GONE);
                    this.exceedIconLayout.setVisibility(View.VISIBLE);
                    // Speeding events pass RoadSpeedLimit as the icon speed; all other events pass
                    // EventSpeed.
                    this.actionIcon.setImageBitmap(RuleData.getBitmap(context,item.Action, item.RuleType, item.AnalogConditionValueRelation,
                            item.isSpeedingEvent() ? item.RoadSpeedLimit : item.EventSpeed, item.IsCorridorInside, true));
                }
                // Only startTimeText is checked, so a layout that has it must also contain
                // stopTimeText and actionText.
                if (this.startTimeText != null) {
                    this.startTimeText.setText(multiLine ? DateHelper.ToMultiLineString(context, item.StartTime.toDate())
                            : DateHelper.ToSingleLineString(context, item.StartTime.toDate()));
                    // A missing StopTime shows the no-stop label instead of a time.
                    this.stopTimeText.setText(item.StopTime != null ? (multiLine ?
                            DateHelper.ToMultiLineString(context, item.StopTime.toDate()) : DateHelper.ToSingleLineString(context, item.StopTime.toDate())) : context.getString(StringIds.noStopTimeLabel));
                    this.actionText.setText(context.getString(getActionLabelRes(item)));
                }
                // The owner layout shows only for area events whose Owner equals 7.
                if (ownerLayout != null)
                    ownerLayout.setVisibility(item.isAreaEvent() && item.Owner == 7 ? View.VISIBLE : View.GONE);

            } else {
                // Only the three main texts are cleared for a null item; icons, colours and
                // selection state from the previous bind remain.
                nameText.setText(null);
                detailsText.setText(null);
                timeText.setText(null);
            }
        }

        /**
         * Extends the row callback with one method per button; each receives the holder and the
         * item it holds at click time.
         */
        public interface SimpleEventActionListener extends ItemCallback<ClientSimpleEventData> {
            void onFirstButtonClick(SimpleEventViewHolder holder, ClientSimpleEventData item);
            void onSecondButtonClick(SimpleEventViewHolder holder, ClientSimpleEventData item);
            void onThirdButtonClick(SimpleEventViewHolder holder, ClientSimpleEventData item);
        }

        @Override
        public void attachClickListeners(ItemCallback listener)
        {
            super.attachClickListeners(listener);
            if (listener != null && listener instanceof SimpleEventActionListener) {
                final SimpleEventActionListener callback = (SimpleEventActionListener)listener;
                if (firstButton != null)
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the holder's item when the click happens, so a recycled holder
                            // reports the record currently bound rather than the one bound when
                            // the listener was set.
                            callback.onFirstButtonClick(SimpleEventViewHolder.this, SimpleEventViewHolder.this.item);
                        }
                    });
                if (secondButton != null)
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onSecondButtonClick(SimpleEventViewHolder.this, SimpleEventViewHolder.this.item);
                        }
                    });
                if (thirdButton != null)
                    thirdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onThirdButtonClick(SimpleEventViewHolder.this, SimpleEventViewHolder.this.item);
                        }
                    });
            }
        }

        @Override
        public View getContentView()
        {
            return this.container;
        }

        @Override
        protected String getTransitionName(ClientSimpleEventData data) {
            // The transition name is derived from NewEventRecId; null data gives no name.
            return data != null ? Long.toString(data.NewEventRecId) : null;
        }

        /**
         * These four ids point the base class at the undo layout, undo button, undo text and
         * message view for this row.
         */
        @Override
        protected int getUndoLayoutId() {
            return ViewIds.undoLayout;
        }

        @Override
        protected int getUndoButtonId() {
            return ViewIds.undoButton;
        }

        @Override
        protected int getUndoTextId() {
            return StringIds.undoText;
        }

        @Override
        protected int getMessageViewId() {
            return ViewIds.messageView;
        }

        @Override
        public View getTransitionView() {
            return container;
        }

        /**
         * Standard undo, unlike the Bluetooth and driving-style holders, which return NoUndo.
         */
        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.Standard;
        }

        /**
         * Exposes the details layout and container to callers outside the holder.
         */
        public View getDetailsLayout() {
            return detailsLayout;
        }

        public View getContainer() {
            return container;
        }
    }
}
