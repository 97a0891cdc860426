/*
 * setCoffeeType looks the drink up in the repository and publishes it. makeCoffee sends the
 * request and updates the progress from listener callbacks through postValue. The int field
 * mirrors each posted value, because getValue still shows the old value until the post lands.
 * advance builds on the larger of the two, so a quick run of replies does not lose steps.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.coffee.CoffeeRepository;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.GetCoffeMachineStatusResponseData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeResponseData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeResponseDataParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeStatusResponseData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeStatusResponseParameters;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * One drink of a coffee machine and the progress (0 to 100) of brewing it. The MakeCoffee request
 * goes over Bluetooth (CoffeeHelper); the acknowledgement and each status reply of the machine
 * move the progress on, a completed status sets 100, a failure sets 0.
 */
public final class CoffeeViewModel extends ViewModel {
    /**
     * Shown once the request is built, before any reply arrives.
     */
    private static final int PROGRESS_SENT = 5;
    private static final int PROGRESS_ACCEPTED = 25;
    private static final int PROGRESS_STEP = 15;
    /**
     * Cap for advance, so 100 comes only from a Success status; from 85 a step of 15 gives 95, and
     * later steps stay at 95.
     */
    private static final int PROGRESS_MAX_RUNNING = 95;

    private final CoffeeRepository repository;
    private final MutableLiveData<CoffeeData> coffeeData = new MutableLiveData<>();
    private final MutableLiveData<Integer> coffeeProgress = new MutableLiveData<>();
    private boolean busy = false;
    /** the last progress posted by advance (postValue reaches getValue only later) */
    private int progress = 0;

    public CoffeeViewModel(CoffeeRepository repository) {
        this.repository = repository;
    }

    public final LiveData<CoffeeData> getCoffeeData() {
        return coffeeData;
    }

    public final LiveData<Integer> getCoffeeProgress() {
        return coffeeProgress;
    }

    public final void setCoffeeType(CoffeeType coffeeType) {
        coffeeData.setValue(repository.findCoffee(coffeeType));
    }

    /**
     * Uses setValue, so unlike the postValue calls elsewhere it must be called on the main thread.
     */
    public final void resetProgress() {
        progress = 0;
        coffeeProgress.setValue(0);
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void makeCoffee(BaseComboActivity.CarControlConnection connection, ClientObjDataExtended obj,
                                 CoffeeType type, CoffeeParameters params, int paymentId) {
        // With no object nothing is sent and the progress drops to 0.
        if (obj == null) {
            progress = 0;
            coffeeProgress.postValue(0);
            return;
        }
        progress = PROGRESS_SENT;
        coffeeProgress.postValue(PROGRESS_SENT);
        // The request carries the object id, the payment id, the drink type and its parameters.
        String json = CoffeeHelper.GetMakeCoffeeRequestJson(obj.ObjId, paymentId, type, params);
        CoffeeHelper.DoRequest(connection, obj, 1, json, new CoffeeHelper.CoffeeMachineDataListener() {
            @Override
            public void onMakeCoffeeResponseDataReceived(MakeCoffeeResponseData data) {
                // Codes up to InProgress count as accepted; starting from 5 this gives 30. A
                // missing Params or a higher code resets the progress to 0.
                if (data.Params != null && data.Params.StatusCode <= MakeCoffeeResponseDataParameters.StatusCodes.InProgress.value) {
                    advance(PROGRESS_ACCEPTED);
                } else {
                    progress = 0;
                    coffeeProgress.postValue(0);
                }
            }

            @Override
            public void onMakeCoffeeResponseStatusDataRecieved(MakeCoffeeStatusResponseData data) {
                // A status without Params is ignored and leaves the progress unchanged.
                if (data.Params == null) {
                    return;
                }
                if (data.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Success.value) {
                    progress = 100;
                    coffeeProgress.postValue(100);
                } else if (data.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Error.value
                        || data.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.NoCoffeeYet.value) {
                    progress = 0;
                    coffeeProgress.postValue(0);
                } else {
                    // Any other status counts as still brewing: 30 goes to 45, then 60, and so on
                    // up to the cap.
                    advance(PROGRESS_STEP);
                }
            }

            @Override
            public void onError(CoffeeHelper.ErrorCodes errorCode, int attemptNum) {
                // Any transport error resets the progress, whatever the attempt number.
                progress = 0;
                coffeeProgress.postValue(0);
            }

            @Override
            public void onGetCoffeeMachineStatusReceived(GetCoffeMachineStatusResponseData data) {
            }
        });
    }

    /** Moves the progress on by step, but below 100 while the machine is still working. */
    private void advance(int step) {
        Integer current = coffeeProgress.getValue();
        // With a field of 30, a value of 5 and a step of 15, the result is min(30 + 15, 95) = 45.
        progress = Math.min(Math.max(progress, current == null ? 0 : current) + step, PROGRESS_MAX_RUNNING);
        coffeeProgress.postValue(progress);
    }
}
