/*
 * Singleton store that keeps server data (startup params, user, objs, recs, events, shipments,
 * groups, companies, configs and per-type load statuses) in a DatabaseClient and hands it out as
 * plain reads or LiveData. Every member goes through databaseClient, so init must run first. The
 * suspend methods move their DAO work to Dispatchers.IO, while the plain functions and property
 * getters run on the caller's thread. Change responses from both saveAll and update go through
 * applyChanges, which writes objs, groups and companies and then marks the Change type as loaded.
 */
package app.analytics

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import database.DatabaseClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.onlinedata.model.ObjEvent

import org.joda.time.DateTime

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList
import pl.cysavo.tools.network.ConfigData
import pl.garbevio.m.comboclientmobile.model.BravaRaDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList
import pl.garbevio.m.comboclientmobile.model.ClientUserData
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams
import pl.garbevio.m.comboclientmobile.model.DbEventData
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse
import pl.garbevio.m.comboclientmobile.model.ShipmentItemList

object ComboRepository {

    /**
     * Assigned only in init; any access before init throws UninitializedPropertyAccessException.
     */
    private lateinit var databaseClient: DatabaseClient

    // Save initial data from API
    fun saveAll(
        startup: ComboStartupParams,
        user: ClientUserData,
        changes: GetMyDataChangeResponse?,
        allRecs: BravaRaDataList
    ) {
        // Startup and user are inserted before applyChanges because applyChanges reads
        // userDao.get()!!.MyObjId for each changed obj; without a stored user that call throws.
        databaseClient.startupDao.insert(startup)
        databaseClient.userDao.insert(user)

        // Changes are applied before the rec delete below, so the obj ids passed to
        // recDao.deleteByIds are read after this change set has been written.
        changes?.let { applyChanges(it) }

        // clear recs for the used objs
        databaseClient.recDao.deleteByIds(databaseClient.objDao.getObjIds())
        databaseClient.recDao.insertAll(allRecs)
    }

    // Load live data for UI screens
    val dbEventsLive: LiveData<ArrayList<DbEventData>>
        get() = databaseClient.eventDao.loadDbEvents().map { ArrayList(it) }
    /**
     * Like dbEventsLive, each of these getters builds a new mapped LiveData on every access, so an
     * observer should keep the instance it got rather than reading the property again.
     */
    val eventsLive: LiveData<ClientSimpleEventDataList>
        get() = databaseClient.eventDao.load().map { ClientSimpleEventDataList(it) }
    val groupsLive: LiveData<ClientSimpleGroupDataList>
        get() = databaseClient.groupDao.load().map { ClientSimpleGroupDataList(it) }
    val objDataLive: LiveData<ClientObjDataExtendedList>
        get() = databaseClient.objDao.load().map { ClientObjDataExtendedList(it) }
    val recDataLive: LiveData<BravaRaDataList>
        get() = databaseClient.recDao.load().map { BravaRaDataList(it) }
    val shipmentItemsLive: LiveData<ShipmentItemList>
        get() = databaseClient.shipmentDao.load().map { ShipmentItemList(it) }
    /**
     * Returned straight from the DAO, with no wrapping list type.
     */
    val objCountLive: LiveData<Int>
        get() = databaseClient.objDao.loadUnconfirmedCount()

    val userLive: LiveData<ClientUserData>
        get() = databaseClient.userDao.load()

    // Set manual data load status
    fun setLoadStatus(dataType: ObjEvent.DataType) {
        // Not suspend: it calls markLoaded on the caller's thread, unlike markAsLoaded, which
        // calls setLoadedNow on Dispatchers.IO.
        databaseClient.onlineDataSource.markLoaded(dataType)
    }

    // Mark data type as not loaded
    suspend fun markAsNotLoaded(dataType: ObjEvent.DataType) {
        withContext(Dispatchers.IO) {
            databaseClient.onlineDataSource.setExpiry(dataType)
        }
    }

