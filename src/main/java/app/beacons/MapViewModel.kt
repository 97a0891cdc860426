/*
 * Merges the repository's object, group, company, record, shipment and user streams with device
 * location and the selected object into map-ready LiveData. The objects stream recombines whenever
 * any of its eight sources changes. It enriches each object in place through buildObjects, then
 * sets the shared dynamic-action switch from the list size. The events stream likewise fills each
 * event's object name and stored event details from two other streams. The remaining properties
 * lazily expose repository LiveData unchanged, and setSelectedObjId decides which object is pinned
 * to the current location.
 */
package app.beacons

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.ComboRepository
import app.onlinedata.model.ObjEvent
import app.onlinedata.model.ObjEvent.DataType
import app.livedata.CombinedLiveData
import com.google.android.gms.maps.model.LatLng
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList
import pl.garbevio.m.comboclientmobile.model.BravaRaDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList
import pl.garbevio.m.comboclientmobile.model.ClientUserData
import pl.garbevio.m.comboclientmobile.model.DbEventData
import pl.garbevio.m.comboclientmobile.model.ObjSharingType
import pl.garbevio.m.comboclientmobile.model.ShipmentItemList

class MapViewModel  {
    /**
     * Emits null until objects, groups, companies, records and user data all have values; shipment
     * items, location and selection are optional inputs.
     */
    @JvmField
    val objects : CombinedLiveData<ClientObjDataExtendedList>

    val locationLiveData: MutableLiveData<Location> = MutableLiveData()
    val busyLiveData : MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Null means no object is selected, so no object receives a custom position.
     */
    val selectedObjIdLiveData : MutableLiveData<Int?> = MutableLiveData()

    /**
     * Enriches every object of objs in place and wraps them in a new list; the lambda returns it,
     * so the elements are the same objects as in objs and the changes show through objs as well.
     */
    private fun buildObjects(objs : ClientObjDataExtendedList, groups: ClientSimpleGroupDataList, companies: ClientSimpleCompanyDataList,
                             recs: BravaRaDataList, shipmentItems: ShipmentItemList?, location: Location?, userData: ClientUserData, selectedObjId: Int?): ClientObjDataExtendedList
    {
        val newObjects = ClientObjDataExtendedList(objs.map {
            it.updateBy(companies, groups)
           it.updateByRec(recs.getRecForObj(it.objId))
            val objId = it.objId
            // The shipment lookup needs both the shipment list and a last sample record; otherwise
            // the object's shipment item is left untouched.
            if (shipmentItems != null) {
                val sampleRec = it.LastSampleRec

                if (sampleRec != null)
                    it.setShipmentItem(shipmentItems.getShipmentItem(sampleRec.ShipmentItemId))

            }
            // Only the selected object is moved to the device position, e.g. selectedObjId 7 with
            // a known location pins object 7 there while the others keep their own coordinates.
            if (selectedObjId != null && objId == selectedObjId && location != null)
                it.setCustomPosition(LatLng(location.latitude, location.longitude))

            // Every object gets location-relative data once a location is known, whether or not it
            // is selected.
            if (location != null)
                it.updateByLocation(location.latitude, location.longitude)

            it.isMyObj = it.objId == userData.MyObjId
            it
        })
        return newObjects
    }

    init {
        // Source order fixes the indices read in onCombine: 0 objects, 1 groups, 2 companies, 3
        // records, 4 shipment items, 5 location, 6 user, 7 selection; reordering this array breaks
        // the casts below.
        objects = CombinedLiveData<ClientObjDataExtendedList>(arrayOf(
            ComboRepository.objDataLive,
            ComboRepository.groupsLive,
            ComboRepository.companiesLive,
            ComboRepository.recDataLive,
            ComboRepository.shipmentItemsLive,
            locationLiveData,
            ComboRepository.userLive,
            selectedObjIdLiveData),
            onCombine = { data ->
                val result = if (data[0] == null || data[1] == null || data[2] == null || data[3] == null || data[6] == null)
                    null
                else {
                    val res =  buildObjects(
                        objs = data[0] as ClientObjDataExtendedList,
                        groups = data[1] as ClientSimpleGroupDataList,
                        companies = data[2] as ClientSimpleCompanyDataList,
                        recs = data[3] as BravaRaDataList,
                        shipmentItems = data[4] as ShipmentItemList?,
                        location = data[5] as Location?,
                        userData = data[6] as ClientUserData,
                        selectedObjId = data[7] as Int?
                    )
                    // Busy is cleared only after a successful build, not while a required input is
                    // missing; afterwards the shared ClientObjDataExtended switch follows the
                    // size, e.g. 250 objects turn it on and 150 turn it off.
                    busyLiveData.postValue(false)
                    res
                }
                if (result != null)
                    ClientObjDataExtended.supportsDynamicMapActions = result.size >= 200
                result
            }
        )
    }

