/*
 * Applies one activity result to MainActivity. The constructor captures the request code, result
 * code and returned Intent. When this object runs as a SelneRiaEngine ready callback, execute
 * branches in three stages: first on request code 110 whatever the result code, then on the
 * request code for RESULT_OK results, then on a few request codes for any other result. Branches
 * set activity fields such as initialZoomPending, lastObjSelectedDate and dataLayer, refresh rents
 * through the rent controller, or select an object. Some branches hand the rest of the work to
 * ReservationLoadRunnable, RentStateCallback or ObjStateCallback, which read activity and
 * resultIntent back through this handler after execute returns.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.beacons.SessionManager;
import app.booking.BookingState;
import app.fragments.ObjStateFragment;

import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

/**
 * Holds the values of one activity result. The fields are package-visible and final because the
 * callbacks and the runnable created here read activity and resultIntent later.
 */
class ActivityResultHandler implements SelneRiaEngine.ReadyCallback {
    final MainActivity activity;
    final int requestCode;
    final Intent resultIntent;
    final int resultCode;

    ActivityResultHandler(MainActivity activity, int requestCode, Intent resultIntent, int resultCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.resultIntent = resultIntent;
        this.resultCode = resultCode;
    }

    @Override
    public void execute() {
        // Code 110 is checked before the result code, so the returned OrderFiltering is stored
        // even when the result is not OK. Only an OK result goes on to read the chosen order, and
        // an order for which isInProgress is true is not shown.
        if (requestCode == 110) {
            activity.orderFilter = (OrderFiltering)resultIntent.getSerializableExtra("SERVICE_ORDER_FILTERING_KEY");

            if (resultCode == Activity.RESULT_OK) {
                final ClientServiceOrder order = (ClientServiceOrder) resultIntent
                        .getSerializableExtra("SELECTED_SERVICE_ORDER_ID_KEY");

                if (!order.isInProgress()) {
                    activity.showOrder(order);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // The -1 default means nothing was picked; only positive ids select an object,
                // after lastObjSelectedDate is updated.
                if (resultIntent.getExtras().getInt("PICKED_OBJ_KEY", -1) > 0) {
                    activity.lastObjSelectedDate = DateHelper.Now();
                    activity.selectObj(SessionManager.getInstance().getObj(resultIntent.getExtras().getInt("PICKED_OBJ_KEY")),
                                       null, false, true, true);
                }
            } else if (requestCode == 304) {
                // An OK 304 marks the next zoom as pending and reloads rents. The non-OK 304
                // branch further down instead removes the trip overlay and moves the camera.
                activity.initialZoomPending = true;
                activity.getRentController().refreshRents(true);
            } else if (requestCode == 1) {
                activity.getRentController().refreshRents(true);
            } else if (requestCode == 2) {
                // If the application's configured main activity class is MainActivity or a
                // subclass of it, rents are refreshed in place; otherwise the activity navigates
                // to the reservation list.
                if (MainActivity.class.isAssignableFrom(BaseApplication.getInstance2().getMainActivityClass())) {
                    activity.getRentController().refreshRents(true);
                } else {
                    activity.navigateToReservationList();
                }
            } else if (requestCode == 302) {
                // The overlay is removed only when both activeTrip and dataLayer exist. dataLayer
                // is then nulled, so the non-OK 304 branch, which makes the same check, does not
                // remove it again.
                if (activity.activeTrip != null && activity.dataLayer != null) {
                    activity.activeTrip.removeItem(activity.dataLayer, true);
                    activity.dataLayer = null;
                }
                if (MainActivity.class.isAssignableFrom(BaseApplication.getInstance2().getMainActivityClass())) {
                    activity.getRentController().refreshRents(true);
                } else {
                    activity.navigateToReservationList();
                }
            } else if (requestCode == 1102) {
                // Rents are refreshed first, and then the returned intent decides the selection.
                // The closest-object flag selects with a null object; otherwise the rent data or
                // the reservation data picks the object, and lastObjSelectedDate is stamped.
                activity.getRentController().refreshRents(true);
                if (resultIntent != null) {
                    if (resultIntent.getBooleanExtra("SELECT_CLOSEST_OBJ_DATA_KEY", false)) {
                        activity.selectObj(null, null, false, true, true);
                    } else {
                        activity.lastObjSelectedDate = DateHelper.Now();
                        final RentData rentData = (RentData) resultIntent.getSerializableExtra("RENT_DATA_KEY");
                        final ReservationData reservationData = (ReservationData) resultIntent.getSerializableExtra("RESERVATION_DATA_KEY");
                        // With no rent data, selection is deferred through runWhenReady, because
                        // ReservationLoadRunnable looks up the rent by ShipmentId in the
                        // controller's rent data. With rent data, the object named by
                        // reservationData.ObjId is selected at once.
                        if (null == rentData) {
                            activity.getRentController().runWhenReady(new ReservationLoadRunnable(this, reservationData));
                        } else {
                            activity.selectObj(SessionManager.getInstance().getObj(reservationData.ObjId), rentData, false, true, true);
                        }
                    }
                }
            } else if (requestCode == 107) {
                // initialZoomPending is cleared before any selection made in this branch.
                activity.initialZoomPending = false;

                // If nothing is selected, the object whose id equals BookingState's getQuantity
                // value is selected first. The estimated-cost panel opens only if a selection
                // exists after that step, and the picked place is applied in either case.
                if (null == activity.selectedObj) {
                    activity.selectObj(SessionManager.getInstance().getObj(BookingState.getInstance().getQuantity()), null, true, true, true);
                }

                if (null != activity.selectedObj) {
                    activity.showEstimatedCostPanel(false);
                }

                // Places SDK: reads the picked place from the autocomplete result intent.
                activity.estimatedCostView.selectPlace(BasicPlaceAutocomplete.getPlaceFromIntent(resultIntent));
            } else if (requestCode == 109) {
                // There are two paths. If sharing types came back, the type view is updated; then,
                // if the returned id resolves to an object, that object is reselected and rents
                // are refreshed. Otherwise, an id that resolves on its own is selected, and that
                // object's own sharing type is checked in the view.
                if (resultIntent.getSerializableExtra("SELECTED_OBJ_SHARING_TYPES_KEY") != null) {
                    activity.objTypeSelectionView.setSelectedTypes((ArrayList<ObjSharingType>) resultIntent.getSerializableExtra("SELECTED_OBJ_SHARING_TYPES_KEY"));
                    // -1 is the default when the intent has no id extra. Selection happens only
                    // when getObj returns non-null.
                    ClientObjDataExtended object = SessionManager.getInstance().getObj(
                            resultIntent.getIntExtra("SELECTED_OBJ_ID_KEY", -1));

                    if (null != object) {
                        // The current rentData is kept only when the returned object is the same
                        // reference as selectedObj; any other object is selected with null rent
                        // data.
                        activity.selectObj(object, object == activity.selectedObj ? activity.rentData : null, false, true, true);
                        activity.getRentController().refreshRents(true);
                    }
                } else if (SessionManager.getInstance().getObj(resultIntent.getIntExtra("SELECTED_OBJ_ID_KEY", -1)) != null) {
                    ClientObjDataExtended object = SessionManager.getInstance().getObj(
                            resultIntent.getIntExtra("SELECTED_OBJ_ID_KEY", -1));

                    if (null != object) {
                        activity.selectObj(object, object == activity.selectedObj ? activity.rentData : null, false, true, true);
                        activity.objTypeSelectionView.checkType(ObjSharingType.fromInteger(object.ObjSharingTypeValue));
                    }
                }
            } else if (requestCode == 301) {
                activity.navigateToReservationList();
            } else if (requestCode == 5) {
                activity.initialZoomPending = true;
            } else if (requestCode == 801) {
                // 801 switches the view to Obj mode and marks the next zoom as pending.
                activity.setMode(MainActivity.ViewMode.Obj);
                activity.initialZoomPending = true;
            } else if (requestCode == 702
                    || requestCode == 703 ||
                    requestCode == 704) {
                // Codes 702, 703 and 704 share one ConditionState result. When the question's
                // IsDescriptionCheckedExclusive is set, Checked is cleared on this local state.
                // Code 702 passes this local state on, while 703 and 704 read the state from the
                // intent again.
                ConditionState state = (ConditionState) resultIntent.getSerializableExtra("CONDITION_STATE_RESULT_KEY");

                if (((ObjStateQuestion)resultIntent.getSerializableExtra("QUESTION_KEY")).IsDescriptionCheckedExclusive) {
                    state.Checked = false;
                }
                
                if (requestCode == 702) {
                    // The fragment is looked up by its tag and is updated only if
                    // findFragmentByTag returns it.
                    ObjStateFragment questionnaireFragment = (ObjStateFragment) activity.getSupportFragmentManager()
                            .findFragmentByTag("SimpleQuestionnaireDialogFragment");
                    if (questionnaireFragment != null) {
                        questionnaireFragment.updateConditionState(state, true);
                    }
                } else if (requestCode == 703) {
                    // Code 703 finishes through RentStateCallback, which cancels the reservation.
                    // Code 704 finishes through ObjStateCallback, which reports a problem. Both
                    // read EXTRAS_KEY from resultIntent after the state has been collected.
                    activity.collectConditionState((ObjStateQuestion) resultIntent.getSerializableExtra("QUESTION_KEY"),
                            (ConditionState) resultIntent.getSerializableExtra("CONDITION_STATE_RESULT_KEY"),
                            new RentStateCallback(this));
                } else if (requestCode == 704) {
                    activity.collectConditionState((ObjStateQuestion) resultIntent.getSerializableExtra("QUESTION_KEY"),
                            (ConditionState) resultIntent.getSerializableExtra("CONDITION_STATE_RESULT_KEY"),
                            new ObjStateCallback(this));
                }
            }
        } else if (requestCode == 304) {
            // For a non-OK 304, rents are refreshed only when the intent carries a true ERROR_CODE
            // flag. With an active trip, the overlay is then removed, and the camera moves to the
            // selected object only if that object's position is valid.
            if (resultIntent != null && resultIntent.getBooleanExtra("ERROR_CODE", false)) {
                activity.getRentController().refreshRents(true);
            }
            if (activity.activeTrip != null) {
                if (activity.dataLayer != null) {
                    activity.activeTrip.removeItem(activity.dataLayer, true);
                    activity.dataLayer = null;
                }
                if (activity.selectedObj != null && activity.selectedObj.hasValidPosition()) {
                    activity.moveCameraTo(activity.selectedObj.getPosition());
                }
            }
        } else if (requestCode == 1) {
            // A non-OK 1 reloads rents and also calls SessionManager.onIdle; the OK 1 branch only
            // refreshes.
            activity.getRentController().refreshRents(true);
            SessionManager.getInstance().onIdle();
        } else if (requestCode == 1102) {
            // A cancelled 1102 only re-enables initialZoomPending.
            activity.initialZoomPending = true;
        }
    }
}
