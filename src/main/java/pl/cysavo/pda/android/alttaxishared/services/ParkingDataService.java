/*
 * Polls dynamic parking data incrementally and loads each parking's icon before saving it. Every
 * iteration asks for changes since maxChangeId, groups the returned parkings by IconId in
 * iconIdToLoad2ParkingData, and requests each pending icon from the persistent icon cache.
 * ParkingIconLoadCallback then caches the icon and saves and removes that icon's group, so
 * parkings reach SelneRiaRepository only after their icon has loaded. A run-asap event resets
 * maxChangeId, so the next request starts from the beginning.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.servicecommunication.ParkingDataServiceRunIterationAsapData;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDataParams;
import pl.cysavo.pda.android.shared.services.EventBusService;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.bitmap2.BitmapUtils;
import app.cache.PersistentCache;
import app.coffee.SelneRiaRepository;
import app.errors.BitmapCache;

import callbacks.ResultCallback;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ParkingDataService extends BaseDataService {
    public static final long DEFAULT_SLEEP_TIME_MILLIS = 20000;
    public static final long ICON_CHECK_SLEEP_TIME_MILLIS = 1000;
    public static final ParkingDataServiceCompanion Companion = new ParkingDataServiceCompanion(null);

    /**
     * Highest ChangeId received so far; -1 is the starting value sent with the first request.
     */
    private long maxChangeId = -1L;

    /**
     * Parkings waiting for their icon, keyed by icon id. Entries are added by the data callback
     * and removed by ParkingIconLoadCallback once that icon has loaded.
     */
    final ConcurrentHashMap<Long, ParkingDataList> iconIdToLoad2ParkingData = new ConcurrentHashMap<>();

    public static final class ParkingDataServiceCompanion {

        private ParkingDataServiceCompanion() {
        }

        public ParkingDataServiceCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final void runIterationAsap() {
            EventBusService.postViaEventBus(new ParkingDataServiceRunIterationAsapData());
        }

    }

    final void processBase64Image(long iconId, String base64Image) {

        // A null image caches null for the icon id. Otherwise the decoded bitmap is scaled with a
        // target of a quarter of its larger side, for example 50 for a 200x100 image.
        Bitmap bitmap = (base64Image != null) ? BitmapUtils.decodeBase64(base64Image) : null;

        if (base64Image != null) {
            bitmap = BitmapUtils.scaleToDimen(this, bitmap, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 4);
        }

        BitmapCache.cacheBitmap(iconId, bitmap);
    }


    @Subscribe
    public final void runIterationAsap(ParkingDataServiceRunIterationAsapData event) {
        Log.i("ParkingDataService", "runIterationAsap");
        maxChangeId = -1;
        runIterationAsap();
    }

    protected void singleIterationCode(int iteration) {

        long startTime = System.currentTimeMillis();

        // First iteration only: requests all changes (change id -1) and preloads the cached icons
        // of all stored parkings.
        if (iteration == 0) {
            maxChangeId = -1;

            // Iterates a copy of the stored parking ids rather than the repository's own
            // collection.
            ArrayList<Long> parkingIds = new ArrayList(SelneRiaRepository.INSTANCE.getParkingIds());
            for (Long id : parkingIds) {

                // Preloaded icons are only decoded into BitmapCache. No parking data is saved
                // here, and cache errors are ignored.
                BaseApplication.getInstance2().getParkingIconCache().get(id, new PersistentCache.Callback<String>() {
                    @Override
                    public void onSuccess(String base64Image) {
                        processBase64Image(id, base64Image);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        }

        GetDynamicParkingDataParams params = new GetDynamicParkingDataParams();
        params.ChangeId = maxChangeId;
        SelneRiaEngine.getDynamicParkingData(params, new ResultCallback<ParkingDataList>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(ParkingDataList result) {
                for (ParkingData parkingData : result) {
                    if (!iconIdToLoad2ParkingData.containsKey(parkingData.IconId)) {
                        iconIdToLoad2ParkingData.put(parkingData.IconId, new ParkingDataList());
                    }

                    // Removing before adding replaces an earlier entry for the same parking, as
                    // judged by ParkingData equality, with the newer version.
                    iconIdToLoad2ParkingData.get(parkingData.IconId).remove(parkingData);
                    iconIdToLoad2ParkingData.get(parkingData.IconId).add(parkingData);

                    // Tracks the highest ChangeId. For example, ids 5, 9 and 7 leave maxChangeId
                    // at 9 for the next request.
                    if (parkingData.ChangeId > maxChangeId)
                        maxChangeId = parkingData.ChangeId;
                }

                // Requests icons for every pending group, including groups left from earlier
                // iterations whose icon has not loaded yet.
                ArrayList<Long> iconIds = new ArrayList(iconIdToLoad2ParkingData.keySet());

                for (Long iconId : iconIds) {
                    BaseApplication.getInstance2().getParkingIconCache().get(iconId,
                            new ParkingIconLoadCallback(ParkingDataService.this, iconId));
                }
            }

            @Override
            public void onError(int errorCode) {
                ParkingDataService.this.log.info("Error in parkingDataLoop, error code: " + errorCode);
            }
        });

        long duration = System.currentTimeMillis() - startTime;
        log.info("parkingDataLoop sleeping... " + "Loading duration: " + (float) duration / 1000 + "s");
    }

    // Gives callbacks outside this class access to the inherited protected logger
    public static final Logger getServiceLog(ParkingDataService service) {
        return service.log;
    }

    protected long getSleepTimeMillis() {

        return DEFAULT_SLEEP_TIME_MILLIS;
    }


    @Override
    protected boolean supportsEventBus() {
        return true;
    }

}
