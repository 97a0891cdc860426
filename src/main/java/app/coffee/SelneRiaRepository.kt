/*
 * Caches rental, payment, reservation, service-order, parking, money-box and input-state data in a
 * local database and exposes it as LiveData. Most writes run in fire-and-forget coroutines on
 * GlobalScope, so callers get no completion signal other than the optional ResultCallback2 in
 * removeReservation and saveRentData, and separate calls may finish in any order. Several bulk
 * saves then call ComboRepository.markAsLoaded with the matching DataType. The promo deposit and
 * payment getters read that status back to decide whether to fetch fresh data through
 * SelneRiaEngine before returning the database view. Several reads map DAO lists into the shared
 * list types and turn empty lists into no-argument instances.
 */
package app.coffee

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.analytics.ComboRepository
import app.api.SelneRiaEngine
import app.base2.BaseApplication
import app.dao.RentDataDao
import app.database.DatabaseProvider
import callbacks.ResultCallback
import callbacks.ResultCallback2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.onlinedata.model.ObjEvent.DataType
import org.joda.time.DateTime
import org.slf4j.LoggerFactory
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData
import pl.cysavo.pda.android.alttaxishared.data.ErrorData
import pl.cysavo.pda.android.alttaxishared.data.MoneyBox
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox
import pl.cysavo.pda.android.alttaxishared.data.ParkingData
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList
import pl.cysavo.pda.android.alttaxishared.data.RentData
import pl.cysavo.pda.android.alttaxishared.data.RentDataList
import pl.cysavo.pda.android.alttaxishared.data.ReservationData
import pl.cysavo.pda.android.alttaxishared.data.ReservationList
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem
import pl.cysavo.pda.android.shared.data.ApiInputStateData
import pl.cysavo.pda.android.shared.data.BTInputStateData
import pl.cysavo.pda.android.shared.data.ObjInputStateData
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList
import rental.RentOperation

/**
 * A single process-wide object, so every caller shares one logger and one lazily built
 * DatabaseProvider.
 */
@Suppress("unused")
object SelneRiaRepository {
	private val logger = LoggerFactory.getLogger(SelneRiaRepository::class.java)

	/**
	 * Every DAO access goes through this getter, so the first access from any method triggers
	 * creation of the provider.
	 */
	private val databaseClient: DatabaseProvider
		get() = databaseClientLazy.value

	/**
	 * lazy with only an initializer uses the synchronized mode, so concurrent first accesses from
	 * several coroutines still build just one DatabaseProvider.
	 */
	private val databaseClientLazy = lazy(DatabaseClientFactory)

	private fun toReservationList(value: List<ReservationData>): ReservationList {
		return ReservationList(value)
	}

	/**
	 * An empty DAO result becomes the no-argument list instance rather than one wrapping an empty
	 * list; the three helpers below follow the same rule.
	 */
	private fun toClientPaymentDataList(value: List<ClientPaymentData>) = if (value.isEmpty()) ClientPaymentDataList() else ClientPaymentDataList(value)

	private fun toPromoDepositDefinitionDataList(value: List<PromoDepositDefinitionData>) = if (value.isEmpty()) PromoDepositDefinitionDataList() else PromoDepositDefinitionDataList(value)

	private fun toServiceOrderList(value: List<ServiceOrder>) = if (value.isEmpty()) ServiceOrderList() else ServiceOrderList(value)

	private fun toRentDataList(value: List<RentData>) = if (value.isEmpty()) RentDataList() else RentDataList(value)

	/**
	 * Rebuilds the main-plus-children shape from a flat list: the first entry is the main box and
	 * the rest are its sub-boxes, so [A, B, C] gives main A with sub-boxes [B, C], because
	 * takeLast(3 - 1) keeps the last two.
	 */
	private fun toMultiMoneyBox(entries: List<MoneyBox>): MultiMoneyBox {
		return if (entries.isEmpty()) {
			MultiMoneyBox()
		} else {
			MultiMoneyBox(entries.first(), ArrayList(entries.takeLast(entries.size - 1)))
		}
	}

	private fun toParkingDataList(value: List<ParkingData>) = if (value.isEmpty()) ParkingDataList() else ParkingDataList(value)

