package app.beacons;

import java.util.HashMap;

import app.callbacks.ProgressCallback;
import app.dataengine.HistoryTasks;
import app.res.StringIds;

/**
 * Reverse-geocodes positions (micro-degrees) through the server's geoDecode call and keeps the
 * addresses found, so a position is asked for once.
 */
public class AddressResolver {
    private static AddressResolver instance;

    private final HashMap<String, String> addresses = new HashMap<>();

    public interface AddressCallback {
        void onAddressResolved(String address);

        void onAddressError(int status, Exception e);

        void onAddressCancelled();
    }

    public static synchronized AddressResolver getInstance() {
        if (instance == null) {
            instance = new AddressResolver();
        }
        return instance;
    }

    private static String key(int lat, int lon) {
        return lat + ";" + lon;
    }

    /**
     * The address already found for the position, or null when none is known yet.
     */
    public synchronized String getAddress(int lat, int lon) {
        return addresses.get(key(lat, lon));
    }

    /**
     * A known address is answered at once unless refresh is set; otherwise the server is asked and
     * the callback runs on the main thread with the address or with an error message id.
     */
    public void resolveAddress(final int lat, final int lon, boolean refresh, final AddressCallback callback) {
        if (!refresh) {
            String address = getAddress(lat, lon);
            if (address != null) {
                if (callback != null) callback.onAddressResolved(address);
                return;
            }
        }
        HistoryTasks.startStringForPair(lat, lon, new ProgressCallback() {
            @Override
            public void onProgress(final Object progress, Integer percent) {
                if (progress != null) {
                    synchronized (AddressResolver.this) {
                        addresses.put(key(lat, lon), (String) progress);
                    }
                    if (callback != null) callback.onAddressResolved((String) progress);
                } else if (callback != null) {
                    callback.onAddressError(StringIds.dataError, null);
                }
            }
        });
    }
}
