/*
 * Fetches Street View metadata, and optionally a thumbnail image, for a coordinate and hands the
 * result to a listener. Results are memoised in a static map keyed by latitude, then longitude.
 * load answers from the cache at once when it can. Otherwise an AsyncTask queries the metadata
 * endpoint under a configured base address, then fetches the image for the returned panorama id.
 * Its onPostExecute stores the result and calls the listener on the main thread.
 */
package app.beacon.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import app.dataengine.DataEngine;
import base.BaseApplication;
import config.ConfigReader;
import display.DensityUtils;
import pl.cysavo.pda.android.shared.data.StreetViewMetadata;
import pl.cysavo.pda.android.shared.data.StreetViewMetadataExtended;

public class StreetViewLoader {

    // Results cached by latitude, then by longitude.
    private static HashMap<Double, HashMap<Double, StreetViewMetadataExtended>> cache =
            new HashMap<Double, HashMap<Double, StreetViewMetadataExtended>>();

    public interface StreetViewListener {
        void onLoaded(double latitude, double longitude, Bitmap image, StreetViewMetadata metadata);
    }

    public static void load(Context context, double latitude, double longitude, int yaw, boolean downloadImage, String apiKey, StreetViewListener listener) {

        DensityUtils.init(context);
        // The 72x48 dp thumbnail is converted to pixels for the size parameter of both requests.
        int widthPx = (int) DensityUtils.dpToPx(72, context);
        int heightPx = (int) DensityUtils.dpToPx(48, context);
        // The base address comes from the "street_view_api_address" configuration key.
        String address = ConfigReader.getString(context, BaseApplication.getInstance().getLogger(), "street_view_api_address");

        // An entry stored as null still counts as a hit, so the listener gets null for both image
        // and metadata without a new request.
        if (cache.containsKey(latitude) && cache.get(latitude).containsKey(longitude)) {
            // Keys are boxed doubles compared by equality, so only the exact same coordinate
            // values hit the cache; 52.1 and 52.10000001 are separate keys.
            StreetViewMetadataExtended entry = cache.get(latitude).get((Double) longitude);
            listener.onLoaded(latitude, longitude, entry != null ? entry.bitmap : null, entry);
        } else {
            (new AsyncTask<Void, Void, StreetViewMetadataExtended>() {

                // A failed metadata request is not cached, so a later call tries again.
                boolean metadataFailed;

                @Override
                protected StreetViewMetadataExtended doInBackground(Void... params) {
                    StreetViewMetadataExtended entry = new StreetViewMetadataExtended();
                    entry.location = new LatLng(latitude, longitude);
                    String location = "location=" + latitude + "," + longitude;
                    // The same size, view and key parameters are shared by the metadata and image
                    // URLs; the heading comes from yaw.
                    String params1 = "&size=" + widthPx + "x" + heightPx + "&fov=90&pitch=0&heading=" + yaw + "&key=" + apiKey;
                    String urlMetadata = address + "/metadata?"
                            + location + params1;

                    try {
                        URL url = new URL(urlMetadata);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        InputStream source = (InputStream) connection.getContent();
                        String responseText = DataEngine.readStream(source);
                        entry = DataEngine.<StreetViewMetadataExtended>parseJson(responseText, StreetViewMetadataExtended.class);
                        // Unparsed or non-OK metadata is returned without an image, and it is
                        // still cached.
                        if (entry == null || !entry.isOk()) {
                            return entry;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        metadataFailed = true;
                        return null;
                    }

                    if (downloadImage) {
                        // The image is requested by panorama id, not by location.
                        String urlImage = address + "?pano=" + entry.pano_id + params1;
                        try {
                            URL url = new URL(urlImage);
                            URLConnection connection = url.openConnection();
                            connection.connect();
                            InputStream source = (InputStream) connection.getContent();
                            try {
                                entry.bitmap = BitmapFactory.decodeStream(source);
                            } finally {
                                // The stream is closed even when decoding throws.
                                source.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // metadataFailed stays false here, so this null is cached and the
                            // point is not fetched again.
                            return null;
                        }
                    }

                    return entry;
                }

                @Override
                protected void onPostExecute(StreetViewMetadataExtended entry) {
                    // The latitude bucket is created even when nothing is stored in it afterwards.
                    if (!cache.containsKey(latitude)) {
                        cache.put(latitude, new HashMap<Double, StreetViewMetadataExtended>());
                    }

                    // An entry already stored by another load for the same point is not
                    // overwritten.
                    if (!metadataFailed && !cache.get(latitude).containsKey(longitude)) {
                        cache.get(latitude).put(longitude, entry);
                    }

                    listener.onLoaded(latitude, longitude, entry != null ? entry.bitmap : null, entry);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