	private fun refreshPromoDepositDefinitionData() {
		// The coroutine only starts the request; the result arrives later in the callback, so the
		// caller of the property getter never waits for the network.
		GlobalScope.launch {
			withContext(Dispatchers.IO) {
				// A missing status or missing lastUpdate compares as null, and "!= true" turns
				// that into a refresh. Otherwise a refresh is needed unless lastUpdate is after
				// DateTime.now().minusSeconds(20).
				val refreshRequired = ComboRepository.getDataStatus(DataType.PromoDepositDefinition)?.lastLoadedTime?.isAfter(DateTime.now().minusSeconds(20)) != true

				if (refreshRequired) {
					SelneRiaEngine.getPromoDepositDefinitions(object : ResultCallback<PromoDepositDefinitionDataList> {
						override fun onSuccess(result: PromoDepositDefinitionDataList) {
							// The insert and the load mark run in a coroutine launched on
							// GlobalScope with Dispatchers.IO.
							GlobalScope.launch(Dispatchers.IO) {
								databaseClient.promoDepositDefinitionDao.insertAll(result)
								// The mark is set after the insert in the same coroutine, so the
								// 20-second window starts only once the rows are stored.
								ComboRepository.markAsLoaded(DataType.PromoDepositDefinition)
							}
						}

						override fun onFinish() {}

						override fun onError(errorCode: Int) {
							// On failure nothing is marked, so the next read of
							// promoDepositDefinitionData tries again.
							logger.error("Error during promo deposit definition data loading, errorCode: $errorCode")
						}
					})
				}
			}
		}
	}

	private fun refreshPaymentData() {
		GlobalScope.launch {
			withContext(Dispatchers.IO) {
				// Example: data loaded 10 seconds ago is after now minus 20 seconds, so no request
				// is made; data loaded 30 seconds ago, or with no recorded status, makes
				// refreshRequired true.
				val refreshRequired = ComboRepository.getDataStatus(DataType.PaymentData)?.lastLoadedTime?.isAfter(DateTime.now().minusSeconds(20)) != true

				if (refreshRequired) {
					SelneRiaEngine.getPaymentDataDirect(object : ResultCallback<ClientPaymentDataList> {
						// Unlike the promo deposit path, the insert runs directly on whatever
						// thread delivers the callback, and the status is recorded with
						// setLoadStatus instead of markAsLoaded.
						override fun onSuccess(result: ClientPaymentDataList) {
							databaseClient.paymentDataDao.insertAll(result)
							ComboRepository.setLoadStatus(DataType.PaymentData)
						}

						override fun onFinish() {}

						override fun onError(errorCode: Int) {
							logger.error("Error during payment data loading, errorCode: $errorCode")
						}
					})
				}
			}
		}
	}

	/**
	 * Each read starts a possibly throttled refresh and returns a new mapped LiveData, which
	 * updates when the refresh inserts rows.
	 */
	val promoDepositDefinitionData: LiveData<PromoDepositDefinitionDataList>
		get() {
			refreshPromoDepositDefinitionData()
			return databaseClient.promoDepositDefinitionDao.load().map { list -> toPromoDepositDefinitionDataList(list) }
		}

	val clientPaymentData: LiveData<ClientPaymentDataList>
		get() {
			refreshPaymentData()
			return databaseClient.paymentDataDao.load().map { list -> toClientPaymentDataList(list) }
		}

	/**
	 * Reservations and service orders are never fetched here; they change only through
	 * saveReservations, removeReservation and the service order saves.
	 */
	val reservationList: LiveData<ReservationList>
		get() {
			return databaseClient.reservationDao.load().map { list -> toReservationList(list) }
		}

	val serviceOrderList: LiveData<ServiceOrderList>
		get() = databaseClient.serviceOrderDao.load().map { list -> toServiceOrderList(list) }

	/**
	 * GlobalScope.launch without a dispatcher runs on Dispatchers.Default; all launches below
	 * without a dispatcher do the same.
	 */
	fun removeApiInputStateData() {
		GlobalScope.launch {
			databaseClient.inputStateDao.clearApiStates()
		}
	}

	fun removeCachedOperation(deviceId: Int, objId: Int) {
		GlobalScope.launch {
			databaseClient.cachedOperationDao.delete(deviceId, objId)
		}
	}

	fun removeObjInputStateDataOtherThan(shipmentIds: List<Int>) {
		GlobalScope.launch {
			databaseClient.inputStateDao.deleteByShipmentId(shipmentIds)
		}
	}

	fun removeOperationsForAnotherThanObj(objId: Int) {
		GlobalScope.launch {
			databaseClient.cachedOperationDao.deleteByShipment(objId)
		}
	}

	/**
	 * The reservation id is also used as the shipment id when deleting the current rent, and
	 * postExecutor receives that id on the background thread only after both deletes.
	 */
	fun removeReservation(id: Int, postExecutor: ResultCallback2<Int>?) {
		GlobalScope.launch {
			databaseClient.reservationDao.delete(id)
			databaseClient.currentRentDao.deleteByShipment(id)
			postExecutor?.onSuccess(id)
		}
	}

