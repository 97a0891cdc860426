/*
 * Shows a signed-in client's personal and company payment cards, lets the user add or remove each
 * one, and keeps the display current by polling. showCards picks at most one personal and one
 * company card from a list and sets each card's view, buttons and status text. It then calls
 * scheduleLoad, which after a delay runs loadCards, and a successful load goes back to showCards,
 * so the loop repeats until markStopped is called or a load fails. isLoadScheduled keeps at most
 * one delayed load pending, and lastLoadedTime lets late results from older requests be dropped.
 * Adding a card is handed to OnAddCreditCardListener, while removals call the engine directly and
 * redraw from the cached card that remains.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.creditcarddesign.CreditCardView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.api.SelneRiaEngine;
import app.async.BaseDialogFragment;
import app.async2.DelayedRunner;
import app.base2.BaseApplication;
import app.base3.ProgressActivity;
import app.errors.ErrorHelper;
import app.fragments.RegistrationInvoiceFragment;

import dialogs.DialogHelper;
import callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Date;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.tools.date.DateHelper;

public class PaymentCardsView extends RegisterFormView {
    /**
     * The same tag goes to registerListener.showProgress when a reload is scheduled, and to hideProgress
     * when that load finishes or is skipped.
     */
    private static String LOADING_CARDS_TAG = "loading_cards";
    /**
     * The last user data passed to showCards, given to the invoice dialog when a company card is
     * added; it is null until showCards first runs.
     */
    protected SelneRiaUserData userData;

    /**
     * Implemented by the host and called with the card type to add: personal straight from its
     * button, company only after the invoice data update succeeds.
     */
    public interface OnAddCreditCardListener {
        public void onAddCardRequested(ClientPaymentData.Types type);
    }

    /**
     * Starts as an empty object and is replaced on each showCards call; the removal handlers
     * redraw with it, so the holder name stays as last shown.
     */
    protected SelneRiaUserData pendingUserData = new SelneRiaUserData();
    private CreditCardView personalCard;
    private Button addPersonalCardButton;
    private Button removePersonalCardButton;
    private Button addCompanyCardButton;
    private Button removeCompanyCardButton;
    private ViewGroup virtualCardsLayout;
    private ViewGroup paymentCardsLayout;
    private CreditCardView companyCard;
    private TextView companyCardStatus;
    /**
     * The company card chosen by the latest showCards, or null; removal reads its PaymentId, and
     * the personal removal keeps it in the redraw list.
     */
    private ClientPaymentData companyCardPayment = null;
    private TextView personalCardStatus;
    /**
     * The personal card chosen by the latest showCards, or null; used the same way as
     * companyCardPayment by the two removal handlers.
     */
    private ClientPaymentData personalCardPayment = null;
    protected OnAddCreditCardListener onAddCreditCardListener;
    /**
     * Returned by getDataChangeMask; nothing in this class changes it from 0.
     */
    protected long dataChangeMask = 0;
    /**
     * This is the start time of the latest card request. onSuccess checks the start time of its
     * own request, captured when that request was sent.
     */
    protected Date cardsRequestTime = null;
    /**
     * Set only in restoreData. A load result is shown only while this is null or when its request
     * started strictly after it.
     */
    protected Date lastLoadedTime = null;
    /**
     * True from the moment scheduleLoad posts a delayed load until that load runs, so repeated
     * calls during the delay post nothing more.
     */
    private boolean isLoadScheduled = false;
    /**
     * Set by markStopped and cleared again by every scheduleLoad call; while it is set, redraws
     * and loads do not schedule the next load.
     */
    private boolean isStopped = false;
    /**
     * Must be set through setParentActivity before a removal is confirmed, since the removal
     * handlers call it without a null check.
     */
    protected ProgressActivity parentActivity;

    public PaymentCardsView(Context context) {
        super(context);
    }

    @Override
    protected EditText getEditTextForActionDone() {
        return null;
    }

    /**
     * Only non-null data reaches fillData, whose body is empty here, so binding leaves the cards
     * unchanged; they are drawn by setFormData, restoreData or the reload loop.
     */
    @Override
    public void bindData(RegisterData userData, Bundle lastSavedData) {
        if (userData != null)
            fillData(userData);
    }

    @Override
    public void fillData(RegisterData userData) {

    }

    /**
     * Always false, whatever cards are shown; isDataChanged below is likewise always false.
     */
    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isDataChanged() {
        return false;
    }

    @Override
    public long getDataChangeMask() {
        return this.dataChangeMask;
    }

    /**
     * Fetches the card list when the engine has user data, otherwise tries again in one second
     * unless stopped. The start time is held in a final local so that onSuccess tests its own
     * request against lastLoadedTime. Example: if restoreData runs at t=5 s, a result for a
     * request sent at t=3 s is dropped, while one sent at t=6 s is shown.
     */
    private void loadCards() {
        if (SelneRiaEngine.hasUserData()) {
            final Date requestTime = DateHelper.Now();
            this.cardsRequestTime = requestTime;

            SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
                @Override
                public void onFinished() {
                    // Ends the progress that scheduleLoad showed under the same tag, unless the
                    // Activity is finishing; the view's context must be an Activity for this cast.
                    if (getContext() != null && !((Activity)getContext()).isFinishing())
                        registerListener.hideProgress(LOADING_CARDS_TAG);
                }

                @Override
                public void onSuccess(ClientPaymentDataList result) {
                    if (!isStopped && (lastLoadedTime == null || requestTime.getTime() > lastLoadedTime.getTime())) {
                        // Redraws with the engine's current user data and queues the next poll
                        // 5000 ms later; an error or a dropped result schedules nothing, so
                        // polling pauses until scheduleLoad is called again.
                        showCards(SelneRiaEngine.getUserData(), result, 5000);
                    }
                }

                @Override
                public void onError(int i) {
                }
            });
        } else if (!isStopped) {
            // With no user data yet, no request is made and the check repeats after 1000 ms.
            scheduleLoad(1000);
        }
    }

    /**
     * Requires a SelneRiaUserData; any other type throws, and so does null, because instanceof is
     * false for null. Both card fields are cleared first, so a card missing from the new list
     * disappears from the view. extraData is cast to an ArrayList of ClientPaymentData, and a null
     * list shows both cards as absent.
     */
    private void showCards(RegisterData userData, Object extraData, long delayBeforeNext) {
        if (!(userData instanceof SelneRiaUserData))
            throw new RuntimeException("userData must be of type SelneRiaUserData");
        this.userData = (SelneRiaUserData) userData;

        this.personalCardPayment = null;
        this.companyCardPayment = null;
        if (extraData != null) {
            ArrayList<ClientPaymentData> list = (ArrayList<ClientPaymentData>)extraData;
            for (ClientPaymentData data: list) {
                // Only these three kinds count. Each accepted personal or company entry overwrites
                // the earlier one of its type, so with two personal cards the later one in the
                // list is shown.
                if (data.Kind == ClientPaymentData.Kinds.Real.getValue() || data.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue() || data.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentNonService.getValue())
                    if (data.isPersonal())
                        this.personalCardPayment = data;
                    else if (data.isCompany())
                        this.companyCardPayment = data;
            }
        }

        if (userData != null) {
            this.pendingUserData = (SelneRiaUserData) userData;

            if (companyCardPayment != null) {
                companyCard.setCardHolderName(userData.Name + " " + userData.Surname);
                companyCard.setCardExpiry(companyCardPayment.getExpirationDateString());
                companyCard.setCardNumber(companyCardPayment.CardNumber);

                companyCard.setVisibility(View.VISIBLE);
                removeCompanyCardButton.setVisibility(View.VISIBLE);
                addCompanyCardButton.setVisibility(View.GONE);

                // Status 1 hides the label, 0 shows awaiting activation, and any other value shows
                // inactive; for example, status 2 shows inactive.
                if (companyCardPayment.CardStatus == 1)
                    companyCardStatus.setVisibility(View.GONE);
                else {
                    companyCardStatus.setVisibility(View.VISIBLE);

                    companyCardStatus.setText(companyCardPayment.CardStatus == 0 ? StringIds.card_awaiting_activation : StringIds.card_inactive);
                }
            } else {
                // With no company card, the card, its remove button and its status are hidden, and
                // the add button is offered instead.
                companyCard.setVisibility(View.GONE);
                removeCompanyCardButton.setVisibility(View.GONE);
                addCompanyCardButton.setVisibility(View.VISIBLE);
                companyCardStatus.setVisibility(View.GONE);
            }

            if (personalCardPayment != null) {
                personalCard.setCardHolderName(userData.Name + " " + userData.Surname);
                personalCard.setCardExpiry(personalCardPayment.getExpirationDateString());
                personalCard.setCardNumber(personalCardPayment.CardNumber);

                personalCard.setVisibility(View.VISIBLE);
                removePersonalCardButton.setVisibility(View.VISIBLE);
                addPersonalCardButton.setVisibility(View.GONE);

                // Uses the same status rule as the company card: 1 hides the label, 0 means
                // awaiting activation, anything else means inactive.
                if (personalCardPayment.CardStatus == 1)
                    personalCardStatus.setVisibility(View.GONE);
                else {
                    personalCardStatus.setVisibility(View.VISIBLE);

                    personalCardStatus.setText(personalCardPayment.CardStatus == 0 ? StringIds.card_awaiting_activation : StringIds.card_inactive);
                }
            } else {
                personalCard.setVisibility(View.GONE);
                removePersonalCardButton.setVisibility(View.GONE);
                addPersonalCardButton.setVisibility(View.VISIBLE);
                personalCardStatus.setVisibility(View.GONE);
            }
        }

        // Each redraw chains the next load after delayBeforeNext: 500 ms after setFormData, 5000
        // ms after a poll and 100 ms after a removal.
        if (!isStopped) {
            scheduleLoad(delayBeforeNext);
        }
    }

    @Override
    public boolean canSubmitOnDone() {
        return true;
    }

    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {
    }

    /**
     * Finds each view and wires its buttons. Both card views start hidden until showCards decides,
     * and each card section is visible only if the application allows that card type.
     */
    @Override
    protected void bindViews(View view) {
        addPersonalCardButton = view.findViewById(ViewIds.add_personal_card_button);
        addPersonalCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddCard(ClientPaymentData.Types.PersonalCreditCard);
            }
        });
        removePersonalCardButton = view.findViewById(ViewIds.remove_personal_card_button);
        removePersonalCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal asks for confirmation first; cancelling does nothing.
                DialogHelper.showConfirmDialog(getContext(), StringIds.confirm_card_removal, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // A redraw may have cleared the card while the dialog was open, so the
                        // field is checked again here.
                        if (personalCardPayment != null) {
                            parentActivity.showProgress();
                            SelneRiaEngine.deleteCreditCard(personalCardPayment.PaymentId, new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    if (result) {
                                        // On success the view is redrawn locally from the company
                                        // card alone, without waiting for the server list, and the
                                        // next load follows 100 ms later.
                                        ArrayList<ClientPaymentData> list = new ArrayList<ClientPaymentData>();
                                        if (companyCardPayment != null)
                                            list.add(companyCardPayment);
                                        showCards(pendingUserData, list, 100);
                                        if (getContext() != null)
                                            Toast.makeText(getContext(), StringIds.card_removed, Toast.LENGTH_LONG).show();
                                    } else {
                                        if (getContext() != null)
                                            Toast.makeText(getContext(), StringIds.card_removal_failed, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(int i) {
                                    // Like the other casts in this class, this needs the view's
                                    // context to be an Activity.
                                    ErrorHelper.showError((Activity)getContext(), i);
                                }

                                @Override
                                public void onFinished() {
                                    // Ends the progress shown in onConfirm.
                                    parentActivity.hideProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        addCompanyCardButton = view.findViewById(ViewIds.add_company_card_button);
        addCompanyCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A company card needs invoice data first. The invoice dialog opens with the last
                // shown userData, which is null until showCards has run.
                new RegistrationInvoiceFragment().setUserData(userData).setListener(new BaseDialogFragment.Listener() {
                    @Override
                    public void onPositive(BaseDialogFragment dialog) {
                        dialog.showProgress(null);
                        // Saves only the Invoice part of the user data; the add-card request
                        // follows only on success, and only while the Activity is alive.
                        SelneRiaEngine.updateUser(((RegistrationInvoiceFragment)dialog).getUserData(), SelneRiaUserData.DataType.Invoice.getValue(), new ResultCallback<SelneRiaUserData>() {
                            @Override
                            public void onError(int i) {
                                if (getContext() != null && !((Activity)getContext()).isFinishing())
                                    ErrorHelper.showError((Activity)getContext(), i);
                            }

                            @Override
                            public void onFinished() {
                                // Closes the dialog after the update call ends, but only while the
                                // Activity is still running.
                                if (getContext() != null && !((Activity)getContext()).isFinishing()) {
                                    dialog.hideProgress(null);
                                    dialog.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onSuccess(SelneRiaUserData result) {
                                if (getContext() != null && !((Activity) getContext()).isFinishing())
                                    startAddCard(ClientPaymentData.Types.CompanyCreditCard);
                            }
                        });
                    }

                    @Override
                    public void onNegative(BaseDialogFragment dialog) {
                        // Cancel closes the dialog without saving; the neutral button does
                        // nothing.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(BaseDialogFragment dialog) {

                    }
                }).show(registerListener.getChildFragmentManager(), "InvoiceEditableFragment");
            }
        });
        removeCompanyCardButton = view.findViewById(ViewIds.remove_company_card_button);
        removeCompanyCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showConfirmDialog(getContext(), StringIds.confirm_card_removal, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Same guard as in the personal removal, written as an early return.
                        if (companyCardPayment == null)
                            return;
                        parentActivity.showProgress();
                        SelneRiaEngine.deleteCreditCard(companyCardPayment.PaymentId, new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    // Redraws with only the personal card kept, mirroring the
                                    // personal removal, with the next load 100 ms later.
                                    ArrayList<ClientPaymentData> list = new ArrayList<ClientPaymentData>();
                                    if (personalCardPayment != null)
                                        list.add(personalCardPayment);
                                    showCards(pendingUserData, list, 100);
                                    if (getContext() != null)
                                        Toast.makeText(getContext(), StringIds.card_removed, Toast.LENGTH_LONG).show();
                                } else {
                                    if (getContext() != null)
                                        Toast.makeText(getContext(), StringIds.card_removal_failed, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(int i) {
                                ErrorHelper.showError((Activity)getContext(), i);
                            }

                            @Override
                            public void onFinished() {
                                parentActivity.hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        virtualCardsLayout = view.findViewById(ViewIds.virtual_cards_layout);
        virtualCardsLayout.setVisibility(BaseApplication.getInstance2().canAddPrivateCard() ? View.VISIBLE : View.GONE);
        personalCard = view.findViewById(ViewIds.personal_card);
        personalCard.setVisibility(View.GONE);
        personalCardStatus = view.findViewById(ViewIds.personal_card_status);
        paymentCardsLayout = view.findViewById(ViewIds.payment_cards_layout);
        paymentCardsLayout.setVisibility(!BaseApplication.getInstance2().canAddCompanyCard() ? View.GONE : View.VISIBLE);
        companyCard = view.findViewById(ViewIds.company_card);
        companyCard.setVisibility(View.GONE);
        companyCardStatus = view.findViewById(ViewIds.company_card_status);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.payment_cards_view;
    }

    @Override
    public void restoreData(RegisterData userData, Object extraData, Bundle lastSavedData) {
        // Set before setFormData so that any request already in flight, which started before this
        // moment, has its result dropped rather than overwriting the restored cards.
        lastLoadedTime = DateHelper.Now();
        setFormData(userData, extraData);
        fillData(userData);
    }

    @Override
    public void setFormData(RegisterData userData, Object extraData) {
        // Lets the base class keep the data, then draws the cards and starts polling 500 ms later.
        super.setFormData(userData, extraData);

        showCards(userData, extraData, 500);
    }

    // Reloads the card list after the given delay, unless a reload is already pending
    public void scheduleLoad(long delay) {
        // Clears the stop flag, so calling this after markStopped resumes polling.
        isStopped = false;

        // Posts only while the Activity is alive and no load is pending; otherwise the call does
        // nothing and shows no progress.
        if (getContext() != null && !((Activity) getContext()).isFinishing() && !isLoadScheduled) {
            registerListener.showProgress(LOADING_CARDS_TAG);

            isLoadScheduled = true;

            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    // Cleared before loading so that the load's own redraw can post the next one.
                    isLoadScheduled = false;
                    if (!isStopped)
                        loadCards();
                    else {
                        // If the view was stopped during the delay, the load is skipped, so the
                        // progress shown by scheduleLoad is hidden here instead.
                        if (getContext() != null && !((Activity) getContext()).isFinishing())
                            registerListener.hideProgress(LOADING_CARDS_TAG);
                    }
                }
            }, delay);
        }
    }

    private void startAddCard(ClientPaymentData.Types paymentType) {
        // The listener must be set through setOnAddCreditCardListener before an add button is
        // used, since it is called with no null check.
        onAddCreditCardListener.onAddCardRequested(paymentType);
    }

    public void markStopped() {
        // A pending delayed load then hides its progress and skips the request, and a result that
        // still arrives is ignored.
        isStopped = true;
    }

    public void setOnAddCreditCardListener(OnAddCreditCardListener listener) {
        this.onAddCreditCardListener = listener;
    }

    public void setParentActivity(ProgressActivity parentActivity) {
        this.parentActivity = parentActivity;
    }
}
