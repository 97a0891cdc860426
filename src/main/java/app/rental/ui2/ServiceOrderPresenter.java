/*
 * Runs service-order actions as asynchronous SelneRiaEngine requests, saving returned orders and
 * problems in SelneRiaRepository and passing outcomes to a SuccessCallback that may be null.
 * Starting and finishing are two-request chains: startOrder marks the order started and then opens
 * a reservation, while finishOrder completes the order and then stops the usage or cancels the
 * reservation. When the second request fails, a compensating request moves the order back, and the
 * first failure's error code goes to the caller. confirmStartOrder puts finishOrder behind a
 * dialog and, depending on needsCloseCheck, a vehicle close. Problem and damage edits are single
 * requests followed by a toast.
 */
package app.rental.ui2;

import android.widget.Toast;

import dialogs.DialogHelper;

import app.res.StringIds;

import callbacks.ResultCallback;

import app.base2.BaseApplication;

import helpers.ObjectHelper;

import app.api.SelneRiaEngine;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;

import app.errors.ClientObjTextHelper;
import app.errors.VehicleCommands;

import app.coffee.SelneRiaRepository;

/**
 * Presenter for service orders: starting and finishing an order together with its rent, and
 * editing the order's problems and known damage. Each action passes one key to showProgress when it
 * starts and the same key to hideProgress when it settles.
 */
public final class ServiceOrderPresenter extends RentStateController {
    /**
     * Sole instance of the empty Companion holder; it carries no state or behaviour.
     */
    public static final Companion companion = new Companion();

    /**
     * Public static route into the private finishOrder, used by both branches of the
     * confirmStartOrder dialog callback; it only delegates.
     */
    public static final void continueFinishOrder(ServiceOrderPresenter serviceOrderPresenter, ClientServiceOrder clientServiceOrder, RentData rentData, BaseController.SuccessCallback<RentData> successCallback) {
        serviceOrderPresenter.finishOrder(clientServiceOrder, rentData, successCallback);
    }

    /**
     * Completes the service order on the server, then closes the rent. The progress key must stay
     * up until the whole chain settles, so the onComplete hooks are left empty and hideProgress is
     * called from the branches that end the chain.
     */
    private final void finishOrder(final ClientServiceOrder order, final RentData rentData, final BaseController.SuccessCallback<RentData> callback) {
        getView().showProgress("finish_order_action");
        SelneRiaEngine.completeServiceOrder(order.getId(), order.activate(), new ResultCallback<ServiceOrder>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorCode) {
                // The first request failed, so nothing needs undoing: the error is reported, the
                // caller is notified and the progress is dropped.
                ServiceOrderPresenter.this.onRequestError(errorCode);
                BaseController.SuccessCallback<RentData> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onError(errorCode);
                }
                ServiceOrderPresenter.this.getView().hideProgress("finish_order_action");
            }

