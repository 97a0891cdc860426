// Stand-in for the company's server (tests and the start run it on 127.0.0.1): the operator's service-order API (snake_case JSON).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.ServerState.boolOf;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * GET /proxy/service/v1/serviceOrders (the serviceman's orders), PATCH .../serviceOrders/{id}
 * (status, activate / inactivate the vehicle), POST .../serviceOrders/{id}/serviceProblems,
 * PATCH .../serviceOrders/{id}/serviceProblems/{pid}. Servicemen only (others get HTTP 403).
 * obj_id is "{ServerId}_{ObjId}".
 */
final class ServiceApi {
    private final ServerState s;
    private long problemCounter = 9500;

    ServiceApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.get("/proxy/service/v1/serviceOrders", true, this::list);
        srv.any("/proxy/service/v1/serviceOrders/*", true, this::change);
    }

    private JsonArray orders() {
        JsonObject seed = s.seed();
        if (!seed.has("serviceOrders")) seed.add("serviceOrders", new JsonArray());
        return seed.getAsJsonArray("serviceOrders");
    }

    private Reply list(Req r) {
        if (!boolOf(r.user, "IsSelneRiaServiceman")) return Reply.text(403, "");
        JsonArray out = new JsonArray();
        synchronized (s) {
            for (JsonElement e : orders()) {
                JsonObject o = e.getAsJsonObject();
                String man = str(o, "service_man_id");
                // "serverId_userId", as the app parses it
                if (man.isEmpty() || man.substring(man.indexOf('_') + 1).equals(str(r.user, "UserId"))) out.add(o.deepCopy());
            }
        }
        return Reply.json(out);
    }

    private Reply change(Req r) {
        if (!boolOf(r.user, "IsSelneRiaServiceman")) return Reply.text(403, "");
        String[] p = r.tailParts();
        synchronized (s) {
            JsonObject order = null;
            for (JsonElement e : orders()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(p[0])) order = e.getAsJsonObject();
            }
            if (order == null) return Reply.text(404, "no service order " + p[0]);
            JsonObject b = r.json();
            if (p.length == 1 && r.method.equals("PATCH")) {
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    String k = e.getKey();
                    if (k.equals("id") || k.equals("problems") || e.getValue().isJsonNull()) continue;
                    order.add(k, e.getValue().deepCopy());
                }
                if (b.has("status") && !b.get("status").isJsonNull() && b.get("status").getAsInt() == 2) {
                    order.addProperty("realization_time", ServerState.iso(s.now()));
                }
                JsonObject v = vehicleOf(order);
                if (v != null && (boolOf(b, "activate") || boolOf(b, "inactivate"))) {
                    if (boolOf(b, "activate")) v.remove("_serviceOnly");
                    else v.addProperty("_serviceOnly", true);
                    s.touchVehicle(v);
                }
                return Reply.json(order.deepCopy());
            }
            if (p.length >= 2 && p[1].equalsIgnoreCase("serviceProblems")) {
                if (!order.has("problems")) order.add("problems", new JsonArray());
                if (!order.has("problem_ids")) order.add("problem_ids", new JsonArray());
                JsonArray problems = order.getAsJsonArray("problems");
                if (p.length == 2 && r.method.equals("POST")) {
                    JsonObject problem = b.deepCopy();
                    long id = ++problemCounter;
                    problem.addProperty("id", id);
                    problem.addProperty("obj_id", str(order, "obj_id"));
                    if (!problem.has("status")) problem.addProperty("status", 0);
                    problem.addProperty("creation_time", ServerState.iso(s.now()));
                    // Photos arrive as base64; the stand-in keeps names only.
                    JsonArray names = new JsonArray();
                    if (problem.has("photos_base64") && problem.get("photos_base64").isJsonArray()) {
                        for (int i = 0; i < problem.getAsJsonArray("photos_base64").size(); i++) names.add("problem_" + id + "_" + i + ".jpg");
                        problem.remove("photos_base64");
                    }
                    problem.add("photos", names);
                    problems.add(problem);
                    order.getAsJsonArray("problem_ids").add(id);
                    return Reply.json(problem.deepCopy());
                }
                if (p.length == 3 && r.method.equals("PATCH")) {
                    for (JsonElement e : problems) {
                        JsonObject problem = e.getAsJsonObject();
                        if (!problem.get("id").getAsString().equals(p[2])) continue;
                        for (Map.Entry<String, JsonElement> f : b.entrySet()) {
                            if (!f.getKey().equals("id") && !f.getValue().isJsonNull()) problem.add(f.getKey(), f.getValue().deepCopy());
                        }
                        return Reply.json(problem.deepCopy());
                    }
                    return Reply.text(404, "no service problem " + p[2]);
                }
            }
            return Reply.text(405, "not supported: " + r.method + " " + r.path);
        }
    }

    private JsonObject vehicleOf(JsonObject order) {
        String objId = str(order, "obj_id");
        int us = objId.lastIndexOf('_');
        try {
            return s.findVehicle(Integer.parseInt(us >= 0 ? objId.substring(us + 1) : objId));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
