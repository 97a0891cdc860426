/*
 * Polls input states for the objects of the user's active rents. An observer on the current rent
 * list keeps the shipment ids of active mask rents, and the loop asks the engine for their input
 * states and stores the results in SelneRiaRepository. The observer replaces shipmentIds while the
 * loop reads it, so both access it under shipmentIdsSync. Each list change also drops stored data
 * for other shipments and, when ids remain, requests an immediate iteration.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.google.common.eventbus.Subscribe;

import callbacks.ResultCallback;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.servicecommunication.ObjInputStateDataServiceRunIterationAsapData;
import pl.cysavo.pda.android.shared.data.ApiInputStateDataList;
import pl.cysavo.pda.android.shared.services.EventBusService;

import app.api.SelneRiaEngine;
import app.coffee.SelneRiaRepository;

public class ObjInputStateDataService extends BaseDataService {
	private final Object shipmentIdsSync = new Object();
	private ArrayList<Integer> shipmentIds = new ArrayList<Integer>();

	@Override
	protected boolean canRunIteration(int iteration) {
		synchronized (shipmentIdsSync) {
			return super.canRunIteration(iteration) && shipmentIds != null && shipmentIds.size() > 0;
		}
	}

	@Override
	protected long getSleepTimeMillis() {
		synchronized (shipmentIdsSync) {
			// With no ids the service rechecks every second, so new rents are picked up quickly;
			// with ids it polls every five seconds.
			return (shipmentIds == null || shipmentIds.size() == 0) ? 1000 : 5000;
		}
	}

	public void onCreate() {
		super.onCreate();

		SelneRiaRepository.INSTANCE.getCurrentRentDataListLive().observe(this, new Observer<RentDataList>() {
			@Override
			public void onChanged(RentDataList rentDataList2) {
				synchronized (shipmentIdsSync) {
					shipmentIds = getShipmentIds(rentDataList2);
					SelneRiaRepository.INSTANCE.removeObjInputStateDataOtherThan(shipmentIds);

					if (shipmentIds != null && shipmentIds.size() > 0)
						runIterationAsap();
				}
			}
		});
	}

	@Subscribe
	public void runIterationAsap(ObjInputStateDataServiceRunIterationAsapData event) {

		Log.i("ObjInputStateDataService", "runIterationAsap");

		runIterationAsap();
	}

	protected void singleIterationCode(int iteration) {

		long startTime = System.currentTimeMillis();

		// The ids are copied under the lock, so the request works on a snapshot even if the
		// observer replaces the list in the meantime.
		ArrayList<Integer> shipmentIds2 = new ArrayList<Integer>();

		synchronized (shipmentIdsSync) {
			if (shipmentIds == null)
				return;
			shipmentIds2.addAll(shipmentIds);
		}

		SelneRiaEngine.getObjInputStatesDirect(shipmentIds2, new ResultCallback<ApiInputStateDataList>() {
			@Override
			public void onComplete() {
			}

			@Override
			public void onSuccess(ApiInputStateDataList apiInputStateDataListList) {
				SelneRiaRepository.INSTANCE.saveApiInputStateData(apiInputStateDataListList);
			}

			@Override
			public void onError(int errorCode) {
				processError(errorCode);

				// On error code -103, the stored input state data is cleared as well.
				if (errorCode == -103)
				{
					SelneRiaRepository.INSTANCE.removeApiInputStateData();
				}
			}
		});

		long duration = System.currentTimeMillis() - startTime;
		log.info("objInputStateThread sleeping... " + "ShipmentIds: "+shipmentIds+", loading duration: " + (float) duration / 1000 + "s");
	}


	/**
	 * Posts the event that the subscribed runIterationAsap handler receives in a running instance.
	 */
	public static void RunIterationAsap() {
		EventBusService.postViaEventBus(new ObjInputStateDataServiceRunIterationAsapData());
	}

	private ArrayList<Integer> getShipmentIds(RentDataList rentDataList) {
		ArrayList<Integer> shipmentIds = (rentDataList != null) ? rentDataList.getShipmentIds(new RentDataList.RentSelector() {
			@Override
			public boolean isConditionSatisfied(RentData rentData) {
				// Keeps rents made by mask that are neither finished nor cancelled reservations. A
				// null rent list yields null ids, which makes canRunIteration return false.
				return rentData.isRentByMask() && !rentData.isFinishedUsage() && !rentData.isCancelledReservation();
			}
		}) : null;

		return shipmentIds;
	}

	@Override
	protected boolean supportsEventBus() {
		return true;
	}
}
