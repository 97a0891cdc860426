/*
 * Polls the data engine for changed rec records, keeps the newest record for each ObjId, and
 * writes them to ComboRepository, along with any shipment items whose assignment changed. Each
 * iteration first fetches on the calling thread, then does all the caching and saving inside a
 * coroutine on scope. lastRecs and lastRecChangeId are shared between clear() and that coroutine,
 * and both change them only under lastRecLock. Event-bus messages can request an immediate
 * iteration or change how many days of unconfirmed event counts are loaded with the recs.
 */
package pl.cysavo.pda.android.shared.services

import android.content.Intent
import app.exceptions.SessionExpiredException
import app.analytics.ComboRepository
import app.dataengine.DataEngine
import com.google.common.eventbus.Subscribe
import kotlinx.coroutines.launch
import app.onlinedata.model.ObjEvent
import pl.cysavo.pda.android.shared.data.servicecommunication.MaxDaysForUnconfirmedEventsData
import pl.cysavo.pda.android.shared.data.servicecommunication.RecDataServiceRunIterationAsapData
import pl.garbevio.m.comboclientmobile.model.BravaRaData
import pl.garbevio.m.comboclientmobile.model.BravaRaDataList
import pl.garbevio.m.comboclientmobile.model.ShipmentItemList

class RecDataService : LoadingService() {
    companion object {
        const val SLEEP_TIME_IN_MILLIS = 20000L
        const val LOAD_UNCONFIRMED_EVENTS_KEY = "LOAD_UNCONFIRMED_EVENTS_KEY"
        const val MAX_DAYS_FOR_UNCONFIRMED_EVENTS_KEY = "MAX_DAYS_FOR_UNCONFIRMED_EVENTS_KEY"

        fun postRunIterationAsap() {
            postViaEventBus(RecDataServiceRunIterationAsapData())
        }
    }

    private val maxDaysForUnconfirmedEventsSync = Any()
    private var loadUnconfirmedEventsWithRecs = false
    private var maxDaysForUnconfirmedEvents = 1
    val lastRecs = HashMap<Int, BravaRaData>()
    var lastRecChangeId = -1L
    private val lastRecLock = Any()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent loads unconfirmed events; otherwise the extra decides, defaulting to true.
        // The max-days value defaults to 1 both ways.
        loadUnconfirmedEventsWithRecs = intent == null || intent.getBooleanExtra(LOAD_UNCONFIRMED_EVENTS_KEY, true)
        _setMaxDaysForUnconfirmedEvents(intent?.getIntExtra(MAX_DAYS_FOR_UNCONFIRMED_EVENTS_KEY, 1) ?: 1)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Writes here and reads in _getMaxDaysForUnconfirmedEvents share one lock, so a value set from
     * onStartCommand or the event-bus handler is seen by the next iteration.
     */
    private fun _setMaxDaysForUnconfirmedEvents(value: Int) {
        synchronized(maxDaysForUnconfirmedEventsSync) {
            maxDaysForUnconfirmedEvents = value
        }
    }

    private fun _getMaxDaysForUnconfirmedEvents(): Int =
        synchronized(maxDaysForUnconfirmedEventsSync) {
            maxDaysForUnconfirmedEvents
        }

    override fun getSleepTimeMillis(): Long = SLEEP_TIME_IN_MILLIS

    override fun supportsEventBus(): Boolean = true

    /**
     * Resetting the cursor to -1 makes the next fetch ask for records after change -1 and rebuild
     * the cache from there.
     */
    fun clear() {
        synchronized(lastRecLock) {
            lastRecChangeId = -1
            lastRecs?.clear()
        }
    }

    @Subscribe
    fun runIterationAsap(data: RecDataServiceRunIterationAsapData) {
        runIterationAsap()
    }

    @Subscribe
    fun setMaxDaysForUnconfirmedEvents(data: MaxDaysForUnconfirmedEventsData) {
        _setMaxDaysForUnconfirmedEvents(data.maxDays)
    }

    /**
     * On the first iteration the change cursor starts from ComboRepository.recCount rather than
     * from -1.
     */
    override fun singleIterationCode(loopIndex: Int) {
        if (loopIndex == 0) {
            lastRecChangeId = ComboRepository.recCount
        }

        val startItemLoadTime = System.currentTimeMillis()

        var r: ArrayList<BravaRaData>? = null
        try {
            // An expired session clears the cache and requests an immediate rerun. r then stays
            // null, so this iteration saves no recs.
            r = DataEngine.getLastObjRecData(-1, lastRecChangeId, Int.MAX_VALUE)
        } catch (e2: SessionExpiredException) {
            clear()
            RecDataService.postRunIterationAsap()
        }

        // Read on the iteration's thread before the coroutine starts, using the max-days value
        // current at that moment.
        val unconfirmedEvents = if (loadUnconfirmedEventsWithRecs) DataEngine.getUnconfirmedEventsCounts(null, _getMaxDaysForUnconfirmedEvents()) else null

        scope.launch {
            r?.let { rs ->
                val itemIdsToSync = ArrayList<Int>()
                synchronized(lastRecLock) {
                for (rec in rs) {
                    val oldRec = lastRecs[rec.ObjId]
                    val currentItemId = oldRec?.ShipmentItemId
                    // An id is queued when a known object changed ShipmentItemId or
                    // LastChangeInCurrentShipmentItemRecId, or when a new object has a positive
                    // ShipmentItemId. For example, old item 5 and new item 7 queues 7, while a new
                    // object with item 0 queues nothing.
                    if (oldRec != null && (currentItemId != rec.ShipmentItemId || oldRec.LastChangeInCurrentShipmentItemRecId != rec.LastChangeInCurrentShipmentItemRecId) || (oldRec == null && rec.ShipmentItemId > 0)) {
                        val newItemId = rec.ShipmentItemId
                        itemIdsToSync.add(newItemId)
                    }
                    lastRecs[rec.ObjId] = rec
                    // Keeps the cursor at the highest ChangeId seen so far, so the next fetch asks
                    // only for later changes.
                    if (rec.ChangeId > lastRecChangeId) {
                        lastRecChangeId = rec.ChangeId
                    }
                }
                }
                ComboRepository.save(BravaRaDataList(rs))
                // Shipment items are requested only when at least one id was queued.
                if (itemIdsToSync.size > 0) {
                    val newShipmentItems = DataEngine.getShipmentItemsByIds(itemIdsToSync)
                    newShipmentItems?.let {
                        ComboRepository.save(ShipmentItemList(newShipmentItems))
                    }
                }
                ComboRepository.markAsLoaded(ObjEvent.DataType.ObjState)
            }
            unconfirmedEvents?.let {
                ComboRepository.save(it)
            }
            // Timed from before the fetch, so the logged duration includes network and save time.
            val endItemLoadTime = System.currentTimeMillis() - startItemLoadTime
            log.info("lastSamplesLoopThread sleeping... Loading duration: ${endItemLoadTime/1000F}s")
        }
    }
}
