/*
 * Renders client objects (vehicles, bases and other places) as list rows through a single layout
 * and one view holder type. The holder looks up its views once in its constructor, after which
 * bindContent fills name, address, fuel, range and distance from the item. bindState runs bind
 * first and then overrides several visibilities from rent and input-state data, so its decisions
 * win over those made in bindContent. Holder fields such as customDistance, customName,
 * infoVisible and textColor persist between binds and shape every later bind, which
 * setCustomDistance and setCustomName trigger immediately.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.base2.BaseApplication;
import app.bitmap.ResourceCache;
import app.errors.ClientObjTextHelper;
import display.DensityUtils;
import app.res.DimenIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import formatting.NumberFormats;

public class ClientObjAdapter extends ItemAdapter<ClientObjDataExtended> {

    /**
     * Returned for every view type, so all rows share one layout.
     */
    private int layoutResId = LayoutIds.clientObjItem;

    public ClientObjAdapter(FragmentActivity activity, List<ClientObjDataExtended> items, ItemListener listener) {
        super(activity, items, false, listener);
    }



    @Override
    protected int getLayoutId(int type) {
        return layoutResId;
    }

    @Override
    protected ItemViewHolder<ClientObjDataExtended> createViewHolder(Context context, View view, ItemCallback<ClientObjDataExtended> listener, int type) {
        // Every holder created here is non-compact with a permanentN of 100; compact margins apply
        // only to holders built directly with compact set to true.
        return new ClientObjViewHolder(context, view, 100, false, listener);
    }

    public static class ClientObjViewHolder extends ItemViewHolder<ClientObjDataExtended> {

        protected LinearLayout rootLayout;

        protected ViewGroup extraRow;
        protected ViewGroup topRow;
        protected ViewGroup badgeRow;

        protected ObjImageView objectImage;

        protected TextView imageText;

        protected ImageView statusIcon;
        protected ImageView fuelIcon;
        protected ImageView lowFuelIcon;

        protected TextView nameText;
        protected TextView addressText;
        protected TextView stateText;
        protected TextView distanceText;
        protected TextView secondaryText;
        protected TextView rangeDistanceText;

        protected TextView fuelText;
        protected TextView rangeText;

        protected TextView lockText;
        protected Button actionButton;

        /**
         * Set once in the constructor; only the constructor's margin adjustments read it.
         */
        protected boolean compact;
        /**
         * Zero means "no tint set": bindContent then falls back to the default distance color, and
         * setTint replaces it with a real color value.
         */
        protected int textColor = 0;
        /**
         * Gates lockText in bindState together with a non-empty lock label.
         */
        protected boolean infoVisible = true;
        protected boolean actionVisible = false;
        /**
         * When non-empty, it hides the badge row in bindState and is shown in secondaryText with
         * distanceColor, which is a color resource id resolved through ResourceCache.
         */
        private String customDistance = null;
        private String customName = null;
        private int distanceColor = ColorIds.customDistanceDefault;

        public ClientObjViewHolder(final Context context, View itemView, long permanentN, boolean compact, final ItemCallback<ClientObjDataExtended> listener) {
            super(context, itemView, false, permanentN, listener);

            this.compact = compact;


            rootLayout = itemView.findViewById(ViewIds.rootLayout);

            extraRow = (ViewGroup) itemView.findViewById(ViewIds.extraRow);
            topRow = (ViewGroup) itemView.findViewById(ViewIds.topRow);

            // Compact rows push the top row down by 12 dp, converted to pixels for the current
            // density; rows without a top row are left unchanged.
            if(topRow != null && compact) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topRow.getLayoutParams();
                lp.topMargin = (int) DensityUtils.dpToPx(12, context);
                topRow.setLayoutParams(lp);

            }
            badgeRow = (ViewGroup) itemView.findViewById(ViewIds.badgeRow);

            objectImage = (ObjImageView) itemView.findViewById(ViewIds.objectImage);

            imageText = (TextView) itemView.findViewById(ViewIds.imageText);

            statusIcon = (ImageView) itemView.findViewById(ViewIds.statusIcon);
            fuelIcon = (ImageView) itemView.findViewById(ViewIds.fuelIcon);
            lowFuelIcon = (ImageView) itemView.findViewById(ViewIds.lowFuelIcon);

            nameText = (TextView) itemView.findViewById(ViewIds.nameText);

            // nameText is used without a null check, so any layout used with compact set to true
            // must contain it; the margin comes from a dimension resource instead of a fixed dp
            // value.
            if(compact) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameText.getLayoutParams();
                lp.topMargin = (int) context.getResources().getDimension(DimenIds.compactNameTopMargin);
                nameText.setLayoutParams(lp);
            }

            addressText = (TextView) itemView.findViewById(ViewIds.addressText);

            stateText = (TextView) itemView.findViewById(ViewIds.stateText);

            distanceText = (TextView) itemView.findViewById(ViewIds.distanceText);
            secondaryText = (TextView) itemView.findViewById(ViewIds.secondaryText);
            rangeDistanceText = (TextView) itemView.findViewById(ViewIds.rangeDistanceText);
            fuelText = (TextView) itemView.findViewById(ViewIds.fuelText);
            rangeText = (TextView) itemView.findViewById(ViewIds.rangeText);
            lockText = (TextView) itemView.findViewById(ViewIds.lockText);

            actionButton = (Button) itemView.findViewById(ViewIds.actionButton);
            if(actionButton != null) {

                // actionVisible is still false at this point, so the button always starts hidden
                // until setActionVisible(true) is called.
                actionButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(listener != null) {
                            // Reports action id 1 with whatever item the holder holds when the
                            // click happens, which may be null before the first bind.
                            listener.onItemAction(ClientObjViewHolder.this, ClientObjViewHolder.this.item, 1);
                        }
                    }
                });
            }


        }

        /**
         * Vehicles and base items farther than 60 minutes get an empty label. Otherwise vehicles
         * and bases show travel time and everything else shows distance. For example, a vehicle 45
         * minutes away with distanceTextIncluded true yields "(" plus the formatted time plus ")".
         */
        public static String getDistanceLabel(Context context, ClientObjDataExtended item, boolean distanceTextIncluded) {

            if((item.isVehicle() || item.isBaseItem()) && item.timeInMinutes > 60) {
                return "";
            }

            return (distanceTextIncluded ? "(" : "") + (item.isVehicle() || item.isBase() ? NumberFormats.formatTime(context, item.timeInMinutes, 1) : NumberFormats.formatDistance(context, item.distance, 1)) + (distanceTextIncluded ? ")" : "");
        }

        private String getLockLabel(ObjInputStateData inputState, ClientObjDataExtended objData, RentData rentData) {

            // Null means no lock line at all; bindState then hides lockText and shows extraRow
            // instead.
            if(inputState == null || objData == null || rentData == null || !objData.canBeLockedUsingApplication()) {
                return null;
            }

            // An active remote control takes priority over the lock state.
            if(inputState.IsRemoteControlActive) {
                return context.getString(StringIds.remoteControlActive);
            }

            // Open locks use the restricted-unlocked text when the starter lock is on, the object
            // is reserved, or only the reservation was consumed; otherwise they use the plain
            // unlocked text. Closed locks always yield the locked text.
            return inputState.LocksOpen ? ClientObjTextHelper.getFormattedClientObjText(context, inputState.StarterLock || rentData.isObjReserved() || rentData.isReservationConsumedOnly() ? StringIds.objUnlockedRestricted : StringIds.objUnlocked, objData) : ClientObjTextHelper.getFormattedClientObjText(context, StringIds.objLocked, objData);
        }

        public void setCustomDistance(String customDistance, int colorId) {

            Log.i("CustomDistanceString", customDistance != null ? customDistance : "null");
            this.customDistance = customDistance;
            this.distanceColor = colorId;

            // Re-runs the inherited bind for the current item so secondaryText picks up the new
            // text and color; visibilities computed in bindState are recalculated only on its next
            // call.
            bind(item);
        }

        public void setCustomName(String name) {

            this.customName = name;
            // Calls bindContent directly, so the name changes without going through the inherited
            // bind; passing null restores the item's own name.
            bindContent(item);
        }

        /**
         * Stores the flag as well, so the holder keeps the choice across later binds.
         */
        public void setActionVisible(boolean visible) {

            this.actionVisible = visible;

            if(actionButton != null) {
                actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Binds the item first so that every visibility set below overrides what bindContent
         * decided. All three arguments may be null: null rent data counts as "not in active
         * usage", and null input state yields no lock label and no low-fuel icon.
         */
        public void bindState(final ClientObjDataExtended clientObjData, RentData rentData, ObjInputStateData inputState) {

            bind(clientObjData);

            if(statusIcon != null && clientObjData != null) {
                // Places that are neither vehicles nor bases get the place icon; vehicles and
                // bases share the vehicle icon.
                statusIcon.setImageResource(!clientObjData.isVehicle() && !clientObjData.isBase() ? DrawableIds.statusIconPlace : DrawableIds.statusIconVehicle);
            }

            String labelForLockState = getLockLabel(inputState, clientObjData, rentData);
            String labelForRentState = rentData != null && rentData.isReservationConsumed() ? BaseApplication.getInstance2().getRentStatusText(context, clientObjData, rentData, inputState) : null;

            // The address is hidden only while the rental is in active usage.
            addressText.setVisibility((rentData == null || !rentData.isActiveUsage()) ? View.VISIBLE : View.GONE);
            lockText.setText(labelForLockState);
            lockText.setVisibility(infoVisible && !TextUtils.isEmpty(labelForLockState) ? View.VISIBLE : View.GONE);

            if(extraRow != null) {
                // extraRow and the lock line are mutually exclusive: the row shows only when there
                // is no lock label.
                extraRow.setVisibility(TextUtils.isEmpty(labelForLockState) ? View.VISIBLE : View.GONE);
            }

            // The default text is set when there is no rent label, but the visibility check on the
            // next line still hides the view in that case.
            stateText.setText(labelForRentState != null ? labelForRentState : context.getString(StringIds.rentStatusDefault));
            stateText.setVisibility(!TextUtils.isEmpty(labelForRentState) ? View.VISIBLE : View.GONE);
            // The badge row shows only with no custom distance and no active usage. The status
            // icon below also hides when there is no custom distance and this row is hidden, for
            // example during active usage.
            badgeRow.setVisibility((TextUtils.isEmpty(customDistance) && (rentData == null || !rentData.isActiveUsage())) ? View.VISIBLE : View.GONE);
            // hidden while ignition or engine is running
            statusIcon.setVisibility((inputState != null && (!inputState.IgnitionOff || !inputState.EngineOff)) || (TextUtils.isEmpty(customDistance) && badgeRow.getVisibility() != View.VISIBLE) ? View.GONE : View.VISIBLE);

            // Keeps secondaryText in step with the status icon's final visibility.
            if(secondaryText != null) {
                secondaryText.setVisibility(statusIcon.getVisibility());
            }
            // The low-fuel warning needs both the sensor flag and an active usage; electric
            // objects swap in the low-battery drawable.
            lowFuelIcon.setVisibility(inputState != null && inputState.IsLowFuel && rentData != null && rentData.isActiveUsage() ? View.VISIBLE : View.GONE);
            lowFuelIcon.setImageResource(clientObjData != null && clientObjData.isElectric() ? DrawableIds.lowBatteryIcon : DrawableIds.lowFuelIcon);
        }

        @Override
        protected void bindContent(ClientObjDataExtended item) {

            if(item == null) {
                return;
            }

            objectImage.setData(item);

            if(imageText != null) {

                if(item.getImageTextResId() > 0) {

                    imageText.setText(item.getImageTextResId());
                    imageText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the image text's space in the layout.
                    imageText.setVisibility(View.INVISIBLE);
                }
            }

            nameText.setText(customName == null ? item.getName(context) : customName);

            if (item.getBravaRaData() != null) {

                if (addressText != null) {

                    // An object inactive for service shows its inactivity note instead of the
                    // address, unless the application requires Wi-Fi.
                    if (item.isInactiveForService() && !BaseApplication.getInstance2().requiresWifi()) {
                        addressText.setText(context.getString(StringIds.inactiveForService, item.getInactivityNote()));

                    } else {

                        String address = item.getBravaRaData().getShortAddress();
                        if (address != null && address.length() > 0) {
                            addressText.setText(address);
                        } else {
                            addressText.setText(context.getString(StringIds.noAddress));
                        }


                        // The warning color marks objects without a valid position that still
                        // support dynamic map actions.
                        addressText.setTextColor(ResourceCache.getColor(context, !item.hasValidPosition() && item.supportsDynamicMapActions() ? ColorIds.addressWarning : ColorIds.addressDefault));
                    }
                    addressText.setVisibility(View.VISIBLE);
                }

                // The sensor value is truncated to an int, e.g. 37.8 becomes 37. Without fuelText
                // the level stays 0, which also hides fuelIcon.
                final int fuelLevel = fuelText != null ? (int) item.getStandarizedSensorFuel() : 0;
                if (fuelText != null) {

                    // Electric objects show a percent sign and others show the fuel unit, e.g.
                    // "37%" for an electric object at 37.8.
                    fuelText.setText(fuelLevel + (!item.isElectric() ? context.getString(StringIds.fuelUnit) : "%"));
                    fuelText.setVisibility(fuelLevel > 0 ? View.VISIBLE : View.GONE);
                }

                if(fuelIcon != null) {
                    fuelIcon.setVisibility(fuelLevel > 0 ? View.VISIBLE : View.GONE);
                    fuelIcon.setImageResource(item.getFuelImageResId(context, fuelLevel));
                }

                // Range shows for a positive range, for any scooter, or for a kick scooter whose
                // last sample reports a battery level.
                final boolean rangeVisible = item.RangeWithoutRefuel(true) > 0 || item.isScooter() || (item.isKickScooter() && item.LastSampleRec != null && !TextUtils.isEmpty(item.LastSampleRec.BatteryLevel));

                if (rangeText != null) {

                    // Parentheses are added only when a fuel level is shown beside the range, e.g.
                    // level 37 and range 250 give "(250 " plus the range unit plus ")".
                    rangeText.setText((fuelLevel > 0 ? "(" : "") + item.RangeWithoutRefuel(true) + " " + context.getString(StringIds.rangeUnit) + (fuelLevel > 0 ? ")" : ""));
                    rangeText.setVisibility(rangeVisible ? View.VISIBLE : View.GONE);
                }

                if(secondaryText != null) {

                    secondaryText.setText(customDistance);
                    secondaryText.setTextColor(ResourceCache.getColor(context, distanceColor));
                }

                // Distances appear only when both the position and the distance are valid;
                // otherwise both texts are cleared and the status icon is hidden.
                if (item.hasValidPosition() && item.isDistanceValid) {

                    distanceText.setText(formatDistance(item.distance, true));
                    // A tint from setTint overrides the default distance color.
                    distanceText.setTextColor(textColor != 0 ? textColor : ResourceCache.getColor(context, ColorIds.distanceDefault));
                    rangeDistanceText.setText(getDistanceLabel(context, item, true));

                    if(statusIcon != null) {
                        statusIcon.setVisibility(View.VISIBLE);
                    }

                } else {

                    distanceText.setText(null);
                    rangeDistanceText.setText(null);

                    if(statusIcon != null) {
                        statusIcon.setVisibility(View.GONE);
                    }
                }

            } else {

                if (addressText != null) {

                    addressText.setText(null);
                    addressText.setVisibility(View.GONE);
                }

                // The distance text is kept when a custom distance is set.
                if(customDistance == null) {
                    distanceText.setText(null);
                }
                rangeDistanceText.setText(null);

                if (rangeText != null) {
                    rangeText.setText(context.getString(StringIds.notAvailable));
                }
            }
        }

        /**
         * Sets lockText visibility from the flag alone; the next bindState also requires a
         * non-empty lock label.
         */
        public void setInfoVisible(boolean infoVisible) {

            this.infoVisible = infoVisible;
            lockText.setVisibility(infoVisible ? View.VISIBLE : View.GONE);
        }

        private static int[] TINT_COLORS = new int[] {
                16007990,
                16007990,
                16007990,
                16007990
        };

        /**
         * ColorStateList uses the first entry whose states match the view, so any enabled view
         * takes the first color in the paired array.
         */
        private static int[][] TINT_STATES = new int[][] {
                new int[] { android.R.attr.state_enabled }, // enabled
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_pressed }  // pressed
        };

        private static ColorStateList TINT_LIST = new ColorStateList(TINT_STATES, TINT_COLORS);

        /**
         * Both arguments are applied as color values rather than resource ids. All four states get
         * the same color, so the icon tint does not change with state. The color is also kept in
         * textColor so later binds keep it on distanceText.
         */
        public void setTint(int resourceId, int lockResourceId) {

            textColor = resourceId;

            int[] iconColors = new int[] {
                resourceId,
                resourceId,
                resourceId,
                resourceId
            };

            ColorStateList csl = new ColorStateList(TINT_STATES, iconColors);

            stateText.setTextColor(resourceId);
            lockText.setTextColor(lockResourceId);
            distanceText.setTextColor(resourceId);
            rangeDistanceText.setTextColor(resourceId);
            statusIcon.setImageTintList(csl);

            rangeText.setTextColor(resourceId);

            fuelText.setTextColor(resourceId);
            fuelIcon.setImageTintList(csl);
        }

        /**
         * Uses meters below 1000 and kilometers with one decimal otherwise. For example, 850 gives
         * "~850 m" and 1530 gives "~1.5 km". The check runs before rounding, so 999.6 gives "1000
         * m". The decimal separator follows the default locale.
         */
        public static String formatDistance(double distance, boolean tilde) {
            return (tilde ? "~" : "") + (distance < 1000 ? (String.format("%.0f", distance) + " m") : (String.format("%.1f", distance / 1000) + " km"));
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        public View getContentView() {
            return rootLayout;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected int getUndoTextId() {
            return -1;
        }

        public String getCustomDistance() {
            return customDistance;
        }

        @Override
        protected String getTransitionName(ClientObjDataExtended item) {
            // The object id doubles as the transition name; a null item gives null.
            return item != null ? Integer.toString(item.ObjId) : null;
        }
    }
}