    // Mark data type as not loaded async
    fun markAsNotLoadedAsync(dataType: ObjEvent.DataType) {
        // Fire and forget in GlobalScope: the coroutine is not tied to any lifecycle, and the
        // caller cannot wait for it or cancel it.
        GlobalScope.launch {
            markAsNotLoaded(dataType)
        }
    }

    // Set manual data load date for given type
    suspend fun markAsLoaded(dataType: ObjEvent.DataType) {
        withContext(Dispatchers.IO) {
            databaseClient.onlineDataSource.setLoadedNow(dataType)
        }
    }

    suspend fun removeOlderEvents(beforeTime: DateTime) {
        withContext(Dispatchers.IO) {
            databaseClient.eventDao.deleteOlderThan(beforeTime)
        }
    }

    suspend fun removeEventForOtherObjs(objIds: HashSet<Int>) {
        withContext(Dispatchers.IO) {
            databaseClient.eventDao.deleteForOtherObjs(objIds)
        }
    }

    /**
     * The overloads are chosen by parameter type. This one passes the map to
     * updateUnconfirmedEventsCount unchanged.
     */
    suspend fun save(objIdMap: HashMap<Int, Int>) {
        withContext(Dispatchers.IO) {
            databaseClient.objDao.updateUnconfirmedEventsCount(objIdMap)
        }
    }

    suspend fun save(recs: BravaRaDataList) {
        withContext(Dispatchers.IO) {
            // Copied into an ArrayList because the DAO method is given an ArrayList, not the
            // wrapper list type.
            databaseClient.recDao.upsertClientRecs(ArrayList(recs))
        }
    }

    suspend fun save(events: ClientSimpleEventDataList, localEvents: ArrayList<DbEventData>) {
        withContext(Dispatchers.IO) {
            databaseClient.eventDao.save(events, localEvents)
        }
    }

    suspend fun save(shipmentItems: ShipmentItemList) {
        withContext(Dispatchers.IO) {
            databaseClient.shipmentDao.insertAll(ArrayList(shipmentItems))
        }
    }

    /**
     * Runs the same writes as saveAll's change step, but on Dispatchers.IO.
     */
    suspend fun update(changeData: GetMyDataChangeResponse) {
        withContext(Dispatchers.IO) {
            applyChanges(changeData)
        }
    }

    /**
     * Deletes run before inserts in each section. For example, if obj 5 is in both DeletedObjIds
     * and ChangedObjs, it is deleted first and then stored again. Null or empty id lists skip the
     * DAO delete call.
     */
    fun applyChanges(changeData: GetMyDataChangeResponse) {
        // Remove deleted objs
        if (changeData.DeletedObjIds != null && changeData.DeletedObjIds.isNotEmpty()) {
            databaseClient.objDao.deleteObjs(changeData.DeletedObjIds)
        }

        // Save changed objs
        val changedObjs = changeData.ChangedObjs
            .map { ClientObjDataExtended(it, it.ObjId == databaseClient.userDao.get()!!.MyObjId) } // add "My" flag

        // Each changed obj carries a flag that is true only when its ObjId equals the stored
        // user's MyObjId.
        databaseClient.objDao.insertObjs(changedObjs)

        // Save changed groups
        if (changeData.DeletedGroupIds != null && changeData.DeletedGroupIds.isNotEmpty()) {
            databaseClient.groupDao.deleteByIds(changeData.DeletedGroupIds)
        }
        if (changeData.ChangedGroups != null) {
            databaseClient.groupDao.insert(changeData.ChangedGroups)
        }

        // Save changed companies
        if (changeData.DeletedCompanyIds != null && changeData.DeletedCompanyIds.isNotEmpty()) {
            databaseClient.companyDao.deleteByIds(changeData.DeletedCompanyIds)
        }
        if (changeData.ChangedCompanies != null) {
            databaseClient.companyDao.insert(changeData.ChangedCompanies)
        }

        // set loaded now
        databaseClient.onlineDataSource.markLoaded(ObjEvent.DataType.Change)
    }

