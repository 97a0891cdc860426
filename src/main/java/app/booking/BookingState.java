/*
 * Keeps the user's booking choices and the device id in one process-wide object, loaded from and
 * written to SharedPreferences through the SettingsStore hooks. onLoad reads each persisted key
 * with a default, and getSaveAction gives the base class saveState, which writes the same keys
 * back through an Editor. The setters only change fields and return this for chaining, so a change
 * reaches storage only when the base class runs the save action. Neither hook reads or writes the
 * selected place or the quantity, so both live in memory only.
 */
package app.booking;

import android.content.SharedPreferences;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import kotlin.Unit;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.LongList;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjSharingTypeList;

import app.settings2.SettingsStore;

import kotlin.jvm.functions.Function1;

import json.JsonHelper;

public class BookingState extends SettingsStore {
    /**
     * Created lazily by getInstance; the same object is returned for the rest of the process.
     */
    private static BookingState instance;
    private boolean tutorialPassed;
    private String deviceGuid;
    private int selectedBaseId;
    private int selectedObjId;
    private Date lastBecameBackground;
    private int quantity;
    private DateTime lastSelectedReservationStartTime;
    private ArrayList<Long> selectedAdditionalServices;
    private Place selectedPlace;
    private int selectedShipmentId;
    private int selectedPaymentId;
    private String selectedPayerId;
    private ArrayList<ObjSharingType> selectedObjTypes;
    private boolean useMoneyBox;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized BookingState getInstance() {
        if (instance == null) {
            instance = new BookingState();
        }

        return instance;
    }

    /**
     * Fills each persisted field from prefs; a missing key falls back to the default shown, for
     * example a payment id of -1 and the money box turned on.
     */
    @Override
    protected void onLoad(SharedPreferences prefs) {
        setTutorialPassed(prefs.getBoolean("isTutorialPassedKey", false));
        setDeviceGuid(prefs.getString("deviceGuidKey", null));
        setSelectedBaseId(prefs.getInt("selectedBaseIdKey", 0));
        setSelectedObjId(prefs.getInt("selectedObjIdKey", 0));
        setSelectedShipmentId(prefs.getInt("selectedShipmentIdKey", 0));
        // Times are stored as epoch milliseconds. A stored 0, or a missing key, which also yields
        // 0, leaves the field as it was, which is null on a fresh instance.
        long lastBecameBackgroundTimeMs = prefs.getLong("lastBecameBackgroundKey", 0);

        if (lastBecameBackgroundTimeMs > 0)
            setLastBecameBackground(new Date(lastBecameBackgroundTimeMs));

        long lastSelectedReservationStartTimeMs = prefs.getLong("lastSelectedReservationStartTimeKey", 0);

        if (lastSelectedReservationStartTimeMs > 0)
            setLastSelectedReservationStartTime(new DateTime(lastSelectedReservationStartTimeMs));

        // Assigned directly rather than through the setter; -1 is what a missing key yields.
        selectedPaymentId = prefs.getInt("selectedPaymentIdKey", -1);
        selectedPayerId = prefs.getString("selectedPayerIdKey", null);

        String objTypes = prefs.getString("selectedObjTypesKey", null);

        // With no stored list the object types are left untouched, so they stay null on first
        // load. The additional services below fall back to an empty list instead.
        if (objTypes != null)
            setSelectedObjTypes(JsonHelper.fromJson(objTypes, ObjSharingTypeList.class));

        String additionalServices = prefs.getString("selectedAdditionalServicesKey", null);

        if (additionalServices != null) {
            setSelectedAdditionalServices(JsonHelper.fromJson(additionalServices, LongList.class));
        } else {
            setSelectedAdditionalServices(new ArrayList<>());
        }

        setUseMoneyBox(prefs.getBoolean("useMoneyBoxKey", true));

        // On first launch, or when the key is absent, a random UUID becomes the device id and
        // save() runs at once, so later loads read the same id back.
        if (getDeviceGuid() == null) {
            setDeviceGuid(UUID.randomUUID().toString());
            save();
        }
    }

