/*
 * Sends lock, starter-lock, pilot, battery, scooter and coffee-maker commands to a vehicle object,
 * picks Bluetooth or the internet for each one, and reports how it ended. Each public entry point
 * builds a command string and passes it to one of two starters. startCommand goes through
 * executeCommand's Bluetooth-first choice with delayed retries. startCommandSession goes straight
 * to routeCommand. Both build a CommandPopup whose configured callable starts the work, and both
 * wrap the caller's callback in an ActionCallback that records the medium, times the action and
 * reports it to the server; the static commandPopup field is shared by every startCommand call and
 * backs isBusy.
 */
package app.errors;

import android.app.Activity;
import android.os.Handler;

import dialogs.DialogHelper;
import app.api.SelneRiaEngine;
import base.BaseApplication;
import app.beacon.scan.CommandPopup;
import app.beacons.SessionManager;
import app.res.StringIds;
import callbacks.ResultCallback;

import java.util.Date;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.tools.network.NetworkHelper;

/**
 * Holds only static members and the nested ActionCallback; the state shared across calls is the
 * logger and the popup stored by the last startCommand call.
 */
public class VehicleCommands {
    /**
     * Taken from the application instance when this class is first loaded, so BaseApplication must
     * already exist by then; executeCommand and ActionCallback.onError write to it.
     */
    private static Logger log = BaseApplication.getInstance().getLogger();
    /**
     * Assigned by each startCommand call and read by that call's start callable and by isBusy;
     * popups built in startCommandSession are never stored here.
     */
    private static CommandPopup commandPopup = null;