    /**
     * Recomputed on each read from the current objects value, listing each sharing type once in
     * first-seen order and skipping any-item entries and None. E.g. values A, None, A give [A].
     * The list is empty while objects has no value.
     */
    val sharingTypes : ArrayList<ObjSharingType>
        get() {
            val sharingTypes = ArrayList<ObjSharingType>()
           objects.value?.also {
               it.forEach {
                   if (!it.isAnyItem && !sharingTypes.contains(ObjSharingType.fromInteger(it.ObjSharingTypeValue)) && it.ObjSharingTypeValue != ObjSharingType.None.value)
                       sharingTypes.add(ObjSharingType.fromInteger(it.ObjSharingTypeValue))
               }
           }

            return sharingTypes;
        }

    /**
     * Each lazy resolves its repository LiveData on the first read of the matching property and
     * returns that same instance afterwards.
     */
    private val groupsLive  = lazy { ComboRepository.groupsLive }
    val groupsLiveData : LiveData<ClientSimpleGroupDataList>
        get() = groupsLive.value

    private val companiesLive = lazy { ComboRepository.companiesLive }
    val companiesLiveData  : LiveData<ClientSimpleCompanyDataList>
        get() = companiesLive.value

    private val counterLive  = lazy { ComboRepository.objCountLive }
    val counterLiveData  : LiveData<Int>
        get() = counterLive.value

    private val userDataLive  = lazy { ComboRepository.userLive }
    val userDataLiveData  : LiveData<ClientUserData>
        get() = userDataLive.value

    /**
     * Sources are indexed 0 objects, 1 events, 2 stored events; an empty list is emitted until all
     * three have values.
     */
    private val eventsCombined : CombinedLiveData<ClientSimpleEventDataList> = CombinedLiveData<ClientSimpleEventDataList>(arrayOf(
        ComboRepository.objDataLive,
        ComboRepository.eventsLive,
        ComboRepository.dbEventsLive),
        onCombine = combine@{
            if (it[0] == null || it[1] == null || it[2] == null) {
                return@combine ClientSimpleEventDataList()
            } else {
                val objDataL = it[0] as ClientObjDataExtendedList

                val list = it[1] as ClientSimpleEventDataList
                val eventsList = it[2] as ArrayList<DbEventData>

                // Mutates the repository's event objects and returns that same list. ObjName
                // becomes null when the object is unknown. dbEventData takes the first stored
                // event whose EventId equals the event's RuleId, or null.
                list.forEach { event ->
                    val obj = objDataL.getObj(event.ObjId)
                    event.ObjName = obj?.ObjName
                    event.dbEventData = eventsList.find({
                        it.EventId == event.RuleId
                    });
                }

               list
            }
        }

    )

    val eventsLiveData : CombinedLiveData<ClientSimpleEventDataList>
        get() = eventsCombined

    /**
     * Uses setValue, so it must be called on the main thread; the value is a source of objects and
     * triggers a rebuild.
     */
    fun setSelectedObjId(selectedObjId: Int?) {
        this.selectedObjIdLiveData.setValue(selectedObjId)
    }

    /**
     * One status stream per DataType, each created on first access.
     */
    private val objStateLive = lazy { ComboRepository.observeDataStatus(DataType.ObjState) }
    val objStateLiveData : LiveData<ObjEvent>
        get() = objStateLive.value

    private val changeLive = lazy { ComboRepository.observeDataStatus(DataType.Change) }
    val changeLiveData : LiveData<ObjEvent>
        get() = changeLive.value

    private val eventStateLive = lazy { ComboRepository.observeDataStatus(DataType.Event) }
    val eventStateLiveData : LiveData<ObjEvent>
        get() = eventStateLive.value
}
