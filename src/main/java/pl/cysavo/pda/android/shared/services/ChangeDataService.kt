/*
 * Asks the server at /client/getMyDataChange whether the session's objects, groups and companies
 * have changed, and passes the answer to ComboRepository.update in a coroutine. Each category is
 * described by its highest ChangeId plus either an MD5 hash of its sorted ids or the full id
 * array. The full arrays are sent in a second request when the server reports InvalidHash for any
 * category. The shared callback writes each result into lastResponse, or null on error, and
 * singleIterationCode reads that field right after each requestAndDispatch call. Iterations run
 * only while logged in, and RunIterationAsap posts an event-bus message asking for an early
 * iteration.
 */
package pl.cysavo.pda.android.shared.services

import android.content.Intent
import android.os.IBinder
import callbacks.ResultCallback
import com.google.common.eventbus.Subscribe
import app.dataengine.DataEngine
import java.util.Collections
import kotlinx.coroutines.launch
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended
import pl.cysavo.pda.android.shared.data.servicecommunication.ChangeDataServiceRunIterationAsapData
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeParams
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeParamsItem
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeParamsObjItem
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse
import pl.garbevio.m.comboclientmobile.model.ObjSharingType
import app.analytics.ComboRepository
import app.beacons.SessionManager
import utils.HashUtils

class ChangeDataService : LoadingService() {

    /**
     * Holds the latest response written by callback. It is read after each request to decide on
     * the retry and the update.
     */
    private var lastResponse: GetMyDataChangeResponse? = null
    private var callback: ResultCallback<GetMyDataChangeResponse> = object : ResultCallback<GetMyDataChangeResponse> {

        override fun onError(errorCode: Int) {
            log.error("Error in ChangeDataService, errorCode: $errorCode")
            lastResponse = null
        }

        override fun onComplete() {}

        override fun onSuccess(result: GetMyDataChangeResponse) {
            lastResponse = result
        }
    }

    /**
     * Copies the list into an IntArray in iteration order; an empty list gives an empty array.
     */
    private fun convertIntegers(integers: List<Int>): IntArray {
        val ret = IntArray(integers.size)
        val iterator = integers.iterator()
        for (i in ret.indices) {
            ret[i] = iterator.next()
        }
        return ret
    }

    /**
     * With no companies in the session, the item is returned without ids or hash and with its
     * ChangeId untouched. Otherwise ChangeId becomes the largest company ChangeId, so ChangeIds 4,
     * 9 and 7 give 9.
     */
    private fun getCompanies(useHash: Boolean): GetMyDataChangeParamsItem {
        val ids = ArrayList<Int>()
        val toReturn = GetMyDataChangeParamsItem()
        if (SessionManager.getInstance().companies != null) {
            val companies: List<ClientSimpleCompanyData> = ArrayList(SessionManager.getInstance()
                    .companies)
            for (company in companies) {
                ids.add(company.CompanyId)
                val companyChangeId = company.ChangeId
                if (companyChangeId > toReturn.ChangeId) {
                    toReturn.ChangeId = company.ChangeId
                }
            }
            if (useHash) {
                val myHash = getHash(ids)
                toReturn.IdsHash = myHash
            } else toReturn.Ids = convertIntegers(ids)
        }
        return toReturn
    }

    /**
     * Same shape as getCompanies, built from the session's groups.
     */
    private fun getGroups(useHash: Boolean): GetMyDataChangeParamsItem {
        val ids = ArrayList<Int>()
        val toReturn = GetMyDataChangeParamsItem()
        if (SessionManager.getInstance().groups != null) {
            val groups: List<ClientSimpleGroupData> = ArrayList(SessionManager.getInstance().groups)
            for (group in groups) {
                ids.add(group.GroupId)
                val groupChangeId = group.ChangeId
                if (groupChangeId > toReturn.ChangeId) {
                    toReturn.ChangeId = group.ChangeId
                }
            }
            if (useHash) {
                val myHash = getHash(ids)
                toReturn.IdsHash = myHash
            } else toReturn.Ids = convertIntegers(ids)
        }
        return toReturn
    }

    /**
     * Sorts ids in place and joins them with underscores before hashing, so the order in the
     * session does not change the hash: [5, 2, 9] becomes 2_5_9.
     */
    private fun getHash(ids: ArrayList<Int>): String {
        Collections.sort(ids)
        val toReturn = StringBuilder()
        for (id in ids) {
            toReturn.append(id)
            if (id != ids[ids.size - 1]) toReturn.append("_")
        }
        return HashUtils.getMd5Hash(toReturn.toString())
    }

