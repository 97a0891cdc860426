// Stand-in for the company's server (tests and the start run it on 127.0.0.1): its in-memory state, seeded from stubs/data/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows: the company, its companies/groups/vehicles (in the app's JSON
 * shapes), users with passwords, error texts, money boxes, payment data, rents, one-time command
 * GUIDs, and a log of what it received. Handlers change it under the state's lock; tests read it
 * through the public methods.
 */
public final class ServerState {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC);

    /** The values of the app's GetMyDataChangeResponse.Status (stand-in choice, see seed "changeStatus"). */
    final int statusOk;
    final int statusInvalidHash;

    final JsonObject seed;
    private final Jwt jwt = new Jwt();
    private String baseUrl;
    private long clockOffsetMillis;
    private long tokenLifetimeSeconds;
    private final Set<String> revokedTokens = Collections.synchronizedSet(new HashSet<>());

    final JsonArray companies;
    final JsonArray groups;
    final JsonArray vehicles;
    final JsonArray users;
    final JsonObject errorCodes;

    /** Rents and reservations (RentData shapes plus "_user" and "_state"). */
    final List<JsonObject> rents = new ArrayList<>();
    /** Reservations booked ahead (ReservationData shapes plus "_user", "_state" Booked/Removed, "_start"/"_stop" ms). */
    final List<JsonObject> reservations = new ArrayList<>();
    /** One-time command GUIDs: guid -> {command, objId, shipmentId, user, done}. */
    final Map<String, JsonObject> guids = new LinkedHashMap<>();
    final List<JsonObject> usageData = new ArrayList<>();
    final List<JsonObject> savedLogs = new ArrayList<>();
    final List<JsonObject> applicationStates = new ArrayList<>();
    final List<JsonObject> actionReports = new ArrayList<>();
    final Map<String, String> pushTokens = new LinkedHashMap<>();

    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());

    private long changeCounter;
    private long recCounter;
    private int shipmentCounter = 5000;
    private boolean paymentsSucceed;
    private boolean carCommandsSucceed = true;

    private ServerState(JsonObject seed) {
        this.seed = seed;
        companies = seed.getAsJsonArray("companies");
        groups = seed.getAsJsonArray("groups");
        vehicles = seed.getAsJsonArray("vehicles");
        users = seed.getAsJsonArray("users");
        errorCodes = seed.getAsJsonObject("errorCodes");
        tokenLifetimeSeconds = seed.has("tokenLifetimeSeconds") ? seed.get("tokenLifetimeSeconds").getAsLong() : 3600;
        JsonObject cs = seed.has("changeStatus") ? seed.getAsJsonObject("changeStatus") : new JsonObject();
        statusOk = cs.has("Ok") ? cs.get("Ok").getAsInt() : 0;
        statusInvalidHash = cs.has("InvalidHash") ? cs.get("InvalidHash").getAsInt() : 1;
        // Change ids and record ids start above everything in the seed.
        for (JsonElement e : concat(companies, groups, vehicles)) {
            changeCounter = Math.max(changeCounter, longOf(e.getAsJsonObject(), "ChangeId"));
        }
        for (JsonElement e : vehicles) {
            JsonObject rec = e.getAsJsonObject().getAsJsonObject("LastSampleRec");
            recCounter = Math.max(recCounter, Math.max(longOf(rec, "ChangeId"), longOf(rec, "RecId")));
        }
        // Seeded rents: their times are counted back from now ("_daysAgo", "_hoursAgo"), so the history always has them.
        // One still going (not "Finished") has no stop yet: its "_usageMinutes" give its planned stop ("_plannedStop").
        if (seed.has("rents")) {
            for (JsonElement e : seed.getAsJsonArray("rents")) {
                JsonObject rent = e.getAsJsonObject().deepCopy();
                long reserved = now() - longOf(rent, "_daysAgo") * 86_400_000L - longOf(rent, "_hoursAgo") * 3_600_000L;
                long start = reserved + longOf(rent, "_reservedMinutes") * 60_000L;
                long stop = start + longOf(rent, "_usageMinutes") * 60_000L;
                rent.addProperty("_reservedAt", reserved);
                rent.addProperty("_usageStart", start);
                rent.addProperty("_usageStop", stop);
                rent.addProperty("ReservationStartDateTime", iso(reserved));
                rent.addProperty("ReservationConsumedDateTime", iso(start));
                rent.addProperty("UsageStartDateTime", iso(start));
                rent.addProperty("UserStartTime", iso(start));
                rent.addProperty("PaymentStartDateTime", iso(start));
                if ("Finished".equals(str(rent, "_state"))) {
                    rent.addProperty("UsageStopDateTime", iso(stop));
                    rent.addProperty("UserStopTime", iso(stop));
                } else {
                    rent.remove("_usageStop");
                    rent.addProperty("_plannedStop", stop);
                }
                rents.add(rent);
                shipmentCounter = Math.max(shipmentCounter, rent.get("ShipmentId").getAsInt());
            }
        }
        // Seeded reservations ahead: "_inHours" from now, lasting "_hours".
        if (seed.has("reservations")) {
            for (JsonElement e : seed.getAsJsonArray("reservations")) {
                JsonObject res = e.getAsJsonObject().deepCopy();
                long start = now() + longOf(res, "_inHours") * 3_600_000L;
                long stop = start + longOf(res, "_hours") * 3_600_000L;
                res.addProperty("_start", start);
                res.addProperty("_stop", stop);
                res.addProperty("StartTime", iso(start));
                res.addProperty("StopTime", iso(stop));
                reservations.add(res);
                shipmentCounter = Math.max(shipmentCounter, res.get("ShipmentId").getAsInt());
            }
        }
        String now = iso(now());
        for (JsonElement e : vehicles) {
            JsonObject rec = e.getAsJsonObject().getAsJsonObject("LastSampleRec");
            if (!rec.has("RecTime")) rec.addProperty("RecTime", now);
            if (!rec.has("LastValidGpsTime")) rec.addProperty("LastValidGpsTime", now);
        }
    }

    // ---------------------------------------------------------------- loading

    /** -Dstubserver.seed, else stubs/data/seed.json under the working directory (or a parent of it). */
    public static String defaultSeedPath() {
        String p = System.getProperty("stubserver.seed");
        if (p != null && !p.isEmpty()) return p;
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/data/seed.json");
            if (f.isFile()) return f.getPath();
        }
        return "stubs/data/seed.json";
    }

    public static ServerState load(String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8);
        return new ServerState(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---------------------------------------------------------------- for tests

    /** What the server received, in order. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The received requests whose path equals {@code path} (case-insensitive, as normalized). */
    public List<Recorded> requests(String path) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : requests()) if (r.path.equalsIgnoreCase(path)) out.add(r);
        return out;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Payment providers and the bank answer unpaid unless a test sets this. */
    /** The company publishes a new version of its terms of use: users who accepted an older one must accept it. */
    public synchronized void publishTermsOfUse(int version) {
        seed.getAsJsonObject("termsOfUse").addProperty("Version", version);
    }

    public synchronized void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }

    public synchronized boolean paymentsSucceed() {
        return paymentsSucceed;
    }

    /** Whether the vehicles carry out the server's remote commands (open/close ...). Default true. */
    public synchronized void setCarCommandsSucceed(boolean succeed) {
        carCommandsSucceed = succeed;
    }

    synchronized boolean carCommandsSucceed() {
        return carCommandsSucceed;
    }

    /** The vehicle's device reports a drive of that many metres (its odometer) and, if given, an input turned on. */
    public synchronized void vehicleReports(int objId, double metres, Integer input) {
        JsonObject rec = findVehicle(objId).getAsJsonObject("LastSampleRec");
        rec.addProperty("CalcOdometer", (rec.has("CalcOdometer") ? rec.get("CalcOdometer").getAsDouble() : 0) + metres);
        if (input != null) rec.getAsJsonArray("ActiveInputs").add(input);
        touchRec(findVehicle(objId));
    }

    /** Lifetime of newly issued tokens. */
    public synchronized void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Moves the server's clock (token expiry, rent times). */
    public synchronized void advanceClock(long millis) {
        clockOffsetMillis += millis;
    }

    public String companyName() {
        return str(seed.getAsJsonObject("company"), "Name");
    }

    public int companyId() {
        return seed.getAsJsonObject("company").get("CompanyId").getAsInt();
    }

    /** A copy of a seeded user record ("Login", "Password", "UserId", flags ...). */
    public synchronized JsonObject user(String login) {
        JsonObject u = findUser(companyName(), login);
        return u == null ? null : u.deepCopy();
    }

    /** A copy of the vehicle (ClientObjData shape). */
    public synchronized JsonObject vehicle(int objId) {
        JsonObject v = findVehicle(objId);
        return v == null ? null : v.deepCopy();
    }

    public synchronized List<Integer> vehicleIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : vehicles) ids.add(e.getAsJsonObject().get("ObjId").getAsInt());
        return ids;
    }

    /** Copies of all rents and reservations (RentData shapes; "_state" is Reserved/Started/Parked/Finished/Cancelled). */
    public synchronized List<JsonObject> rents() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rents) out.add(r.deepCopy());
        return out;
    }

    /** The user's money box (MultiMoneyBox shape), a copy. */
    /** Copies of the reservations booked ahead ("_state" Booked or Removed). */
    public synchronized List<JsonObject> reservations() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reservations) out.add(r.deepCopy());
        return out;
    }

    public synchronized JsonObject moneyBox(String login) {
        JsonObject u = findUser(companyName(), login);
        return u == null || !u.has("MoneyBox") ? null : u.getAsJsonObject("MoneyBox").deepCopy();
    }

    public synchronized void setMoneyBoxBalance(String login, double balance) {
        JsonObject mb = findUser(companyName(), login).getAsJsonObject("MoneyBox");
        mb.addProperty("Balance", balance);
        mb.addProperty("CashBalance", balance);
    }

    /** Log files received by /report/saveLog: {company, sendEmail, reason, fileName, content, user}. */
    public synchronized List<JsonObject> savedLogs() {
        return new ArrayList<>(savedLogs);
    }

    /** Bodies received by /report/saveApplicationState/{guid}, with "_guid" and "_user". */
    public synchronized List<JsonObject> applicationStates() {
        return new ArrayList<>(applicationStates);
    }

    /** Bodies received by /report/addUsageData. */
    public synchronized List<JsonObject> usageData() {
        return new ArrayList<>(usageData);
    }

    /** Bodies received by /rent/objActionExecuted. */
    public synchronized List<JsonObject> actionReports() {
        return new ArrayList<>(actionReports);
    }

    /** Issues a token as authentication/getToken would (for tests that call endpoints directly). */
    public String issueToken(String login) {
        JsonObject u = findUser(companyName(), login);
        return jwt.issue(companyName(), str(u, "Login"), u.get("UserId").getAsInt(), "AndroidNative", now(), tokenLifetimeSeconds);
    }

    /** One received request and the answer given. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String user;
        public final int status;
        public final String response;

        Recorded(String method, String path, String query, String body, String user, int status, String response) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.user = user;
            this.status = status;
            this.response = response;
        }

        public JsonElement json() {
            try {
                return JsonParser.parseString(body);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " -> " + status;
        }
    }

    // ---------------------------------------------------------------- internals

    void record(StubServer.Req req, StubServer.Reply reply) {
        String body = req.body;
        if (body != null && body.length() > 20000) body = body.substring(0, 20000);
        requests.add(new Recorded(req.method, req.path, req.rawQuery, body, req.userName(), reply.status,
                reply.body.length() > 20000 ? reply.body.substring(0, 20000) : reply.body));
    }

    void setBaseUrl(String url) {
        baseUrl = url;
    }

    String baseUrl() {
        return baseUrl;
    }

    JsonObject seed() {
        return seed;
    }

    Jwt jwt() {
        return jwt;
    }

    synchronized long tokenLifetimeSeconds() {
        return tokenLifetimeSeconds;
    }

    void revoke(String tokenId) {
        if (tokenId != null) revokedTokens.add(tokenId);
    }

    boolean isRevoked(String tokenId) {
        return revokedTokens.contains(tokenId);
    }

    synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    /** A query date: "yyyy-MM-dd" (the start of that day, UTC) or an ISO instant. */
    static long parseTime(String v) {
        if (v.length() == 10) return java.time.LocalDate.parse(v).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        return Instant.parse(v).toEpochMilli();
    }

    /** The company named at login: its name or one of its aliases, case and spaces ignored. */
    boolean isOwnCompany(String name) {
        if (name == null) return false;
        String n = norm(name);
        JsonObject c = seed.getAsJsonObject("company");
        if (norm(str(c, "Name")).equals(n)) return true;
        if (c.has("Aliases")) for (JsonElement a : c.getAsJsonArray("Aliases")) if (norm(a.getAsString()).equals(n)) return true;
        return false;
    }

    private static String norm(String s) {
        return s == null ? "" : s.replace(" ", "").trim().toLowerCase(Locale.ROOT);
    }

    synchronized JsonObject findUser(String company, String login) {
        if (login == null || login.trim().isEmpty() || !isOwnCompany(company)) return null;
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "Login").equalsIgnoreCase(login.trim())) return u;
            if (!str(u, "Phone").isEmpty() && str(u, "Phone").equals(login.trim())) return u;
        }
        return null;
    }

    synchronized JsonObject findVehicle(int objId) {
        for (JsonElement e : vehicles) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("ObjId").getAsInt() == objId) return v;
        }
        return null;
    }

    synchronized long nextChangeId() {
        return ++changeCounter;
    }

    synchronized long nextRecId() {
        return ++recCounter;
    }

    synchronized int nextShipmentId() {
        return ++shipmentCounter;
    }

    /** Marks a vehicle changed (for /client/getMyDataChange). */
    synchronized void touchVehicle(JsonObject v) {
        v.addProperty("ChangeId", nextChangeId());
    }

    /** Writes a new position record for a vehicle (for /client/GetLastObjRecData). */
    synchronized void touchRec(JsonObject v) {
        JsonObject rec = v.getAsJsonObject("LastSampleRec");
        long id = nextRecId();
        rec.addProperty("RecId", id);
        rec.addProperty("ChangeId", id);
        String now = iso(now());
        rec.addProperty("RecTime", now);
        rec.addProperty("LastValidGpsTime", now);
    }

    /** Error text for a code and language (falls back to English, then to any language). */
    JsonObject errorText(int code, String lang) {
        JsonObject byLang = errorCodes.has(Integer.toString(code)) ? errorCodes.getAsJsonObject(Integer.toString(code)) : null;
        if (byLang == null) return null;
        String l = lang == null ? "en" : lang.toLowerCase(Locale.ROOT);
        if (l.length() > 2) l = l.substring(0, 2);
        if (byLang.has(l)) return byLang.getAsJsonObject(l);
        if (byLang.has("en")) return byLang.getAsJsonObject("en");
        for (Map.Entry<String, JsonElement> e : byLang.entrySet()) return e.getValue().getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long longOf(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static boolean boolOf(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A key looked up without regard to case (the app's param classes mix "ShipmentId" and "shipmentId"). */
    static JsonElement find(JsonObject o, String key) {
        if (o == null) return null;
        if (o.has(key)) return o.get(key);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        }
        return null;
    }

    static Integer findInt(JsonObject o, String key) {
        JsonElement e = find(o, key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static List<JsonElement> concat(JsonArray... arrays) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonArray a : arrays) for (JsonElement e : a) out.add(e);
        return out;
    }
}
