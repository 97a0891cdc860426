// Stand-in for the company's server (tests and the start run it on 127.0.0.1): reservations, rents and the car-access handshake.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static stubserver.ServerState.boolOf;
import static stubserver.ServerState.find;
import static stubserver.ServerState.findInt;
import static stubserver.ServerState.longOf;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * The rent cycle: reserve (/rent/startReservation), cancel, questionnaire, start usage, pause
 * (stopStartUsage), stop usage, current rents, parking check, reservable objects and their free times, a trip's
 * predicted cost; and the remote
 * car access: /client/get*Guid gives a one-time GUID, the vehicle carries the command out (unless
 * a test said the vehicles fail), /client/is*?guid= reports it, /rent/objActionExecuted records
 * what the app did.
 *
 * A rent is kept as its RentData fields plus "_user", "_state" (Reserved, Started, Parked,
 * Finished, Cancelled) and times in milliseconds.
 */
final class RentApi {
    /** Stand-in error codes (texts in seed.json "errorCodes"). */
    static final int ERR_DEMO = -32;
    static final int ERR_NO_VEHICLE = -51;
    static final int ERR_NOT_AVAILABLE = -52;
    static final int ERR_NO_RENT = -53;
    static final int ERR_BAD_STATE = -54;
    static final int ERR_BAD_GUID = -55;
    static final int ERR_NO_PAYMENT = -56;
    static final int ERR_HAS_RENT = -57;

    /** A reservation can be extended in its last 5 minutes. */
    static final long EXTEND_BEFORE_MS = 5 * 60_000L;

    static final int TYPE_RENT = 0b1000000;
    static final int TYPE_ALTFLEET = 0b100000000;
    static final int TYPE_SERVICE = 0b1000000000000;
    static final int INPUT_LOCK_OPEN = 74;
    static final int INPUT_ENGINE = 6;
    /** The hardware of a vehicle with a beacon relay, whose key a serviceman programs (the app's ClientObjData.isBeaconRelay). */
    static final int HARDWARE_BEACON_RELAY = 17010200;

    private final ServerState s;

    RentApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.post("/rent/getMyCurrentRents", true, r -> Reply.json(currentRents(s, r.user)));
        srv.post("/rent/getReservations", true, this::getReservations);
        srv.post("/rent/getReservableObjs", true, this::getReservableObjs);
        srv.post("/rent/getAvailability", true, this::getAvailability);
        srv.post("/rent/checkObjsReservability", true, this::checkObjsReservability);
        srv.post("/user/getPriceListForGroup/*", true, this::priceListForGroup);
        srv.post("/rent/getReservationCost", true, this::reservationCost);
        srv.post("/rent/getPredictedRent", true, this::predictedRent);
        srv.post("/rent/addReservation", true, this::addReservation);
        srv.post("/rent/getClientShipmentAdditionalServices", true, this::additionalServices);
        srv.post("/rent/getCurrentParking", true, this::getCurrentParking);
        srv.post("/rent/startReservation", true, this::startReservation);
        srv.post("/rent/cancelReservation", true, this::cancelReservation);
        srv.post("/rent/extendReservation", true, this::extendReservation);
        srv.post("/rent/consumeReservation", true, this::consumeReservation);
        srv.post("/rent/getCostOfCancelingReservation", true, this::cancelCost);
        srv.post("/rent/getCostOfRemovingReservation", true, this::removeCost);
        srv.post("/rent/removeReservation", true, this::removeReservation);
        srv.post("/rent/getQuestionnaire", true, this::getQuestionnaire);
        srv.post("/rent/startUsage", true, this::startUsage);
        srv.post("/rent/stopStartUsage", true, this::stopStartUsage);
        srv.post("/rent/getBonus", true, this::bonuses);
        srv.post("/rent/stopUsageAttempt", true, r -> rentOrError(r) == null ? Reply.error(ERR_NO_RENT) : Reply.ok());
        srv.post("/rent/stopUsage", true, this::stopUsage);
        srv.post("/rent/objReachedByGps", true, r -> rentOrError(r) == null ? Reply.error(ERR_NO_RENT) : Reply.ok());
        srv.post("/rent/objReachedByBeacon", true, r -> rentOrError(r) == null ? Reply.error(ERR_NO_RENT) : Reply.ok());
        srv.post("/rent/objActionExecuted", true, this::objActionExecuted);
        srv.post("/rent/contactRequest", true, this::contactRequest);
        srv.post("/rent/reportProblem", true, this::reportProblem);
        for (String c : new String[]{"OpenObj", "CloseObj", "StarterLockOff", "OpenLocksAndStarterLockOffObj",
                "ActivatePilot", "BlockPilot"}) {
            final String command = c;
            srv.post("/client/get" + c + "Guid", true, r -> guid(r, command, null));
        }
        srv.post("/client/getObjCommandGuid", true, this::objCommandGuid);
        srv.post("/client/getBTData", true, r -> btAccess(r, "bt"));
        srv.post("/client/getMyObjEncryptionKey", true, r -> btAccess(r, "key"));
        srv.post("/client/getMyObjInputMap", true, r -> btAccess(r, "map"));
        srv.post("/client/getKeyServerCommand", true, this::keyServerCommand);
        srv.post("/client/isObjOpened", true, r -> isDone(r, "OpenObj", "OpenLocksAndStarterLockOffObj"));
        srv.post("/client/isObjClosed", true, r -> isDone(r, "CloseObj"));
        srv.post("/client/isStarterLockOff", true, r -> isDone(r, "StarterLockOff", "OpenLocksAndStarterLockOffObj"));
        srv.post("/client/isPilotActivated", true, r -> isDone(r, "ActivatePilot"));
        srv.post("/client/isPilotDeactivated", true, r -> isDone(r, "BlockPilot"));
    }

    // ---------------------------------------------------------------- lookups

    static List<JsonObject> activeRents(ServerState s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : s.rents) {
            String st = str(r, "_state");
            if (str(r, "_user").equals(str(user, "Login"))
                    && (st.equals("Reserved") || st.equals("Started") || st.equals("Parked"))) out.add(r);
        }
        return out;
    }

    /** RentDataList of the user's reservations and rents in progress. */
    static JsonArray currentRents(ServerState s, JsonObject user) {
        synchronized (s) {
            JsonArray out = new JsonArray();
            for (JsonObject r : activeRents(s, user)) out.add(rentData(s, r));
            return out;
        }
    }

    static JsonObject findRent(ServerState s, JsonObject user, int shipmentId) {
        for (JsonObject r : s.rents) {
            if (r.get("ShipmentId").getAsInt() == shipmentId && str(r, "_user").equals(str(user, "Login"))) return r;
        }
        return null;
    }

    /** The rent named by the body's ShipmentId (any case), the user's own. */
    private JsonObject rentOrError(Req r) {
        Integer id = findInt(r.json(), "ShipmentId");
        synchronized (s) {
            return id == null ? null : findRent(s, r.user, id);
        }
    }

    private boolean vehicleBusy(int objId) {
        for (JsonObject r : s.rents) {
            String st = str(r, "_state");
            if (r.get("ObjId").getAsInt() == objId && (st.equals("Reserved") || st.equals("Started") || st.equals("Parked"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- RentData

    /** The RentData shape of a stored rent, with times, duration and cost worked out now. */
    static JsonObject rentData(ServerState s, JsonObject rent) {
        JsonObject d = DataApi.publicCopy(rent);
        long now = s.now();
        JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
        d.addProperty("CurrentDateTime", ServerState.iso(now));
        d.addProperty("CurrentDateTimeLocal", ServerState.iso(now));
        long usageStart = longOf(rent, "_usageStart");
        long usageStop = longOf(rent, "_usageStop");
        if (usageStart > 0) {
            long end = usageStop > 0 ? usageStop : now;
            long secs = Math.max(0, (end - usageStart) / 1000);
            d.addProperty("UsageTimeInSec", secs);
            d.addProperty("UserTimeInMin", (int) ((secs + 59) / 60));
            d.addProperty("UserParkingTimeInMin", (int) (longOf(rent, "_parkedMillis") / 60000));
            d.addProperty("UserDrivingTimeInMin", (int) Math.max(0, (secs - longOf(rent, "_parkedMillis") / 1000) / 60));
            if (usageStop == 0) d.addProperty("UsageCost", cost(s, rent, now));
        }
        if (v != null) {
            d.add("ClientObjData", DataApi.publicCopy(v));
            d.add("LastSampleRec", v.getAsJsonObject("LastSampleRec").deepCopy());
            d.addProperty("ObjName", str(v, "ObjName"));
            d.addProperty("CompanyId", v.get("CompanyId").getAsInt());
        }
        String st = str(rent, "_state");
        boolean open = st.equals("Reserved") || st.equals("Started") || st.equals("Parked");
        int openability = open ? 1 : -4;
        d.addProperty("OpenabilityStatus", openability);
        d.addProperty("RemoteControlOpenabilityStatus", openability);
        JsonArray bt = new JsonArray();
        JsonObject btd = open ? btData(s, v, rent.get("ShipmentId").getAsInt()) : null;
        if (btd != null) bt.add(btd);
        d.add("BTData", bt);
        if (btd != null) d.addProperty("EncryptionKey", str(btd, "EncryptionKey"));
        if (btd != null) d.add("ObjInputMap", btd.get("ObjInputMap"));
        return d;
    }

    /**
     * Cost in 1/100 of the currency: the started minutes at the group's hourly rate (the parked
     * ones at its parking rate), the driven kilometres at its per-km rate, at least its minimum.
     */
    static long cost(ServerState s, JsonObject rent, long end) {
        JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
        if (v == null || boolOf(rent, "_service")) return 0;
        long start = longOf(rent, "_usageStart");
        if (start == 0) return 0;
        double parkedMin = longOf(rent, "_parkedMillis") / 60000.0;
        if ("Parked".equals(str(rent, "_state"))) parkedMin += (end - longOf(rent, "_parkedSince")) / 60000.0;
        double minutes = Math.ceil(Math.max(0, end - start) / 60000.0);
        double drivingMin = Math.max(0, minutes - parkedMin);
        double perHour = v.has("GroupUsageCostPerHour") ? v.get("GroupUsageCostPerHour").getAsDouble() : 0;
        double parkPerHour = v.has("GroupParkingCostPerHour") ? v.get("GroupParkingCostPerHour").getAsDouble() : perHour;
        double perKm = v.has("GroupUsageCostPerKilometer") ? v.get("GroupUsageCostPerKilometer").getAsDouble() : 0;
        double min = v.has("GroupMinCostOfUsage") ? v.get("GroupMinCostOfUsage").getAsDouble() : 0;
        double km = longOf(rent, "UsageDistance") / 1000.0;
        double value = drivingMin * perHour / 60.0 + parkedMin * parkPerHour / 60.0 + km * perKm;
        return Math.round(Math.max(value, min) * 100);
    }

    private void setLock(JsonObject v, boolean open) {
        JsonObject rec = v.getAsJsonObject("LastSampleRec");
        JsonArray inputs = rec.has("ActiveInputs") ? rec.getAsJsonArray("ActiveInputs") : new JsonArray();
        JsonArray next = new JsonArray();
        for (JsonElement e : inputs) if (e.getAsInt() != INPUT_LOCK_OPEN) next.add(e);
        if (open) next.add(INPUT_LOCK_OPEN);
        rec.add("ActiveInputs", next);
    }

    private void setAvailable(JsonObject v, boolean available) {
        v.getAsJsonObject("LastSampleRec").addProperty("IsAvailable", available);
    }

    // ---------------------------------------------------------------- reserving

    /** ?startDate&stopDate&baseId&objSharingTypeMask&addNonReservable... -> {ReservableObjs, NonReservableObjs}. */
    private Reply getReservableObjs(Req r) {
        long mask = DataApi.parseLong(r.q("objSharingTypeMask"), 0);
        boolean addNon = "true".equalsIgnoreCase(r.q("addNonReservable"));
        JsonArray ok = new JsonArray();
        JsonArray not = new JsonArray();
        synchronized (s) {
            long baseId = DataApi.parseLong(r.q("baseId"), 0);
            for (JsonObject v : DataApi.visibleVehicles(s, r.user)) {
                int type = v.has("ObjSharingTypeValue") ? v.get("ObjSharingTypeValue").getAsInt() : 0;
                // A base's query (baseId) lists the vehicles kept at that base, whatever their type.
                if (baseId > 0 && (longOf(v, "ObjBasePointId") != baseId || v.get("ObjId").getAsLong() == baseId)) continue;
                if (baseId <= 0 && mask != 0 && type != 0 && (type & mask) == 0) continue;
                boolean free = !vehicleBusy(v.get("ObjId").getAsInt()) && !boolOf(v, "_serviceOnly");
                if (free) ok.add(DataApi.publicCopy(v));
                else if (addNon) not.add(DataApi.publicCopy(v));
            }
        }
        JsonObject out = new JsonObject();
        out.add("ReservableObjs", ok);
        out.add("NonReservableObjs", not);
        return Reply.json(out);
    }

    /**
     * The free times of a vehicle in [from, to): none is taken by its booked reservations, nor by a rent in progress
     * until its planned stop (one without a planned stop takes the vehicle to the end).
     */
    private List<long[]> freeRanges(int objId, long from, long to) {
        List<long[]> taken = new ArrayList<>();
        for (JsonObject res : s.reservations)
            if (res.get("ObjId").getAsInt() == objId && "Booked".equals(str(res, "_state"))) taken.add(new long[]{longOf(res, "_start"), longOf(res, "_stop")});
        for (JsonObject rent : s.rents) {
            String st = str(rent, "_state");
            if (rent.get("ObjId").getAsInt() == objId && (st.equals("Reserved") || st.equals("Started") || st.equals("Parked")))
                taken.add(new long[]{Long.MIN_VALUE, rent.has("_plannedStop") ? longOf(rent, "_plannedStop") : Long.MAX_VALUE});
        }
        taken.sort((a, b) -> Long.compare(a[0], b[0]));
        List<long[]> free = new ArrayList<>();
        long at = from;
        for (long[] t : taken) {
            if (t[0] > at) free.add(new long[]{at, Math.min(t[0], to)});
            at = Math.max(at, t[1]);
            if (at >= to) return free;
        }
        free.add(new long[]{at, to});
        return free;
    }

    private static JsonObject dateRange(long start, long stop) {
        JsonObject d = new JsonObject();
        d.addProperty("StartTime", ServerState.iso(start));
        d.addProperty("StopTime", ServerState.iso(stop));
        return d;
    }

    /** ?startDate&stopDate&objId&forMinutes... -> DateRangeList: the vehicle's free ranges in that window at least forMinutes long. */
    private Reply getAvailability(Req r) {
        long objId = DataApi.parseLong(r.q("objId"), -1);
        long minutes = DataApi.parseLong(r.q("forMinutes"), 0);
        JsonArray out = new JsonArray();
        synchronized (s) {
            if (s.findVehicle((int) objId) == null) return Reply.error(ERR_NO_VEHICLE);
            for (long[] f : freeRanges((int) objId, localTime(r.q("startDate")), localTime(r.q("stopDate"))))
                if (f[1] - f[0] >= minutes * 60_000L) out.add(dateRange(f[0], f[1]));
        }
        return Reply.json(out);
    }

    /**
     * ?startDate&stopDate&objId... -> ObjsReservabilityData{SuggestedReservationSlots}: a slot of the asked length at
     * the start of each of the first three free ranges long enough, from the asked start on, within the vehicle's
     * ReservationMaxStopDate (minutes from now).
     */
    private Reply checkObjsReservability(Req r) {
        long start = localTime(r.q("startDate")), length = localTime(r.q("stopDate")) - start;
        JsonArray slots = new JsonArray();
        synchronized (s) {
            JsonObject v = s.findVehicle((int) DataApi.parseLong(r.q("objId"), -1));
            if (v == null) return Reply.error(ERR_NO_VEHICLE);
            for (long[] f : freeRanges(v.get("ObjId").getAsInt(), start, s.now() + longOf(v, "ReservationMaxStopDate") * 60_000L))
                if (f[1] - f[0] >= length && slots.size() < 3) slots.add(dateRange(f[0], f[0] + length));
        }
        JsonObject out = new JsonObject();
        out.add("SuggestedReservationSlots", slots);
        return Reply.json(out);
    }

    /** ?startDate&stopDate (local times, read as UTC here) -> ReservationList of the user's booked reservations in that range. */
    private Reply getReservations(Req r) {
        long from = r.q("startDate") == null || r.q("startDate").isEmpty() ? Long.MIN_VALUE : localTime(r.q("startDate"));
        long to = r.q("stopDate") == null || r.q("stopDate").isEmpty() ? Long.MAX_VALUE : localTime(r.q("stopDate"));
        JsonArray out = new JsonArray();
        synchronized (s) {
            for (JsonObject res : s.reservations) {
                if (str(res, "_user").equals(str(r.user, "Login")) && "Booked".equals(str(res, "_state"))
                        && longOf(res, "_stop") >= from && longOf(res, "_start") <= to) out.add(DataApi.publicCopy(res));
            }
        }
        return Reply.json(out);
    }

    private static long localTime(String v) {
        return v.length() > 10 && !v.endsWith("Z") && v.indexOf('+', 10) < 0 ? ServerState.parseTime(v + "Z") : ServerState.parseTime(v);
    }

    /** The user's booked reservation named by ?shipmentId=. */
    private JsonObject bookedReservation(Req r) {
        long id = DataApi.parseLong(r.q("shipmentId"), -1);
        for (JsonObject res : s.reservations) {
            if (res.get("ShipmentId").getAsLong() == id && str(res, "_user").equals(str(r.user, "Login"))
                    && "Booked".equals(str(res, "_state"))) return res;
        }
        return null;
    }

    /** ?shipmentId= -> CostData: free until an hour before the start, then the first hour at the group's hourly rate. */
    private Reply removeCost(Req r) {
        synchronized (s) {
            JsonObject res = bookedReservation(r);
            if (res == null) return Reply.error(ERR_NO_RENT);
            if (!boolOf(res, "IsRemovable")) return Reply.error(ERR_BAD_STATE);
            JsonObject v = s.findVehicle(res.get("ObjId").getAsInt());
            double perHour = v != null && v.has("GroupUsageCostPerHour") ? v.get("GroupUsageCostPerHour").getAsDouble() : 0;
            JsonObject out = new JsonObject();
            out.addProperty("Cost", longOf(res, "_start") - s.now() > 3_600_000L ? 0 : Math.round(perHour * 100));
            out.addProperty("ShipmentId", res.get("ShipmentId").getAsInt());
            return Reply.json(out);
        }
    }

    /** ?shipmentId= -> true; the reservation is removed (a removable one only). */
    private Reply removeReservation(Req r) {
        synchronized (s) {
            JsonObject res = bookedReservation(r);
            if (res == null) return Reply.error(ERR_NO_RENT);
            if (!boolOf(res, "IsRemovable")) return Reply.error(ERR_BAD_STATE);
            res.addProperty("_state", "Removed");
            return Reply.bool(true);
        }
    }

    /**
     * /user/getPriceListForGroup/{group}/{lang} (body ReservationData) -> the group's rates as an HTML table
     * (Polish or English headings); "" for a group the stand-in does not know.
     */
    private Reply priceListForGroup(Req r) {
        String[] parts = r.tailParts();
        long groupId = parts.length > 0 ? DataApi.parseLong(parts[0], -1) : -1;
        boolean pl = parts.length > 1 && parts[1].equals("pl");
        JsonObject g = null;
        synchronized (s) {
            for (JsonElement e : s.groups) if (e.getAsJsonObject().get("GroupId").getAsLong() == groupId) g = e.getAsJsonObject();
        }
        if (g == null) return Reply.string("");
        String[][] rows = {
                {"GroupUsageCostPerHour", pl ? "Jazda (zł/h)" : "Driving (per hour)"},
                {"GroupParkingCostPerHour", pl ? "Postój (zł/h)" : "Parking (per hour)"},
                {"GroupUsageCostPerKilometer", pl ? "Kilometr (zł/km)" : "Distance (per km)"},
                {"GroupMinCostOfUsage", pl ? "Opłata minimalna (zł)" : "Minimum charge"}};
        StringBuilder html = new StringBuilder("<table>");
        for (String[] row : rows) {
            if (g.has(row[0])) html.append("<tr><td>").append(row[1]).append("</td><td>")
                    .append(String.format(Locale.ROOT, "%.2f", g.get(row[0]).getAsDouble())).append("</td></tr>");
        }
        return Reply.string(html.append("</table>").toString());
    }

    /**
     * GetClientShipmentAdditionalServicesParams{ObjId, ShipmentId, Language} -> {Services}: the seed's
     * "additionalServices" offered for the vehicle's group (and, where a service names "FareKinds", the fare
     * kind the app sends as ShipmentId before a shipment exists).
     */
    private Reply additionalServices(Req r) {
        JsonObject b = r.json();
        Integer objId = findInt(b, "ObjId");
        Integer shipment = findInt(b, "ShipmentId");
        JsonArray services = new JsonArray();
        synchronized (s) {
            JsonObject v = objId == null ? null : s.findVehicle(objId);
            if (v == null) return Reply.error(ERR_NO_VEHICLE);
            JsonArray all = s.seed.has("additionalServices") ? s.seed.getAsJsonArray("additionalServices") : new JsonArray();
            for (JsonElement e : all) {
                JsonObject a = e.getAsJsonObject();
                if (!a.getAsJsonArray("GroupIds").contains(v.get("GroupId"))) continue;
                if (a.has("FareKinds") && !a.getAsJsonArray("FareKinds").contains(new com.google.gson.JsonPrimitive(shipment == null ? 0 : shipment))) continue;
                services.add(DataApi.publicCopy(a));
            }
        }
        JsonObject out = new JsonObject();
        out.add("Services", services);
        return Reply.json(out);
    }

    /** ReservationData{ObjId, StartTime, StopTime, ...} -> the same ReservationData with the vehicle's rates and the time cost (the group's hourly rate, at most its daily maximum per day). */
    private Reply reservationCost(Req r) {
        JsonObject b = r.json();
        Integer objId = findInt(b, "ObjId");
        synchronized (s) {
            JsonObject v = objId == null ? null : s.findVehicle(objId);
            if (v == null) return Reply.error(ERR_NO_VEHICLE);
            JsonElement start = find(b, "StartTime");
            JsonElement stop = find(b, "StopTime");
            if (start == null || stop == null || start.isJsonNull() || stop.isJsonNull()) return Reply.error(ERR_BAD_STATE);
            long from = ServerState.parseTime(start.getAsString());
            long to = ServerState.parseTime(stop.getAsString());
            if (to <= from) return Reply.error(ERR_BAD_STATE);
            JsonObject out = b.deepCopy();
            out.addProperty("ReservationTimeCost", timeCost(v, from, to));
            out.addProperty("CostPerKm", v.has("GroupUsageCostPerKilometer") ? v.get("GroupUsageCostPerKilometer").getAsDouble() : 0);
            out.addProperty("CostPerDrivingMinute", v.has("GroupUsageCostPerHour") ? v.get("GroupUsageCostPerHour").getAsDouble() / 60 : 0);
            out.addProperty("CostPerStopMinute", v.has("GroupParkingCostPerHour") ? v.get("GroupParkingCostPerHour").getAsDouble() / 60 : 0);
            return Reply.json(out);
        }
    }

    /**
     * PredictedRentCostParams{TravelTime (s), Length (m), ObjId} -> RentData of the trip as a rent would cost it: the
     * started minutes at the group's hourly rate, the kilometres at its per-km rate, at least its minimum.
     */
    private Reply predictedRent(Req r) {
        JsonObject b = r.json();
        Integer objId = findInt(b, "ObjId");
        Integer length = findInt(b, "Length");
        Integer seconds = findInt(b, "TravelTime");
        synchronized (s) {
            JsonObject v = objId == null ? null : s.findVehicle(objId);
            if (v == null) return Reply.error(ERR_NO_VEHICLE);
            if (length == null || seconds == null || length < 0 || seconds < 0) return Reply.error(ERR_BAD_STATE);
            JsonObject trip = new JsonObject();
            trip.addProperty("ObjId", objId);
            trip.addProperty("_usageStart", 1L);
            trip.addProperty("UsageDistance", length);
            JsonObject out = new JsonObject();
            out.addProperty("ObjId", objId);
            out.addProperty("ObjName", str(v, "ObjName"));
            out.addProperty("UsageDistance", length);
            out.addProperty("UserDistanceInKm", Math.round(length / 1000.0));
            int minutes = (seconds + 59) / 60;
            out.addProperty("UserTimeInMin", minutes);
            out.addProperty("UserDrivingTimeInMin", minutes);
            out.addProperty("UsageCost", cost(s, trip, 1L + seconds * 1000L));
            return Reply.json(out);
        }
    }

    /** Time cost in 1/100: the started hours at the group's hourly rate, each started day at most the daily maximum. */
    private static long timeCost(JsonObject v, long from, long to) {
        double perHour = v.has("GroupUsageCostPerHour") ? v.get("GroupUsageCostPerHour").getAsDouble() : 0;
        double perDay = v.has("GroupMaxDailyTimeCost") && v.get("GroupMaxDailyTimeCost").getAsDouble() > 0 ? v.get("GroupMaxDailyTimeCost").getAsDouble() : Double.MAX_VALUE;
        long hours = (to - from + 3_599_999L) / 3_600_000L;
        double cost = (hours / 24) * Math.min(24 * perHour, perDay) + Math.min((hours % 24) * perHour, perDay);
        return Math.round(cost * 100);
    }

    /** ReservationData{ObjId, StartTime, StopTime, PaymentId, ...} -> true; booked unless the vehicle has a booking overlapping the period. */
    private Reply addReservation(Req r) {
        JsonObject b = r.json();
        Integer objId = findInt(b, "ObjId");
        synchronized (s) {
            if (boolOf(r.user, "Demo")) return Reply.error(ERR_DEMO);
            JsonObject v = objId == null ? null : s.findVehicle(objId);
            if (v == null || boolOf(v, "_serviceOnly")) return Reply.error(ERR_NO_VEHICLE);
            JsonElement start = find(b, "StartTime");
            JsonElement stop = find(b, "StopTime");
            if (start == null || stop == null || start.isJsonNull() || stop.isJsonNull()) return Reply.error(ERR_BAD_STATE);
            long from = ServerState.parseTime(start.getAsString());
            long to = ServerState.parseTime(stop.getAsString());
            if (to <= from || to <= s.now()) return Reply.error(ERR_BAD_STATE);
            for (JsonObject other : s.reservations) {
                if (other.get("ObjId").getAsInt() == objId && "Booked".equals(str(other, "_state"))
                        && longOf(other, "_start") < to && longOf(other, "_stop") > from) return Reply.error(ERR_NOT_AVAILABLE);
            }
            JsonObject res = DataApi.publicCopy(b);
            res.addProperty("ShipmentId", s.nextShipmentId());
            res.addProperty("ObjName", str(v, "ObjName"));
            res.addProperty("CompanyId", v.get("CompanyId").getAsInt());
            res.addProperty("TypeMask", TYPE_RENT | TYPE_ALTFLEET);
            res.addProperty("IsRemovable", true);
            res.addProperty("AccountAccepted", r.user.has("AccountAccepted") ? r.user.get("AccountAccepted").getAsInt() : 1);
            res.addProperty("StartTime", ServerState.iso(from));
            res.addProperty("StopTime", ServerState.iso(to));
            res.addProperty("ReservationTimeCost", timeCost(v, from, to));
            res.addProperty("_user", str(r.user, "Login"));
            res.addProperty("_state", "Booked");
            res.addProperty("_start", from);
            res.addProperty("_stop", to);
            s.reservations.add(res);
            return Reply.bool(true);
        }
    }

    /** GetCurrentParkingParams{increment, shipmentId or objId, guid, rentParkingMode} -> RentParkingData. */
    private Reply getCurrentParking(Req r) {
        JsonObject b = r.json();
        Integer shipmentId = findInt(b, "ShipmentId");
        JsonObject out = new JsonObject();
        synchronized (s) {
            JsonObject rent = shipmentId == null ? null : findRent(s, r.user, shipmentId);
            out.addProperty("IsParkingAllowed", true);
            out.addProperty("ParkingNotAllowedReason", 0);
            out.addProperty("Cost", rent == null ? 0 : cost(s, rent, s.now()));
            out.addProperty("StartCost", 0);
            out.addProperty("Status", 0);
        }
        return Reply.json(out);
    }

    /**
     * ReservationData{ObjId, PaymentId, ...} -> RentData of a new reservation. Refused for the
     * demo user, an unknown or busy vehicle, a user with a rent already, an unknown payment.
     */
    private Reply startReservation(Req r) {
        JsonObject b = r.json();
        Integer objId = findInt(b, "ObjId");
        synchronized (s) {
            if (boolOf(r.user, "Demo")) return Reply.error(ERR_DEMO);
            JsonObject v = objId == null ? null : s.findVehicle(objId);
            boolean serviceman = boolOf(r.user, "IsSelneRiaServiceman");
            if (v == null || (boolOf(v, "_serviceOnly") && !serviceman)) return Reply.error(ERR_NO_VEHICLE);
            if (vehicleBusy(objId)) return Reply.error(ERR_NOT_AVAILABLE);
            if (!activeRents(s, r.user).isEmpty()) return Reply.error(ERR_HAS_RENT);
            Integer paymentId = findInt(b, "PaymentId");
            JsonElement serviceOrder = find(b, "ServiceOrderId");
            boolean service = serviceman && serviceOrder != null && !serviceOrder.isJsonNull() && serviceOrder.getAsLong() > 0;
            int paymentKind = 0;
            if (paymentId != null && paymentId != 0 && !service) {
                JsonObject payment = null;
                if (r.user.has("Payments")) {
                    for (JsonElement e : r.user.getAsJsonArray("Payments")) {
                        if (e.getAsJsonObject().get("PaymentId").getAsInt() == paymentId) payment = e.getAsJsonObject();
                    }
                }
                if (payment == null) return Reply.error(ERR_NO_PAYMENT);
                paymentKind = payment.has("Kind") ? payment.get("Kind").getAsInt() : 0;
            }
            long now = s.now();
            int maxMin = r.user.has("Profile") && r.user.getAsJsonObject("Profile").has("MaxCarSharingReservationDuration")
                    ? r.user.getAsJsonObject("Profile").get("MaxCarSharingReservationDuration").getAsInt() : 30;
            JsonObject rent = new JsonObject();
            rent.addProperty("ShipmentId", s.nextShipmentId());
            rent.addProperty("ObjId", objId);
            rent.addProperty("MasterObjId", 0);
            rent.addProperty("ObjName", str(v, "ObjName"));
            rent.addProperty("CompanyId", v.get("CompanyId").getAsInt());
            rent.addProperty("TypeMask", TYPE_RENT | TYPE_ALTFLEET | (service ? TYPE_SERVICE : 0));
            rent.addProperty("ReservationApprovalStatus", 0);
            rent.addProperty("PaymentType", 0);
            rent.addProperty("PaymentKind", paymentKind);
            rent.addProperty("PaymentId", paymentId == null ? 0 : paymentId);
            rent.addProperty("FareKind", 0);
            // A vehicle that its users may drive privately or on business ("_privateAndCorporate" in the seed).
            rent.addProperty("CanSwitchBetweenPrivateAndCorporate", boolOf(v, "_privateAndCorporate"));
            rent.addProperty("AccountAccepted", 1);
            rent.addProperty("IsConsumed", false);
            rent.addProperty("IsReservationConsumed", false);
            rent.addProperty("IsRemovable", false);
            rent.addProperty("ServiceOrderId", service ? serviceOrder.getAsLong() : 0);
            rent.addProperty("ReservationStartDateTime", ServerState.iso(now));
            // The user's time with the vehicle starts with the reservation; starting the usage sets it again.
            rent.addProperty("UserStartTime", ServerState.iso(now));
            rent.addProperty("ReservationStopDateTime", ServerState.iso(now + maxMin * 60_000L));
            rent.addProperty("TimeToLeave", ServerState.iso(now + maxMin * 60_000L));
            rent.addProperty("NextReservationExtensionPossibleDateTime", ServerState.iso(now + maxMin * 60_000L - EXTEND_BEFORE_MS));
            rent.addProperty("PaymentStatus", 0);
            rent.addProperty("UsageDistance", 0);
            rent.addProperty("UsageCost", 0);
            rent.addProperty("_user", str(r.user, "Login"));
            rent.addProperty("_state", "Reserved");
            rent.addProperty("_reservedAt", now);
            rent.addProperty("_reservedUntil", now + maxMin * 60_000L);
            if (service) rent.addProperty("_service", true);
            s.rents.add(rent);
            setAvailable(v, false);
            s.touchRec(v);
            s.touchVehicle(v);
            return Reply.json(rentData(s, rent));
        }
    }

    /** CancelReservationParams{ShipmentId, ObjStateData, Confirmed} -> RentData of the cancelled reservation. */
    private Reply cancelReservation(Req r) {
        synchronized (s) {
            JsonObject rent = rentOrError(r);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            if (!"Reserved".equals(str(rent, "_state"))) return Reply.error(ERR_BAD_STATE);
            rent.addProperty("_state", "Cancelled");
            rent.addProperty("ReservationCancelDateTime", ServerState.iso(s.now()));
            JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
            if (v != null) {
                setLock(v, false);
                setAvailable(v, true);
                s.touchRec(v);
                s.touchVehicle(v);
            }
            return Reply.json(rentData(s, rent));
        }
    }

    /**
     * ExtendReservationParams{ShipmentId} -> RentData: a reservation in its last minutes runs on
     * for the user's reservation time again, counted from its present end.
     */
    private Reply extendReservation(Req r) {
        synchronized (s) {
            JsonObject rent = rentOrError(r);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            long until = longOf(rent, "_reservedUntil");
            if (!"Reserved".equals(str(rent, "_state")) || s.now() < until - EXTEND_BEFORE_MS) return Reply.error(ERR_BAD_STATE);
            int maxMin = r.user.has("Profile") && r.user.getAsJsonObject("Profile").has("MaxCarSharingReservationDuration")
                    ? r.user.getAsJsonObject("Profile").get("MaxCarSharingReservationDuration").getAsInt() : 30;
            until += maxMin * 60_000L;
            rent.addProperty("_reservedUntil", until);
            rent.addProperty("ReservationStopDateTime", ServerState.iso(until));
            rent.addProperty("TimeToLeave", ServerState.iso(until));
            rent.addProperty("NextReservationExtensionPossibleDateTime", ServerState.iso(until - EXTEND_BEFORE_MS));
            return Reply.json(rentData(s, rent));
        }
    }

    /**
     * ?shipmentId -> CostData{Cost}: free within the reservation time, afterwards the parking
     * rate for the minutes over it.
     */
    private Reply cancelCost(Req r) {
        long id = DataApi.parseLong(r.q("shipmentId"), -1);
        synchronized (s) {
            JsonObject rent = findRent(s, r.user, (int) id);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            if (!"Reserved".equals(str(rent, "_state"))) return Reply.error(ERR_BAD_STATE);
            JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
            long over = s.now() - longOf(rent, "_reservedUntil");
            double park = v != null && v.has("GroupParkingCostPerHour") ? v.get("GroupParkingCostPerHour").getAsDouble() : 0;
            JsonObject out = new JsonObject();
            out.addProperty("Cost", over <= 0 ? 0 : Math.round(Math.ceil(over / 60000.0) * park / 60.0 * 100));
            out.addProperty("ShipmentId", rent.get("ShipmentId").getAsInt());
            return Reply.json(out);
        }
    }

    /** ConsumeReservationParams{ShipmentId}: the reservation is taken up (Void). */
    private Reply consumeReservation(Req r) {
        synchronized (s) {
            JsonObject rent = rentOrError(r);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            if (!"Reserved".equals(str(rent, "_state"))) return Reply.error(ERR_BAD_STATE);
            rent.addProperty("IsReservationConsumed", true);
            rent.addProperty("IsConsumed", true);
            rent.addProperty("ReservationConsumedDateTime", ServerState.iso(s.now()));
            return Reply.ok();
        }
    }

    /**
     * GetQuestionnaireParams{objId, ordinalNumber, guid, mode, canShowMessage, culture} ->
     * ObjStateQuestionList: the seeded questions whose Is*Questionnaire flag fits the mode
     * (a number: its index in "questionnaireModes"; or its name).
     */
    private Reply getQuestionnaire(Req r) {
        JsonObject b = r.json();
        JsonElement modeEl = find(b, "mode");
        JsonArray modes = s.seed().getAsJsonArray("questionnaireModes");
        String flag = null;
        if (modeEl != null && !modeEl.isJsonNull()) {
            String m = modeEl.getAsString();
            for (int i = 0; i < modes.size(); i++) {
                JsonObject mo = modes.get(i).getAsJsonObject();
                if (m.equalsIgnoreCase(str(mo, "Name")) || m.equals(str(mo, "Value"))) flag = str(mo, "Flag");
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed().getAsJsonArray("questionnaire")) {
            JsonObject q = e.getAsJsonObject();
            if (flag == null || boolOf(q, flag)) out.add(q.deepCopy());
        }
        return Reply.json(out);
    }

    /** StartUsageParams{ShipmentId, ObjStateData..., StartUsage} -> RentData of the started rent. */
    private Reply startUsage(Req r) {
        synchronized (s) {
            JsonObject rent = rentOrError(r);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            if (!"Reserved".equals(str(rent, "_state"))) return Reply.error(ERR_BAD_STATE);
            long now = s.now();
            rent.addProperty("_state", "Started");
            rent.addProperty("_usageStart", now);
            rent.addProperty("IsReservationConsumed", true);
            rent.addProperty("IsConsumed", true);
            if (!rent.has("ReservationConsumedDateTime")) rent.addProperty("ReservationConsumedDateTime", ServerState.iso(now));
            rent.addProperty("UsageStartDateTime", ServerState.iso(now));
            rent.addProperty("UserStartTime", ServerState.iso(now));
            rent.addProperty("PaymentStartDateTime", ServerState.iso(now));
            JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
            if (v != null) {
                rent.addProperty("_odometerStart", v.getAsJsonObject("LastSampleRec").has("CalcOdometer")
                        ? v.getAsJsonObject("LastSampleRec").get("CalcOdometer").getAsDouble() : 0);
                JsonObject rec = v.getAsJsonObject("LastSampleRec");
                rent.addProperty("UsageStartLocation", str(rec, "Location"));
                rent.addProperty("_usageStartLat", rec.get("Lat").getAsInt());
                rent.addProperty("_usageStartLon", rec.get("Lon").getAsInt());
                s.touchRec(v);
            }
            return Reply.json(rentData(s, rent));
        }
    }

    /** StopStartUsageParams{ShipmentId, ObjStateData}: Started -> Parked and back; RentDataList. */
    private Reply stopStartUsage(Req r) {
        synchronized (s) {
            JsonObject rent = rentOrError(r);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            long now = s.now();
            String st = str(rent, "_state");
            if (st.equals("Started")) {
                rent.addProperty("_state", "Parked");
                rent.addProperty("_parkedSince", now);
            } else if (st.equals("Parked")) {
                rent.addProperty("_state", "Started");
                rent.addProperty("_parkedMillis", longOf(rent, "_parkedMillis") + now - longOf(rent, "_parkedSince"));
                rent.remove("_parkedSince");
            } else {
                return Reply.error(ERR_BAD_STATE);
            }
            return Reply.json(currentRents(s, r.user));
        }
    }

    /** GetBonusParams{MinBonusValue} -> ClientBonusDataList: the seed's "bonuses" worth at least that much ([] if none). */
    private Reply bonuses(Req r) {
        Integer min = findInt(r.json(), "MinBonusValue");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed().has("bonuses") ? s.seed().getAsJsonArray("bonuses") : new JsonArray())
            if (min == null || longOf(e.getAsJsonObject(), "Value") >= min) out.add(e.deepCopy());
        return Reply.json(out);
    }

    /**
     * StopUsageParams{ShipmentId, PointRfidCode, FinishUnconditionally, SetObjActive, ObjStateData...}
     * -> RentData of the finished rent. The cost is taken from the money box when it covers it,
     * else charged to the card: the bank pays only when a test set paymentsSucceed.
     */
    private Reply stopUsage(Req r) {
        synchronized (s) {
            JsonObject rent = rentOrError(r);
            if (rent == null) return Reply.error(ERR_NO_RENT);
            String st = str(rent, "_state");
            if (!st.equals("Started") && !st.equals("Parked")) return Reply.error(ERR_BAD_STATE);
            long now = s.now();
            if (st.equals("Parked")) {
                rent.addProperty("_parkedMillis", longOf(rent, "_parkedMillis") + now - longOf(rent, "_parkedSince"));
                rent.remove("_parkedSince");
            }
            JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
            if (v != null) {
                JsonObject rec = v.getAsJsonObject("LastSampleRec");
                double odo = rec.has("CalcOdometer") ? rec.get("CalcOdometer").getAsDouble() : 0;
                long dist = Math.max(0, Math.round(odo - rent.get("_odometerStart").getAsDouble()));
                rent.addProperty("UsageDistance", dist);
                rent.addProperty("UserDistanceInKm", (int) (dist / 1000));
                rent.addProperty("UsageStopLocation", str(rec, "Location"));
                rent.addProperty("_usageStopLat", rec.get("Lat").getAsInt());
                rent.addProperty("_usageStopLon", rec.get("Lon").getAsInt());
            }
            rent.addProperty("_state", "Finished");
            long cost = cost(s, rent, now);
            rent.addProperty("_usageStop", now);
            rent.addProperty("UsageStopDateTime", ServerState.iso(now));
            rent.addProperty("UserStopTime", ServerState.iso(now));
            rent.addProperty("UsageCost", cost);
            rent.addProperty("UsageCostWithoutDiscount", cost);
            long fromBox = 0;
            JsonObject box = r.user.has("MoneyBox") ? r.user.getAsJsonObject("MoneyBox") : null;
            if (box != null && cost > 0) {
                double balance = box.get("Balance").getAsDouble();
                if (balance * 100 >= cost) {
                    fromBox = cost;
                    box.addProperty("Balance", (balance * 100 - cost) / 100.0);
                    box.addProperty("CashBalance", Math.max(0, (box.get("CashBalance").getAsDouble() * 100 - cost) / 100.0));
                }
            }
            long paid = fromBox;
            if (paid < cost && s.paymentsSucceed()) paid = cost;
            rent.addProperty("MoneyBoxPayment", fromBox);
            rent.addProperty("_amountPaid", paid);
            rent.addProperty("PaymentStatus", cost == 0 ? 0 : (paid >= cost ? 2 : 1));
            if (v != null) {
                setLock(v, false);
                setAvailable(v, !Boolean.FALSE.equals(bool(find(r.json(), "SetObjActive"))));
                s.touchRec(v);
                s.touchVehicle(v);
            }
            return Reply.json(rentData(s, rent));
        }
    }

    private static Boolean bool(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    // ---------------------------------------------------------------- car access

    /**
     * Get*GuidParams{ShipmentId} (the callers pass a shipment id; an object id of the user's rent
     * is accepted too) -> a one-time GUID as a JSON string. The vehicle carries the command out at
     * once unless a test set carCommandsSucceed(false).
     */
    private Reply guid(Req r, String command, Integer objIdHint) {
        synchronized (s) {
            JsonObject b = r.json();
            Integer id = findInt(b, "ShipmentId");
            if (id == null) id = findInt(b, "ObjId");
            if (id == null) id = objIdHint;
            JsonObject rent = null;
            if (id != null) {
                rent = findRent(s, r.user, id);
                if (rent == null) {
                    for (JsonObject x : activeRents(s, r.user)) if (x.get("ObjId").getAsInt() == id) rent = x;
                }
            }
            if (rent == null) return Reply.error(ERR_NO_RENT);
            String st = str(rent, "_state");
            if (!st.equals("Reserved") && !st.equals("Started") && !st.equals("Parked")) return Reply.error(ERR_BAD_STATE);
            String guid = UUID.randomUUID().toString();
            JsonObject g = new JsonObject();
            g.addProperty("command", command);
            g.addProperty("shipmentId", rent.get("ShipmentId").getAsInt());
            g.addProperty("objId", rent.get("ObjId").getAsInt());
            g.addProperty("user", str(r.user, "Login"));
            boolean done = s.carCommandsSucceed();
            g.addProperty("done", done);
            s.guids.put(guid, g);
            JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
            if (done && v != null) {
                String c = command.toLowerCase(Locale.ROOT);
                if (c.startsWith("open")) setLock(v, true);
                if (c.equals("closeobj")) setLock(v, false);
                s.touchRec(v);
            }
            return Reply.string(guid);
        }
    }

    /**
     * The vehicle's Bluetooth data, for a serviceman or while the user rents it: its device's beacon UUID, address and
     * key, and the device's input map (which of its inputs, 0-25 as the app numbers them, shows which state).
     */
    static JsonObject btData(ServerState s, JsonObject v, int shipmentId) {
        if (v == null || !v.has("_bt")) return null;
        JsonObject bt = v.getAsJsonObject("_bt").deepCopy();
        bt.addProperty("ObjId", v.get("ObjId").getAsInt());
        bt.addProperty("ShipmentId", shipmentId);
        bt.getAsJsonObject("ObjInputMap").addProperty("ObjId", v.get("ObjId").getAsInt());
        return bt;
    }

    /** The server's own input numbers of the vehicle's states (74 = locks open), as its input states read them. */
    static JsonObject inputMap(JsonObject v) {
        JsonObject m = new JsonObject();
        m.addProperty("ObjId", v.get("ObjId").getAsInt());
        m.addProperty("LocksOpen", INPUT_LOCK_OPEN);
        m.addProperty("DoorsOpen", 75);
        m.addProperty("EngineHoodOpen", 76);
        m.addProperty("ParkingBrake", 77);
        m.addProperty("DippedBeam", 78);
        m.addProperty("WindowsOpen", 79);
        m.addProperty("HazardLights", 80);
        m.addProperty("AccessoryIgnition", INPUT_ENGINE);
        return m;
    }

    /** ?objId -> BTCarControlServiceData ("bt"), the key as a String ("key") or ObjInputMapData ("map"). */
    private Reply btAccess(Req r, String what) {
        long objId = DataApi.parseLong(r.q("objId"), -1);
        synchronized (s) {
            JsonObject v = s.findVehicle((int) objId);
            if (v == null) return Reply.error(ERR_NO_VEHICLE);
            int shipmentId = 0;
            for (JsonObject rent : activeRents(s, r.user)) if (rent.get("ObjId").getAsInt() == objId) shipmentId = rent.get("ShipmentId").getAsInt();
            if (shipmentId == 0 && !boolOf(r.user, "IsSelneRiaServiceman")) return Reply.error(ERR_NO_RENT);
            JsonObject bt = btData(s, v, shipmentId);
            if (bt == null) return Reply.error(ERR_NO_VEHICLE);
            if (what.equals("key")) return Reply.string(str(bt, "EncryptionKey"));
            if (what.equals("map")) return Reply.json(bt.get("ObjInputMap"));
            return Reply.json(bt);
        }
    }

    /**
     * ?objId -> a new key for the vehicle's beacon relay, for a serviceman: 16 random bytes, kept as the vehicle's
     * "_beaconKey" and answered in base64, the command the app writes to the relay as it is.
     */
    private Reply keyServerCommand(Req r) {
        synchronized (s) {
            JsonObject v = s.findVehicle((int) DataApi.parseLong(r.q("objId"), -1));
            if (v == null || v.get("ObjHardware").getAsInt() != HARDWARE_BEACON_RELAY) return Reply.error(ERR_NO_VEHICLE);
            if (!boolOf(r.user, "IsSelneRiaServiceman")) return Reply.text(403, "");
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            String beaconKey = Base64.getEncoder().encodeToString(key);
            v.addProperty("_beaconKey", beaconKey);
            return Reply.string(beaconKey);
        }
    }

    /** GetObjCommandGuidParams{objId, command}. */
    private Reply objCommandGuid(Req r) {
        JsonObject b = r.json();
        JsonElement cmd = find(b, "command");
        Integer objId = findInt(b, "objId");
        return guid(r, cmd == null || cmd.isJsonNull() ? "Command" : cmd.getAsString(), objId);
    }

    /** ?guid&shipmentId -> whether that GUID's command (one of {@code commands}) was carried out. */
    private Reply isDone(Req r, String... commands) {
        synchronized (s) {
            JsonObject g = s.guids.get(r.q("guid"));
            if (g == null || !str(g, "user").equals(str(r.user, "Login"))) return Reply.error(ERR_BAD_GUID);
            String sid = r.q("shipmentId");
            if (sid != null && !sid.isEmpty() && !sid.equals(g.get("shipmentId").getAsString())) return Reply.error(ERR_BAD_GUID);
            boolean match = false;
            for (String c : commands) if (c.equalsIgnoreCase(str(g, "command"))) match = true;
            if (!match) return Reply.error(ERR_BAD_GUID);
            return Reply.bool(boolOf(g, "done"));
        }
    }

    /** ObjActionExecutedParams{ShipmentId, ObjId, Action, Result, Medium, Milis}: recorded; Void. */
    /**
     * ContactRequestParams{ObjId, ContactPhone, ContactEmail, ContactName, CustomerId} ->
     * ContactRequestResponse (empty): a purchase enquiry about a vehicle offered for sale (one with
     * an AskingPrice); kept in seed "contactRequests" with the user's login.
     */
    private Reply contactRequest(Req r) {
        JsonObject b = r.json();
        synchronized (s) {
            JsonObject v = b.has("ObjId") ? s.findVehicle(b.get("ObjId").getAsInt()) : null;
            if (v == null || !v.has("AskingPrice") || v.get("AskingPrice").isJsonNull()) return Reply.error(ERR_NO_VEHICLE);
            if (!s.seed().has("contactRequests")) s.seed().add("contactRequests", new JsonArray());
            JsonObject c = b.deepCopy();
            c.addProperty("_user", str(r.user, "Login"));
            s.seed().getAsJsonArray("contactRequests").add(c);
        }
        return Reply.json(new JsonObject());
    }

    /**
     * ReportProblemParams{ObjId, Latitude, Longitude, ConditionStates} -> ReportProblemResponse (empty): a user's
     * report of a problem with a vehicle; kept in seed "problemReports" with the user's login.
     */
    private Reply reportProblem(Req r) {
        JsonObject b = r.json();
        synchronized (s) {
            if (!b.has("ObjId") || b.get("ObjId").isJsonNull() || s.findVehicle(b.get("ObjId").getAsInt()) == null) return Reply.error(ERR_NO_VEHICLE);
            if (!s.seed().has("problemReports")) s.seed().add("problemReports", new JsonArray());
            JsonObject p = b.deepCopy();
            p.addProperty("_user", str(r.user, "Login"));
            s.seed().getAsJsonArray("problemReports").add(p);
        }
        return Reply.json(new JsonObject());
    }

    private Reply objActionExecuted(Req r) {
        JsonObject b = r.json();
        synchronized (s) {
            Integer id = findInt(b, "ShipmentId");
            if (id == null || findRent(s, r.user, id) == null) return Reply.error(ERR_NO_RENT);
            b.addProperty("_user", str(r.user, "Login"));
            s.actionReports.add(b);
        }
        return Reply.ok();
    }
}