    /**
     * Objects flagged IsNotAvailableForUser are left out of both the id list and the highest
     * ChangeId.
     */
    private fun getObjs(useHash: Boolean): GetMyDataChangeParamsObjItem {
        val ids = ArrayList<Int>()
        val toReturn = GetMyDataChangeParamsObjItem()
        toReturn.ObjSharingTypeMask = ObjSharingType.getAllMask()
        val allObjsList: List<ClientObjDataExtended> = ArrayList(SessionManager.getInstance().objs)
        for (objData in allObjsList) {
            if (objData.IsNotAvailableForUser) continue
            ids.add(objData.ObjId)
            val objDataChangeId = objData.ChangeId
            if (objDataChangeId > toReturn.ChangeId) {
                toReturn.ChangeId = objData.ChangeId
            }
        }
        if (useHash) {
            val myHash = getHash(ids)
            toReturn.IdsHash = myHash
        } else toReturn.Ids = convertIntegers(ids)
        return toReturn
    }

    /**
     * Adds the login requirement on top of LoadingService's own conditions.
     */
    override fun canRunIteration(iteration: Int): Boolean {
        return SessionManager.getInstance().isLoggedIn && super.canRunIteration(iteration)
    }

    override fun singleIterationCode(iteration: Int) {
        val startTime = System.currentTimeMillis()

        // The first request sends hashes only; the check below reads whatever the callback stored
        // in lastResponse.
        DataEngine.requestAndDispatch(
                DataEngine.getClientApiAddress(),
                "/client/getMyDataChange",
                GetMyDataChangeParams(getObjs(true), getGroups(true), getCompanies(true)),
                GetMyDataChangeResponse::class.java,
                true,
                DataEngine.HttpMethod.POST,
                null,
                null,
                false,
                callback)
        // If the first request failed, onError has set lastResponse to null and the iteration ends
        // without logging.
        if (lastResponse != null) {
            // A rejected hash is retried with the full id lists
            if (lastResponse!!.ObjChangeStatus == GetMyDataChangeResponse.Status.InvalidHash.value ||
                    lastResponse!!.GroupChangeStatus == GetMyDataChangeResponse.Status.InvalidHash.value ||
                    lastResponse!!.CompanyChangeStatus == GetMyDataChangeResponse.Status.InvalidHash.value) {
                // The retry overwrites lastResponse, so a failed retry leaves it null and takes
                // the Loading failed branch.
                DataEngine.requestAndDispatch(
                        DataEngine.getClientApiAddress(),
                        "/client/getMyDataChange",
                        GetMyDataChangeParams(getObjs(false), getGroups(false), getCompanies(false)),
                        GetMyDataChangeResponse::class.java,
                        true,
                        DataEngine.HttpMethod.POST,
                        null,
                        null,
                        false,
                        callback)
            }
            // The local copy fixes this iteration's response for the coroutine, since later
            // requests can replace lastResponse.
            val finalLastResponse = lastResponse
            if (finalLastResponse != null) {
                scope.launch {
                    val repository = ComboRepository

                    repository.update(finalLastResponse)

                    val duration = System.currentTimeMillis() - startTime
                    log.info("changeDataLoopThread sleeping... Loading duration: ${duration.toFloat() / 1000}s")
                }
            } else {
                log.info("changeDataLoopThread sleeping... Loading failed")
            }
        }
    }

    override fun getSleepTimeMillis(): Long {
        return SLEEP_TIME_IN_MILLIS
    }

    override fun supportsEventBus(): Boolean {
        return true
    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    /**
     * Guava EventBus calls this for each ChangeDataServiceRunIterationAsapData posted to a bus
     * this instance is registered on.
     */
    @Subscribe
    fun runIterationAsap(data: ChangeDataServiceRunIterationAsapData) {
        runIterationAsap()
    }

    companion object {
        const val SLEEP_TIME_IN_MILLIS = 1000L * 60 // 1 min

        @JvmStatic
        fun RunIterationAsap() {
            postRunIterationAsap()
        }

        private fun postRunIterationAsap() {
            EventBusService.postViaEventBus(ChangeDataServiceRunIterationAsapData())
        }
    }
}
