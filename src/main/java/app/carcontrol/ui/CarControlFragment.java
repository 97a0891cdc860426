/*
 * Shows a vehicle's input states as checkboxes and sends remote commands to the vehicle, either
 * through HistoryTasks on the server or through a BTCarControlService over Bluetooth. onCreateView
 * binds every view field and creates the CommandPopup, so it must run before any update or run
 * method is called. setVehicle supplies the vehicle whose id the server commands use; if it is set
 * before the view is created, the vehicle's last state fills the boxes. Box states arrive either
 * as input numbers through setActiveInputs or as flags through updateInputState. Each run method
 * passes commandExecutor.configure a Callable that shows the timeout message, sends one command
 * string and turns the reply into showSuccess or a delayed showFailureAfter.
 */
package app.carcontrol.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import dialogs.DialogHelper;
import app.async.ProgressFragment;
import app.beacon.scan.CommandPopup;
import app.callbacks.ProgressCallback;
import app.dataengine.HistoryTasks;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.services.BTCarControlService;

public class CarControlFragment extends ProgressFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Inflated layout root, returned from onCreateView and reused as the progress container, so
     * the layout's root must be a FrameLayout.
     */
    View rootView;

    /**
     * Status boxes that code sets from vehicle state; onCreateView makes all of them
     * non-clickable, so a tap never flips them.
     */
    CheckBox lockCheckBox = null;
    CheckBox starterLockCheckBox = null;
    CheckBox ignitionCheckBox = null;
    CheckBox engineCheckBox = null;
    CheckBox windowsCheckBox = null;
    CheckBox doorsCheckBox = null;

    /**
     * The input79, input102, input76, input77 and input8388608 boxes are named after the input
     * number that checks them in setActiveInputs; updateInputState always clears them, as it does
     * alarmCheckBox.
     */
    CheckBox dippedBeamCheckBox = null;
    CheckBox hoodCheckBox = null;
    CheckBox input79CheckBox = null;
    CheckBox autoGearboxCheckBox = null;
    CheckBox alarmCheckBox = null;
    CheckBox input102CheckBox = null;
    CheckBox hazardCheckBox = null;
    CheckBox input76CheckBox = null;
    CheckBox input77CheckBox = null;
    CheckBox input8388608CheckBox = null;
    TextView statusText = null;
    TextView distanceText = null;

    /**
     * Created in onCreateView and shared by every run method and by the cancel callables that
     * onCheckedChanged registers; calling a run method before the view exists throws
     * NullPointerException.
     */
    CommandPopup commandExecutor = null;
    /**
     * Null until setVehicle is called; onCheckedChanged does nothing while it is null, and every
     * server command reads its object id when the command runs.
     */
    ClientObjDataExtended vehicle = null;
    /**
     * Free text that appendExtraInput adds to some of the Bluetooth commands.
     */
    EditText extraInput = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        rootView = inflater.inflate(LayoutIds.carControl, container, false);

        lockCheckBox = rootView.findViewById(ViewIds.lockCheckBox);
        starterLockCheckBox = rootView.findViewById(ViewIds.starterLockCheckBox);
        ignitionCheckBox = rootView.findViewById(ViewIds.ignitionCheckBox);
        engineCheckBox = rootView.findViewById(ViewIds.engineCheckBox);
        windowsCheckBox = rootView.findViewById(ViewIds.windowsCheckBox);
        doorsCheckBox = rootView.findViewById(ViewIds.doorsCheckBox);
        dippedBeamCheckBox = rootView.findViewById(ViewIds.dippedBeamCheckBox);
        hoodCheckBox = rootView.findViewById(ViewIds.hoodCheckBox);
        input79CheckBox = rootView.findViewById(ViewIds.input79CheckBox);
        autoGearboxCheckBox = rootView.findViewById(ViewIds.autoGearboxCheckBox);
        alarmCheckBox = rootView.findViewById(ViewIds.alarmCheckBox);
        input102CheckBox = rootView.findViewById(ViewIds.input102CheckBox);
        hazardCheckBox = rootView.findViewById(ViewIds.hazardCheckBox);
        input76CheckBox = rootView.findViewById(ViewIds.input76CheckBox);
        input77CheckBox = rootView.findViewById(ViewIds.input77CheckBox);
        input8388608CheckBox = rootView.findViewById(ViewIds.input8388608CheckBox);
        extraInput = rootView.findViewById(ViewIds.extraInput);

        // Making the boxes non-clickable blocks user toggling, but setChecked still works, so the
        // boxes act as indicators driven only by setActiveInputs, updateInputState and the revert
        // code in onCheckedChanged.
        lockCheckBox.setClickable(false);
        starterLockCheckBox.setClickable(false);
        ignitionCheckBox.setClickable(false);
        engineCheckBox.setClickable(false);
        windowsCheckBox.setClickable(false);
        doorsCheckBox.setClickable(false);
        dippedBeamCheckBox.setClickable(false);
        hoodCheckBox.setClickable(false);
        input79CheckBox.setClickable(false);
        autoGearboxCheckBox.setClickable(false);
        alarmCheckBox.setClickable(false);
        input102CheckBox.setClickable(false);
        hazardCheckBox.setClickable(false);
        input76CheckBox.setClickable(false);
        input77CheckBox.setClickable(false);
        input8388608CheckBox.setClickable(false);

        // Applies the last known inputs when setVehicle ran before the view existed; calls to
        // setActiveInputs made at that earlier time returned early because the boxes were still
        // null.
        if (vehicle != null && vehicle.getLastState() != null) {
            setActiveInputs(vehicle.getLastState().ActiveInputs);
        }

        // Same placeholder that updateDistance shows for a distance that is not positive, so the
        // screen starts as if no distance were known.
        distanceText = rootView.findViewById(ViewIds.distanceText);
        distanceText.setText("--- m");

        statusText = rootView.findViewById(ViewIds.statusText);
        statusText.setText("----");

        // Bound to the hosting activity; a new popup is made on each view creation, replacing any
        // earlier one along with its configuration.
        commandExecutor = new CommandPopup(getActivity());

        return rootView;
    }

    @Override
    protected FrameLayout getProgressContainer() {
        // Casts the inflated root; if the layout root is some other ViewGroup this throws
        // ClassCastException, and before onCreateView it returns null.
        return (FrameLayout)rootView;
    }

    /**
     * Adds the extra field's text after one space unless that text is empty or only whitespace;
     * the text itself is not trimmed. For example "AC 3" with "5" gives "AC 3 5", with " 5" gives
     * "AC 3  5", and with "  " stays "AC 3".
     */
    private String appendExtraInput(String command) {
        String text = extraInput.getText().toString();
        if (!text.trim().equals("")) {
            return command + " " + text;
        }
        return command;
    }

    /**
     * Passing true disables and false enables only the alarm box and the five input-number boxes;
     * the other boxes stay as they are. The change is posted to the UI thread, so any thread may
     * call this, and it is skipped when the fragment has no activity.
     */
    public void setControlsEnabled(final boolean disabled) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each box gets the inverse of the argument.
                    alarmCheckBox.setEnabled(!disabled);
                    input76CheckBox.setEnabled(!disabled);
                    input77CheckBox.setEnabled(!disabled);
                    input79CheckBox.setEnabled(!disabled);
                    input8388608CheckBox.setEnabled(!disabled);
                    input102CheckBox.setEnabled(!disabled);
                }
            });
        }
    }

    /**
     * Copies one Bluetooth input snapshot into the boxes on the UI thread, and does nothing when
     * the fragment is detached. obj is read only when the Runnable runs, and a null obj throws
     * there.
     */
    public void updateInputState(final BTInputStateData obj) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Several flags are stored in negative form, so the box shows the opposite:
                    // IgnitionOff false checks ignition, EngineOff false checks engine, and
                    // WindowsClosed and DoorsClosed likewise.
                    ignitionCheckBox.setChecked(!obj.IgnitionOff);
                    engineCheckBox.setChecked(!obj.EngineOff);
                    starterLockCheckBox.setChecked(obj.StarterLock);

                    // The snapshot carries no flag for the alarm or for the input-number boxes, so
                    // each update clears them.
                    alarmCheckBox.setChecked(false);
                    lockCheckBox.setChecked(obj.LocksOpen);
                    windowsCheckBox.setChecked(!obj.WindowsClosed);
                    input76CheckBox.setChecked(false);
                    input77CheckBox.setChecked(false);
                    doorsCheckBox.setChecked(!obj.DoorsClosed);
                    input79CheckBox.setChecked(false);
                    input8388608CheckBox.setChecked(false);
                    hazardCheckBox.setChecked(obj.HazardLights);
                    dippedBeamCheckBox.setChecked(obj.DippedBeam);
                    input102CheckBox.setChecked(false);
                    hoodCheckBox.setChecked(obj.EngineHoodOpen);

                    // Checked when AutoGearboxStateP is true.
                    autoGearboxCheckBox.setChecked(obj.AutoGearboxStateP);
                }
            });
        }
    }

    /**
     * Only the distance argument is shown; it is formatted with no decimals in the default locale
     * and followed by " m".
     */
    public void updateDistance(String text, final double distance) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A distance of 12.6 shows "13 m" and 0.4 shows "0 m"; zero, negative values
                    // and NaN fail this test and show "--- m".
                    if (distance > 0) {
                        distanceText.setText(String.format("%.0f", distance) + " m");
                    } else {
                        distanceText.setText("--- m");
                    }
                }
            });
        }
    }


    /**
     * Posts the text to the UI thread and does nothing while the fragment has no activity.
     */
    public void setStatusText(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(text);
                }
            });
        }
    }

    /**
     * Only stores the reference; the boxes are not refreshed here, and onCreateView reads it only
     * when the view is built.
     */
    public void setVehicle(ClientObjDataExtended vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Ustawia checkboxy ze wskazaniem aktywnych wejść
     */
    public void setActiveInputs(ArrayList<Integer> activeInputs) {
        // Before onCreateView the boxes are null, so this returns without change; onCreateView
        // later applies the vehicle's last state itself.
        if (ignitionCheckBox == null) {
            return;
        }
        // Each box is checked only when its input number appears in the list, and a null list
        // clears every box. For example, with [5, 74] the ignition and lock boxes are checked and
        // every other box is cleared. indexOf boxes the int and compares by value, so repeated
        // entries change nothing. Unlike the other setters this runs on the calling thread, so it
        // must be called on the UI thread.
        ignitionCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(5)> -1));
        engineCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(6)> -1));
        starterLockCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(13)> -1));
        alarmCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(53)> -1));

        lockCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(74)> -1));
        windowsCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(75)> -1));
        input76CheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(76)> -1));
        input77CheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(77)> -1));
        doorsCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(78)> -1));
        input79CheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(79)> -1));
        // Matched the same way as the small numbers; the list holds Integer values, so this large
        // number compares by value too.
        input8388608CheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(8388608)> -1));
        hazardCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(85)> -1));

        dippedBeamCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(81)> -1));
        input102CheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(102)> -1));
        hoodCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(103)> -1));

        autoGearboxCheckBox.setChecked(activeInputs != null && (activeInputs.indexOf(104)> -1));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

        // Without a vehicle no command can target anything, so the change is ignored and the box
        // keeps its new state.
        if (vehicle == null) {
            return;
        }

        // Only the lock box and the starter-lock box send commands; a change on any other button
        // falls through and does nothing.
        if (buttonView == lockCheckBox) {
            // Registers a revert with the popup that restores the box to its state before this
            // change.
            commandExecutor.setCancelCallable(new Callable<Void>() {
                @Override
                public Void call() {
                    lockCheckBox.setChecked(!isChecked);
                    return null;
                }
            });

            // Checking the box asks which unlock to send: the positive answer sends CU, the
            // neutral answer sends CU1 and cancel only reverts the box.
            if (isChecked == true) {
                DialogHelper.showConfirm(getActivity(), StringIds.unlockModeQuestion, new DialogHelper.Callback() {
                    @Override
                    public void onPositive() {
                        runCentralUnlockServer();
                    }

                    @Override
                    public void onNeutral() {
                        runCentralUnlock1Server();
                    }

                    @Override
                    public void onCancel() {
                        // setChecked calls the registered OnCheckedChangeListener again when the
                        // state changes.
                        lockCheckBox.setChecked(!isChecked);
                    }
                });
            } else {
                // Unchecking locks without asking first.
                runCloseServer();
            }
        } else if (buttonView == starterLockCheckBox) {
            // Same revert pattern as the lock box, applied to the starter-lock box.
            commandExecutor.setCancelCallable(new Callable<Void>() {
                @Override
                public Void call() {
                    starterLockCheckBox.setChecked(!isChecked);
                    return null;
                }
            });

            // Checking sends command "1" and unchecking sends command "2", both by server, with no
            // confirmation.
            if (isChecked == true) {
                runCommand1Server();
            } else {
                runCommand2Server();
            }
        }
    }

    public void runRemoteUnlockServer() {
        // Server form of RU. The label goes to configure and the Callable holds the sending step.
        // The three trailing flags are the same in every run method of this class.
        commandExecutor.configure(vehicle, "RU", new Callable<Void>() {
            @Override
            public Void call() {
                // Shown before sending, so the message is up while the reply is still pending.
                commandExecutor.showTimeoutMessage();
                // Sends the command text with the vehicle's object id; progress reports with any
                // other what value are ignored.
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "RU", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // 91 is the what value that startStringForIdAndValue commands in this
                        // class treat as final.
                        if (what == 91) {
                            if (exception != null) {
                                // A non-null exception means failure, shown after 100 ms; with no
                                // exception success is shown at once.
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                // The Callable's result is null; the outcome is only reported through the popup.
                return null;
            }
        }, false, true, false);
    }

    public void runRemoteUnlockBluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of RU, sent through the given service instead of the server and so
        // without the vehicle's object id.
        commandExecutor.configure(vehicle, "RU", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                // Timeout is 7 * 1000 = 7000, the same for every Bluetooth command here; the extra
                // field's text is appended to RU.
                remoteBtService.sendCommand(appendExtraInput("RU"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        // Only Boolean.TRUE counts as failure; false and null both show success.
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    public void runCommand4Server() {
        // Server form of command "4", same flow as RU and also ending on what 91.
        commandExecutor.configure(vehicle, "4", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                // Sends the plain text "4"; the server forms never append the extra field.
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "4", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    /**
     * Bluetooth form of "4"; unlike RU it is sent without the extra field's text.
     */
    public void runCommand4Bluetooth(final BTCarControlService remoteBtService) {
        commandExecutor.configure(vehicle, "4", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand("4", 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        // A null isTimeout is reported as success here as well.
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runAirCon3Server() {
        // Server form of "AC 3"; the space belongs to the command text that is sent.
        commandExecutor.configure(vehicle, "AC 3", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "AC 3", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // The result is shown only when the what value is 91.
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runAirCon3Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of "AC 3"; with extra text "5" the service receives "AC 3 5".
        commandExecutor.configure(vehicle, "AC 3", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand(appendExtraInput("AC 3"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runAirCon2Server() {
        // Server form of "AC 2", same flow as "AC 3".
        commandExecutor.configure(vehicle, "AC 2", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "AC 2", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // Only the report with what 91 updates the popup.
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    public void runAirCon2Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of "AC 2", with the extra field's text appended.
        commandExecutor.configure(vehicle, "AC 2", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand(appendExtraInput("AC 2"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runAirCon0Server() {
        // Server form of "AC 0", same flow as the other AC commands.
        commandExecutor.configure(vehicle, "AC 0", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "AC 0", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // The result is shown only when the what value is 91.
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    public void runAirCon0Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of "AC 0", with the extra field's text appended.
        commandExecutor.configure(vehicle, "AC 0", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand(appendExtraInput("AC 0"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runAirCon1Server() {
        // Server form of "AC 1", same flow as the other AC commands.
        commandExecutor.configure(vehicle, "AC 1", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "AC 1", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // The result is shown only when the what value is 91.
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runAirCon1Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of "AC 1", with the extra field's text appended.
        commandExecutor.configure(vehicle, "AC 1", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand(appendExtraInput("AC 1"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    /**
     * startCarText takes no command text, and this command ends on what 85 rather than 91. It
     * is reached by unchecking the lock box.
     */
    public void runCloseServer() {
        // "CL" is only the label given to configure; startCarText receives just the object id.
        commandExecutor.configure(vehicle, "CL", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startCarText(vehicle.getObjId(), new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // Reports with other what values, 91 included, are ignored here.
                        if (what == 85) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runCloseBluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of CL, sent without the extra field's text, so unlike the server form the
        // text "CL" itself goes to the vehicle.
        commandExecutor.configure(vehicle, "CL", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand("CL", 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    /**
     * Uses startStarterLockOnGuid; the command ends on what 90. It is reached by checking the starter
     * lock box.
     */
    public void runCommand1Server() {
        // "1" is only the label; startStarterLockOnGuid takes just the object id.
        commandExecutor.configure(vehicle, "1", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStarterLockOnGuid(vehicle.getObjId(), new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // Only the report with what 90 updates the popup.
                        if (what == 90) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runCommand1Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of "1", sent as the bare text with no extra input.
        commandExecutor.configure(vehicle, "1", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand("1", 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        // Boolean.TRUE gives failure after 100 ms; false and null give success.
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runSdServer() {
        // Server form of SD, sent as a string value through startStringForIdAndValue, like RU.
        commandExecutor.configure(vehicle, "SD", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "SD", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // The result is shown only when the what value is 91.
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runSdBluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of SD, with the extra field's text appended.
        commandExecutor.configure(vehicle, "SD", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand(appendExtraInput("SD"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    public void runSeServer() {
        // Server form of SE, same flow as SD.
        commandExecutor.configure(vehicle, "SE", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStringForIdAndValue(vehicle.getObjId(), "SE", new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // The result is shown only when the what value is 91.
                        if (what == 91) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    public void runSeBluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of SE, with the extra field's text appended.
        commandExecutor.configure(vehicle, "SE", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand(appendExtraInput("SE"), 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    /**
     * Uses startCarDetails; the command ends on what 81. It is reached from the positive
     * answer of the unlock question.
     */
    public void runCentralUnlockServer() {
        // "CU" is only the label; startCarDetails takes just the object id.
        commandExecutor.configure(vehicle, "CU", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startCarDetails(vehicle.getObjId(), new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // Only the report with what 81 updates the popup.
                        if (what == 81) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    /**
     * Uses startCarDescription; the command ends on what 83. It is reached from the neutral
     * answer of the unlock question.
     */
    public void runCentralUnlock1Server() {
        // "CU1" is only the label; startCarDescription takes just the object id.
        commandExecutor.configure(vehicle, "CU1", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startCarDescription(vehicle.getObjId(), new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // Only the report with what 83 updates the popup.
                        if (what == 83) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }


    public void runCentralUnlock1Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of CU1, sent without the extra field's text.
        commandExecutor.configure(vehicle, "CU1", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand("CU1", 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runCentralUnlockBluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of CU, sent without the extra field's text.
        commandExecutor.configure(vehicle, "CU", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand("CU", 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        // Boolean.TRUE gives failure after 100 ms; false and null give success.
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    /**
     * Uses startStarterLockOffGuid; the command ends on what 87. It is reached by unchecking the
     * starter lock box.
     */
    public void runCommand2Server() {
        // "2" is only the label; startStarterLockOffGuid takes just the object id.
        commandExecutor.configure(vehicle, "2", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                HistoryTasks.startStarterLockOffGuid(vehicle.getObjId(), new ProgressCallback() {
                    @Override
                    public void onProgress(final Object exception, Integer what) {
                        // Only the report with what 87 updates the popup.
                        if (what == 87) {
                            if (exception != null) {
                                commandExecutor.showFailureAfter(null, null, 100L);
                            } else {
                                commandExecutor.showSuccess(null);
                            }
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

    public void runCommand2Bluetooth(final BTCarControlService remoteBtService) {
        // Bluetooth form of "2", sent as the bare text with no extra input.
        commandExecutor.configure(vehicle, "2", new Callable<Void>() {
            @Override
            public Void call() {
                commandExecutor.showTimeoutMessage();
                remoteBtService.sendCommand("2", 7 * 1000, new BTCarControlService.ResultCallback() {
                    @Override
                    public void onResult(Boolean isTimeout) {
                        // Boolean.TRUE gives failure after 100 ms; false and null give success.
                        if (isTimeout != null && isTimeout == true) {
                            commandExecutor.showFailureAfter(null, null, 100L);
                        } else {
                            commandExecutor.showSuccess(null);
                        }
                    }
                });
                return null;
            }
        }, false, true, false);
    }

}