    /**
     * Sends "BTR 1" as a device command through startCommand, with the before-status check on, the
     * after-status check off and the server not forced; the outcome is reported under the
     * ActivatePilot action. Over the internet it reaches the getActivatePilotGuid branch of
     * routeCommand.
     */
    public static void activatePilot(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        // objData is dereferenced here, so a null object throws before any popup or callback is
        // created.
        AppLog.logInfo("activatePilot " + objData.ObjName);
        String command = "BTR 1";
        startCommand(activity,
                BTCarControlService.CommandType.DeviceCommand,
                shipmentId,
                btServiceConnection,
                command,
                objData,
                iotResultNotificationText,
                true,
                false,
                false,
                new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.ActivatePilot, callback));
    }

    /**
     * Same path as activatePilot with "BTR 0", reported under BlockPilot; over the internet it
     * reaches the getBlockPilotGuid branch and isPilotDeactivated.
     */
    public static void blockPilot(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("blockPilot " + objData.ObjName);
        String command = "BTR 0";
        startCommand(activity,
                BTCarControlService.CommandType.DeviceCommand,
                shipmentId,
                btServiceConnection,
                command,
                objData,
                iotResultNotificationText,
                true,
                false,
                false,
                new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.BlockPilot, callback));
    }

    /**
     * Internet route for one command. Each recognised string first asks the server for a GUID tied
     * to the shipment. If Bluetooth is connected to the object at that point, the raw command is
     * sent over Bluetooth with a 15 s timeout; otherwise the GUID is passed to a server status
     * check. Every outcome is handed to the popup as a callable that then calls callback. A GUID
     * fetch error or a status-check error keeps its own code, while a false or missing state
     * becomes -6.
     */
    private static void routeCommand(BaseComboActivity.CarControlConnection btServiceConnection,
                                     final int objId,
                                     final int shipmentId,
                                     final String command,
                                     final CommandPopup commandPopup,
                                     final CharSequence iotResultNotificationText,
                                     final ActionCallback callback) {
        // Set before branching, so every outcome of this method is reported with the Internet
        // medium, including the Bluetooth sends inside the branches, which do not change it.
        callback.setMedium(ObjActionExecutedParams.Mediums.Internet);
        // Commands are matched by exact string. Any other value, such as "CU" with a non-empty
        // ending or the coffee JSON, has no server route and fails with -6.
        if (command.equals("CU1")) {
            // Branch for the exact string "CU1", which openObjWithStarterLock builds when its
            // ending is null or empty; it uses the open-locks GUID.
            SelneRiaEngine.getOpenLocksGuid(shipmentId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    // Called once the GUID arrives, before either sub-path starts.
                    commandPopup.showTimeoutMessage();
                    // Checked after the server round trip, not when routeCommand was entered, so a
                    // link that connected meanwhile is used.
                    boolean isBtConnected = isBtConnected(btServiceConnection, objId);
                    if (isBtConnected) {
                        // This overload takes only the command, a timeout in milliseconds and a
                        // result callback with no onComplete, so completion for this sub-path
                        // reaches callback only through the GUID callback's onComplete below.
                        btServiceConnection.service.sendCommand(
                                command,
                                15000,
                                new BTCarControlService.ResultCallback() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        // A null result (no answer) and false are handled alike
                                        // here: both end in -6.
                                        if (result != null && result) {
                                            // A true result goes to showFailure with the
                                            // notification text, and the callable given to it
                                            // reports success to callback.
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                    } else {
                        // The open-locks GUID is passed to isObjOpened, which is the same
                        // server call the "CU" branch uses.
                        SelneRiaEngine.isObjOpened(
                            shipmentId,
                            message,
                            new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        // result is unboxed here, so a null Boolean from the
                                        // status check throws instead of reaching the else branch.
                                        if (result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                    // A failed status check passes its own error code on, while a
                                    // false answer above becomes -6.
                                    @Override
                                    public void onError(int errorState) {
                                        commandPopup.showSuccess(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                callback.onError(errorState);
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        callback.onComplete();
                                    }
                                }
                        );
                    }

                }

                // If the GUID cannot be fetched, neither Bluetooth nor the status check runs, and
                // the error code is passed on unchanged.
                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                // Forwarded when the GUID request completes, whichever sub-path onSuccess chose.
                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else if (command.equals("CU")) {
            // Branch for the exact string "CU": it fetches the open-object GUID and, without
            // Bluetooth, confirms through isObjOpened.
            SelneRiaEngine.getOpenObjGuid(shipmentId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    commandPopup.showTimeoutMessage();
                    boolean isBtConnected = isBtConnected(btServiceConnection, objId);
                    // Same Bluetooth-first choice as the "CU1" branch; the device receives the
                    // bare string "CU".
                    if (isBtConnected) {
                        btServiceConnection.service.sendCommand(
                                command,
                                15000,
                                new BTCarControlService.ResultCallback() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result != null && result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                    } else {
                        // Confirms the open with the GUID from getOpenObjGuid; as in the other
                        // branches, only a true answer counts as success.
                        SelneRiaEngine.isObjOpened(
                            shipmentId,
                            message,
                            new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(int errorState) {
                                        commandPopup.showSuccess(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                callback.onError(errorState);
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        callback.onComplete();
                                    }
                                }
                        );
                    }
                }

                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else if (command.equals("2")) {
            // Branch for the exact string "2", sent by openStarterLock; it uses the starter-lock
            // GUID and confirms with isStarterLockOff.
            SelneRiaEngine.getStarterLockOffGuid(shipmentId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    commandPopup.showTimeoutMessage();
                    boolean isBtConnected = isBtConnected(btServiceConnection, objId);
                    if (isBtConnected) {
                        btServiceConnection.service.sendCommand(
                                command,
                                15000,
                                new BTCarControlService.ResultCallback() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result != null && result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                    } else {
                        SelneRiaEngine.isStarterLockOff(
                            shipmentId,
                            message,
                            new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            // A confirmed state on this server path passes null
                                            // instead of the notification text to showFailure,
                                            // unlike the Bluetooth path above, which passes the
                                            // text.
                                            commandPopup.showFailure(null, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(int errorState) {
                                        commandPopup.showSuccess(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                callback.onError(errorState);
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        callback.onComplete();
                                    }
                                }
                        );
                    }
                }

                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else if (command.equals("CL")) {
            // Branch for "CL", sent by closeObj; it uses the close GUID and confirms with
            // isObjClosed.
            SelneRiaEngine.getCloseObjGuid(shipmentId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    commandPopup.showTimeoutMessage();
                    boolean isBtConnected = isBtConnected(btServiceConnection, objId);
                    if (isBtConnected) {
                        btServiceConnection.service.sendCommand(
                                command,
                                15000,
                                new BTCarControlService.ResultCallback() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result != null && result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                    } else {
                        // Asks the server, with the close GUID, whether the object now reports
                        // closed.
                        SelneRiaEngine.isObjClosed(shipmentId, message, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            // As in the starter-lock branch, a confirmed close
                                            // passes null for the notification text.
                                            commandPopup.showFailure(null, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(int errorState) {
                                        commandPopup.showSuccess(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                callback.onError(errorState);
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        // The session's idle hook runs before completion is
                                        // forwarded. This happens only on the server path, not
                                        // after a Bluetooth close.
                                        SessionManager.getInstance().onIdle();
                                        callback.onComplete();
                                    }
                                }
                        );
                    }
                }

                // A failure to get the close GUID ends here without calling the idle hook, which
                // runs only from the status check's onComplete.
                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else if (command.equals("OpenBattery") ||
                   command.equals("CloseBattery") ||
                   command.equals("BeepOn") ||
                   command.equals("BeepOff") ||
                   command.equals("ServiceOn") ||
                   command.equals("ServiceOff") ||
                   command.equals("ScooterOn") ||
                   command.equals("ScooterOff") ||
                   command.equals("EngineOn") ||
                   command.equals("EngineOff")) {
            // Generic IOT branch for the ten listed names, which come from startCommandSession
            // callers such as the battery and scooter methods. The command name itself is sent to
            // getObjCommandGuid, and the returned value is the whole result: no timeout message,
            // no Bluetooth send and no follow-up status check.
            SelneRiaEngine.getObjCommandGuid(shipmentId, command, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // A non-null GUID updates the popup, whose callable then reports success.
                    // Completion arrives through onComplete below.
                    if (result != null) {
                        commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                callback.onSuccess(null);
                                return null;
                            }
                        });
                    } else {
                        // A null GUID is reported as -1, the only place this class uses that code.
                        commandPopup.showSuccess(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                callback.onError(-1);
                                return null;
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else if (command.equals("BTR 1")) {
            // Branch for "BTR 1" from activatePilot; the server check for it is isPilotActivated.
            SelneRiaEngine.getActivatePilotGuid(shipmentId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    commandPopup.showTimeoutMessage();
                    boolean isBtConnected = isBtConnected(btServiceConnection, objId);
                    if (isBtConnected) {
                        // The same 15 s Bluetooth send as in the other branches, written on one
                        // line.
                        btServiceConnection.service.sendCommand(command, 15000, new BTCarControlService.ResultCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result != null && result) {
                                    commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            callback.onSuccess(null);
                                            return null;
                                        }
                                    });
                                } else {
                                    commandPopup.showSuccess(new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            callback.onError(-6);
                                            return null;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Confirms activation with the GUID from getActivatePilotGuid; the
                        // confirmed state passes the notification text, unlike the "2" and "CL"
                        // branches.
                        SelneRiaEngine.isPilotActivated(shipmentId, message, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(int errorState) {
                                        commandPopup.showSuccess(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                callback.onError(errorState);
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        callback.onComplete();
                                    }
                                });
                    }
                }

                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else if (command.equals("BTR 0")) {
            // Branch for "BTR 0" from blockPilot; it fetches the block GUID and confirms through
            // isPilotDeactivated.
            SelneRiaEngine.getBlockPilotGuid(shipmentId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    commandPopup.showTimeoutMessage();
                    boolean isBtConnected = isBtConnected(btServiceConnection, objId);
                    if (isBtConnected) {
                        btServiceConnection.service.sendCommand(command, 15000, new BTCarControlService.ResultCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result != null && result) {
                                    commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            callback.onSuccess(null);
                                            return null;
                                        }
                                    });
                                } else {
                                    commandPopup.showSuccess(new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            callback.onError(-6);
                                            return null;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Without Bluetooth, only a true answer from this check is reported as
                        // success; false gives -6.
                        SelneRiaEngine.isPilotDeactivated(shipmentId, message, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            commandPopup.showFailure(iotResultNotificationText, new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onSuccess(null);
                                                    return null;
                                                }
                                            });
                                        } else {
                                            commandPopup.showSuccess(new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    callback.onError(-6);
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(int errorState) {
                                        commandPopup.showSuccess(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                callback.onError(errorState);
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        callback.onComplete();
                                    }
                                });
                    }
                }

                @Override
                public void onError(int errorState) {
                    commandPopup.showSuccess(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onError(errorState);
                            return null;
                        }
                    });
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        } else {
            // No server route for this command: it fails as an unsent command (-6).
            commandPopup.showSuccess(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // onComplete is called in the same callable because no server request was
                    // started that could deliver it later.
                    callback.onError(-6);
                    callback.onComplete();
                    return null;
                }
            });
        }
    }

    /**
     * Sends "CloseBattery" through startCommandSession, so it skips executeCommand's Bluetooth
     * check and retries and goes straight to routeCommand's generic IOT branch. Both status checks
     * are on and the server is not forced; like every session, it is reported under the Open
     * action.
     */
    public static void closeBatteryCover(Activity activity,
                                         BaseComboActivity.CarControlConnection btServiceConnection,
                                         int shipmentId,
                                         ClientObjDataExtended objData,
                                         CharSequence iotResultNotificationText,
                                         ResultCallback<Void> callback) {
        AppLog.logInfo("closeBatteryCover " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false,
                callback, "CloseBattery");
    }

    /**
     * Sends "CL" through startCommand with the caller's three check flags, reported under the
     * Close action. Without Bluetooth, the internet route's status check also triggers the session
     * manager's idle hook when it completes.
     */
    public static void closeObj(Activity activity,
                                BaseComboActivity.CarControlConnection btServiceConnection,
                                int shipmentId,
                                ClientObjDataExtended objData,
                                CharSequence iotResultNotificationText,
                                boolean checkBeforeCloseStatus,
                                boolean checkAfterCloseStatus,
                                boolean forceSelneRiaServer,
                                ResultCallback<Void> callback) {
        AppLog.logInfo("closeObj " + objData.ObjName);
        String command = "CL";
        startCommand(activity,
                BTCarControlService.CommandType.DeviceCommand,
                shipmentId,
                btServiceConnection,
                command,
                objData,
                iotResultNotificationText,
                checkBeforeCloseStatus,
                checkAfterCloseStatus,
                forceSelneRiaServer,
                new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.Close, callback));
    }

    /**
     * Picks the medium for one attempt. A connected Bluetooth link is used directly. A Bluetooth
     * service in the GattClient state with retries left causes a 3 s wait and another attempt.
     * Otherwise the internet route is used when online, and the attempt fails when offline.
     * maxRetries counts the delayed attempts still allowed. Every outcome decided here sets the
     * medium and then calls onSuccess or onError followed by onComplete.
     */
    private static void executeCommand(final BTCarControlService.CommandType commandType,
                                       final int objId,
                                       final int shipmentId,
                                       final BaseComboActivity.CarControlConnection btServiceConnection,
                                       final String command,
                                       final CharSequence iotResultNotificationText,
                                       final int maxRetries,
                                       final CommandPopup popup,
                                       final ActionCallback callback) {
        // A null connection and a connection with no service both count as no Bluetooth, which
        // leaves only the online check to decide.
        final BTCarControlService btService = btServiceConnection != null ? btServiceConnection.service : null;
        if (btService != null && btService.isConnected(objId)) {
            log.info("Execute command with BT: " + command);
            // This overload takes the object id, the 15 s timeout, the command type (device or
            // coffee machine) and a false flag; the trailing null is passed as given.
            btService.sendCommand(
                    objId,
                    command,
                15000,
                commandType,
                false,
                new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        // The three results map to three outcomes: null becomes -9, false becomes
                        // -105, and true is a success.
                        if (result == null) {
                            popup.showSuccess(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    callback.setMedium(ObjActionExecutedParams.Mediums.BT);
                                    callback.onError(-9);
                                    callback.onComplete();
                                    return null;
                                }
                            });
                        } else if (result) {
                            // Success goes through showFailureAfter with the notification text and
                            // a 50 ms argument; its callable reports success with the BT medium
                            // and then completes.
                            popup.showFailureAfter(iotResultNotificationText, new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    callback.setMedium(ObjActionExecutedParams.Mediums.BT);
                                    callback.onSuccess(null);
                                    callback.onComplete();
                                    return null;
                                }
                            }, 50L);
                        } else {
                            popup.showSuccess(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    callback.setMedium(ObjActionExecutedParams.Mediums.BT);
                                    callback.onError(-105);
                                    callback.onComplete();
                                    return null;
                                }
                            });
                        }
                    }
                },
                null);
        } else if (btService != null && btService.getServiceState() == BTCarControlService.ServiceState.GattClient && maxRetries > 0) {
            // Wait for the BT connection; once online, the next attempt goes over the internet
            new Handler().postDelayed(
                    new Runnable() {
                        // The Handler was created with no Looper argument, so this runs later on
                        // the thread that called executeCommand, which must have a Looper. Even an
                        // online device waits these 3 s if the first attempt finds the GattClient
                        // state with retries left.
                        @Override
                        public void run() {
                            // The retry budget is worked out when the delayed run fires. If the
                            // device is online then, it passes 0, so the next attempt skips the
                            // waiting branch and uses the internet unless Bluetooth connected
                            // meanwhile; if offline, it passes one fewer. Example, starting from
                            // startCommand's 5 and staying offline: attempts run with 4, 3, 2, 1
                            // and 0 at about 3 s intervals. The attempt with 0, about 15 s in,
                            // ends in the failure branch with -9 if the service is still in
                            // GattClient.
                            executeCommand(
                                commandType,
                                objId,
                                shipmentId,
                                btServiceConnection,
                                command,
                                iotResultNotificationText,
                                NetworkHelper.IsOnline(popup.getActivity()) ? 0 : maxRetries - 1,
                                popup,
                                callback
                            );
                        }
                    },
                    3000L);
        } else if (NetworkHelper.IsOnline(popup.getActivity())) {
            // Reached when Bluetooth is not connected and either the service is not in GattClient
            // or no retries are left; routeCommand sets the Internet medium itself.
            log.info("Execute command with internet: " + command);
            routeCommand(btServiceConnection, objId, shipmentId, command, popup, iotResultNotificationText, callback);
        } else {
            log.error("Command execution failed due to no internet nor bt");
            popup.showSuccess(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    callback.setMedium(ObjActionExecutedParams.Mediums.Unknown);
                    // -9 means the service was still in the GattClient state; -4 covers no
                    // Bluetooth service at all or a service in any other state.
                    callback.onError(btService != null && btService.getServiceState() == BTCarControlService.ServiceState.GattClient
                            ? -9
                            : -4);
                    callback.onComplete();
                    return null;
                }
            });
        }
    }

    /**
     * Works like startCommand but without executeCommand. When the popup runs the callable, it
     * calls showTimeoutAfter with 100 ms and then routeCommand, so there is no Bluetooth attempt
     * before the GUID fetch and no retry. The popup stays local and is never stored in
     * commandPopup, so isBusy does not see it. Every session reports under the Open action,
     * whatever defaultCommand is.
     */
    private static void startCommandSession(final Activity activity,
                                            final BaseComboActivity.CarControlConnection btServiceConnection,
                                            final int shipmentId,
                                            final ClientObjDataExtended objData,
                                            final CharSequence iotResultNotificationText,
                                            final boolean checkBeforeCloseStatus,
                                            final boolean checkAfterCloseStatus,
                                            final boolean forceSelneRiaServer,
                                            final ResultCallback<Void> callback,
                                            final String defaultCommand) {
        // Local popup, captured by the callable below, which shows its timeout and passes it to
        // routeCommand.
        final CommandPopup popup = new CommandPopup(activity);
        popup.configure(
                objData,
                defaultCommand,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        popup.showTimeoutAfter(100L);
                        // The ActionCallback is built only when the callable runs, so its timer
                        // starts here rather than when the public method was called.
                        routeCommand(
                                btServiceConnection,
                                objData.ObjId,
                                shipmentId,
                                defaultCommand,
                                popup,
                                iotResultNotificationText,
                                new ActionCallback(activity, objData.ObjId, shipmentId, ObjActionExecutedParams.Actions.Open, callback));
                        return null;
                    }
                },
                checkBeforeCloseStatus,
                checkAfterCloseStatus,
                forceSelneRiaServer
        );
    }

    /**
     * Sends "OpenBattery" through a session with both status checks on and the server not forced;
     * over the internet it goes to the generic IOT branch.
     */
    public static void openBatteryCover(Activity activity,
                                        BaseComboActivity.CarControlConnection btServiceConnection,
                                        int shipmentId,
                                        ClientObjDataExtended objData,
                                        CharSequence iotResultNotificationText,
                                        ResultCallback<Void> callback) {
        AppLog.logInfo("openBatteryCover " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false,
                callback, "OpenBattery");
    }

    /**
     * Picks the path by object kind. A coffee machine gets a make-coffee JSON request sent as a
     * CoffeeMachineCommand under the MakeCoffee action. An IOT object goes through
     * startCommandSession. Anything else sends "CU" plus the optional ending through startCommand
     * under the Open action. A null ending adds nothing.
     */
    public static void openObj(Activity activity,
                               BaseComboActivity.CarControlConnection btServiceConnection,
                               int shipmentId,
                               ClientObjDataExtended objData,
                               CharSequence iotResultNotificationText,
                               boolean checkBeforeCloseStatus,
                               boolean checkAfterCloseStatus,
                               boolean forceSelneRiaServer,
                               ResultCallback<Void> callback,
                               String subCommandEnding) {
        AppLog.logInfo("openObj " + objData.ObjName);
        if (objData.isCoffeeMachine()) {
            // The order values are fixed here: bar 0, Americano, and the Americano parameter set
            // built below, passed as given; the user id comes from the engine's current user data.
            int barId = 0;
            CoffeeType coffeeType = CoffeeType.Americano;
            String command = CoffeeHelper.GetMakeCoffeeRequestJson(SelneRiaEngine.getUserData().UserId, barId, coffeeType,
                    CoffeeHelper.GetAmericanoParams(true, 10, 10, 10, 10, 10));
            startCommand(
                    activity,
                    BTCarControlService.CommandType.CoffeeMachineCommand,
                    shipmentId,
                    btServiceConnection,
                    command,
                    objData,
                    iotResultNotificationText,
                    checkBeforeCloseStatus,
                    checkAfterCloseStatus,
                    forceSelneRiaServer,
                    new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.MakeCoffee, callback));
        } else if (objData.isIOT()) {
            // IOT objects go through startCommandSession. routeCommand matches only "CU" exactly,
            // so a non-null, non-empty ending has no server route there and fails.
            startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, checkBeforeCloseStatus, checkAfterCloseStatus,
                    forceSelneRiaServer, callback, "CU" + (subCommandEnding != null ? subCommandEnding : ""));
        } else {
            // A null or empty ending gives exactly "CU"; any other ending is appended unchanged,
            // so "5" gives "CU5", which Bluetooth sends as is.
            String command = "CU" + (subCommandEnding != null ? subCommandEnding : "");
            startCommand(
                    activity,
                    BTCarControlService.CommandType.DeviceCommand,
                    shipmentId,
                    btServiceConnection,
                    command,
                    objData,
                    iotResultNotificationText,
                    checkBeforeCloseStatus,
                    checkAfterCloseStatus,
                    forceSelneRiaServer,
                    new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.Open, callback));
        }
    }

    /**
     * A beacon relay gets a plain "CU" open reported as Open. An IOT object gets a "CU" session.
     * Anything else gets "CU1" plus the ending, reported as OpenLocksAndStarterLock, which over
     * the internet reaches the open-locks branch only when the ending is null or empty.
     */
    public static void openObjWithStarterLock(Activity activity,
                                              BaseComboActivity.CarControlConnection btServiceConnection,
                                              int shipmentId,
                                              ClientObjDataExtended objData,
                                              CharSequence iotResultNotificationText,
                                              boolean checkBeforeCloseStatus,
                                              boolean checkAfterCloseStatus,
                                              boolean forceSelneRiaServer,
                                              ResultCallback<Void> callback,
                                              String subCommandEnding) {
        AppLog.logInfo("openObjWithStarterLock " + objData.ObjName);
        // Checked before isIOT, so an object that is both a beacon relay and IOT takes this
        // startCommand path.
        if (objData.isBeaconRelay()) {
            String command = "CU" + (subCommandEnding != null ? subCommandEnding : "");
            startCommand(
                    activity,
                    BTCarControlService.CommandType.DeviceCommand,
                    shipmentId,
                    btServiceConnection,
                    command,
                    objData,
                    iotResultNotificationText,
                    checkBeforeCloseStatus,
                    checkAfterCloseStatus,
                    forceSelneRiaServer,
                    new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.Open, callback));
        } else {
            if (objData.isIOT()) {
                startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, checkBeforeCloseStatus, checkAfterCloseStatus,
                        forceSelneRiaServer, callback, "CU" + (subCommandEnding != null ? subCommandEnding : ""));
            } else {
                // Example: a null ending gives "CU1", while ending "A" gives "CU1A", which
                // Bluetooth sends as is.
                String command = "CU1" + (subCommandEnding != null ? subCommandEnding : "");
                startCommand(
                        activity,
                        BTCarControlService.CommandType.DeviceCommand,
                        shipmentId,
                        btServiceConnection,
                        command,
                        objData,
                        iotResultNotificationText,
                        checkBeforeCloseStatus,
                        checkAfterCloseStatus,
                        forceSelneRiaServer,
                        new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.OpenLocksAndStarterLock, callback));
            }
        }
    }

    /**
     * A beacon relay reports success and completion at once, with no popup, no command and no
     * server report, because callback is not wrapped in an ActionCallback; a null callback is
     * skipped. IOT objects send "2" through a session, and other objects send it through
     * startCommand under OpenStarterLock.
     */
    public static void openStarterLock(Activity activity,
                                       BaseComboActivity.CarControlConnection btServiceConnection,
                                       int shipmentId,
                                       ClientObjDataExtended objData,
                                       CharSequence iotResultNotificationText,
                                       boolean checkBeforeCloseStatus,
                                       boolean checkAfterCloseStatus,
                                       boolean forceSelneRiaServer,
                                       ResultCallback<Void> callback) {
        AppLog.logInfo("openStarterLock " + objData.ObjName);
        if (objData.isBeaconRelay()) {
            if (callback != null) {
                callback.onSuccess(null);
                callback.onComplete();
            }
        } else {
            // For IOT objects the session reports under Open rather than OpenStarterLock, because
            // startCommandSession always uses Open.
            if (objData.isIOT()) {
                startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, checkBeforeCloseStatus, checkAfterCloseStatus,
                        forceSelneRiaServer, callback, "2");
            } else {
                String command = "2";
                startCommand(
                        activity,
                        BTCarControlService.CommandType.DeviceCommand,
                        shipmentId,
                        btServiceConnection,
                        command,
                        objData,
                        iotResultNotificationText,
                        checkBeforeCloseStatus,
                        checkAfterCloseStatus,
                        forceSelneRiaServer,
                        new ActionCallback(activity, objData.ObjId, shipmentId, pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions.OpenStarterLock, callback));
            }
        }
    }

    /**
     * Sends "BeepOn" through a session with both status checks on and the server not forced,
     * reaching the generic IOT branch.
     */
    public static void scooterBeepOn(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("scooterBeepOn " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "BeepOn");
    }

    /**
     * Sends "EngineOff" through a session with fixed flags: both checks on and the server not
     * forced.
     */
    public static void scooterEngineOff(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("scooterEngineOff " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "EngineOff");
    }

    /**
     * Sends "EngineOn" through a session with the same fixed flags as the other scooter methods.
     */
    public static void scooterEngineOn(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("scooterEngineOn " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "EngineOn");
    }

    /**
     * Sends "ScooterOff" through a session; the outcome depends only on whether getObjCommandGuid
     * returns a non-null value.
     */
    public static void scooterOff(Activity activity,
                                BaseComboActivity.CarControlConnection btServiceConnection,
                                int shipmentId,
                                ClientObjDataExtended objData,
                                CharSequence iotResultNotificationText,
                                ResultCallback<Void> callback) {
        AppLog.logInfo("scooterOff " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "ScooterOff");
    }

    /**
     * Sends "ScooterOn" through a session with both checks on and the server not forced.
     */
    public static void scooterOn(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("scooterOn " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "ScooterOn");
    }

    /**
     * Sends "ServiceOff" through a session with the same fixed flags.
     */
    public static void scooterServiceOff(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("scooterServiceOff " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "ServiceOff");
    }

    /**
     * Sends "ServiceOn" through a session with the same fixed flags.
     */
    public static void scooterServiceOn(Activity activity,
                                 BaseComboActivity.CarControlConnection btServiceConnection,
                                 int shipmentId,
                                 ClientObjDataExtended objData,
                                 CharSequence iotResultNotificationText,
                                 ResultCallback<Void> callback) {
        AppLog.logInfo("scooterServiceOn " + objData.ObjName);
        startCommandSession(activity, btServiceConnection, shipmentId, objData, iotResultNotificationText, true, true, false, callback, "ServiceOn");
    }

    /**
     * Builds a new popup, stores it in the shared commandPopup field, and configures it with the
     * object, the command text, a start callable and the three check flags. The callable calls
     * showTimeoutAfter with 100 ms and then starts executeCommand with 5 delayed retries. The
     * ActionCallback was built by the caller, so its timer also covers the time before the popup
     * starts the work.
     */
    private static void startCommand(Activity activity,
                                     BTCarControlService.CommandType commandType,
                                     final int shipmentId,
                                     final BaseComboActivity.CarControlConnection btServiceConnection,
                                     final String command,
                                     final ClientObjDataExtended objData,
                                     final CharSequence iotResultNotificationText,
                                     final boolean checkBeforeCloseStatus,
                                     final boolean checkAfterCloseStatus,
                                     final boolean forceSelneRiaServer,
                                     final ActionCallback callback) {
        // Overwrites any earlier popup reference, so isBusy then reflects only this one.
        commandPopup = new CommandPopup(activity);
        commandPopup.configure(
                objData,
                command,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Reads the static field when it runs, so it acts on whichever popup
                        // startCommand stored last.
                        commandPopup.showTimeoutAfter(100L);
                        executeCommand(commandType, objData.getObjId(), shipmentId, btServiceConnection, command, iotResultNotificationText, 5, commandPopup, callback);
                        return null;
                    }
                },
                checkBeforeCloseStatus,
                checkAfterCloseStatus,
                forceSelneRiaServer
        );
    }

    /**
     * False for a null connection, a null service or an object that is not connected; routeCommand
     * calls it after each GUID arrives.
     */
    protected static boolean isBtConnected(BaseComboActivity.CarControlConnection btServiceConnection, int objId) {
        return btServiceConnection != null && btServiceConnection.service != null && btServiceConnection.service.isConnected(objId);
    }

    /**
     * True only while the popup stored by the latest startCommand call is showing; false before
     * any such call.
     */
    public static boolean isBusy() {
        return commandPopup != null && commandPopup.isShowing();
    }

    /**
     * Wraps the caller's callback. It remembers the action and ids, starts a timer at construction
     * and holds the medium set by executeCommand or routeCommand. On success or error it reports
     * the action, result, medium and elapsed milliseconds to the server before forwarding. The
     * wrapped callback may be null: forwarding is then skipped, but reporting still happens.
     */
    public static class ActionCallback implements ResultCallback<Void> {
        /**
         * Null until setMedium is called; whatever it holds at the outcome is what gets reported.
         */
        private ObjActionExecutedParams.Mediums medium;
        private int shipmentId;
        private int objId;
        private ResultCallback<Void> callback;
        private ObjActionExecutedParams.Actions action;
        private Activity activity;
        /**
         * Elapsed time is now minus this value, in milliseconds; for example, an error 2500 ms
         * after construction is reported as 2500.
         */
        private Date startTime;

        public ActionCallback(Activity activity, int objId, int shipmentId, ObjActionExecutedParams.Actions action, ResultCallback<Void> callback) {
            this.activity = activity;
            this.callback = callback;
            this.objId = objId;
            this.shipmentId = shipmentId;
            this.action = action;
            this.startTime = new Date();
        }

        /**
         * Reports the Error result before forwarding errorState; the error code itself is not part
         * of the report.
         */
        public void onError(int errorState) {
            log.info("Error in LocksHelper action: " + action + ", medium: " + medium +
                ", shipmentId: " + shipmentId + ", objId: " + objId);

            ObjActionExecutedParams.Results result = ObjActionExecutedParams.Results.Error;
            SelneRiaEngine.reportObjAction(
                    shipmentId,
                    objId,
                    action,
                    result,
                    medium,
                    new Date().getTime() - startTime.getTime(), /* timeTaken */
                    null);

            if (callback != null) callback.onError(errorState);
        }

        /**
         * Completion is only forwarded; nothing is reported for it.
         */
        public void onComplete() {
            if (callback != null) callback.onComplete();
        }

        /**
         * The serviceman dialog appears only when the activity is not finishing, a user is logged
         * in with the serviceman flag, the medium is Internet, and the action's value lies between
         * those of Open and OpenStarterLock inclusive, so Bluetooth successes never show it. The
         * success report and the forwarding happen in every case.
         */
        public void onSuccess(Void result) {
            if (!activity.isFinishing()) {
                if (SessionManager.getInstance().isLoggedIn() &&
                    SessionManager.getInstance().getUserData().IsSelneRiaServiceman &&
                    medium == ObjActionExecutedParams.Mediums.Internet &&
                    action.value >= ObjActionExecutedParams.Actions.Open.value && action.value <= ObjActionExecutedParams.Actions.OpenStarterLock.value) {
                    DialogHelper.showDialog(
                        activity,
                        StringIds.servicemanInfoTitle,
                        StringIds.servicemanInfoMessage,
                        StringIds.servicemanInfoButton,
                        null);
                }
            }

            ObjActionExecutedParams.Results outcome = ObjActionExecutedParams.Results.Success;
            SelneRiaEngine.reportObjAction(
                    shipmentId,
                    objId,
                    action,
                    outcome,
                    medium,
                    new Date().getTime() - startTime.getTime(), /* timeTaken */
                    null);

            // The dialog does not block this: the wrapped callback gets success right after the
            // report is requested.
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        /**
         * Called before each outcome by executeCommand and routeCommand; a later call overwrites
         * an earlier one.
         */
        public void setMedium(ObjActionExecutedParams.Mediums medium) {
            this.medium = medium;
        }
    }
}
