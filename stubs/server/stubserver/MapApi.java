// Stand-in for the company's server (tests and the start run it on 127.0.0.1): the map's layers (parking icons, zones) and routes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.ServerState.find;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * /client/getDynamicParkingIcon (IconIds -> {iconId: base64 PNG}), /rent/getAreas?areaType=&groupId= and
 * /rent/getArea?pointId= (KML of the seeded "areas": each has PointId, AreaType, GroupIds, Name and Points
 * as [lat, lon] pairs), /client/computeMapPointRoute?mode= (body "X;Y;X;Y;", longitude and latitude in millionths of a
 * degree, from and to: a route along the street grid, first east-west then north-south, its Length in metres and its
 * TravelTime in seconds at the mode's speed).
 */
final class MapApi {
    private final ServerState s;

    MapApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.post("/client/getDynamicParkingIcon", true, this::parkingIcons);
        srv.post("/rent/getAreas", true, this::areas);
        srv.post("/rent/getArea", true, this::area);
        srv.post("/client/computeMapPointRoute", true, this::route);
    }

    /** An icon for each id that a seeded parking uses: a filled circle in a colour made from the id. */
    private Reply parkingIcons(Req r) {
        JsonObject out = new JsonObject();
        JsonElement ids = find(r.json(), "IconIds");
        if (ids == null || !ids.isJsonArray()) return Reply.error(-1);
        for (JsonElement id : ids.getAsJsonArray()) {
            boolean used = false;
            for (JsonElement p : seedArray("parkings")) used |= p.getAsJsonObject().get("IconId").getAsLong() == id.getAsLong();
            if (used) out.addProperty(id.getAsString(), png((int) id.getAsLong()));
        }
        return Reply.json(out);
    }

    private Reply areas(Req r) {
        int type, group;
        try {
            type = Integer.parseInt(r.q("areaType"));
            group = Integer.parseInt(r.q("groupId"));
        } catch (RuntimeException e) {
            return Reply.error(-1);
        }
        JsonArray hits = new JsonArray();
        for (JsonElement e : seedArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("AreaType").getAsInt() != type) continue;
            for (JsonElement g : a.getAsJsonArray("GroupIds"))
                if (g.getAsInt() == group) {
                    hits.add(a);
                    break;
                }
        }
        return Reply.string(kml(hits));
    }

    private Reply area(Req r) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : seedArray("areas"))
            if (e.getAsJsonObject().get("PointId").getAsString().equals(r.q("pointId"))) hits.add(e);
        return hits.size() == 0 ? Reply.error(-1) : Reply.string(kml(hits));
    }

    private Reply route(Req r) {
        String[] xy = r.jsonElement() == null ? new String[0] : r.jsonElement().getAsString().split(";");
        if (xy.length < 4) return Reply.error(-1);
        int[][] points = new int[3][];
        points[0] = new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
        points[2] = new int[]{Integer.parseInt(xy[2]), Integer.parseInt(xy[3])};
        points[1] = new int[]{points[2][0], points[0][1]};
        JsonArray route = new JsonArray();
        double metres = 0;
        for (int i = 0; i < points.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("X", points[i][0]);
            p.addProperty("Y", points[i][1]);
            route.add(p);
            if (i > 0) metres += Math.hypot((points[i][0] - points[i - 1][0]) / 1e6 * 111_320 * Math.cos(Math.toRadians(points[i][1] / 1e6)),
                        (points[i][1] - points[i - 1][1]) / 1e6 * 110_574);
        }
        // Metres a second: on foot, by bike, by car in town.
        double speed = "walking".equals(r.q("mode")) ? 1.4 : "bicycling".equals(r.q("mode")) ? 4.2 : 8.3;
        JsonObject out = new JsonObject();
        out.add("Route", route);
        out.addProperty("Length", Math.round(metres));
        out.addProperty("TravelTime", Math.round(metres / speed));
        return Reply.json(out);
    }

    /** A KML document with one polygon placemark per area. */
    private static String kml(JsonArray areas) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>");
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            b.append("<Placemark><name>").append(str(a, "Name")).append("</name><Style><LineStyle><width>2</width></LineStyle></Style>")
                    .append("<Polygon><outerBoundaryIs><LinearRing><coordinates>");
            JsonArray points = a.getAsJsonArray("Points");
            for (int i = 0; i <= points.size(); i++) {
                JsonArray p = points.get(i % points.size()).getAsJsonArray();
                b.append(p.get(1).getAsDouble()).append(',').append(p.get(0).getAsDouble()).append(",0 ");
            }
            b.append("</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>");
        }
        return b.append("</Document></kml>").toString();
    }

    private static String png(int id) {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color((id * 0x3F51B5) & 0xFFFFFF));
            g.fillOval(0, 0, 64, 64);
            g.dispose();
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private JsonArray seedArray(String key) {
        return s.seed().has(key) ? s.seed().getAsJsonArray(key) : new JsonArray();
    }
}