	fun saveApiInputStateData(inputData: List<ApiInputStateData>) {
		GlobalScope.launch {
			databaseClient.inputStateDao.insertApiStates(inputData)
		}
	}

	/**
	 * A null status clears the stored one, and the status is marked loaded in both cases.
	 */
	fun savePaymentStatus(data: ClientPaymentStatusData?) {
		GlobalScope.launch {
			databaseClient.paymentStatusDao.delete()
			if (data != null) {
				databaseClient.paymentStatusDao.insert(data)
			}
			ComboRepository.markAsLoaded(DataType.PaymentStatus)
		}
	}

	fun saveErrorData(errorData: ErrorData) {
		GlobalScope.launch {
			databaseClient.errorDao.insert(errorData)
		}
	}

	/**
	 * The negation changes the caller's MultiMoneyBox object in place before it is stored.
	 */
	fun saveMultiMoneyBox(multiMoneyBox: MultiMoneyBox?) {
		GlobalScope.launch {
			if (multiMoneyBox != null && multiMoneyBox.MoneyBoxes != null) {
				// the main box is stored under its negated id, next to its sub-boxes
				multiMoneyBox.MoneyBoxId *= -1L

				val all = mutableListOf<MoneyBox>(multiMoneyBox)
				all.addAll(multiMoneyBox.MoneyBoxes)

				// Deletes every stored box whose id is not among the main box and its sub-boxes,
				// so boxes left out of the new snapshot disappear before the new rows are
				// inserted.
				databaseClient.moneyBoxDao.deleteExcept(all.map { it.MoneyBoxId })
				databaseClient.moneyBoxDao.insertAll(all)
			} else {
				// A null box, or one without sub-boxes, empties the table.
				databaseClient.moneyBoxDao.delete()
			}

			ComboRepository.markAsLoaded(DataType.MoneyBox)
		}
	}

	fun saveParkingData(result: ParkingDataList) {
		GlobalScope.launch {
			val list = arrayListOf<ParkingData>()

			list.addAll(result)

			databaseClient.parkingDao.insertAll(list)
			ComboRepository.markAsLoaded(DataType.Parking)
		}
	}

	/**
	 * postExecutor is called on the coroutine thread with the same object that was inserted.
	 */
	fun saveRentData(modifiedRentData: RentData, postExecutor: ResultCallback2<RentData>?) {
		GlobalScope.launch {
			databaseClient.currentRentDao.insert(modifiedRentData)
			postExecutor?.onSuccess(modifiedRentData)
		}
	}

	fun saveCurrentRents(result: RentDataList) {
		GlobalScope.launch {
			RentDataDao.RentDataDaoHelper.deleteByRentData(databaseClient.currentRentDao, result)

			val rentList = arrayListOf<RentData>()

			rentList.addAll(result)

			databaseClient.currentRentDao.insertAll(rentList)
			ComboRepository.markAsLoaded(DataType.CurrentRent)
		}
	}

	fun saveReservations(reservationList: ReservationList) {
		GlobalScope.launch {
			// Drops stored reservations whose ShipmentId is absent from the new list, so the table
			// ends up matching the server list.
			databaseClient.reservationDao.deleteWhereShipmentIdNotIn(reservationList.map { it.ShipmentId })

			val reservations = arrayListOf<ReservationData>()

			reservations.addAll(reservationList)

			databaseClient.reservationDao.insertAll(reservations)
			ComboRepository.markAsLoaded(DataType.Reservation)
		}
	}

	fun saveServiceOrder(serviceOrder: ServiceOrder) {
		GlobalScope.launch {
			// The service order methods hold the monitor of the serviceOrderDao object while they
			// write.
			synchronized(databaseClient.serviceOrderDao) {
				databaseClient.serviceOrderDao.insert(serviceOrder)
			}
		}
	}

	fun saveServiceOrders(result: ServiceOrderList?) {
		GlobalScope.launch {
			synchronized(databaseClient.serviceOrderDao) {
				// A null result is treated as an empty list.
				val r = result ?: ServiceOrderList()

				databaseClient.serviceOrderDao.insertAll(r)
				databaseClient.serviceOrderDao.deleteByIds(r.map { s -> s.id })
			}
			ComboRepository.markAsLoaded(DataType.ServiceOrder)
		}
	}

