// Stand-in for the company's server (tests and the start run it on 127.0.0.1): vehicles, changes, positions, payments, money box, reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.ServerState.boolOf;
import static stubserver.ServerState.find;
import static stubserver.ServerState.longOf;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * /client/getMyDataChange, /client/GetLastObjRecData, /client/getUnconfirmedEventsCountForObjs,
 * /client/getMyObjInputState, /client/getObjMediaData, /payment/getPaymentData,
 * /payment/getClientPaymentStatusData, /payment/sendLinkPayment/{id}, /payment/forceCardPayment/{id},
 * /payment/getMoneyBox, /payment/getPromoDepositDefinitions, /report/saveLog/{company},
 * /report/addUsageData, /report/saveApplicationState/{guid}, /notification/register|unregister, /client/getDynamicParkingData,
 * /client/getCompanyImage/{companyId}/{variant}, /history/getRentHistory, /history/getDrivingStyleSummary.
 */
final class DataApi {
    private final ServerState s;

    DataApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.post("/client/getMyDataChange", true, this::getMyDataChange);
        srv.post("/client/GetLastObjRecData", true, this::getLastObjRecData);
        srv.post("/client/getUnconfirmedEventsCountForObjs", true, this::unconfirmedEvents);
        srv.post("/client/getMyObjInputState", true, this::inputStates);
        srv.post("/client/getObjMediaData", true, this::objMedia);
        srv.post("/payment/getPaymentData", true, r -> Reply.json(userArray(r.user, "Payments")));
        srv.post("/payment/getClientPaymentStatusData", true, r -> Reply.json(unpaid(r.user) ? paymentStatus(r.user, null) : com.google.gson.JsonNull.INSTANCE));
        srv.post("/payment/sendLinkPayment/*", true, r -> settle(r, "link"));
        srv.post("/payment/forceCardPayment/*", true, r -> settle(r, "card"));
        srv.post("/payment/getMoneyBox", true, this::moneyBox);
        srv.post("/payment/getPromoDepositDefinitions", true, r -> Reply.json(seedArray("promoDepositDefinitions")));
        srv.post("/report/saveLog/*", false, this::saveLog);
        srv.post("/report/addUsageData", true, this::addUsageData);
        srv.post("/report/saveApplicationState/*", true, this::saveApplicationState);
        srv.post("/notification/register", true, r -> notification(r, true));
        srv.post("/notification/unregister", true, r -> notification(r, false));
        srv.post("/client/getDynamicParkingData", true, r -> Reply.json(seedArray("parkings").deepCopy()));
        srv.post("/client/getCompanyImage/*", true, this::companyImage);
        srv.post("/history/getRentHistory", true, this::rentHistory);
        srv.post("/history/getDrivingStyleSummary", true, this::drivingStyleSummary);
    }

    /** /client/getCompanyImage/{companyId}/{variant} -> base64 PNG (String): a rounded square in a colour made from the brand name. */
    private Reply companyImage(Req r) {
        int id;
        try {
            id = Integer.parseInt(r.tailParts()[0]);
        } catch (RuntimeException e) {
            return Reply.error(-1);
        }
        JsonObject company = null;
        for (JsonElement e : s.companies) if (e.getAsJsonObject().get("CompanyId").getAsInt() == id) company = e.getAsJsonObject();
        if (company == null) return Reply.error(-1);
        String brand = str(company, "BrandName");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            // Shapes only (no fonts), so it runs on a headless host without font files.
            int size = 96;
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(Math.abs(brand.hashCode()) % 0xFFFFFF).darker());
            g.fillRoundRect(0, 0, size, size, 24, 24);
            g.setColor(java.awt.Color.WHITE);
            g.fillOval(size / 4, size / 4, size / 2, size / 2);
            g.dispose();
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (Throwable t) {
            return Reply.error(-1);
        }
        return Reply.string(java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** ?startDate&stopDate -> RentHistory: the user's finished rents (all of them; the stand-in ignores the range). */
    private Reply rentHistory(Req r) {
        JsonArray out = new JsonArray();
        synchronized (s) {
            for (JsonObject rent : s.rents) {
                // Rents over, started within ?startDate=&stopDate= (either may be left out).
                long start = longOf(rent, "_usageStart") > 0 ? longOf(rent, "_usageStart") : longOf(rent, "_reservedAt");
                if (str(rent, "_user").equals(str(r.user, "Login")) && ("Finished".equals(str(rent, "_state")) || "Cancelled".equals(str(rent, "_state")))
                        && (r.q("startDate") == null || start >= ServerState.parseTime(r.q("startDate")))
                        && (r.q("stopDate") == null || start < ServerState.parseTime(r.q("stopDate")) + (r.q("stopDate").length() == 10 ? 86_400_000L : 1))) {
                    out.add(RentApi.rentData(s, rent));
                }
            }
        }
        return Reply.json(out);
    }

    /**
     * ClientDrivingStyleSummary of the user's finished rents: the km and driving minutes summed, the mean of their notes
     * ("_drivingNote", 0-5), the bonuses summed ("_gainedAmount"), since the first of them.
     */
    private Reply drivingStyleSummary(Req r) {
        long km = 0, minutes = 0, from = 0;
        double notes = 0, gained = 0;
        int rated = 0;
        synchronized (s) {
            for (JsonObject rent : s.rents) {
                if (!str(rent, "_user").equals(str(r.user, "Login")) || !"Finished".equals(str(rent, "_state"))) continue;
                km += longOf(rent, "UsageDistance") / 1000;
                minutes += (longOf(rent, "_usageStop") - longOf(rent, "_usageStart") - longOf(rent, "_parkedMillis")) / 60000;
                if (from == 0 || longOf(rent, "_usageStart") < from) from = longOf(rent, "_usageStart");
                if (rent.has("_drivingNote")) {
                    notes += rent.get("_drivingNote").getAsDouble();
                    rated++;
                }
                if (rent.has("_gainedAmount")) gained += rent.get("_gainedAmount").getAsDouble();
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("Note", rated == 0 ? 0 : notes / rated);
        if (from > 0) out.addProperty("DateFrom", ServerState.iso(from));
        out.addProperty("TotalUserDistance", km);
        out.addProperty("TotalUserDrivingTime", minutes);
        out.addProperty("TotalGainedAmount", gained);
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- vehicles

    /** The vehicles a user sees: all but those marked "_serviceOnly" (servicemen see those too). */
    static List<JsonObject> visibleVehicles(ServerState s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        boolean serviceman = boolOf(user, "IsSelneRiaServiceman");
        for (JsonElement e : s.vehicles) {
            JsonObject v = e.getAsJsonObject();
            if (boolOf(v, "_serviceOnly") && !serviceman) continue;
            out.add(v);
        }
        return out;
    }

    /** A copy without the server's own "_" keys. */
    static JsonObject publicCopy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        }
        return c;
    }

    static JsonArray publicCopies(JsonArray a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) out.add(publicCopy(e.getAsJsonObject()));
        return out;
    }

    /**
     * Body GetMyDataChangeParams with one item per kind (objects, groups, companies), each
     * {ChangeId, IdsHash | Ids[, ObjSharingTypeMask]}. Per kind: a hash that differs from the MD5
     * of the server's sorted ids joined by "_" gives InvalidHash (the app then resends the full
     * Ids); with Ids the server answers the ones it lacks or has newer (ChangeId greater than the
     * client's) and the ones the client should delete; with a matching hash, just the newer ones.
     */
    private Reply getMyDataChange(Req r) {
        JsonObject b = r.json();
        JsonObject objItem = item(b, "obj");
        JsonObject groupItem = item(b, "group");
        JsonObject companyItem = item(b, "compan");
        JsonObject out = new JsonObject();
        synchronized (s) {
            List<JsonObject> objs = visibleVehicles(s, r.user);
            Integer mask = ServerState.findInt(objItem, "ObjSharingTypeMask");
            if (mask != null && mask != 0) {
                List<JsonObject> filtered = new ArrayList<>();
                for (JsonObject v : objs) {
                    int type = v.has("ObjSharingTypeValue") ? v.get("ObjSharingTypeValue").getAsInt() : 0;
                    if (type == 0 || (type & mask) != 0) filtered.add(v);
                }
                objs = filtered;
            }
            diff(out, objItem, objs, "ObjId", "ChangedObjs", "DeletedObjIds", "ObjChangeStatus");
            diff(out, groupItem, asList(s.groups), "GroupId", "ChangedGroups", "DeletedGroupIds", "GroupChangeStatus");
            diff(out, companyItem, asList(s.companies), "CompanyId", "ChangedCompanies", "DeletedCompanyIds", "CompanyChangeStatus");
        }
        return Reply.json(out);
    }

    private static JsonObject item(JsonObject body, String namePart) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().toLowerCase(Locale.ROOT).contains(namePart) && e.getValue().isJsonObject()) {
                return e.getValue().getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private void diff(JsonObject out, JsonObject item, List<JsonObject> items, String idKey,
                      String changedKey, String deletedKey, String statusKey) {
        long clientChangeId = item.has("ChangeId") && !item.get("ChangeId").isJsonNull() ? item.get("ChangeId").getAsLong() : -1;
        List<Integer> serverIds = new ArrayList<>();
        for (JsonObject o : items) serverIds.add(o.get(idKey).getAsInt());
        JsonArray changed = new JsonArray();
        JsonArray deleted = new JsonArray();
        JsonElement idsEl = find(item, "Ids");
        JsonElement hashEl = find(item, "IdsHash");
        if (idsEl != null && idsEl.isJsonArray()) {
            Set<Integer> clientIds = new HashSet<>();
            for (JsonElement e : idsEl.getAsJsonArray()) clientIds.add(e.getAsInt());
            for (JsonObject o : items) {
                int id = o.get(idKey).getAsInt();
                if (!clientIds.contains(id) || longOf(o, "ChangeId") > clientChangeId) changed.add(publicCopy(o));
            }
            for (int id : clientIds) if (!serverIds.contains(id)) deleted.add(id);
            out.addProperty(statusKey, s.statusOk);
        } else if (hashEl != null && !hashEl.isJsonNull()) {
            if (!hashEl.getAsString().equalsIgnoreCase(idsHash(serverIds))) {
                out.addProperty(statusKey, s.statusInvalidHash);
            } else {
                for (JsonObject o : items) if (longOf(o, "ChangeId") > clientChangeId) changed.add(publicCopy(o));
                out.addProperty(statusKey, s.statusOk);
            }
        } else {
            // Neither ids nor a hash (the app had none of this kind): everything is new.
            for (JsonObject o : items) changed.add(publicCopy(o));
            out.addProperty(statusKey, s.statusOk);
        }
        out.add(changedKey, changed);
        out.add(deletedKey, deleted);
    }

    /** MD5 (lower-case hex) of the ids sorted and joined by "_", as the app computes it. */
    static String idsHash(List<Integer> ids) {
        List<Integer> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sorted.size(); i++) {
            if (i > 0) sb.append('_');
            sb.append(sorted.get(i));
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : d) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ?changeId&maxRows&objId&objSharingTypeMask -> [BravaRaData] newer than changeId, oldest first. A vehicle on a
     * shipment (its record names one) reports as it goes: a new record every 10 s.
     */
    private Reply getLastObjRecData(Req r) {
        long changeId = parseLong(r.q("changeId"), 0);
        long maxRows = parseLong(r.q("maxRows"), Integer.MAX_VALUE);
        long objId = parseLong(r.q("objId"), -1);
        List<JsonObject> recs = new ArrayList<>();
        synchronized (s) {
            for (JsonObject v : visibleVehicles(s, r.user)) {
                JsonObject rec = v.getAsJsonObject("LastSampleRec");
                if (objId > 0 && v.get("ObjId").getAsInt() != objId) continue;
                if (longOf(rec, "ShipmentItemId") > 0 && s.now() - ServerState.parseTime(str(rec, "RecTime")) >= 10_000) s.touchRec(v);
                if (longOf(rec, "ChangeId") > changeId) recs.add(rec.deepCopy());
            }
        }
        recs.sort((a, b2) -> Long.compare(longOf(a, "ChangeId"), longOf(b2, "ChangeId")));
        JsonArray out = new JsonArray();
        for (JsonObject rec : recs) {
            if (out.size() >= maxRows) break;
            out.add(rec);
        }
        return Reply.json(out);
    }

    /** Body {"objIds":[..]} (or {}) -> {objId: count}; the stand-in has no alarm events, so 0 each. */
    private Reply unconfirmedEvents(Req r) {
        JsonObject out = new JsonObject();
        JsonElement ids = find(r.json(), "objIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) out.addProperty(e.getAsString(), 0);
        } else {
            synchronized (s) {
                for (JsonObject v : visibleVehicles(s, r.user)) out.addProperty(v.get("ObjId").getAsString(), 0);
            }
        }
        return Reply.json(out);
    }

    /** GetMyObjInputStateParams{ObjIds} -> ApiInputStateDataList for the vehicles the user rents now. */
    private Reply inputStates(Req r) {
        JsonArray out = new JsonArray();
        synchronized (s) {
            for (JsonObject rent : RentApi.activeRents(s, r.user)) {
                JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
                if (v == null) continue;
                JsonObject rec = v.getAsJsonObject("LastSampleRec");
                JsonObject st = new JsonObject();
                st.addProperty("ObjId", v.get("ObjId").getAsInt());
                st.addProperty("ShipmentId", rent.get("ShipmentId").getAsInt());
                st.addProperty("RecId", longOf(rec, "RecId"));
                JsonArray active = rec.has("ActiveInputs") ? rec.getAsJsonArray("ActiveInputs") : new JsonArray();
                st.add("ActiveInputs", active.deepCopy());
                // The state flags the app reads, from the active inputs by the vehicle's input map.
                JsonObject map = RentApi.inputMap(v);
                boolean engine = active.contains(map.get("AccessoryIgnition"));
                boolean locksOpen = active.contains(map.get("LocksOpen"));
                st.addProperty("LocksOpen", locksOpen);
                st.addProperty("StarterLock", !locksOpen);
                st.addProperty("AccessoryIgnition", engine);
                st.addProperty("IgnitionOff", !engine);
                st.addProperty("EngineOff", !engine);
                st.addProperty("AutoGearboxStateP", !engine);
                st.addProperty("DoorsClosed", !active.contains(map.get("DoorsOpen")));
                st.addProperty("WindowsClosed", !active.contains(map.get("WindowsOpen")));
                st.addProperty("EngineHoodOpen", active.contains(map.get("EngineHoodOpen")));
                st.addProperty("ParkingBrake", active.contains(map.get("ParkingBrake")));
                st.addProperty("DippedBeam", active.contains(map.get("DippedBeam")));
                st.addProperty("HazardLights", active.contains(map.get("HazardLights")));
                st.addProperty("KeyProtected", true);
                st.addProperty("IsRemoteControlActive", false);
                st.addProperty("IsLowFuel", rec.has("SensorFuel") && rec.get("SensorFuel").getAsDouble() < 25);
                st.addProperty("IsChargerNotPluggedInButRequired", false);
                out.add(st);
            }
        }
        return Reply.json(out);
    }

    /** ObjMediaDataParams{ObjIds, MediaTypes} -> the seeded media of those objects ([] if none). */
    private Reply objMedia(Req r) {
        JsonObject b = r.json();
        Set<Integer> ids = new HashSet<>();
        JsonElement idsEl = find(b, "ObjIds");
        if (idsEl != null && idsEl.isJsonArray()) for (JsonElement e : idsEl.getAsJsonArray()) ids.add(e.getAsInt());
        Set<Long> types = new HashSet<>();
        JsonElement typesEl = find(b, "MediaTypes");
        if (typesEl != null && typesEl.isJsonArray()) for (JsonElement e : typesEl.getAsJsonArray()) types.add(e.getAsLong());
        JsonArray out = new JsonArray();
        for (JsonElement e : seedArray("objMedia")) {
            JsonObject m = e.getAsJsonObject();
            if (!ids.contains(m.get("ObjId").getAsInt())) continue;
            if (!types.isEmpty() && !types.contains(m.get("Type").getAsLong())) continue;
            out.add(m.deepCopy());
        }
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- payments

    private JsonArray userArray(JsonObject user, String key) {
        synchronized (s) {
            return user.has(key) ? user.getAsJsonArray(key).deepCopy() : new JsonArray();
        }
    }

    private JsonArray seedArray(String key) {
        return s.seed().has(key) ? s.seed().getAsJsonArray(key) : new JsonArray();
    }

    /**
     * ClientPaymentStatusData of the user's oldest finished, unpaid rent (or of the given
     * shipment); with none, zero amounts.
     */
    /** Whether the user has a finished rent not paid in full (the app shows a payment status only then). */
    private boolean unpaid(JsonObject user) {
        synchronized (s) {
            for (JsonObject rent : s.rents)
                if (str(rent, "_user").equals(str(user, "Login")) && "Finished".equals(str(rent, "_state"))
                        && longOf(rent, "_amountPaid") < longOf(rent, "UsageCost")) return true;
        }
        return false;
    }

    JsonObject paymentStatus(JsonObject user, Integer shipmentId) {
        JsonObject out = new JsonObject();
        String now = ServerState.iso(s.now());
        synchronized (s) {
            JsonObject unpaid = null;
            for (JsonObject rent : s.rents) {
                if (!str(rent, "_user").equals(str(user, "Login"))) continue;
                if (shipmentId != null ? rent.get("ShipmentId").getAsInt() == shipmentId
                        : "Finished".equals(str(rent, "_state")) && longOf(rent, "_amountPaid") < longOf(rent, "UsageCost")) {
                    unpaid = rent;
                    break;
                }
            }
            out.addProperty("ObjId", unpaid == null ? 0 : unpaid.get("ObjId").getAsInt());
            out.addProperty("ShipmentId", unpaid == null ? 0 : unpaid.get("ShipmentId").getAsInt());
            long toPay = unpaid == null ? 0 : longOf(unpaid, "UsageCost");
            long paid = unpaid == null ? 0 : longOf(unpaid, "_amountPaid");
            out.addProperty("AmountToPay", toPay);
            out.addProperty("AmountPaid", paid);
            out.addProperty("ShowCardPayment", paid < toPay);
            out.addProperty("ShowLinkPayment", paid < toPay);
            if (unpaid != null && unpaid.has("_lastCharge")) out.addProperty("LastChargeDateTime", str(unpaid, "_lastCharge"));
            out.addProperty("NextChargePossibleDateTime", now);
            out.addProperty("CurrentDateTime", now);
        }
        return out;
    }

    /**
     * /payment/sendLinkPayment/{shipmentId}, /payment/forceCardPayment/{shipmentId}: the link is sent
     * (the rent stays unpaid); the card is charged at the (stand-in) bank, which pays only when a test
     * has set paymentsSucceed.
     */
    private Reply settle(Req r, String how) {
        int shipmentId;
        try {
            shipmentId = Integer.parseInt(r.tailParts()[0]);
        } catch (RuntimeException e) {
            return Reply.error(RentApi.ERR_NO_RENT);
        }
        synchronized (s) {
            JsonObject rent = RentApi.findRent(s, r.user, shipmentId);
            if (rent == null) return Reply.error(RentApi.ERR_NO_RENT);
            rent.addProperty("_lastCharge", ServerState.iso(s.now()));
            rent.addProperty("_lastChargeMethod", how);
            if (how.equals("card") && s.paymentsSucceed()) {
                rent.addProperty("_amountPaid", longOf(rent, "UsageCost"));
                rent.addProperty("PaymentStatus", 2);
            }
        }
        return Reply.json(paymentStatus(r.user, shipmentId));
    }

    /** MultiMoneyBox of the user (MoneyBoxes holds the per-company boxes, here the one). */
    private Reply moneyBox(Req r) {
        synchronized (s) {
            JsonObject mb = r.user.has("MoneyBox") ? r.user.getAsJsonObject("MoneyBox").deepCopy() : new JsonObject();
            mb.addProperty("UserId", r.user.get("UserId").getAsInt());
            if (!mb.has("ObjCompanyId")) mb.addProperty("ObjCompanyId", s.companyId());
            JsonObject single = mb.deepCopy();
            JsonArray boxes = new JsonArray();
            boxes.add(single);
            mb.add("MoneyBoxes", boxes);
            return Reply.json(mb);
        }
    }

    // ---------------------------------------------------------------- reports

    /**
     * Multipart POST /report/saveLog/{company}?sendEmail&reason with part "file". Stored in the
     * state; Void answer.
     */
    private Reply saveLog(Req r) {
        String company = r.tail;
        if (!s.isOwnCompany(company)) return Reply.error(AccountApi.ERR_UNKNOWN_COMPANY);
        String contentType = r.header("Content-Type");
        String fileName = null;
        String content = null;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("multipart/")) {
            String[] part = Multipart.filePart(r.bodyBytes, contentType, "file");
            if (part != null) {
                fileName = part[0];
                content = part[1];
            }
        }
        if (content == null) return Reply.error(-1);
        JsonObject log = new JsonObject();
        log.addProperty("company", company);
        log.addProperty("sendEmail", "true".equalsIgnoreCase(r.q("sendEmail")));
        log.addProperty("reason", r.q("reason"));
        log.addProperty("fileName", fileName);
        log.addProperty("content", content);
        log.addProperty("user", r.userName());
        synchronized (s) {
            s.savedLogs.add(log);
        }
        return Reply.ok();
    }

    /** SelneRiaUsageData{AppName, DeviceGuid, Lat, Lon, MinDistanceToObj, Time}: stored; Void. */
    private Reply addUsageData(Req r) {
        JsonObject b = r.json();
        b.addProperty("_user", r.userName());
        synchronized (s) {
            s.usageData.add(b);
        }
        return Reply.ok();
    }

    /** ApplicationState{Data, ScreenShot} under the guid of the path: stored with the user; Void. */
    private Reply saveApplicationState(Req r) {
        JsonObject b = r.json();
        b.addProperty("_guid", r.tail);
        b.addProperty("_user", r.userName());
        synchronized (s) {
            s.applicationStates.add(b);
        }
        return Reply.ok();
    }

    /** NotificationData{token}: remembers or forgets the user's push token; Boolean. */
    private Reply notification(Req r, boolean register) {
        JsonElement token = find(r.json(), "token");
        synchronized (s) {
            if (register) {
                if (token == null || token.isJsonNull()) return Reply.bool(false);
                s.pushTokens.put(r.userName(), token.getAsString());
            } else {
                s.pushTokens.remove(r.userName());
            }
        }
        return Reply.bool(true);
    }

    static long parseLong(String v, long dflt) {
        if (v == null || v.isEmpty() || "null".equals(v)) return dflt;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static List<JsonObject> asList(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }
}
