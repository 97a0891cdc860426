/*
 * Builds JSON commands for a Bluetooth coffee machine, sends them through a BTCarControlService
 * and turns the machine's JSON replies into listener calls. setBTData queues the machine's id and
 * UUID on the car-control connection. DoRequest sends a JSON string prepared by
 * GetMakeCoffeeRequestJson or GetMakeCoffeeStatusRequestJson, while GetCoffeeMachineStatus builds
 * and sends its own state query. Each send installs a CommandCallback that picks the reply type by
 * a substring, posts the parsed object or an ErrorCodes value to a CoffeeMachineDataListener, and
 * returns whether the service may disconnect. The per-drink Get...Params methods map 0–100
 * percentages onto per-drink ranges from the MakeCoffeeParametersHelper singleton through
 * validate.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.beacon.scan.TimeUtils;

import org.slf4j.Logger;

import app.api.SelneRiaEngine;
import app.async2.DelayedRunner;
import base.BaseApplication;
import app.errors.AppLog;
import json.JsonHelper;

import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.cysavo.pda.android.shared.services.BTCarControlService;

public class CoffeeHelper
{
    /**
     * Shared application logger, used here only to record each disconnect decision; request entry
     * is logged through AppLog instead.
     */
    private static Logger log = BaseApplication.getInstance().getLogger();

    /**
     * Passed unchanged as the wait argument of every sendCommand call in this class, so changing
     * it affects both the make-coffee and the state-query paths.
     */
    public static final int WAIT_FOR_GATT_OPERATION_RESULT = 15000;

    /**
     * Sends an already built command and routes the reply to callback. Nothing is sent and
     * callback is never called when the object is not a coffee machine or when connection or its
     * service is null. attemptNum is not used to retry here; it is only echoed back in onError so
     * the caller can count its own retries.
     */
    public static void DoRequest(final BaseComboActivity.CarControlConnection connection, final ClientObjDataExtended clientObjDataExtended, final int attemptNum, final String jsonToGateToSend, final CoffeeMachineDataListener callback)
    {
        AppLog.logInfo("DoRequest: " + clientObjDataExtended.ObjName + ", attemptNum: " + attemptNum);

        if (clientObjDataExtended.isCoffeeMachine())
        {
            // The service calls parseJsonAndDetermineIfCanDisconnect with each reply, and its
            // return value decides whether the link is kept open for further status messages.
            BTCarControlService.CommandCallback btCallback = new BTCarControlService.CommandCallback()
            {
                @Override
                public void onNoBeaconError()
                {
                    // Called directly rather than posted, unlike the parsed-data callbacks below,
                    // so it runs on whatever thread the service uses.
                    if (callback != null)
                        callback.onError(ErrorCodes.NoBeaconFound, attemptNum);
                }

                @Override
                public boolean parseJsonAndDetermineIfCanDisconnect(String jsonData)
                {
                    // Starts at true, so a null reply and a make-coffee ack whose Params is null
                    // both end the connection unless a branch below clears the flag.
                    boolean ret = true; //True means we should disconnect

                    // A null reply reports NoData right away, without the delayed post, and still
                    // allows a disconnect.
                    if (jsonData == null)
                    {
                        if (callback != null)
                            callback.onError(ErrorCodes.NoData, attemptNum);
                    } else if (jsonData.contains("AT_MakeCoffeeAck"))
                    {
                        // The ack check comes before the status check, so a reply that contained
                        // both markers would be parsed as an ack.
                        MakeCoffeeResponseData makeCoffeeResponseData = new MakeCoffeeResponseDataParser().parseBTResponseData(jsonData);
                        if (makeCoffeeResponseData != null)
                        {
                            // The listener is invoked through DelayedRunner rather than inline, so
                            // it runs after this method has returned its disconnect decision to
                            // the service.
                            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                            {
                                @Override
                                public void delayedMethodToCall()
                                {
                                    if (callback != null)
                                        callback.onMakeCoffeeResponseDataReceived(makeCoffeeResponseData);
                                }
                            }, 1);

                            // Keeps the link open while the reported StatusCode is at or below the
                            // InProgress value, so later status messages can still arrive. Any
                            // higher code lets the service disconnect.
                            if (makeCoffeeResponseData.Params != null && makeCoffeeResponseData.Params.StatusCode <= MakeCoffeeResponseDataParameters.StatusCodes.InProgress.value)
                                ret = false; //We should not disconnect if status is before completion
                        } else
                        {
                            // An ack that fails to parse keeps the connection open and notifies no
                            // one, which leaves room for another reply.
                            ret = false;
                        }

                    } else if (jsonData.contains("CoffeeMaker_MakeCoffeeStatus"))
                    {
                        // Status replies are parsed with their own parser and delivered through
                        // onMakeCoffeeResponseStatusDataRecieved, not
                        // onMakeCoffeeResponseDataReceived.
                        MakeCoffeeStatusResponseData makeCoffeeStatusResponseData = new MakeCoffeeStatusResponseParser().parseBTResponseData(jsonData);
                        if (makeCoffeeStatusResponseData != null)
                        {
                            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                            {
                                @Override
                                public void delayedMethodToCall()
                                {
                                    if (callback != null)
                                        callback.onMakeCoffeeResponseStatusDataRecieved(makeCoffeeStatusResponseData);
                                }
                            }, 1);

                            // Only the Success, Error and NoCoffeeYet statuses count as final. Any
                            // other status keeps the link open, while a null Params leaves the
                            // flag true and allows a disconnect.
                            if (makeCoffeeStatusResponseData.Params != null)
                                if (!((makeCoffeeStatusResponseData.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Success.value) ||
                                        (makeCoffeeStatusResponseData.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Error.value) ||
                                        (makeCoffeeStatusResponseData.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.NoCoffeeYet.value)))
                                    ret = false; //We should not disconnect if status is before completion

                        } else
                        {
                            // As with the ack branch, a status reply that cannot be parsed keeps
                            // the connection and reports nothing.
                            ret = false;
                        }
                    } else
                    {
                        // A reply that matches neither marker is reported as UnknownData, and the
                        // connection is kept so that a recognised reply can still follow.
                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                        {
                            @Override
                            public void delayedMethodToCall()
                            {
                                if (callback != null)
                                    callback.onError(ErrorCodes.UnknownData, attemptNum);
                            }
                        }, 1);

                        ret = false;
                    }

                    log.info("CoffeeHelper - parseJsonAndDetermineIfCanDisconnect - ret: " + ret);
                    return ret;
                }
            };

            // A missing connection or service makes the whole call a silent no-op; btCallback is
            // built but never registered.
            BTCarControlService btService = connection != null ? connection.service : null;
            if (btService != null)
                btService.sendCommand(clientObjDataExtended.ObjId, jsonToGateToSend, WAIT_FOR_GATT_OPERATION_RESULT, BTCarControlService.CommandType.CoffeeMachineCommand, true, null, btCallback);
        }
    }

    /**
     * Fills Beans, Volume, Temperature and Water from the Americano ranges, and leaves the other
     * fields of the new CoffeeParameters untouched. Beans is scaled without rounding to 5, while
     * the other three are rounded to multiples of 5. Any percentage outside 0–100 throws
     * IllegalArgumentException from validate.
     */
    public static CoffeeParameters GetAmericanoParams(boolean percental, int sugar, int beans, int volume, int temp, int water)
    {
        CoffeeParameters coffeParams;
        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Temperature), temp);
        coffeParams.Water = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Water), water);

        return coffeParams;
    }

    /**
     * Same pattern with the Cappuccino ranges, filling Milk instead of Water.
     */
    public static CoffeeParameters GetCappucinoParams(boolean percental, int sugar, int beans, int volume, int temp, int milk)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Temperature), temp);
        coffeParams.Milk = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Milk), milk);

        return coffeParams;
    }

    /**
     * Fills only Chocolate and Milk, both rounded to multiples of 5 within the ChoccoMilk ranges.
     */
    public static CoffeeParameters GetChoccoMilkParams(boolean percental, int sugar, int choco, int milk)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Chocolate = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.ChoccoMilk, CoffeeParameters.Type.Chocolate), choco);
        coffeParams.Milk = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.ChoccoMilk, CoffeeParameters.Type.Milk), milk);

        return coffeParams;
    }

    /**
     * Fills only Chocolate, rounded to a multiple of 5 within the Chocco range.
     */
    public static CoffeeParameters GetChoccoParams(boolean percental, int sugar, int choco)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Chocolate = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Chocco, CoffeeParameters.Type.Chocolate), choco);

        return coffeParams;
    }

    /**
     * Queries the machine state. The JSON is built and logged before the coffee-machine check, so
     * a non-machine object still costs a serialisation but sends nothing. It differs from
     * DoRequest by recognising only the CoffeeMaker_GetStateAck reply and by passing false as the
     * fifth sendCommand argument.
     */
    public static void GetCoffeeMachineStatus(final BaseComboActivity.CarControlConnection carControlConnection, final ClientObjDataExtended clientObjDataExtended, final int attemptNum, final CoffeeHelper.CoffeeMachineDataListener coffeeMachineDataListener)
    {
        GetCoffeMachineStatusRequestData getCoffeMachineStatusRequestData = new GetCoffeMachineStatusRequestData();
        getCoffeMachineStatusRequestData.Command = "CoffeeMaker_GetState";

        GetCoffeeMachineStatusParameters getCoffeMachineStatusParameters = new GetCoffeeMachineStatusParameters();
        // The timestamp is taken when the request is built, not when the service actually
        // transmits it.
        getCoffeMachineStatusParameters.TimeStamp = TimeUtils.currentTimeSeconds();
        getCoffeMachineStatusRequestData.Params = getCoffeMachineStatusParameters;

        final String jsonToGateToSend = JsonHelper.toJson(getCoffeMachineStatusRequestData);

        AppLog.logInfo("GetCoffeeMachineStatus: " + clientObjDataExtended.ObjName + ", attemptNum: " + attemptNum);

        if (clientObjDataExtended.isCoffeeMachine())
        {
            BTCarControlService.CommandCallback commandCallback = new BTCarControlService.CommandCallback()
            {
                @Override
                public void onNoBeaconError()
                {
                    if (coffeeMachineDataListener != null)
                        coffeeMachineDataListener.onError(ErrorCodes.NoBeaconFound, attemptNum);
                }

                @Override
                public boolean parseJsonAndDetermineIfCanDisconnect(String jsonData)
                {
                    // A single parsed ack is final for a state query, so unlike DoRequest there is
                    // no status-based reason to keep the link.
                    boolean ret = true; //True means we should disconnect

                    if (jsonData == null)
                    {
                        if (coffeeMachineDataListener != null)
                            coffeeMachineDataListener.onError(ErrorCodes.NoData, attemptNum);
                    } else if (jsonData.contains("CoffeeMaker_GetStateAck"))
                    {
                        // Parsed directly with JsonHelper into GetCoffeMachineStatusResponseData,
                        // with no dedicated parser class as the make-coffee replies use.
                        GetCoffeMachineStatusResponseData getCoffeMachineStatusResponseData = JsonHelper.fromJson(jsonData, GetCoffeMachineStatusResponseData.class);
                        if (getCoffeMachineStatusResponseData != null)
                        {
                            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                            {
                                @Override
                                public void delayedMethodToCall()
                                {
                                    if (coffeeMachineDataListener != null)
                                        coffeeMachineDataListener.onGetCoffeeMachineStatusReceived(getCoffeMachineStatusResponseData);
                                }
                            }, 1);
                        } else
                        {
                            // An ack that fails to parse keeps the connection open and reports
                            // nothing to the listener.
                            ret = false;
                        }
                    } else
                    {
                        // Any reply other than the state ack is reported as UnknownData, and the
                        // link stays open.
                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                        {
                            @Override
                            public void delayedMethodToCall()
                            {
                                if (coffeeMachineDataListener != null)
                                    coffeeMachineDataListener.onError(ErrorCodes.UnknownData, attemptNum);
                            }
                        }, 1);

                        ret = false;
                    }

                    log.info("CoffeeHelper - GetCoffeeMachineStatus - parseJsonAndDetermineIfCanDisconnect - ret: " + ret);
                    return ret;
                }
            };

            // Same null guard as DoRequest: without a service, no request goes out and the
            // listener is never told.
            BTCarControlService btService = carControlConnection != null ? carControlConnection.service : null;
            if (btService != null)
                btService.sendCommand(clientObjDataExtended.ObjId, jsonToGateToSend, WAIT_FOR_GATT_OPERATION_RESULT, BTCarControlService.CommandType.CoffeeMachineCommand, false, null, commandCallback);
        }
    }

    /**
     * Fills Beans, Volume and Temperature from the Doppio ranges. GetMakeCoffeeRequestJson still
     * sends a Doppio with the Espresso type value.
     */
    public static CoffeeParameters GetDoppioParams(boolean percental, int sugar, int beans, int volume, int temp)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Doppio, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Doppio, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Doppio, CoffeeParameters.Type.Temperature), temp);

        return coffeParams;
    }

    /**
     * Fills Beans, Volume and Temperature from the Espresso ranges, rounding all but Beans to
     * multiples of 5.
     */
    public static CoffeeParameters GetEspressoParams(boolean percental, int sugar, int beans, int volume, int temp)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Espresso, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Espresso, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Espresso, CoffeeParameters.Type.Temperature), temp);

        return coffeParams;
    }

    /**
     * Fills Beans, Volume, Temperature and Milk from the EspressoMacchiato ranges.
     * GetMakeCoffeeRequestJson sends the result with the Cappuccino type value.
     */
    public static CoffeeParameters GetEsspressoMacchiatoParams(boolean percental, int sugar, int beans, int volume, int temp, int milk)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Temperature), temp);
        coffeParams.Milk = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Milk), milk);

        return coffeParams;
    }

    /**
     * Fills Beans, Volume, Temperature and Milk from the Latte ranges.
     */
    public static CoffeeParameters GetLatteParams(boolean percental, int sugar, int beans, int volume, int temp, int milk)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Temperature), temp);
        coffeParams.Milk = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Milk), milk);

        return coffeParams;
    }

    /**
     * Fills Beans, Volume, Temperature and Milk-free Lungo values from the Lungo ranges.
     */
    public static CoffeeParameters GetLungoParams(boolean percental, int sugar, int beans, int volume, int temp)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Lungo, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Lungo, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Lungo, CoffeeParameters.Type.Temperature), temp);

        return coffeParams;
    }

    /**
     * Turns percentage settings into the make-coffee JSON. The percentages in parameters are
     * rescaled per drink, and several drinks are sent as another machine type: Ristretto and
     * Doppio go as Espresso, and EspressoMacchiato goes as Cappuccino. Any percentage outside
     * 0–100 throws IllegalArgumentException. A null parameters object throws NullPointerException
     * when its fields are read.
     */
    public static String GetMakeCoffeeRequestJson(int objId, int paymentId, CoffeeType coftype, CoffeeParameters parameters)
    {

        // Stays null, and type stays equal to coftype, when coftype matches none of the cases, so
        // CoffeeParams would then be serialised from null.
        CoffeeParameters coffeParams = null;
        CoffeeType type = coftype;

        // Every case passes true for percental, so the parameters are always treated as 0–100
        // percentages, never as absolute machine values.
        switch (coftype)
        {
            case Espresso:
                type = CoffeeType.Espresso;
                coffeParams = GetEspressoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature);
                break;

            // The ranges come from Ristretto while the type value sent is Espresso's.
            case Ristretto:
                type = CoffeeType.Espresso;
                coffeParams = GetRistrettoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature);
                break;

            case Doppio:
                type = CoffeeType.Espresso;
                coffeParams = GetDoppioParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature);
                break;

            case Lungo:
                type = CoffeeType.Lungo;
                coffeParams = GetLungoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature);
                break;

            case Americano:
                type = CoffeeType.Americano;
                coffeParams = GetAmericanoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature, parameters.Water);
                break;

            // The ranges come from EspressoMacchiato while the type value sent is Cappuccino's.
            case EspressoMacchiato:
                type = CoffeeType.Cappuccino;
                coffeParams = GetEsspressoMacchiatoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature, parameters.Milk);
                break;

            case Cappuccino:
                type = CoffeeType.Cappuccino;
                coffeParams = GetCappucinoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature, parameters.Milk);
                break;

            case Latte:
                type = CoffeeType.Latte;
                coffeParams = GetLatteParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature, parameters.Milk);
                break;

            case Moccachino:
                type = CoffeeType.Moccachino;
                coffeParams = GetMochaccinoParams(true, parameters.Sugar, parameters.Beans, parameters.Volume, parameters.Temperature, parameters.Milk, parameters.Chocolate);
                break;

            case Chocco:
                type = CoffeeType.Chocco;
                coffeParams = GetChoccoParams(true, parameters.Sugar, parameters.Chocolate);
                break;

            case ChoccoMilk:
                type = CoffeeType.ChoccoMilk;
                coffeParams = GetChoccoMilkParams(true, parameters.Sugar, parameters.Chocolate, parameters.Milk);
                break;
        }

        // Command comes from the request class's own CommandString constant, so the command name
        // is kept in one place.
        MakeCoffeeRequestData makeCoffeeRequestData = new MakeCoffeeRequestData();
        makeCoffeeRequestData.Command = MakeCoffeeRequestData.CommandString;

        MakeCoffeeParameters params = new MakeCoffeeParameters();
        params.TimeStamp = TimeUtils.currentTimeSeconds();
        makeCoffeeRequestData.Params = params;

        makeCoffeeRequestData.Params.UserToken = null;
        // A fresh random UUID per call makes each request distinct. It is returned only inside the
        // JSON, so a caller who later needs GetMakeCoffeeStatusRequestJson must read the UID from
        // that JSON.
        makeCoffeeRequestData.Params.CommandUID = java.util.UUID.randomUUID().toString();

        makeCoffeeRequestData.Params.PaymentType = paymentId;
        // The value sent is the mapped type from the switch, not coftype, which is why Ristretto
        // reaches the machine as Espresso.
        makeCoffeeRequestData.Params.Type = type.getValue();
        makeCoffeeRequestData.Params.WithSugar = false;

        makeCoffeeRequestData.Params.CoffeeParams = coffeParams;

        // Logged in full under the "[JsonSent]" tag before returning.
        String jsonRequest = JsonHelper.toJson(makeCoffeeRequestData);
        Log.d("[JsonSent]", jsonRequest);
        return jsonRequest;
    }

    /**
     * Builds the status query for an earlier make-coffee request identified by commandUID. The
     * string is passed through unchecked, so a null or unknown UID is serialised as given.
     */
    public static String GetMakeCoffeeStatusRequestJson(String commandUID)
    {
        MakeCoffeeStatusRequestData makeCoffeeStatusRequestData = new MakeCoffeeStatusRequestData();

        makeCoffeeStatusRequestData.Command = MakeCoffeeStatusRequestData.CommandString;

        MakeCoffeeStatusRequestParameters params = new MakeCoffeeStatusRequestParameters();
        // Note that this parameter class spells the field Timestamp, while the make-coffee
        // parameters use TimeStamp.
        params.CommandUID = commandUID;
        params.Timestamp = TimeUtils.currentTimeSeconds();

        makeCoffeeStatusRequestData.Params = params;

        return JsonHelper.toJson(makeCoffeeStatusRequestData);
    }

    /**
     * Fills Beans, Volume, Temperature, Milk and Chocolate from the Moccachino ranges. It covers
     * the most fields of any drink, and only Beans is left unrounded.
     */
    public static CoffeeParameters GetMochaccinoParams(boolean percental, int sugar, int beans, int volume, int temp, int milk, int choco)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Temperature), temp);
        coffeParams.Milk = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Milk), milk);
        coffeParams.Chocolate = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Chocolate), choco);

        return coffeParams;
    }

    /**
     * Fills Beans, Volume and Temperature from the Ristretto ranges.
     */
    public static CoffeeParameters GetRistrettoParams(boolean percental, int sugar, int beans, int volume, int temp)
    {
        CoffeeParameters coffeParams;

        coffeParams = new CoffeeParameters();
        coffeParams.Beans = validate(percental, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Ristretto, CoffeeParameters.Type.Beans), beans);
        coffeParams.Volume = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Ristretto, CoffeeParameters.Type.Volume), volume);
        coffeParams.Temperature = validate(percental, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Ristretto, CoffeeParameters.Type.Temperature), temp);

        return coffeParams;
    }

    // Builds the fixed key: the "0" entries at even indices, 32 characters in total
    private static String generateStandardKey()
    {
        // setBTData uses the result as the EncryptionKey of every queued coffee machine.
        StringBuilder stringBuilder = new StringBuilder();
        Map<Integer, String> map = new HashMap<Integer, String>();

        // HashMap accepts null values, so all 64 keys are stored, and keySet().size() below is 64
        // even though half the values are null.
        for (int i = 0; i < 64; i++)
        {
            map.put(i, (i % 2 == 0) ? "0" : null);
        }

        // Stepping by 2 visits only even keys, so none of the null values stored for odd keys are
        // appended.
        for (int i = 0; i < map.keySet().size(); i += 2)
        {
            stringBuilder.append(map.get(i));
        }

        return stringBuilder.toString();
    }

    /**
     * Maps a numeric code back to its constant by a linear scan of values(). For example, 13
     * returns NoCup, while a code that is not defined, such as 99, returns UnknownError rather
     * than null.
     */
    public static ErrorCodes getErrorCode(int codeValue)
    {
        for (ErrorCodes c : ErrorCodes.values())
        {
            if (codeValue == c.value)
            {
                return c;
            }
        }

        return ErrorCodes.UnknownError;
    }

    /**
     * Registers one coffee machine with the connection for Bluetooth use. The call does nothing
     * when the connection, the object or its UUID is null, and no error is reported.
     */
    public static void setBTData(ClientObjDataExtended obj, BaseComboActivity.CarControlConnection carControlConnection)
    {
        // Each call builds a new one-element list, so repeated calls queue the same object again,
        // and the effect of that depends on queueCarData.
        if (carControlConnection != null)
        {
            if (obj != null && obj.UUID != null)
            {
                ArrayList<BTCarControlServiceData> carsToConnect = new ArrayList<>();

                BTCarControlServiceData btCarControlServiceData = new BTCarControlServiceData();
                btCarControlServiceData.ObjId = obj.ObjId;
                btCarControlServiceData.UUID = obj.UUID;
                // Regenerated on every call; the key is the same each time.
                btCarControlServiceData.EncryptionKey = CoffeeHelper.generateStandardKey();
                btCarControlServiceData.ObjInputMap = new ObjInputMapData();
                btCarControlServiceData.BleConnectOnDemand = true;

                carsToConnect.add(btCarControlServiceData);

                // The second list passed is always empty, and the last argument is whatever
                // SelneRiaEngine.isAleL21Device() reports for this device.
                carControlConnection.queueCarData(carsToConnect, new ArrayList<>(), SelneRiaEngine.isAleL21Device());
            }
        }
    }

    // percental: valTest is a percentage of the range; fivePointer: result is rounded to a multiple of 5
    private static int validate(boolean percental, boolean fivePointer, android.util.Pair<Integer, Integer> range, int valTest)
    {
        // Percentage mode rescales into the range, so it can never throw for an in-range
        // percentage. The absolute mode only rounds and range-checks the given value.
        if (percental)
        {
            if ((valTest < 0) || (valTest > 100))
                throw new IllegalArgumentException("Allowed Range: [0, 100], delivered: " + valTest);

            // Linear mapping: with range (20, 100) and valTest 50, interval is 80 and value is 20
            // + 50 × 80 / 100 = 60.0.
            double interval = range.second - range.first;
            double value = range.first + (valTest * interval / 100);

            // Rounds to the nearest multiple of 5. In the example, 60 / 5 gives 12, then 12 × 5
            // gives 60; a value of 3.5 gives round(0.7) = 1, which is 5.
            long roundingHelper = Math.round(value / 5);

            // Without fivePointer, the cast truncates instead of rounding, so 3.5 becomes 3. When
            // range.first is not itself a multiple of 5, rounding can leave the range: range (3,
            // 4) at 0% gives 3.0, which rounds to 5.
            value = fivePointer ? (roundingHelper * 5) : value;
            return (int) value;
        } else
        {
            // Rounds before the range check, so valTest 12 becomes 10 and 13 becomes 15, and the
            // rounded value is what must lie within the range.
            if (fivePointer)
                valTest = Math.round(valTest / 5.0f) * 5;

            // Both bounds are inclusive. A value that only falls outside after rounding, such as
            // 13 against (0, 14), is rejected as 15.
            if (valTest < range.first || valTest > range.second)
                throw new IllegalArgumentException("Allowed Range: [" + range.first + ", " + range.second + "], delivered: " + valTest);

            return valTest;
        }

    }

    /**
     * Receives the outcome of DoRequest and GetCoffeeMachineStatus. Parsed replies and UnknownData
     * arrive through DelayedRunner, while NoBeaconFound and NoData are called straight from the
     * service callback.
     */
    public interface CoffeeMachineDataListener
    {
        public void onMakeCoffeeResponseDataReceived(MakeCoffeeResponseData makeCoffeeResponseData);

        public void onMakeCoffeeResponseStatusDataRecieved(MakeCoffeeStatusResponseData makeCoffeeStatusResponseData);

        /**
         * attemptNum is the value the caller passed to the request, returned unchanged so the
         * caller can decide on a retry.
         */
        public void onError(ErrorCodes errorCode, int attemptNum);

        void onGetCoffeeMachineStatusReceived(GetCoffeMachineStatusResponseData getCoffeMachineStatusResponseData);
    }

    /**
     * Codes the listener and getErrorCode use. NoBeaconFound, NoData and UnknownData are raised by
     * this class, and getErrorCode maps the others from their numbers.
     */
    public enum ErrorCodes
    {
        AuthorizationFailed(1),
        PaymentError(2),
        DeviceError(3),
        IncorrectTime(4),
        MakeCoffeeError(11),
        NoCoffeeYet(12),
        NoCup(13),
        NoBeaconFound(50),
        NoBTConnection(51),
        UnknownData(52),
        NoData(53),
        UnknownError(60);

        /**
         * Public and non-final, so the code looked up by getErrorCode can be changed at runtime.
         */
        public int value;

        ErrorCodes(int value)
        {
            this.value = value;
        }


        /**
         * Returns a Polish user-facing message for each constant.
         */
        @java.lang.Override
        public String toString()
        {
            if (this == AuthorizationFailed)
                return "Błąd autoryzacji";

            if (this == PaymentError)
                return "Błąd płatności";

            if (this == DeviceError)
                return "Błąd urządzenia";

            if (this == IncorrectTime)
                return "Niewłaściwy czas";

            if (this == MakeCoffeeError)
                return "Błąd robienia kawy";

            if (this == NoBeaconFound)
                return "Nie znaleziono urządzenia, jesteś za daleko?";

            if (this == NoData)
                return "Brak danych z urządzenia";

            if (this == NoBTConnection)
                return "Brak połączenia BT";

            if (this == UnknownData)
                return "Otrzymano nierozpoznane dane z urządzenia";

            if (this == NoCup)
                return "Nie podstawiono kubka";

            // NoCoffeeYet and UnknownError have no branch of their own and fall through to this
            // generic message.
            return "Nieznany błąd";
        }
    }
}