	fun saveBTInputStateData(inputData: BTInputStateData) {
		GlobalScope.launch {
			databaseClient.inputStateDao.insertBtState(inputData)
		}
	}

	fun saveObjInputStateData(result: ObjInputStateDataList) {
		GlobalScope.launch {
			databaseClient.inputStateDao.replaceObjStates(result)
			ComboRepository.markAsLoaded(DataType.InputState)
		}
	}

	fun saveCachedOperation(rentOperation: RentOperation) {
		GlobalScope.launch {
			databaseClient.cachedOperationDao.insert(rentOperation)
		}
	}

	/**
	 * Runs on the calling thread, with no coroutine, unlike saveRentData.
	 */
	fun updateCurrentRent(modifiedRentData: RentData) {
		databaseClient.currentRentDao.insert(modifiedRentData)
	}

	fun updateServiceProblem(serviceOrderId: Long, modifiedProblem: ServiceProblem) {
		GlobalScope.launch {
			// Holding the lock across getById and insert keeps other locked writes from running
			// between the read and the write-back.
			synchronized(databaseClient.serviceOrderDao) {
				val serviceOrder = databaseClient.serviceOrderDao.getById(serviceOrderId)
				// Looks up the position of the problem with the same id. For problems with ids [4,
				// 7, 9], a change to id 7 gives index 1 and is put back at index 1, keeping the
				// order; id 12 gives -1 and is appended.
				val indexOfPreviousProblem = serviceOrder.problems.map { p -> p.id }.indexOf(modifiedProblem.id)

				if (indexOfPreviousProblem >= 0) {
					serviceOrder.problems.removeAt(indexOfPreviousProblem)
					serviceOrder.problems.add(indexOfPreviousProblem, modifiedProblem)
				} else {
					serviceOrder.problems.add(modifiedProblem)
				}

				// The whole order, with its updated problem list, is written back.
				databaseClient.serviceOrderDao.insert(serviceOrder)
			}
		}
	}

	fun updateNonBTFieldsInObjInputStateData(result: List<ApiInputStateData>) {
		GlobalScope.launch {
			databaseClient.inputStateDao.insertApiStates(result)
		}
	}

	fun updateObjInputStateDataBy(modified: List<BTInputStateData>) {
		GlobalScope.launch {
			modified.forEach {
				databaseClient.inputStateDao.insertBtStates(modified)
			}
		}
	}

	/**
	 * Runs synchronously on the calling thread.
	 */
	fun clearCache() {
		databaseClient.clearAll()
	}

	fun getClientPaymentStatusData(): LiveData<ClientPaymentStatusData> = databaseClient.paymentStatusDao.load()

	fun getApiInputStateDataLive(): LiveData<List<ApiInputStateData>> = databaseClient.inputStateDao.loadApiStates()

	fun getBTInputStateDataLive(): LiveData<List<BTInputStateData>> = databaseClient.inputStateDao.loadBtStates()

	/**
	 * The remaining getters without LiveData query the database on the calling thread and return
	 * the current rows at once.
	 */
	fun getCachedOperation(deviceId: Int, objId: Int): RentOperation = databaseClient.cachedOperationDao.findOperation(deviceId, objId)

	fun getCurrentRentDataListLive(): LiveData<RentDataList> {
		return databaseClient.currentRentDao.load().map { result -> toRentDataList(result) }
	}

	/**
	 * A one-time copy of the current rents, not observed, unlike getCurrentRentDataListLive.
	 */
	fun getCurrentRentDataSnapshot() = RentDataList(databaseClient.currentRentDao.get())

	fun getErrorDataLive(): LiveData<ErrorData?> = databaseClient.errorDao.load()

	fun getParkingIds(): List<Long> = databaseClient.parkingDao.getParkingIds()

	fun getParkingCount(): Long = databaseClient.parkingDao.count()

	fun getMultiMoneyBoxLive(): LiveData<MultiMoneyBox?> {
		return databaseClient.moneyBoxDao.load().map { list -> toMultiMoneyBox(list) }
	}

	fun getObjInputStateDataLive(): LiveData<List<ObjInputStateData>> = databaseClient.inputStateDao.loadObjStates()

	fun getParkingDataLive(): LiveData<ParkingDataList?> {
		return databaseClient.parkingDao.load().map { list -> toParkingDataList(list) }
	}

	/**
	 * Passed to lazy as its initializer, so BaseApplication.getInstance2() is read only when the
	 * provider is first needed.
	 */
	private object DatabaseClientFactory : Function0<DatabaseProvider> {
		override fun invoke() = DatabaseProvider(BaseApplication.getInstance2())
	}
}
