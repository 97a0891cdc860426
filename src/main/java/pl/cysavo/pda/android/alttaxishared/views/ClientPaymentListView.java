/*
 * Shows the signed-in user's real payment cards and keeps the list current by polling. setFormData
 * rebuilds one CreditCardPaymentView per card and then calls scheduleRefresh. scheduleRefresh
 * posts one delayed call to requestPaymentsRefresh, and a successful fetch goes back into
 * setFormData, so each load arms the next poll. Removing a card deletes it through SelneRiaEngine
 * and then requests a refresh; the add button only forwards to the listener given to
 * setOnAddCreditCardListener. The refreshScheduled and refreshPaused flags are shared by all of
 * these paths, and lastRequestTime and lastLoadTime let late responses be dropped.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import app.async2.DelayedRunner;
import app.errors.ErrorHelper;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Date;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.tools.date.DateHelper;

public class ClientPaymentListView extends RegisterFormView implements CreditCardPaymentView.PaymentListener {

    protected SelneRiaUserData userData;
    protected ArrayList<ClientPaymentData> payments;
    private ViewGroup paymentsContainer;
    private Button addCardButton;
    protected SelneRiaUserData currentUserData = new SelneRiaUserData();
    protected long dataChangeMask = 0;
    protected AddCreditCardListener addCardListener;
    /**
     * Set each time a fetch starts and read when any response arrives, so it holds the newest
     * request's time, not necessarily that of the response being handled.
     */
    protected Date lastRequestTime = null;
    /**
     * Set by restoreData; fetched data is applied only if the newest request began after this
     * time.
     */
    protected Date lastLoadTime = null;

    // Flags to prevent refreshing payments when we are asking for a new token
    private boolean refreshScheduled = false;
    /**
     * Checked before every reschedule and before applying fetched data; scheduleRefresh itself
     * resets it to false.
     */
    private boolean refreshPaused = false;

    /**
     * Fetches payment data only once SelneRiaEngine reports user data; otherwise it only re-arms
     * the timer. A successful result is applied through setFormData, which arms the next poll
     * itself.
     */
    private void requestPaymentsRefresh() {
        if (SelneRiaEngine.hasUserData()) {

            lastRequestTime = DateHelper.Now();

            SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
                @Override
                public void onSuccess(ClientPaymentDataList newData) {
                    if (!refreshPaused) {
                        // Check that we haven't fired too many requests in a row and/or some of them haven't returned in proper order
                        if (lastLoadTime == null || lastRequestTime.getTime() > lastLoadTime.getTime()) {
                            // Example: restoreData at time 10 and a request at 15 gives 15 > 10,
                            // so the list is rebuilt; if restoreData ran again at 20 before the
                            // response came back, 15 > 20 fails and the response is dropped, with
                            // nothing rescheduled from here.
                            setFormData(SelneRiaEngine.getUserData(), newData);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // Keep polling after a failed request, unless refresh is paused.
                    if (!refreshPaused)
                        scheduleRefresh();
                }

                @Override
                public void onFinished() {

                }
            });
        } else if (!refreshPaused) // No user data yet, schedule refresh again
        {
            scheduleRefresh();
        }
    }

    /**
     * Shows progress, asks the engine to delete the card by its PaymentId and reports the outcome.
     * Every callback returns early once the host is finishing, so no toast, dialog or progress
     * change reaches a closing screen.
     */
    @Override
    public void onRemoveCreditCard(final ClientPaymentData card) {
        // Show progress bar
        registerListener.showProgress(null);
        // Call API
        SelneRiaEngine.deleteCreditCard(card.PaymentId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (registerListener.isFinishing()) {
                    return;
                }
                if (result) // Request refresh of credit card list after removing card
                    requestPaymentsRefresh(); // trigger refresh of user data
                if (getContext() != null) {
                    Toast.makeText(getContext(), StringIds.creditCardRemovedMessage, Toast.LENGTH_LONG).show();
                }
                // The host is notified whatever the deletion result was.
                registerListener.onDataChanged();
            }

            @Override
            public void onError(int errorCode) { // Error
                if (registerListener.isFinishing()) {
                    return;
                }
                // The view's context must be an Activity for this cast.
                ErrorHelper.showError((Activity) getContext(), errorCode);
            }

            @Override
            public void onFinished() {
                // Hide progress bar
                if (registerListener.isFinishing()) {
                    return;
                }
                registerListener.hideProgress(null);
            }
        });
    }

    /**
     * Add credit card listener.
     */
    public interface AddCreditCardListener {
        /**
         * This method is called when user is adding credit card.
         */
        void onAddCreditCard();
    }

    public ClientPaymentListView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews(View itemView) {
        paymentsContainer = itemView.findViewById(ViewIds.paymentsContainer);

        addCardButton = itemView.findViewById(ViewIds.addCreditCardButton);
        addCardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClientPaymentListView.this.onAddCardClicked();
            }
        });
    }

    @Override
    protected EditText getEditTextForActionDone() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.clientPaymentListView;
    }

    @Override
    protected void setIsUpdateModeInner(boolean updateModeInner) {

    }

    /**
     * Stamps lastLoadTime before loading, so any fetch that started earlier is ignored when it
     * returns.
     */
    @Override
    public void restoreData(RegisterData data, Object formData, Bundle bundle) {
        // Store given time, so we can compare it to last request time
        lastLoadTime = DateHelper.Now();
        setFormData(data, formData);
        fillData(data);
    }


    @Override
    public void fillData(RegisterData data) {
    }

    @Override
    public void bindData(RegisterData data, Bundle bundle)
    {
        // Fill data of registerData
        if (data != null)
            fillData(data);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public long getDataChangeMask() {
        return dataChangeMask;
    }

    @Override
    public boolean isDataChanged() {
        return false;
    }

    @Override
    public boolean canSubmitOnDone() {
        return true;
    }

    /**
     * Throws when userData is not a SelneRiaUserData, which includes null. formData is cast to a
     * list of payments; null leaves the container empty after it has been cleared.
     */
    @Override
    public void setFormData(RegisterData userData, Object formData) {
        super.setFormData(userData, formData);

        if (!(userData instanceof SelneRiaUserData)) {
            throw new RuntimeException("userData must be of type SelneRiaUserData");
        }

        this.userData = (SelneRiaUserData) userData;

        currentUserData = this.userData;

        // Old card views are removed first, so repeated calls rebuild the list instead of adding
        // the same cards again.
        paymentsContainer.removeAllViews();

        payments = (ArrayList<ClientPaymentData>) formData;

        if (payments != null) {

            CreditCardPaymentView view;
            for (ClientPaymentData paymentData : payments) {
                // Display only payment cards
                if (paymentData.Kind == ClientPaymentData.Kinds.Real.getValue()) {
                    view = new CreditCardPaymentView(getContext());
                    // Each card view reports removals back to this view through
                    // onRemoveCreditCard.
                    view.setListener(this);
                    paymentsContainer.addView(view);
                    view.bind(currentUserData, paymentData);
                }
            }
        }
        if (!refreshPaused)
            scheduleRefresh();
    }

    /**
     * Clears refreshPaused, then posts at most one delayed fetch with a delay of 5 * 1000 through
     * DelayedRunner. Nothing is posted when the context is null or its Activity is finishing. The
     * context must be an Activity, or the cast throws.
     */
    public void scheduleRefresh() {
        refreshPaused = false;

        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
            if (!refreshScheduled) {
                refreshScheduled = true;
                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                    @Override
                    public void delayedMethodToCall() {
                        // Cleared before fetching, so the next setFormData can queue another poll.
                        refreshScheduled = false;
                        if (!refreshPaused) // Refresh possibly could have been paused in the meantime
                            requestPaymentsRefresh();
                    }
                }, 5 * 1000);
            }
        }
    }

    /**
     * Sets on add credit card listener.
     *
     * @param listener the listener
     */
    public void setOnAddCreditCardListener(AddCreditCardListener listener) {
        addCardListener = listener;
    }

    /**
     * Method called when "Add credit card" button is pressed.
     */
    private void onAddCardClicked() {
        // addCardListener must be set through setOnAddCreditCardListener before the button is
        // pressed.
        addCardListener.onAddCreditCard();
    }
}
