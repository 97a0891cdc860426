// Stand-in for the company's server (tests and the start run it on 127.0.0.1): a vehicle's telematics history (tracks, records, events, summaries, days).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static stubserver.ServerState.longOf;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * /client/getSummaryRow, /client/GetTrackDataObj, /client/GetTrackSectionsObj, /client/getSimpleEventsObj,
 * /client/getDaysWithDistance (all ?objId&startDate&stopDate&timeZoneId, dates local to timeZoneId),
 * /rules/rulesbyids, /shipments/getShipmentItemsByIds/{..}/{..}, /shipments/removeShipment/{..}.
 *
 * The history is made from the rents over (used) of the vehicle that fall in the range: each is one drive from
 * its start place to its stop place ("_usageStartLat/Lon", "_usageStopLat/Lon", micro-degrees), its records
 * spread evenly along the straight line between them over the usage time, each with a 3D GPS fix, its distance
 * the rent's UsageDistance. The events are the rent's "_events" ({RuleId, Minute, Speed}) with the seed's "rules".
 * The rent's shipment is its one shipment item.
 */
final class HistoryApi {
    /** Records per drive. */
    private static final int RECS = 6;

    private final ServerState s;

    HistoryApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.post("/client/getSummaryRow", true, r -> Reply.json(summaryRow(r)));
        srv.post("/client/GetTrackDataObj", true, r -> Reply.json(tracks(r)));
        srv.post("/client/GetTrackSectionsObj", true, r -> Reply.json(sections(r)));
        srv.post("/client/getSimpleEventsObj", true, r -> Reply.json(events(r)));
        srv.post("/client/getDaysWithDistance", true, r -> Reply.json(days(r)));
        srv.post("/rules/rulesbyids", true, this::rules);
        srv.post("/shipments/getShipmentItemsByIds/*", true, this::shipmentItems);
        srv.get("/shipments/removeShipment/*", true, this::removeShipment);
    }

    /** A query date of the history calls: "yyyy-MM-ddTHH:mm:ss" local to ?timeZoneId (or an ISO instant). */
    private static long time(Req r, String name) {
        String v = r.q(name);
        if (v == null || v.isEmpty()) return 0;
        if (v.endsWith("Z")) return Instant.parse(v).toEpochMilli();
        ZoneId zone = r.q("timeZoneId") != null ? ZoneId.of(r.q("timeZoneId")) : ZoneId.of("UTC");
        if (v.length() == 10) return LocalDate.parse(v).atStartOfDay(zone).toInstant().toEpochMilli();
        return LocalDateTime.parse(v).atZone(zone).toInstant().toEpochMilli();
    }

    /** The vehicle's used rents (started and stopped) that overlap [from, to] (to taken to its whole second). */
    private List<JsonObject> rents(int objId, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (s) {
            for (JsonObject rent : s.rents) {
                if (rent.get("ObjId").getAsInt() != objId || longOf(rent, "_usageStart") == 0 || longOf(rent, "_usageStop") == 0) continue;
                if (longOf(rent, "_usageStart") < to + 1000 && longOf(rent, "_usageStop") >= from) out.add(rent.deepCopy());
            }
        }
        return out;
    }

    private List<JsonObject> rents(Req r) {
        return rents(Integer.parseInt(r.q("objId")), time(r, "startDate"), time(r, "stopDate"));
    }

    private static double km(JsonObject rent) {
        return longOf(rent, "UsageDistance") / 1000.0;
    }

    private static double hours(JsonObject rent) {
        return (longOf(rent, "_usageStop") - longOf(rent, "_usageStart")) / 3_600_000.0;
    }

    /** The i-th record of the drive (0 = start place, RECS-1 = stop place). */
    private static JsonObject rec(JsonObject rent, int i) {
        double f = i / (double) (RECS - 1);
        long t = longOf(rent, "_usageStart") + Math.round(f * (longOf(rent, "_usageStop") - longOf(rent, "_usageStart")));
        JsonObject rec = new JsonObject();
        rec.addProperty("RecId", recId(rent, i));
        rec.addProperty("ObjId", rent.get("ObjId").getAsInt());
        rec.addProperty("Lat", lerp(rent, "Lat", f));
        rec.addProperty("Lon", lerp(rent, "Lon", f));
        rec.addProperty("GpsStatus", 3);
        rec.addProperty("RecTime", ServerState.iso(t));
        boolean end = i == 0 || i == RECS - 1;
        rec.addProperty("Speed", end ? 0 : (int) Math.round(km(rent) / hours(rent)));
        rec.addProperty("CalcDist", f * km(rent));
        if (end) rec.addProperty("Location", str(rent, i == 0 ? "UsageStartLocation" : "UsageStopLocation"));
        rec.addProperty("IsAvailable", true);
        rec.addProperty("IsConnected", true);
        rec.addProperty("ShipmentId", rent.get("ShipmentId").getAsInt());
        return rec;
    }

    private static long recId(JsonObject rent, int i) {
        return rent.get("ShipmentId").getAsLong() * 100 + i;
    }

    private static int lerp(JsonObject rent, String axis, double f) {
        long a = longOf(rent, "_usageStart" + axis), b = longOf(rent, "_usageStop" + axis);
        return (int) Math.round(a + f * (b - a));
    }

    private static JsonObject timeSpan(long millis) {
        JsonObject t = new JsonObject();
        t.addProperty("Hours", (int) (millis / 3_600_000));
        t.addProperty("Minutes", (int) (millis / 60_000 % 60));
        t.addProperty("Seconds", (int) (millis / 1000 % 60));
        t.addProperty("Ticks", millis * 10_000);
        t.addProperty("TotalHours", millis / 3_600_000.0);
        t.addProperty("TotalMinutes", millis / 60_000.0);
        t.addProperty("TotalSeconds", millis / 1000.0);
        t.addProperty("TotalMilliseconds", (double) millis);
        return t;
    }

    /** [ClientTrackData]: one drive a rent, with a stop before/after it when the options ask for one and the range has room. */
    private JsonArray tracks(Req r) {
        JsonObject options = r.json();
        long from = time(r, "startDate"), to = time(r, "stopDate");
        JsonArray out = new JsonArray();
        for (JsonObject rent : rents(r)) {
            long start = longOf(rent, "_usageStart"), stop = longOf(rent, "_usageStop");
            if (ServerState.boolOf(options, "AddBeginingStopIfRequiredAfterGlue") && start > from + 1000 && out.size() == 0) {
                out.add(stop(rent, from, start, "Start"));
            }
            JsonObject t = new JsonObject();
            t.addProperty("TrackId", recId(rent, 0));
            t.addProperty("StartPosName", str(rent, "UsageStartLocation"));
            t.addProperty("StopPosName", str(rent, "UsageStopLocation"));
            t.addProperty("StartTime", ServerState.iso(start));
            t.addProperty("StopTime", ServerState.iso(stop));
            t.addProperty("TrackSectionsCount", 1);
            t.addProperty("IsStop", false);
            t.addProperty("IsIgnitionOn", true);
            t.addProperty("ShipmentId", rent.get("ShipmentId").getAsInt());
            if (ServerState.boolOf(options, "SetShipmentItemRealization")) {
                t.addProperty("IsShipmentItemRealization", true);
                JsonArray ids = new JsonArray();
                ids.add(rent.get("ShipmentId").getAsInt());
                t.add("RealizedShipmentItemIds", ids);
            }
            t.addProperty("Distance", km(rent));
            t.addProperty("AvgSpeed", km(rent) / hours(rent));
            t.addProperty("MaxSpeed", maxSpeed(rent));
            t.add("WorkingTime", timeSpan(stop - start));
            t.addProperty("StartRecId", recId(rent, 0));
            t.addProperty("StopRecId", recId(rent, RECS - 1));
            t.addProperty("StartPosLat", lerp(rent, "Lat", 0));
            t.addProperty("StartPosLon", lerp(rent, "Lon", 0));
            t.addProperty("StopPosLat", lerp(rent, "Lat", 1));
            t.addProperty("StopPosLon", lerp(rent, "Lon", 1));
            t.addProperty("RecCount", RECS);
            t.addProperty("HighSpeedingRecCount", rent.has("_events") ? rent.getAsJsonArray("_events").size() : 0);
            out.add(t);
            if (ServerState.boolOf(options, "AddFinalStop") && stop + 1000 < Math.min(to, s.now())) {
                out.add(stop(rent, stop, Math.min(to, s.now()), "Stop"));
            }
        }
        return out;
    }

    /** A stop at the rent's start ("Start") or stop ("Stop") place. */
    private static JsonObject stop(JsonObject rent, long start, long stop, String end) {
        double f = end.equals("Start") ? 0 : 1;
        JsonObject t = new JsonObject();
        t.addProperty("TrackId", recId(rent, end.equals("Start") ? 0 : RECS - 1) * 10);
        t.addProperty("StartPosName", str(rent, "Usage" + end + "Location"));
        t.addProperty("StopPosName", str(rent, "Usage" + end + "Location"));
        t.addProperty("StartTime", ServerState.iso(start));
        t.addProperty("StopTime", ServerState.iso(stop));
        t.addProperty("IsStop", true);
        t.addProperty("StartPosLat", lerp(rent, "Lat", f));
        t.addProperty("StartPosLon", lerp(rent, "Lon", f));
        t.addProperty("StopPosLat", lerp(rent, "Lat", f));
        t.addProperty("StopPosLon", lerp(rent, "Lon", f));
        t.add("WorkingTime", timeSpan(0));
        return t;
    }

    private static int maxSpeed(JsonObject rent) {
        int max = (int) Math.round(km(rent) / hours(rent));
        if (rent.has("_events")) for (JsonElement e : rent.getAsJsonArray("_events")) max = Math.max(max, e.getAsJsonObject().get("Speed").getAsInt());
        return max;
    }

    /** [TrackSection{recs}]: one section a drive. */
    private JsonArray sections(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject rent : rents(r)) {
            JsonArray recs = new JsonArray();
            for (int i = 0; i < RECS; i++) recs.add(rec(rent, i));
            JsonObject section = new JsonObject();
            section.add("recs", recs);
            out.add(section);
        }
        return out;
    }

    private JsonObject rule(int id) {
        for (JsonElement e : s.seed().getAsJsonArray("rules")) if (e.getAsJsonObject().get("EventId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** [ClientSimpleEventData]: the rents' "_events", placed on the drive at their minute. */
    private JsonArray events(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject rent : rents(r)) {
            if (!rent.has("_events")) continue;
            int n = 0;
            for (JsonElement e : rent.getAsJsonArray("_events")) {
                JsonObject ev = e.getAsJsonObject();
                JsonObject rule = rule(ev.get("RuleId").getAsInt());
                long start = longOf(rent, "_usageStart"), stop = longOf(rent, "_usageStop");
                double f = Math.min(1, ev.get("Minute").getAsLong() * 60_000.0 / (stop - start));
                int recIndex = (int) Math.round(f * (RECS - 1));
                JsonObject d = new JsonObject();
                d.addProperty("NewEventRecId", recId(rent, 0) * 10 + ++n);
                d.addProperty("EventName", str(rule, "EventName"));
                d.addProperty("DisplayedEventName", str(rule, "EventName"));
                d.addProperty("ObjId", rent.get("ObjId").getAsInt());
                d.addProperty("StartTime", ServerState.iso(start + ev.get("Minute").getAsLong() * 60_000));
                d.addProperty("StopTime", ServerState.iso(start + ev.get("Minute").getAsLong() * 60_000 + 30_000));
                d.addProperty("StartRecId", recId(rent, recIndex));
                d.addProperty("StopRecId", recId(rent, recIndex));
                d.addProperty("EventSpeed", ev.get("Speed").getAsInt());
                d.addProperty("GpsSpeed", ev.get("Speed").getAsInt());
                d.addProperty("RoadSpeedLimit", rule.get("EventSpeed").getAsInt());
                d.addProperty("Lat", lerp(rent, "Lat", f));
                d.addProperty("Lon", lerp(rent, "Lon", f));
                d.addProperty("RuleId", rule.get("EventId").getAsInt());
                d.addProperty("RuleType", str(rule, "EventType"));
                d.addProperty("AnalogConditionValueRelation", str(rule, "EventSpeedRelation"));
                d.addProperty("PosName", str(rent, f < 0.5 ? "UsageStartLocation" : "UsageStopLocation"));
                out.add(d);
            }
        }
        return out;
    }

    /** SummaryRow of the range: distance, times, average speed, driving style (note 0-5 as 0-100). */
    private JsonObject summaryRow(Req r) {
        List<JsonObject> rents = rents(r);
        double km = 0, h = 0, notes = 0;
        int speeding = 0, rated = 0;
        for (JsonObject rent : rents) {
            km += km(rent);
            h += hours(rent);
            if (rent.has("_events")) speeding += rent.getAsJsonArray("_events").size();
            if (rent.has("_drivingNote")) {
                notes += rent.get("_drivingNote").getAsDouble();
                rated++;
            }
        }
        JsonObject style = new JsonObject();
        style.addProperty("Distance", km);
        style.addProperty("RecCount", rents.size() * RECS);
        style.addProperty("HighSpeedingCount", speeding);
        int note = rated == 0 ? 0 : (int) Math.round(notes / rated * 20);
        style.addProperty("Safety", note);
        style.addProperty("Economy", note);
        style.addProperty("Exploitation", note);
        style.addProperty("SummaryNote", note);
        JsonObject row = new JsonObject();
        row.addProperty("ObjId", Integer.parseInt(r.q("objId")));
        row.addProperty("Distance", km);
        row.addProperty("AvgSpeed", h == 0 ? 0 : km / h);
        row.addProperty("StartTime", ServerState.iso(time(r, "startDate")));
        row.addProperty("StopTime", ServerState.iso(time(r, "stopDate")));
        row.add("DrivingStyleRow", style);
        // The time each digital input was on, by input bit: the engine's (bit 6) ran for the drives.
        JsonArray inputTime = new JsonArray();
        for (int bit = 0; bit <= 6; bit++) inputTime.add(timeSpan(bit == 6 ? Math.round(h * 3_600_000) : 0));
        row.add("InputTime", inputTime);
        return row;
    }

    /** [HistoryDayData]: each day of the range in ?timeZoneId (or the range as one day), with the rents started on it. */
    private JsonArray days(Req r) {
        ZoneId zone = r.q("timeZoneId") != null ? ZoneId.of(r.q("timeZoneId")) : ZoneId.of("UTC");
        long from = time(r, "startDate"), to = time(r, "stopDate");
        boolean oneDay = "true".equalsIgnoreCase(r.q("getAsOneDay"));
        JsonArray out = new JsonArray();
        LocalDate day = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
        while (true) {
            long dayStart = oneDay ? from : day.atStartOfDay(zone).toInstant().toEpochMilli();
            if (dayStart >= to && out.size() > 0) break;
            long dayStop = oneDay ? to : day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
            double km = 0, notes = 0;
            long working = 0, lastStop = 0;
            int recs = 0, speeding = 0, rated = 0;
            JsonArray stops = new JsonArray();
            for (JsonObject rent : rents(Integer.parseInt(r.q("objId")), dayStart, dayStop - 1000)) {
                km += km(rent);
                working += (longOf(rent, "_usageStop") - longOf(rent, "_usageStart")) / 1000;
                recs += RECS;
                lastStop = Math.max(lastStop, longOf(rent, "_usageStop"));
                if (rent.has("_events")) speeding += rent.getAsJsonArray("_events").size();
                if (rent.has("_drivingNote")) {
                    notes += rent.get("_drivingNote").getAsDouble();
                    rated++;
                }
                for (String end : new String[] {"UsageStartLocation", "UsageStopLocation"}) {
                    String[] parts = str(rent, end).split(", ");
                    JsonObject stop = new JsonObject();
                    stop.addProperty("City", parts.length > 2 ? parts[2] : str(rent, end));
                    JsonArray address = new JsonArray();
                    for (String p : parts) address.add(p);
                    stop.add("AddressParts", address);
                    stops.add(stop);
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("ObjId", Integer.parseInt(r.q("objId")));
            d.addProperty("Date", ServerState.iso(dayStart));
            d.addProperty("RecCount", recs);
            d.addProperty("HighSpeedingRecCount", speeding);
            d.addProperty("Distance", km);
            d.addProperty("WorkingTime", working);
            int note = rated == 0 ? 0 : (int) Math.round(notes / rated * 20);
            d.addProperty("Safety", note);
            d.addProperty("Economy", note);
            d.addProperty("SummaryNote", note);
            if (lastStop > 0) d.addProperty("StopTime", ServerState.iso(lastStop));
            d.add("Stops", stops);
            out.add(d);
            if (oneDay) break;
            day = day.plusDays(1);
            if (day.atStartOfDay(zone).toInstant().toEpochMilli() >= to) break;
        }
        return out;
    }

    /** Body [ruleId] -> [DbEventData] of the seed's "rules". */
    private Reply rules(Req r) {
        JsonArray out = new JsonArray();
        JsonElement ids = r.jsonElement();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject rule = rule(id.getAsInt());
                if (rule != null) out.add(rule.deepCopy());
            }
        }
        return Reply.json(out);
    }

    /**
     * Body [shipmentItemId] -> [ShipmentItem]: a rent's one item (id = its ShipmentId), from its start to its stop place,
     * realized (3); of a rent in progress, to the vehicle's place now, in progress (2), unless it was removed from it.
     */
    private Reply shipmentItems(Req r) {
        JsonArray out = new JsonArray();
        JsonElement ids = r.jsonElement();
        if (ids == null || !ids.isJsonArray()) return Reply.json(out);
        synchronized (s) {
            for (JsonElement id : ids.getAsJsonArray()) {
                for (JsonObject rent : s.rents) {
                    if (rent.get("ShipmentId").getAsInt() != id.getAsInt() || ServerState.boolOf(rent, "_shipmentRemoved") || longOf(rent, "_usageStart") == 0) continue;
                    boolean over = longOf(rent, "_usageStop") > 0;
                    JsonObject rec = over ? null : s.findVehicle(rent.get("ObjId").getAsInt()).getAsJsonObject("LastSampleRec");
                    JsonObject item = new JsonObject();
                    item.addProperty("ShipmentItemId", rent.get("ShipmentId").getAsInt());
                    item.addProperty("ShipmentId", rent.get("ShipmentId").getAsInt());
                    item.addProperty("Id", rent.get("ShipmentId").getAsString());
                    item.addProperty("Title", str(rent, "ObjName"));
                    item.addProperty("Description", over ? str(rent, "UsageStopLocation") : str(rec, "Location"));
                    item.addProperty("Latitude", over ? lerp(rent, "Lat", 1) : rec.get("Lat").getAsInt());
                    item.addProperty("Longitude", over ? lerp(rent, "Lon", 1) : rec.get("Lon").getAsInt());
                    item.addProperty("Status", over ? 3 : 2);
                    item.addProperty("StartTime", ServerState.iso(longOf(rent, "_usageStart")));
                    if (over) {
                        item.addProperty("StopTime", ServerState.iso(longOf(rent, "_usageStop")));
                        item.addProperty("StartOdometer", 0.0);
                        item.addProperty("StopOdometer", (double) longOf(rent, "UsageDistance"));
                    }
                    item.addProperty("CompanyId", rent.get("CompanyId").getAsInt());
                    out.add(item);
                }
            }
        }
        return Reply.json(out);
    }

    /**
     * /shipments/removeShipment/{shipmentId} -> Boolean: a serviceman takes the shipment of a rent in progress off its
     * vehicle, whose record names it no more (nor do the shipment items give it); false for others or no such shipment.
     */
    private Reply removeShipment(Req r) {
        int id = Integer.parseInt(r.tailParts()[0]);
        synchronized (s) {
            if (!ServerState.boolOf(r.user, "IsSelneRiaServiceman")) return Reply.bool(false);
            for (JsonObject rent : s.rents) {
                JsonObject v = s.findVehicle(rent.get("ObjId").getAsInt());
                JsonObject rec = v == null ? null : v.getAsJsonObject("LastSampleRec");
                if (rent.get("ShipmentId").getAsInt() != id || rec == null || rec.get("ShipmentId").getAsInt() != id) continue;
                rent.addProperty("_shipmentRemoved", true);
                rec.addProperty("ShipmentId", 0);
                rec.addProperty("ShipmentItemId", 0);
                s.touchRec(v);
                return Reply.bool(true);
            }
        }
        return Reply.bool(false);
    }
}
