// Stand-in for Google's Street View image service (its metadata and its pictures), which this host cannot reach.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * GET /maps/api/streetview/metadata?location=LAT,LON&size=WxH&... answers the metadata of the panorama at the point:
 * status "OK", a pano_id made from the position and the asked point as its location; at 0,0, where there is no street,
 * status "ZERO_RESULTS" alone; a location that is not two numbers gives status "INVALID_REQUEST".
 * GET /maps/api/streetview?pano=ID&size=WxH&... answers a PNG of the asked size in one colour made from the id.
 * No key is checked (the app sends its maps key).
 */
final class StreetViewApi {
    private static final int MAX_SIZE = 640;

    void register(StubServer srv) {
        srv.get("/maps/api/streetview/metadata", false, this::metadata);
        srv.get("/maps/api/streetview", false, this::image);
    }

    private Reply metadata(Req r) {
        JsonObject out = new JsonObject();
        double lat, lon;
        try {
            String[] at = r.q("location").split(",");
            lat = Double.parseDouble(at[0].trim());
            lon = Double.parseDouble(at[1].trim());
        } catch (RuntimeException e) {
            out.addProperty("status", "INVALID_REQUEST");
            return Reply.json(out);
        }
        if (lat == 0 && lon == 0) {
            out.addProperty("status", "ZERO_RESULTS");
            return Reply.json(out);
        }
        out.addProperty("status", "OK");
        out.addProperty("pano_id", String.format(Locale.ROOT, "pano_%.6f_%.6f", lat, lon));
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lon);
        out.add("location", location);
        return Reply.json(out);
    }

    private Reply image(Req r) throws IOException {
        String pano = r.q("pano");
        int width, height;
        try {
            String[] size = r.q("size").split("x");
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[1]);
        } catch (RuntimeException e) {
            return Reply.text(400, "size must be WIDTHxHEIGHT");
        }
        if (pano == null || pano.isEmpty() || width < 1 || height < 1 || width > MAX_SIZE || height > MAX_SIZE)
            return Reply.text(400, "pano and a size of 1 to " + MAX_SIZE + " pixels a side are needed");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((pano.hashCode() & 0xFFFF) / 65536f, 0.4f, 0.8f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Sent as plain bytes: the app reads the answer with URLConnection.getContent(), which on the JVM under
        // Robolectric (unlike Android) turns an image/* answer into an AWT image source instead of a stream.
        return Reply.data(png.toByteArray(), "application/octet-stream", "PNG " + width + "x" + height + " of " + pano);
    }
}
