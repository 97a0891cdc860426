/*
 * Wraps a client object's record and makes it usable as a map marker, a list item and a holder of
 * custom icons. The latest sample in LastSampleRec and the ObjType code from the base class decide
 * almost every answer. getMapImage first looks for an override or custom bitmap, then for fixed
 * category icons, and then for a state-dependent drawable; each state getter branches on ObjType,
 * and kick scooters get a drawable scaled by battery level. updateByRec must be used to replace
 * the sample, because it saves the previous sample for the shipment-change checks and rebuilds the
 * cached position. The class also splits parking beacon identifiers, estimates travel distance and
 * time from a given location, and holds the current shipment item with its marker and realization
 * summary.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import base.BaseApplication;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;

import app.async.ListItem;

import java.util.ArrayList;
import java.util.Date;


import org.joda.time.DateTime;

import pl.cysavo.map.data.MapMarker;
import pl.cysavo.tools.icons.CustomIconObject;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.ShipmentItemRealizationSummary;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

/**
 * Most methods read the inherited LastSampleRec, which may be null; every getter here checks for
 * null before it dereferences the sample.
 */
public class ClientObjDataExtended
    extends ClientObjData
    implements MapMarker,
        ListItem,
        CustomIconObject
{

    public static final int CUSTOM_ICON_SIZE_IN_DP = 36;

    /**
     * Static, so one value is shared by all instances; supportsDynamicMapActions() returns it for
     * every object.
     */
    public static boolean supportsDynamicMapActions = true;

    private boolean isSelectable = true;

    // Jeśli jest równe null: ustalenie bazująć na pozycji i aktywności
    // Jeśli !=null: ustalenie za pomocą tej zmiennej.
    public Boolean forcedActiveMapIcon = null;

    private boolean isMyObj = false;

    private boolean isVisible = true;

    public ClientObjDataExtended()
    {

    }

    /**
     * Rounds to the nearest multiple of 10 and builds a themed drawable name. For example, 47
     * gives 4.7, which rounds to 5 and then becomes 50, so the name is "ic_battery_50_grey_24dp".
     */
    private int getBatteryLevelImageResId(Context context, double batteryLevel)
    {
        // zaokrąglenie do wielokrotności 10 - ponad 10.

        int batteryLevelTo10 = (int) Math.round(batteryLevel / 10) * 10;

        // Levels from 0 to 4 round to 0, and this raises them to 10 so the name always has a level
        // of at least 10.
        batteryLevelTo10 = Math.max(batteryLevelTo10, 10);
        String batteryGreyVersionName = "ic_battery_" + batteryLevelTo10 + "_grey_24dp";

        return ThemeResources.getDrawableId(context, batteryGreyVersionName);
    }



    /**
     * Connected, unselected icon. An ObjType with no branch of its own gets the car icon. For
     * padlocks the open or closed variant comes from the open flag of the current sample.
     */
    private int getConnectedResId(Context context)
    {
        // CarON and CarPb share each icon in this chain and in every similar chain below.
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())

            return DrawableIds.carConnected;

        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeConnected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personConnected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingConnected;

        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenConnected
                    : DrawableIds.padlockClosedConnected;

        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, false);

        return DrawableIds.carConnected;
    }

    /**
     * Car types, and any type without a branch, get a heading-dependent icon from the application
     * object; the other types get fixed drawables.
     */
    private int getDirectionActiveResId(Context context)
    {

        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())

            return BaseApplication.getInstance().getDirectionIcon(this);

        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bike;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.person;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.building;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpen
                    : DrawableIds.padlockClosed;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, false);

        return BaseApplication.getInstance().getDirectionIcon(this);
    }

    /**
     * This getter takes no Context, so there is no KickScooter branch here, and that type falls
     * through to the car icon.
     */
    private int getDisconnectedResId()
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())

            return DrawableIds.carDisconnected;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeDisconnected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personDisconnected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingDisconnected;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenDisconnected
                    : DrawableIds.padlockClosedDisconnected;

        else
            return DrawableIds.carDisconnected;
    }

    /**
     * Disconnected and selected; a kick scooter gets the selected battery drawable.
     */
    private int getDisconnectedSelectedResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carDisconnectedSelected;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeDisconnectedSelected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personDisconnectedSelected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingDisconnectedSelected;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenDisconnectedSelected
                    : DrawableIds.padlockClosedDisconnectedSelected;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, true);

        else
            return DrawableIds.carDisconnectedSelected;
    }

    /**
     * Inactive icon, used by getMapImage when forcedActiveMapIcon is false and the marker is not
     * selected.
     */
    private int getInactiveResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carInactive;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeInactive;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personInactive;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingInactive;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenInactive
                    : DrawableIds.padlockClosedInactive;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, false);

        else
            return DrawableIds.carInactive;
    }

    /**
     * Selected variant of the inactive icon, chosen when forcedActiveMapIcon is false.
     */
    private int getInactiveSelectedResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carInactiveSelected;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeInactiveSelected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personInactiveSelected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingInactiveSelected;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenInactiveSelected
                    : DrawableIds.padlockClosedInactiveSelected;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, true);

        else
            return DrawableIds.carInactiveSelected;
    }

    /**
     * Used when the sample has no valid 3D GPS fix, or when there is no sample at all.
     */
    private int getInvalidPositionResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carInvalidPosition;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeInvalidPosition;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personInvalidPosition;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingInvalidPosition;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenInvalidPosition
                    : DrawableIds.padlockClosedInvalidPosition;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, false);

        else
            return DrawableIds.carInvalidPosition;
    }

    private int getInvalidPositionSelectedResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carInvalidPositionSelected;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeInvalidPositionSelected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personInvalidPositionSelected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingInvalidPositionSelected;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenInvalidPositionSelected
                    : DrawableIds.padlockClosedInvalidPositionSelected;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, true);

        else
            return DrawableIds.carInvalidPositionSelected;
    }

    /**
     * Reads the text before the percent sign and parses it as a number; for example "85%" gives
     * 85.0. It returns 0 when the record is null or the text is empty.
     */
    static public double getKickScooterBatteryLevel(BravaRaData bravaRaData)
    {
        if (bravaRaData != null)
        {

            String batteryStr = bravaRaData.BatteryLevel;

            if (TextUtils.isEmpty(batteryStr))
                return 0;

            // Format: <liczba>%

            String filtered = batteryStr.substring(0, batteryStr.indexOf('%'));

            double batteryLevel = Double.parseDouble(filtered);

            return batteryLevel;
        }

        return 0;
    }

    /**
     * Rounds the battery level up to a multiple of 10, with a minimum of 10, and looks up a themed
     * drawable by name. For example, 41 gives ceil(4.1) = 5, which becomes "kick_scooter_50", or
     * "selected_kick_scooter_50" when selected; 0 gives max(1, 0) = 1, which becomes 10.
     */
    private int getKickScooterMapImage(Context context, BravaRaData rec, boolean selected)
    {
        double batteryLevel = getKickScooterBatteryLevel(rec);

        // The cast to int applies to the result of Math.max, which is a double, before the
        // multiplication by 10.
        int batteryLevelRounded = (int) Math
                .max(1, Math.ceil(batteryLevel / 10)) * 10;

        String prefix = selected ? "selected_" : "";

        String kickScooterFile = prefix + "kick_scooter_";

        String resourceName = kickScooterFile + batteryLevelRounded;

        int drawableId = ThemeResources.getDrawableId(context, resourceName);
        return drawableId;
    }

    /**
     * Picks an icon from connection state. Activity, meaning a recent sample, is checked before
     * the connected flag. With no sample it returns the unselected disconnected icon even when the
     * marker is selected.
     */
    private int getMapImageResourceIdByConnection(Context context)
    {
        if (LastSampleRec == null)
            return getDisconnectedResId();

        if (isActive())
            return isSelected ? getDirectionSelectedActiveResId(context) : getDirectionActiveResId(context);

        if (isConnected())
            return isSelected ? getSelectedConnectedResId(context) : getConnectedResId(context);

        return isSelected ? getDisconnectedSelectedResId(context) : getDisconnectedResId();
    }

    /**
     * A sample counts as active here only when it has a 3D-valid fix, the engine is on and the
     * sample is actual. With a fix but not active, it gives the not-active icon; with no fix, it
     * gives the invalid-position icon.
     */
    private int getMapImageResourceIdByPositionAndActive(Context context)
    {
        if (LastSampleRec != null && LastSampleRec.isGpsValid3d())
        {

            if (LastSampleRec.isEngineOn() && LastSampleRec.isActual())
                return isSelected ? getDirectionSelectedActiveResId(context) : getDirectionActiveResId(context);

            else
                return isSelected ? getSelectedNotActiveResId(context) : getNotActiveResId(context);
        }
        else
            return isSelected ? getInvalidPositionSelectedResId(context) : getInvalidPositionResId(context);
    }

    /**
     * The car types and unknown types use the application's default icon instead of a direction
     * icon.
     */
    private int getNotActiveResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return BaseApplication.getInstance().getDefaultIconRes();
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bike;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.person;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.building;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpen
                    : DrawableIds.padlockClosed;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, false);
        else
            return BaseApplication.getInstance().getDefaultIconRes();
    }

    /**
     * Returns a compass label only when the speed is above 5 and the sample is actual. For
     * example, speed 30 with approximated direction 135 gives "SE". Any direction value not listed
     * below, or a low speed, gives null.
     */
    public String getDirection()
    {
        if (LastSampleRec == null)
            return null;

        int approxSpeed = LastSampleRec.Speed;

        String direction = null;

        if (approxSpeed > 5 && LastSampleRec.isActual())
        {
            int approximatedDir = LastSampleRec.getApproximatedDir();

            switch (approximatedDir)
            {
                case 0:
                // Both 0 and 360 map to north.
                case 360:
                    direction = "N";
                    break;

                case 45:
                    direction = "NE";
                    break;

                case 90:
                    direction = "E";
                    break;

                case 135:
                    direction = "SE";
                    break;

                case 180:
                    direction = "S";
                    break;

                case 225:
                    direction = "SW";
                    break;

                case 270:
                    direction = "W";
                    break;

                case 315:
                    direction = "NW";
                    break;
            }
        }

        return direction;
    }

    /**
     * Selected counterpart of getDirectionActiveResId; the car types use the application's
     * alternate direction icon.
     */
    public int getDirectionSelectedActiveResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return BaseApplication.getInstance().getDirectionIconAlt(this);
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeSelected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personSelected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingSelected;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenSelected
                    : DrawableIds.padlockClosedSelected;

        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, true);

        else
            return BaseApplication.getInstance().getDirectionIconAlt(this);

    }

    /**
     * For electric objects with a sample, the fuel level is treated as a battery percentage and
     * picks a grey battery icon. Electric objects without a sample get the unknown-battery icon,
     * and all others get the fuel icon.
     */
    public int getFuelImageResId(Context context, int fuellevel)
    {
        return isElectric()
                ? LastSampleRec != null ? getBatteryLevelImageResId(context, fuellevel) : DrawableIds.batteryUnknown
                : DrawableIds.fuel;
    }

    /**
     * Precedence is coffee machine, then hotel or hotel item, then office or office item, then
     * base, and only then ObjType. Kick scooters reuse the unselected battery map drawable in
     * lists.
     */
    public int getListImageResourceId(Context context)
    {
        if (isCoffeeMachine())
            return DrawableIds.coffeeMachine;
        else
        {
            if (isHotel() || isHotelItem())
                return DrawableIds.hotel;
            else if (isOffice() || isOfficeItem())
                return DrawableIds.office;
        }

        if (isBase())
            return DrawableIds.base;

        else if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carList;

        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeList;

        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personList;

        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingList;

        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenList
                    : DrawableIds.padlockClosedList;

        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, false);

        return DrawableIds.carList;
    }

    /**
     * The cached bitmaps are transient, so Java serialization skips them and they are null on a
     * deserialized object.
     */
    private transient Bitmap overriddenMapIcon = null;

    private transient Bitmap customIcon = null;
    private transient Bitmap customIconForMap = null;

    /**
     * The order of precedence is the override bitmap, then the custom map bitmap, then the
     * category icons, then the state icons. Setting an override therefore hides every other icon.
     */
    @Override
    public Bitmap getMapImage(Context context)
    {
        if (overriddenMapIcon != null)
            return overriddenMapIcon;

        if (customIconForMap != null)
        {
            return customIconForMap;
        }

        // When a custom map icon hash exists but its bitmap is not loaded yet, the helper is asked
        // to load it. This call still goes on and returns a built-in icon.
        if (CustomMapIconBase64Hash != null)
        {
            BaseApplication.getInstance().getMapImageHelper().loadIcon(context, this, null);
        }

        // Each category check below picks the selected or unselected id first and returns a cached
        // bitmap only when its predicate matches. Unlike the list icon, the hotel-item and
        // office-item cases are not checked here.
        int resourceIdFromWeb = isSelected ? DrawableIds.coffeeMachineSelected : DrawableIds.coffeeMachine;
        if (isCoffeeMachine())
            return ResourceCache.getBitmap(context, resourceIdFromWeb);

        int type = isSelected ? DrawableIds.baseSelected : DrawableIds.base;
        if (isBase())
            return ResourceCache.getBitmap(context, type);

        type = isSelected ? DrawableIds.hotelSelected : DrawableIds.hotel;
        if (isHotel())
            return ResourceCache.getBitmap(context, type);

        type = isSelected ? DrawableIds.officeSelected : DrawableIds.office;
        if (isOffice())
            return ResourceCache.getBitmap(context, type);

        // When forcedActiveMapIcon is null, the icon is chosen from position and activity. When it
        // is true, a direction icon is used; when it is false, the inactive icon is used. In each
        // case the selected flag picks the variant.
        int resourceId = forcedActiveMapIcon == null ? getMapImageResourceIdByPositionAndActive(context)
                : forcedActiveMapIcon ? isSelected ? getDirectionSelectedActiveResId(context) : getDirectionActiveResId(context)
                    : isSelected ? getInactiveSelectedResId(context) : getInactiveResId(context);

        return ResourceCache.getBitmap(context, resourceId);
    }

    /*
     * Zwraca części ObjExtName rozdzielone średnikami, o ile są co najmniej trzy.
     */
    String[] getObjExtNameParts()
    {
        // The split removes trailing empty strings. For example, "a;b;c" gives three parts, but
        // "a;b;;" gives only ["a", "b"] and so returns null.
        if (ObjExtName != null)
        {
            String[] objExtNameParts = ObjExtName.split("\\;");
            if (objExtNameParts.length >= 3)
            {
                return objExtNameParts;
            }
        }

        return null;
    }

    /**
     * Keeps the entries whose trimmed length is 20 and adds them in upper case. It returns null
     * both for empty input and when nothing matches, so callers test for null rather than for an
     * empty list.
     */
    public ArrayList<String> getParkingNamespaces()
    {
        if (ParkingNMSOrUUIDS == null || ParkingNMSOrUUIDS.length() == 0)
            return null;

        ArrayList<String> list = new ArrayList<String>();
        String[] tableParkingNamespaceAndUUIDS = ParkingNMSOrUUIDS.split(";");
        for (String namespaceOrUUID : tableParkingNamespaceAndUUIDS)
        {
            // The length check is on the trimmed text, but the value added is the untrimmed entry
            // in upper case.
            if (namespaceOrUUID.trim().length() == 20)
                list.add(namespaceOrUUID.toUpperCase());
        }

        return list.size() == 0 ? null : list;
    }

    public ArrayList<String> getParkingUUIDS()
    {
        if (ParkingNMSOrUUIDS == null || ParkingNMSOrUUIDS.length() == 0)
            return null;

        ArrayList<String> list = new ArrayList<String>();
        String[] tableParkingNamespaceAndUUIDS = ParkingNMSOrUUIDS.split(";");
        for (String namespaceOrUUID : tableParkingNamespaceAndUUIDS)
        {
            // Unlike the namespace filter, this length check is on the untrimmed entry, so a
            // 32-character identifier with spaces around it is not kept.
            if (namespaceOrUUID.length() == 32)
                list.add(namespaceOrUUID.toUpperCase());
        }

        return list.size() == 0 ? null : list;
    }

    /*
     * 1. Pozycja (właściwa) (od MapMarker)
     * //////////////////////////////////////////////////////////////////////////////
     */

    private transient LatLng position;

    /**
     * The position is built lazily from coordinates stored in millionths of a degree; for example,
     * Lat 52229676 gives 52.229676. It stays cached until updateByRec or setCustomPosition
     * replaces it.
     */
    @Override
    public LatLng getPosition()
    {
        if (position == null && LastSampleRec != null)
        {
            this.position = new LatLng(
                    LastSampleRec.Lat / 1000000.0,
                    LastSampleRec.Lon / 1000000.0);
        }

        return position;
    }

    /**
     * Selected counterpart of getConnectedResId, with the same fallback to the car icon.
     */
    public int getSelectedConnectedResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() || ObjType == VehicleType.CarPb.getValue())
            return DrawableIds.carConnectedSelected;
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeConnectedSelected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personConnectedSelected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingConnectedSelected;

        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenConnectedSelected
                    : DrawableIds.padlockClosedConnectedSelected;

        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, true);

        return DrawableIds.carConnectedSelected;
    }

    /**
     * Selected counterpart of getNotActiveResId; the car types use the application's alternate
     * default icon.
     */
    public int getSelectedNotActiveResId(Context context)
    {
        if (ObjType == VehicleType.CarON.getValue() ||
                ObjType == VehicleType.CarPb.getValue())
            return BaseApplication.getInstance().getDefaultIconResAlt();
        else if (ObjType == VehicleType.Bike.getValue())
            return DrawableIds.bikeSelected;
        else if (ObjType == VehicleType.Person.getValue())
            return DrawableIds.personSelected;
        else if (ObjType == VehicleType.Building.getValue())
            return DrawableIds.buildingSelected;
        else if (ObjType == VehicleType.Padlock.getValue())
            return getBravaRaData() != null && getBravaRaData().open() ? DrawableIds.padlockOpenSelected
                    : DrawableIds.padlockClosedSelected;
        else if (ObjType == VehicleType.KickScooter.getValue())
            return getKickScooterMapImage(context, LastSampleRec, true);

        else
            return BaseApplication.getInstance().getDefaultIconResAlt();

    }

    /**
     * An object is active when its last sample is no older than 15 minutes for SIM-card devices,
     * or 2 minutes otherwise. For example, with no SIM card and a sample 3 minutes old, 180000 ms
     * is more than 120000 ms, so it returns false.
     */
    public boolean isActive()
    {
        if (LastSampleRec == null || LastSampleRec.RecTime == null)
            return false;

        long moveThresholdMinutes = IsSIMCard ? 15 : 2;
        long lastActiveThresholdMillis = moveThresholdMinutes * 60 * 1000;

        // A RecTime in the future gives a negative difference and so counts as active.
        return (System.currentTimeMillis() - LastSampleRec.RecTime.toDate().getTime() <= lastActiveThresholdMillis);
    }

    /**
     * Compares the change record ids of the current and previous samples. It is false until two
     * non-null samples have been stored through updateByRec.
     */
    public boolean isAnythingInCurrentShipmentItemChanged()
    {
        if (LastSampleRec != null && previousLastSampleRec != null)
        {
            boolean changed = LastSampleRec.LastChangeInCurrentShipmentItemRecId != previousLastSampleRec.LastChangeInCurrentShipmentItemRecId;
            return changed;
        }

        return false;

    }

    /**
     * The id must differ and at least one side must be positive. For example, 0 to 17 counts as a
     * change, while -1 to 0 does not.
     */
    public boolean isCurrentShipmentItemChanged()
    {
        if (LastSampleRec != null && previousLastSampleRec != null)
        {
            boolean changed = (LastSampleRec.ShipmentItemId != previousLastSampleRec.ShipmentItemId
                    && (LastSampleRec.ShipmentItemId > 0 || previousLastSampleRec.ShipmentItemId > 0));
            return changed;
        }

        return false;
    }

    /**
     * A status change is reported only while the item itself is unchanged, so a switch to a new
     * item is not also reported as a status change.
     */
    public boolean isCurrentShipmentItemStatusChanged()
    {
        return LastSampleRec != null && previousLastSampleRec != null
                && !isCurrentShipmentItemChanged() &&
                LastSampleRec.LastCurrentShipmentItemStatus != previousLastSampleRec.LastCurrentShipmentItemStatus;
    }

    /**
     * bounds.first is the north-west corner and bounds.second is the south-east corner. For
     * example, with corners (53, 14) and (49, 24), the point (52, 21) is inside.
     */
    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds)
    {
        LatLng position = getPosition();
        if (position == null)
            return false;

        double lng = position.longitude;
        double lat = position.latitude;

        LatLng northWest = bounds.first;
        LatLng southEast = bounds.second;

        return lng >= northWest.longitude && lng <= southEast.longitude &&
                lat <= northWest.latitude && lat >= southEast.latitude;
    }

    /**
     * A new item always gets a new marker. A cached realization summary is kept only if it belongs
     * to the same ShipmentItemId; passing null clears both.
     */
    public void setShipmentItem(ShipmentItem shipmentItem)
    {
        this.shipmentItem = shipmentItem;

        if (shipmentItem == null)
        {
            shipmentItemMapMarker = null;
            this.shipmentItemRealizationSummary = null;
        }
        else
        {
            shipmentItemMapMarker = new ShipmentItemMarker(shipmentItem);

            // podsumowanie realizacji dotyczy innej pozycji - unieważnienie
            if (shipmentItemRealizationSummary != null
                    && shipmentItemRealizationSummary.ShipmentItemId != shipmentItem.ShipmentItemId)
                this.shipmentItemRealizationSummary = null;
        }
    }

    /**
     * The value replaces the cached position until the next updateByRec. Passing null makes
     * getPosition rebuild the position from the sample.
     */
    public void setCustomPosition(LatLng position)
    {
        this.position = position;
    }

    public String getCity()
    {
        return getBravaRaData() != null ? getBravaRaData().City : null;
    }

    public String getZipCode()
    {
        return getBravaRaData() != null ? getBravaRaData().ZipCode : null;
    }

    public String getStreet()
    {
        return getBravaRaData() != null ? getBravaRaData().Street : null;
    }

    /**
     * Estimated distance in metres, scaled by the multiplier in updateByLocation.
     */
    public double distance;

    /**
     * Travel time derived from distance at 12 minutes per kilometre.
     */
    public double timeInMinutes;

    /**
     * Only updateByLocation sets this to true here, and an early return there leaves earlier
     * values in place.
     */
    public boolean isDistanceValid = false;

    /**
     * Smallest GPS accuracy radius, in metres, that getAdditionalAreaRange reports.
     */
    public static final int MINIMUM_ACCURACY_TO_DRAW = 100;

    /**
     * Runs both parsers, and each parser splits ParkingNMSOrUUIDS again.
     */
    public boolean IsAnyParkingBeaconDefined()
    {
        return getParkingNamespaces() != null || getParkingUUIDS() != null;
    }

    @Override
    public float anchorX()
    {
        // poziomo, na środku
        return 0.5f;
    }

    @Override
    public float anchorY()
    {
        // pionowo, na środku
        return 0.5f;
    }

    @Override
    public int getAdditionalAreaColorResId()
    {
        return ColorIds.additionalAreaColor;
    }

    /**
     * @return wartość dokładności pozycji powiązanej z tym markerem, lub 0 gdy nie ma
     * dokładności do wyrysowania
     */
    @Override
    public int getAdditionalAreaRange()
    {
        // A radius is drawn only for a selected marker with a valid fix and an accuracy of 100 or
        // more. For example, an accuracy of 80 gives 0 and an accuracy of 250 gives 250.
        if (LastSampleRec == null || !LastSampleRec.isGpsValid())
            return 0;

        if (isSelected() && LastSampleRec.GpsAccuracy >= MINIMUM_ACCURACY_TO_DRAW)
            return LastSampleRec.GpsAccuracy;

        return 0;
    }

    /**
     * Same value as getLastState; both return the current sample.
     */
    public BravaRaData getBravaRaData()
    {
        return LastSampleRec;
    }

    public Bitmap getCustomIcon()
    {
        return customIcon;
    }

    @Override
    public String getCustomIconBase64Hash()
    {
        return CustomIconBase64Hash;
    }

    public Bitmap getCustomIconForMap()
    {
        return customIconForMap;
    }

    @Override
    public String getCustomMapIconBase64Hash()
    {
        return CustomMapIconBase64Hash;
    }

    public DateTime getDate()
    {
        return LastSampleRec != null ? LastSampleRec.RecTime : null;
    }

    @Override
    public String getDetails(Context context)
    {
        return null;
    }

    @Override
    public long getId()
    {
        return ObjId;
    }

    /**
     * Returns -1 when there is no text to show, and the string resource id only for bases that are
     * not coffee machines.
     */
    public int getImageTextResId()
    {
        if (isBase() && !isCoffeeMachine())
            return StringIds.imageText;
        return -1;
    }

    private transient ShipmentItem shipmentItem;

    private transient ShipmentItemRealizationSummary shipmentItemRealizationSummary;

    private transient ShipmentItemMarker shipmentItemMapMarker;

    public BravaRaData getLastState()
    {
        return LastSampleRec;
    }

    @Override
    public String getName(Context context)
    {
        return ObjName;
    }

    @Override
    public int getObjId()
    {
        return ObjId;
    }

    private boolean isSelected;

    public ShipmentItem getShipmentItem()
    {
        return shipmentItem;
    }

    public ShipmentItemMarker getShipmentItemMapMarker()
    {
        return shipmentItemMapMarker;
    }

    public ShipmentItemRealizationSummary getShipmentItemRealizationSummary()
    {
        return shipmentItemRealizationSummary;
    }

    public int UnconfirmedEventsCount;
    public boolean IsNotAvailableForUser;

    /**
     * Caps the displayed count. For example, 150 gives "99+" and 99 gives "99".
     */
    public String getUnconfirmedEventsString()
    {
        final int MAX_UNCONFIRMED_COUNT = 99;

        int count = UnconfirmedEventsCount;

        return count > MAX_UNCONFIRMED_COUNT ? MAX_UNCONFIRMED_COUNT + "+" : Integer.toString(count);
    }

    @Override
    public int getZIndex()
    {
        // A selected marker is drawn above everything else. Otherwise items get 2, objects that
        // are neither items nor car sharing get 1, and car sharing objects get 0.
        return isSelected ? Integer.MAX_VALUE - 1 : isAnyItem() ? 2 : isCarSharing() ? 0 : 1;
    }

    @Override
    public boolean hasPosition()
    {
        return getPosition() != null;
    }

    public boolean hasShipmentItem()
    {
        // True only for a positive id, so 0 and negative ids mean there is no shipment item.
        return LastSampleRec != null && LastSampleRec.ShipmentItemId > 0;
    }

    /**
     * @return <code>true</code> gdy posiada prawidłową pozycję, <code>false</code> w przeciwnym razie
     */
    public boolean hasValidPosition()
    {
        return LastSampleRec != null && LastSampleRec.isGpsValid();
    }

    public boolean isAnythingWithCurrentShipmentItemChanged()
    {
        return(this.isCurrentShipmentItemChanged() || this.isAnythingInCurrentShipmentItemChanged());
    }

    public boolean isConnected()
    {
        return LastSampleRec != null && LastSampleRec.IsConnected;
    }

    public boolean isDoubleBeaconRelay()
    {
        return false;
    }

    public boolean isMyObj()
    {
        return isMyObj;
    }

    @Override
    public boolean isSelectable()
    {
        return isSelectable;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * Both arguments are ignored, so visibility depends only on setVisible.
     */
    @Override
    public boolean isVisible(boolean useClusters, float zoom)
    {
        return isVisible;
    }

    @Override
    public boolean meetsCondition(CharSequence text)
    {
        // Case-insensitive substring match; empty text matches every name.
        return (ObjName.toUpperCase().contains(text.toString().toUpperCase()));
    }

    @Override
    public void setCustomIcon(Bitmap bitmap)
    {
        customIcon = bitmap;
    }

    public void setCustomIconForMap(Bitmap customIconForMap)
    {
        this.customIconForMap = customIconForMap;
    }

    /**
     * Writes the same field as setCustomIconForMap, so both setters feed the bitmap that
     * getMapImage prefers.
     */
    @Override
    public void setCustomMapIcon(Bitmap bitmap)
    {
        customIconForMap = bitmap;
    }

    /**
     * Null restores the automatic choice between active and inactive icons in getMapImage.
     */
    public void setForcedActiveMapIcon(Boolean forcedActiveMapIcon)
    {
        this.forcedActiveMapIcon = forcedActiveMapIcon;
    }

    private Date ignoreShipmentItemIdChangesTill;

    public void setMyObj(boolean myObj)
    {
        isMyObj = myObj;
    }

    public void setOverriddenMapIcon(Bitmap overriddenMapIcon)
    {
        this.overriddenMapIcon = overriddenMapIcon;
    }

    public void setSelectable(boolean selectable)
    {
        isSelectable = selectable;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void setVisible(boolean visible)
    {
        this.isVisible = visible;
    }

    @Override
    public boolean supportsDynamicMapActions()
    {
        return supportsDynamicMapActions;
    }

    /**
     * Only bases, hotels and offices support booking ahead.
     */
    public boolean supportsFutureReservation()
    {
        return isBase() || isHotel() || isOffice();
    }

    /**
     * Sprawdza czy obiekt obsługuje Eddystone UID
     *
     * @return <code>true</code> jeśli obsługuje, <code>false</code> jeśli nie
     */
    public boolean supportsEddystoneUID()
    {
        // The && binds tighter than ||. The result is true when UUID is not blank, or when the ext
        // name has at least three parts and the first part is not "-1"; for example, "-1;a;b" with
        // a blank UUID gives false.
        String[] objExtNameParts = getObjExtNameParts();
        return UUID != null && !UUID.trim().equals("")
                || (objExtNameParts != null && objExtNameParts.length >= 3) && !objExtNameParts[0].equals("-1");
    }

    @Override
    public String toString()
    {
        // Appends "IsAvailable" only when the sample says so; otherwise it appends an empty string
        // after the comma.
        return super.toString() + ", " + (LastSampleRec != null && LastSampleRec.IsAvailable ? "IsAvailable" : "");
    }

    @Override
    public int visibleFromZoom(boolean useClusters)
    {
        // -1 is returned for every call, whatever the clustering flag.
        return -1;
    }

    /**
     * Dynamicznie przelicza i wstępnie ustawia parametr distance
     *
     * @param latitude  szerokość geok. pozycji z której liczona jest odległość
     * @param longitude długość geog. pozycji z której liczona jest odległość
     */
    public void updateByLocation(double latitude, double longitude)
    {
        // Skips the update when the origin is exactly (0, 0), when there is no position, or when
        // the object has no valid fix but supports a dynamic GPS position.
        if (latitude == 0 && longitude == 0 || getPosition() == null || (!this.hasValidPosition() && this.supportsDynamicGPSPosition()))
            return;

        float[] floatsResults = new float[1];
        // Location.distanceBetween writes the distance in metres into the first array element.
        Location.distanceBetween(getPosition().latitude, getPosition().longitude, latitude, longitude,
                floatsResults);

        float distance = floatsResults[0];

        // Szacunkowe wartości, odpowiednie do przelicznika
        final float ERROR_WALKING_DISTANCE = 20f;

        final float ERROR_ASPHALT_DISTANCE = 100f;

        final float ERROR_SMALL_CITY_DISTANCE = 2000f;

        final float ERROR_CITY_DISTANCE = 5000f;

        final float ERROR_DISTANCE = 10000f;

        // Multipliers by distance: 1.0 below 20 m, 1.1 below 100 m, 1.5 below 2 km, 1.4 below 5
        // km, 1.3 below 10 km, and the default 1.1 beyond that. For example, 1500 m becomes 2250
        // m.
        double multiplier = 1.1;

        if (distance < ERROR_WALKING_DISTANCE)
            multiplier = 1;

        else if (distance < ERROR_ASPHALT_DISTANCE)
            multiplier = 1.1;

        else if (distance < ERROR_SMALL_CITY_DISTANCE)
            multiplier = 1.5;

        else if (distance < ERROR_CITY_DISTANCE)
            multiplier = 1.4;

        else if (distance < ERROR_DISTANCE)
            multiplier = 1.3;

        this.distance = distance * multiplier;

        final double ERROR_POWER_CONSUMPTION = 12;

        // Metres are converted to kilometres and multiplied by 12; for example, 2250 m gives 2.25
        // × 12 = 27 minutes.
        this.timeInMinutes = this.distance / 1000 * ERROR_POWER_CONSUMPTION;

        isDistanceValid = true;
    }

    /*
     * 9. Aktualizowanie danych
     * //////////////////////////////////////////////////////////////////////////////
     */

    private BravaRaData previousLastSampleRec;

    /**
     * Ustawia nowy stan obiektu. Dopóki nie minie czas ignoreShipmentItemIdChangesTill,
     * zachowuje poprzednie wartości ShipmentItemId i ShipmentId.
     */
    public void updateByRec(BravaRaData lastState)
    {
        /* backup ostatniego stanu */

        setPreviousLastState(LastSampleRec);

        // The previous sample is saved before anything else, so the shipment change checks compare
        // the new record with the one it replaces.
        if(lastState != null && LastSampleRec != null)
        {
            // While the deadline has not passed, the incoming record is changed in place to keep
            // the old ShipmentItemId and ShipmentId. Callers therefore see those old ids in the
            // object they passed in.
            if (ignoreShipmentItemIdChangesTill != null &&
                    ignoreShipmentItemIdChangesTill.getTime() >= new Date().getTime())
            {
                lastState.ShipmentItemId = LastSampleRec.ShipmentItemId;
                lastState.ShipmentId = LastSampleRec.ShipmentId;
            }
        }

        LastSampleRec = lastState;
        // The position is always rebuilt, which discards any custom position set earlier.
        this.position = LastSampleRec != null ? new LatLng(
                LastSampleRec.Lat / 1000000.0,
                LastSampleRec.Lon / 1000000.0) : null;

    }

    /**
     * Once super has filled the fields from objData, the object's own sample is passed back
     * through updateByRec. This makes the previous and current samples the same record, so the
     * change checks stay false until the next update, and it builds the position.
     */
    public ClientObjDataExtended(ClientObjData objData, boolean isMyObj)
    {
        super(objData);
        updateByRec(LastSampleRec);
        this.isMyObj = isMyObj;
    }

    private void setPreviousLastState(BravaRaData lastState)
    {
        this.previousLastSampleRec = lastState;
    }

    /**
     * updateByRec compares this deadline with the current time, and null turns the hold-back off.
     */
    public void setIgnoreShipmentItemIdChangesTillTime(Date ignoreShipmentItemIdChangesTill)
    {
        this.ignoreShipmentItemIdChangesTill = ignoreShipmentItemIdChangesTill;
    }

    private void setShipmentItemRealizationSummary(ShipmentItemRealizationSummary shipmentItemRealizationSummary)
    {
        this.shipmentItemRealizationSummary = shipmentItemRealizationSummary;
    }

    /**
     * Orders snapshots by sample RecId, then by active flag, then by connected flag, with false
     * before true.
     */
    private class ObjDataState
            implements Comparable<ObjDataState>
    {
        private Long lastSampleRecId;

        private Boolean isActive;

        private Boolean isConnected;

        public ObjDataState(ClientObjDataExtended objData)
        {
            // A missing sample is recorded as id 0.
            lastSampleRecId = objData.LastSampleRec != null ? objData.LastSampleRec.RecId : 0L;
            isActive = objData.isActive();
            isConnected = objData.isConnected();
        }

        @Override
        public int compareTo(ObjDataState o)
        {
            // The Long values are compared with equals rather than with ==, which would compare
            // object identity.
            if (!lastSampleRecId.equals(o.lastSampleRecId))
                return lastSampleRecId.compareTo(o.lastSampleRecId);

            if (!isActive.equals(o.isActive))
                return isActive.compareTo(o.isActive);

            if (!isConnected.equals(o.isConnected))
                return isConnected.compareTo(o.isConnected);

            return 0;
        }
    }
}