            @Override
            public void onSuccess(ServiceOrder result) {
                // Saved before the rent is closed; if closing fails, the rollback's onSuccess
                // below replaces this stored order.
                SelneRiaRepository.INSTANCE.saveServiceOrder(result);
                // Shared by both rent-closing calls below; its onSuccess ends the chain with the
                // RentData returned by the server.
                ResultCallback<RentData> finishRentCallback = new ResultCallback<RentData>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int errorCode) {
                        // The rent could not be closed, so the service order is rolled back
                        SelneRiaEngine.startServiceOrderNow(order.getId(), new ResultCallback<ServiceOrder>() {
                            @Override
                            public void onComplete() {
                                // This errorCode is the rent-closing error captured from the
                                // enclosing onError, so the caller learns why the finish failed
                                // rather than how the rollback went.
                                ServiceOrderPresenter.this.onRequestError(errorCode);
                                BaseController.SuccessCallback<RentData> successCallback = callback;
                                if (successCallback != null) {
                                    successCallback.onError(errorCode);
                                }
                                ServiceOrderPresenter.this.getView().hideProgress("finish_order_action");
                            }

                            @Override
                            public void onError(int errorCode) {
                                // This errorCode parameter shadows the captured one and carries
                                // the rollback's own failure code.
                                ServiceOrderPresenter.this.onRequestError(errorCode);
                                BaseController.SuccessCallback<RentData> successCallback = callback;
                                if (successCallback != null) {
                                    successCallback.onError(errorCode);
                                }
                            }

                            @Override
                            public void onSuccess(ServiceOrder result) {
                                // The rolled-back order returned by the server replaces the
                                // completed one saved earlier.
                                SelneRiaRepository.INSTANCE.saveServiceOrder(result);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(RentData result) {
                        BaseController.SuccessCallback<RentData> successCallback = callback;
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        ServiceOrderPresenter.this.getView().hideProgress("finish_order_action");
                    }
                };
                // An active usage is stopped; otherwise the rent is still a reservation and is
                // cancelled. Either way, finishRentCallback ends the chain.
                if (rentData.isActiveUsage()) {
                    SelneRiaEngine.stopUsage(rentData.ShipmentId, null, null, true, order.activate(), finishRentCallback);
                } else {
                    SelneRiaEngine.cancelReservation(rentData.ShipmentId, null, order.activate(), finishRentCallback);
                }
            }
        });
    }

    /**
     * Builds a partial ServiceProblem holding only the id and the status value, so the patch
     * request carries just the status change; markProblemSolved and markProblemNew use it.
     */
    private final void updateProblemStatus(final long orderId, long problemId, ServiceProblem.ServiceProblemStatus status, final BaseController.SuccessCallback<ServiceProblem> callback) {
        ServiceProblem problem = new ServiceProblem();
        problem.id = problemId;
        problem.status = status.getValue();
        getView().showProgress("update_problem_status_action");
        SelneRiaEngine.patchServiceProblem(orderId, problem, new ResultCallback<ServiceProblem>() {
            @Override
            public void onComplete() {
                // This is a single request with no follow-up, so onComplete is where the progress
                // is hidden.
                ServiceOrderPresenter.this.getView().hideProgress("update_problem_status_action");
            }

            @Override
            public void onError(int errorCode) {
                ServiceOrderPresenter.this.onRequestError(errorCode);
                BaseController.SuccessCallback<ServiceProblem> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess(ServiceProblem result) {
                // The repository copy is replaced with the problem returned by the server before
                // the toast and the callback run.
                SelneRiaRepository.INSTANCE.updateServiceProblem(orderId, result);
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(ServiceOrderPresenter.this.getActivity(), StringIds.problemStatusUpdated, 1).show();
                BaseController.SuccessCallback<ServiceProblem> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Empty holder with a private constructor, so only the companion field creates it.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    public ServiceOrderPresenter(BaseTaxiActivity activity, BaseController.ControllerView listener) {
        super(activity, listener);
    }

    @Override
    protected boolean isReturnAllowed(boolean skipCheck) {
        // Returns are allowed only when the check is not skipped and the application allows social
        // login; for example, skipCheck true gives false whatever the application setting.
        return !skipCheck && BaseApplication.getInstance2().allowsSocialLogin();
    }

    /**
     * Posts a new problem for the order; the returned problem is stored through the same
     * updateServiceProblem call that edits use.
     */
    public final void addProblem(final long orderId, ServiceProblem problem, final BaseController.SuccessCallback<ServiceProblem> callback) {
        getView().showProgress("add_problem_action");
        SelneRiaEngine.addServiceProblem(orderId, problem, new ResultCallback<ServiceProblem>() {
            @Override
            public void onComplete() {
                ServiceOrderPresenter.this.getView().hideProgress("add_problem_action");
            }

            @Override
            public void onError(int errorCode) {
                ServiceOrderPresenter.this.onRequestError(errorCode);
                BaseController.SuccessCallback<ServiceProblem> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess(ServiceProblem result) {
                SelneRiaRepository.INSTANCE.updateServiceProblem(orderId, result);
                Toast.makeText(ServiceOrderPresenter.this.getActivity(), StringIds.problemAdded, 1).show();
                BaseController.SuccessCallback<ServiceProblem> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Sends the caller's whole problem object, whereas updateProblemStatus builds one holding only
     * the id and the status.
     */
    public final void updateProblem(final long orderId, ServiceProblem problem, final BaseController.SuccessCallback<ServiceProblem> callback) {
        getView().showProgress("update_problem_action");
        SelneRiaEngine.patchServiceProblem(orderId, problem, new ResultCallback<ServiceProblem>() {
            @Override
            public void onComplete() {
                ServiceOrderPresenter.this.getView().hideProgress("update_problem_action");
            }

            @Override
            public void onError(int errorCode) {
                ServiceOrderPresenter.this.onRequestError(errorCode);
                BaseController.SuccessCallback<ServiceProblem> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess(ServiceProblem result) {
                SelneRiaRepository.INSTANCE.updateServiceProblem(orderId, result);
                Toast.makeText(ServiceOrderPresenter.this.getActivity(), StringIds.problemUpdated, 1).show();
                BaseController.SuccessCallback<ServiceProblem> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onSuccess(result);
                }
            }
        });
    }

    public final void markProblemSolved(long orderId, long problemId, BaseController.SuccessCallback<ServiceProblem> callback) {
        // Status shortcut over updateProblemStatus with the Solved status.
        updateProblemStatus(orderId, problemId, ServiceProblem.ServiceProblemStatus.Solved, callback);
    }

    public final void markProblemNew(long orderId, long problemId, BaseController.SuccessCallback<ServiceProblem> callback) {
        // Status shortcut over updateProblemStatus with the New status.
        updateProblemStatus(orderId, problemId, ServiceProblem.ServiceProblemStatus.New, callback);
    }

    /**
     * Unlike problems, the saved known damage is not written to SelneRiaRepository. Only the toast
     * and the callback see the result.
     */
    public final void addKnownDamage(KnownDamage knownDamage, final BaseController.SuccessCallback<KnownDamage> callback) {
        // This is a single request, so its onComplete clears the progress key.
        getView().showProgress("add_known_damage_action");
        SelneRiaEngine.saveKnownDamage(knownDamage, new ResultCallback<KnownDamage>() {
            @Override
            public void onComplete() {
                ServiceOrderPresenter.this.getView().hideProgress("add_known_damage_action");
            }

            @Override
            public void onError(int errorCode) {
                ServiceOrderPresenter.this.onRequestError(errorCode);
                BaseController.SuccessCallback<KnownDamage> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess(KnownDamage result) {
                Toast.makeText(ServiceOrderPresenter.this.getActivity(), StringIds.knownDamageAdded, 1).show();
                BaseController.SuccessCallback<KnownDamage> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Asks the user to confirm finishing the order, then runs finishOrder, first closing the
     * vehicle object through VehicleCommands when needsCloseCheck returns false. No progress is
     * shown until finishOrder begins.
     */
    public final void confirmStartOrder(final ClientServiceOrder order, final RentData rentData, final BaseController.SuccessCallback<RentData> callback) {
        // The dialog text is finishOrderQuestion filled with two labels of the order's object,
        // together with the object's name and the finishOrderConfirm and cancel button texts.
        DialogHelper.showConfirmDialog(getActivity(), getActivity().getString(StringIds.finishOrderQuestion, ClientObjTextHelper.getClientObjLabel(getActivity(), order.getObj(), 3, true, false), ClientObjTextHelper.getClientObjLabel(getActivity(), order.getObj(), 0, true, false)), order.getObj().ObjName, getActivity().getString(StringIds.finishOrderConfirm, ClientObjTextHelper.getClientObjLabel(getActivity(), order.getObj(), 3, true, false)), getActivity().getString(StringIds.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                // When needsCloseCheck is true the finish runs at once; otherwise closeObj runs
                // first, and the finish follows only on its success.
                if (ObjectHelper.needsCloseCheck(order.getObj())) {
                    ServiceOrderPresenter.continueFinishOrder(ServiceOrderPresenter.this, order, rentData, callback);
                } else {
                    VehicleCommands.closeObj(ServiceOrderPresenter.this.getActivity(), ServiceOrderPresenter.this.getView().getRentStatusView(), rentData.ShipmentId, order.getObj(), null, true, true, false, new ResultCallback<Void>() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(int errorCode) {
                            // If the activity is finishing, no error callback is made, so nothing
                            // is delivered to a screen that is closing.
                            if (ServiceOrderPresenter.this.getActivity().isFinishing()) {
                                return;
                            }
                            BaseController.SuccessCallback<RentData> successCallback = callback;
                            if (successCallback != null) {
                                successCallback.onError(errorCode);
                            }
                        }

                        @Override
                        public void onSuccess(Void result) {
                            ServiceOrderPresenter.continueFinishOrder(ServiceOrderPresenter.this, order, rentData, callback);
                        }
                    });
                }
            }

            // Dismissing the dialog does nothing and never calls the callback.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Marks the order started on the server, then opens a reservation tagged with the order id. A
     * failed reservation triggers a rollback through newServiceOrder before the error reaches the
     * caller.
     */
    public final void startOrder(final ClientServiceOrder order, final BaseController.SuccessCallback<RentData> callback) {
        getView().showProgress("start_order_action");
        SelneRiaEngine.startServiceOrder(order.getId(), new ResultCallback<ServiceOrder>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorCode) {
                // Start errors go only to the callback; onRequestError is not called anywhere in
                // this method.
                BaseController.SuccessCallback<RentData> successCallback = callback;
                if (successCallback != null) {
                    successCallback.onError(errorCode);
                }
                ServiceOrderPresenter.this.getView().hideProgress("start_order_action");
            }

            @Override
            public void onSuccess(ServiceOrder result) {
                SelneRiaRepository.INSTANCE.saveServiceOrder(result);
                // Standard-fare reservation for the order's object; setting ServiceOrderId ties
                // the new rent to this order.
                ReservationData reservation = new ReservationData(ReservationData.FareKinds.Standard, order.getObj().getObjId(), 0, 0, 0L, null, true, null, null);
                reservation.ServiceOrderId = order.getId();
                SelneRiaEngine.startReservation(reservation, new ResultCallback<RentData>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int errorCode) {
                        // The reservation could not be started, so the service order is rolled back
                        SelneRiaEngine.newServiceOrder(order.getId(), new ResultCallback<ServiceOrder>() {
                            @Override
                            public void onComplete() {
                                // This errorCode is the reservation failure captured from the
                                // enclosing onError, not a rollback result.
                                BaseController.SuccessCallback<RentData> successCallback = callback;
                                if (successCallback != null) {
                                    successCallback.onError(errorCode);
                                }
                                ServiceOrderPresenter.this.getView().hideProgress("start_order_action");
                            }

                            @Override
                            public void onError(int errorCode) {
                                // Here errorCode is the rollback's own failure code, shadowing the
                                // reservation error.
                                BaseController.SuccessCallback<RentData> successCallback = callback;
                                if (successCallback != null) {
                                    successCallback.onError(errorCode);
                                }
                            }

                            @Override
                            public void onSuccess(ServiceOrder result) {
                                // The order returned by the rollback replaces the started order
                                // saved above.
                                SelneRiaRepository.INSTANCE.saveServiceOrder(result);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(RentData result) {
                        // Success ends the chain with the new rent's data, and the start progress
                        // is hidden after the callback.
                        BaseController.SuccessCallback<RentData> successCallback = callback;
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        ServiceOrderPresenter.this.getView().hideProgress("start_order_action");
                    }
                });
            }
        });
    }
}