    /**
     * Private, so the device id can only be set while loading.
     */
    private BookingState setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
        return this;
    }

    /**
     * Save action handed to the base class; it fills the Editor with the same keys that onLoad
     * reads.
     */
    private Unit saveState(SharedPreferences.Editor e) {
        e.putBoolean("isTutorialPassedKey", isTutorialPassed());
        e.putString("deviceGuidKey", getDeviceGuid());
        e.putInt("selectedBaseIdKey", getSelectedBaseId());
        e.putInt("selectedObjIdKey", getSelectedObjId());
        e.putInt("selectedShipmentIdKey", getSelectedShipmentId());

        // Null timestamps and null lists are skipped, so this editor writes no key for them.
        if (lastBecameBackground != null)
            e.putLong("lastBecameBackgroundKey", lastBecameBackground.getTime());

        if (lastSelectedReservationStartTime != null)
            e.putLong("lastSelectedReservationStartTimeKey", lastSelectedReservationStartTime.getMillis());

        // Written even while it is still -1, the same default that onLoad uses.
        e.putInt("selectedPaymentIdKey", selectedPaymentId);
        e.putString("selectedPayerIdKey", selectedPayerId);

        if (selectedObjTypes != null)
            e.putString("selectedObjTypesKey", JsonHelper.toJson(selectedObjTypes));

        e.putBoolean("useMoneyBoxKey", isUseMoneyBox());

        if (selectedAdditionalServices != null)
            e.putString("selectedAdditionalServicesKey", (JsonHelper.toJson(selectedAdditionalServices)));

        // The Unit result carries no data; null stands in for it.
        return null;
    }

    /**
     * Not persisted: neither onLoad nor saveState touches the selected place.
     */
    public BookingState setSelectedPlace(Place place) {
        selectedPlace = place;
        return this;
    }

    public BookingState setLastSelectedReservationStartTime(DateTime time) {
        lastSelectedReservationStartTime = time;
        return this;
    }

    /**
     * The list is kept by reference, so later changes to the caller's list show up here and in the
     * next save.
     */
    public BookingState setSelectedAdditionalServices(ArrayList<Long> selectedAdditionalServices) {
        this.selectedAdditionalServices = selectedAdditionalServices;
        return this;
    }

    public BookingState setSelectedBaseId(int selectedBaseId) {
        this.selectedBaseId = selectedBaseId;
        return this;
    }

    public BookingState setSelectedObjId(int selectedObjId) {
        this.selectedObjId = selectedObjId;
        return this;
    }

    public BookingState setSelectedObjTypes(ArrayList<ObjSharingType> selectedObjTypes) {
        this.selectedObjTypes = selectedObjTypes;
        return this;
    }

    public BookingState setSelectedPayerId(String selectedPayerId) {
        this.selectedPayerId = selectedPayerId;
        return this;
    }

    public BookingState setSelectedPaymentId(int selectedPaymentId) {
        this.selectedPaymentId = selectedPaymentId;
        return this;
    }

    public BookingState setSelectedShipmentId(int selectedShipmentId) {
        this.selectedShipmentId = selectedShipmentId;
        return this;
    }

    public BookingState setUseMoneyBox(boolean useMoneyBox) {
        this.useMoneyBox = useMoneyBox;
        return this;
    }

    public boolean isUseMoneyBox() {
        return useMoneyBox;
    }

    /**
     * Hands saveState to the base class as a Kotlin Function1 that takes the Editor.
     */
    @Override
    protected Function1<SharedPreferences.Editor, Unit> getSaveAction() {
        return this::saveState;
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public boolean isTutorialPassed() {
        return tutorialPassed;
    }

    public int getQuantity() {
        return quantity;
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    public DateTime getLastSelectedReservationStartTime() {
        return lastSelectedReservationStartTime;
    }

    public ArrayList<Long> getSelectedAdditionalServices() {
        return selectedAdditionalServices;
    }

    public int getSelectedBaseId() {
        return selectedBaseId;
    }

    public int getSelectedObjId() {
        return selectedObjId;
    }

    public ArrayList<ObjSharingType> getSelectedObjTypes() {
        return selectedObjTypes;
    }

    public String getSelectedPayerId() {
        return selectedPayerId;
    }

    public int getSelectedPaymentId() {
        return selectedPaymentId;
    }

    public int getSelectedShipmentId() {
        return selectedShipmentId;
    }

    public BookingState setTutorialPassed(boolean tutorialPassed) {
        this.tutorialPassed = tutorialPassed;
        return this;
    }

    /**
     * saveState stores this as epoch milliseconds when it is not null.
     */
    public BookingState setLastBecameBackground(Date lastBecameBackground) {
        this.lastBecameBackground = lastBecameBackground;
        return this;
    }

    /**
     * Memory only, like the selected place; the quantity is neither saved nor loaded.
     */
    public BookingState setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }
}