    // Replace stored user
    fun replaceUser(user: ClientUserData) {
        // Clearing first leaves the new user as the only stored row.
        databaseClient.userDao.clear()
        databaseClient.userDao.insert(user)
    }

    // Clear stored data before a standard startup: the data that the services and saveAll load
    // again always, and with clearUserData also the user, startup params, objs, groups, companies
    // and configs (another user logs in)
    fun clearData(clearUserData: Boolean) {
        databaseClient.recDao.delete()
        databaseClient.eventDao.clearAll()
        databaseClient.shipmentDao.clear()
        databaseClient.onlineDataSource.clear()
        if (clearUserData) {
            databaseClient.startupDao.clear()
            databaseClient.userDao.clear()
            databaseClient.objDao.clear()
            databaseClient.groupDao.deleteAll()
            databaseClient.companyDao.deleteAll()
            databaseClient.configDao.deleteAll()
        }
    }

    fun init(context: Context) {
        // Each call creates a new DatabaseClient. LiveData obtained earlier still comes from the
        // previous client.
        databaseClient = DatabaseClient(context)
    }

    fun setCacheEnabled(enabled: Boolean) {
        databaseClient.setCacheEnabled(enabled)
    }

    // Get data load status for given type
    fun getDataStatus(dataType: ObjEvent.DataType): ObjEvent? {
        // Null is allowed by the return type; callers must handle a type with no status row.
        return databaseClient.onlineDataSource.get(dataType)
    }

    // Get companies
    val companies get() = ClientSimpleCompanyDataList(databaseClient.companyDao.get())

    // Observe companies
    val companiesLive: LiveData<ClientSimpleCompanyDataList>
        get() = databaseClient.companyDao.load().map { ClientSimpleCompanyDataList(it) }

    // Get company config
    fun getConfig(companyName: String): ConfigData? {
        return databaseClient.configDao.get(companyName)
    }

    // Get latest event time
    fun getLastEventTime(): DateTime {
        // Returns a non-null DateTime, so callers get no null for an empty event table from this
        // signature.
        return databaseClient.eventDao.getLastChangeTime()
    }

    // Get groups
    val groups get() = ClientSimpleGroupDataList(databaseClient.groupDao.get())

    // Get event count
    val eventCount get() = databaseClient.eventDao.count()

    // Observe data load status for given type
    fun observeDataStatus(dataType: ObjEvent.DataType): LiveData<ObjEvent> {
        // Unlike getDataStatus, this returns an observable stream of the status for one data type.
        return databaseClient.onlineDataSource.observe(dataType)
    }

    fun saveConfig(configData: ConfigData) {
        // Configs are stored per company and read back by getConfig(companyName). clearData(true)
        // deletes them all.
        databaseClient.configDao.insert(configData)
    }

    val recCount get() = databaseClient.recDao.count()

    // Get objects
    val objects get() = ClientObjDataExtendedList(databaseClient.objDao.get())

    // Get recs
    val recs get() = BravaRaDataList(databaseClient.recDao.get())

    // Insert startup params
    fun saveStartupParams(startupParams: ComboStartupParams) {
        // Inserts without clearing first, unlike replaceUser. clearData(true) is what removes the
        // stored startup params.
        databaseClient.startupDao.insert(startupParams)
    }

    // Get startup params
    val startupParams get() = databaseClient.startupDao.get()

    // Get user
    val user get() = databaseClient.userDao.get()

    // Check if user is empty
    val isUserEmpty get() = databaseClient.userDao.isEmpty

    /**
     * Read together with isUserEmpty, this tells whether the startup and user rows that saveAll
     * writes are present.
     */
    val isStartupEmpty get() = databaseClient.startupDao.isEmpty
}
