/*
 * Lets the user pick a payment method for a given company ID and returns the choice, plus the
 * money box when it may be used, to the calling activity. Once the base class reports its data
 * ready, loadPayments fetches the payment list and then the money box, one after the other.
 * showPayments splits the entries by Kind into four sections, each backed by its own
 * PaymentListAdapter. Both a tap on an entry and the back action end in a finish method that sets
 * the result. The shared state is the moneyBox field, the balance switch and companyId, which
 * hasUsableMoneyBox combines when a result is built.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaymentListAdapter;
import app.api.SelneRiaEngine;
import app.booking.BookingState;
import callbacks.ResultCallback;
import app.rental.ui2.RentFlowController;
import dialogs.DialogHelper;
import formatting.NumberFormats;
import app.async.ItemAdapter;

import java.util.ArrayList;

import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.tools.ui.ProgressLayout;

@SuppressWarnings("deprecation")
public class SelectPaymentActivity extends ControllerActivity implements RentFlowController.RentFlowPresenter {

    /**
     * Launches the picker for a result, with the company ID under COMPANY_ID_REQUEST_KEY; the
     * empty Bundle goes in as the options argument of startActivityForResult.
     */
    public static void start (final Activity activity, final int requestCode, final int companyId) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, SelectPaymentActivity.class);
        intent.putExtra ("COMPANY_ID_REQUEST_KEY", companyId);
        activity.startActivityForResult (intent, requestCode, bundle);
    }

    private ViewGroup realContainer;
    private ViewGroup realEmptyContainer;

    private Switch balanceSwitch;
    private ViewGroup balanceContainer;
    private TextView balanceText;

    private RecyclerView realList;

    /**
     * Replaced on each successful money-box fetch and read by both finish methods through
     * hasUsableMoneyBox; it stays null until the first fetch succeeds.
     */
    private MultiMoneyBox moneyBox;
    private TextView virtualLabel;
    private RecyclerView virtualList;
    private TextView noServiceLabel;
    private RecyclerView noServiceList;
    private TextView corporateLabel;
    private RecyclerView corporateList;
    private TextView titleView;

    /**
     * Taken from the launching intent in setupContent, and 0 when the extra is missing; it selects
     * which balance of the money box applies.
     */
    private int companyId;

    @Override
    protected boolean requiresLocation () {
        return false;
    }

    /**
     * Ends with RESULT_CANCELED but still puts MONEY_BOX_RESULT_KEY in the result, so the caller
     * learns whether the balance may be used even when no method was chosen; the extra holds null
     * when the balance is not usable.
     */
    private void finishWithoutPayment () {
        Intent intent = new Intent ();
        MultiMoneyBox moneyBox;
        if (hasUsableMoneyBox ()) {
            moneyBox = this.moneyBox;
        }
        else {
            moneyBox = null;
        }

        intent.putExtra ("MONEY_BOX_RESULT_KEY", moneyBox);
        setResult (Activity.RESULT_CANCELED, intent);

        supportFinishAfterTransition ();
    }

    /**
     * Ends with RESULT_OK, carrying the chosen entry and, under the same rule as
     * finishWithoutPayment, either the money box or null.
     */
    private void finishWithPayment (final ClientPaymentData paymentData) {
        Intent intent = new Intent ();
        intent.putExtra ("PAYMENT_DATA_RESULT_KEY", paymentData);
        MultiMoneyBox moneyBox;
        if (hasUsableMoneyBox ()) {
            moneyBox = this.moneyBox;
        }
        else {
            moneyBox = null;
        }
        intent.putExtra ("MONEY_BOX_RESULT_KEY", moneyBox);
        setResult (Activity.RESULT_OK, intent);

        supportFinishAfterTransition ();
    }

    /**
     * Usable only when all three hold: the switch is on, a money box has been loaded, and its
     * balance for companyId is above zero. For example, a switch that is on with a balance of 0
     * gives false, so the caller receives null.
     */
    private boolean hasUsableMoneyBox () {
        return balanceSwitch.isChecked () && moneyBox != null && moneyBox.getBalanceAllowedForCompany (companyId) > 0;
    }

    /**
     * Chains two requests: the money box is fetched only after the payment list arrives, and
     * showPayments runs only once both have succeeded, so it always gets a non-null list and the
     * freshly loaded money box.
     */
    private void loadPayments () {
        showProgress ();

        SelneRiaEngine.getPaymentData (new ResultCallback<ClientPaymentDataList> () {
            @Override
            public void onError (int errorCode) {
                // If the payment list fails, the progress view is hidden here, because the outer
                // onComplete below does nothing.
                showError (errorCode);
                SelectPaymentActivity.this.hideProgress ();
            }

            @Override
            public void onSuccess (final ClientPaymentDataList data) {
                // Skips the second request when the activity is already finishing, so no dialog or
                // view update is aimed at a closing screen.
                if (isFinishing () == false) {

                    SelneRiaEngine.getMoneyBox (new ResultCallback<MultiMoneyBox> () {
                        @Override
                        public void onSuccess (MultiMoneyBox moneyBox) {
                            // When other entries came back but none of the later-company-invoice
                            // kind, a non-selectable entry is appended so that section still shows.
                            // Tapping it opens the unavailable dialog.
                            boolean hasLaterCompanySingleInvoicePayment = true;
                            // Searches the returned entries for one of the later-company-invoice
                            // kind and stops at the first match, which clears the flag.
                            for (ClientPaymentData paymentData : data) {
                                if (paymentData.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue ()) {
                                    hasLaterCompanySingleInvoicePayment = false;
                                    break;
                                }
                            }
                            if (hasLaterCompanySingleInvoicePayment && data.size () > 0) {
                                ClientPaymentData fake = new ClientPaymentData ();
                                fake.Kind = ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue ();
                                fake.isSelectable = false;
                                fake.SubCompanyFullName = getString (R.string.payment_later_company_invoice);
                                data.add (fake);
                            }
                            // Saves the freshly loaded money box in the field within the same
                            // call, so the finish methods later see the value that was displayed.
                            SelectPaymentActivity.this.showPayments (data, SelectPaymentActivity.this.moneyBox = moneyBox, companyId);
                        }

                        @Override
                        public void onError (int errorCode) {
                            showError (errorCode);
                        }

                        // Hides the progress view whether the money-box request succeeded or
                        // failed.
                        @Override
                        public void onComplete () {
                            SelectPaymentActivity.this.hideProgress ();
                        }
                    });

                }
            }

            // Left empty, so on success the progress view stays up until the nested money-box
            // request completes.
            @Override
            public void onComplete () {

            }
        });
    }

    private void showError (final String message) {
        DialogHelper.showMessage (this, message, getString (R.string.dialog_title), getString (R.string.ok), null);
    }

    /**
     * Linkify turns any links, addresses or numbers in the message text into clickable spans
     * before the dialog shows it.
     */
    private void showPaymentUnavailableDialog () {
        SpannableString message = new SpannableString (getString (R.string.payment_unavailable_message));
        Linkify.addLinks (message, Linkify.ALL);

        DialogHelper.showLinkMessage (this, message, getString (R.string.dialog_title), getString (R.string.ok), null);
    }

    /**
     * Fills the screen from one loaded result. The balance row comes first and is always set, even
     * when the list is empty. Then each of four Kind values gets its own section; an entry whose
     * Kind matches none of the four is not shown anywhere.
     */
    private void showPayments (final ArrayList<ClientPaymentData> payments, final MultiMoneyBox moneyBox, final int companyId) {
        // The balance row appears only for a positive company balance; the text below is still set
        // when the row is hidden.
        if (moneyBox.getBalanceAllowedForCompany (companyId) > 0) {
            balanceContainer.setVisibility (View.VISIBLE);
        }
        else {
            balanceContainer.setVisibility (View.GONE);
        }

        balanceText.setText (getString (R.string.money_box_balance, NumberFormats.format (moneyBox.getBalanceAllowedForCompany (companyId))));

        // An empty list can reach this point because the placeholder entry is added only to
        // non-empty lists. Confirming the alert closes the screen as cancelled.
        if (payments.size () == 0) {
            DialogHelper.showAlertWithCallback (this, R.string.no_payment_methods, R.string.dialog_title, R.string.ok, new DialogHelper.DialogCallback () {
                @Override
                public void onPositive () {
                    finishWithoutPayment ();
                }

                @Override
                public void onNegative () {

                }
            });

            return;
        }

        // list real payments
        ArrayList<ClientPaymentData> items = new ArrayList<> ();
        // Each section repeats the same pattern: collect the entries of one Kind, give them a new
        // adapter and listener, and hide the section when it is empty.
        for (ClientPaymentData payment : payments) {
            if (payment.Kind == ClientPaymentData.Kinds.Real.getValue ()) {
                items.add (payment);
            }
        }
        if (items.size () > 0) {
            PaymentListAdapter adp = new PaymentListAdapter (this, SelneRiaEngine.getUserData (), items, new PaymentSelectionListener ());
            LinearLayoutManager layoutManager = new LinearLayoutManager (this);
            realList.setLayoutManager (layoutManager);
            // Stops the RecyclerView from saving and restoring its own state, so every load
            // rebuilds the list from the fetched data.
            realList.setSaveEnabled (false);
            realList.setAdapter (adp);

            realContainer.setVisibility (View.VISIBLE);
            realEmptyContainer.setVisibility (View.GONE);
        }
        else {
            realContainer.setVisibility (View.GONE);
            realEmptyContainer.setVisibility (View.VISIBLE);
        }

        // list virtual payments with later company invoicing
        items = new ArrayList<> ();
        for (ClientPaymentData payment : payments) {
            if (payment.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue ()) {
                items.add (payment);
            }
        }
        if (items.size () > 0) {
            PaymentListAdapter adp = new PaymentListAdapter (this, SelneRiaEngine.getUserData (), items, new PaymentSelectionListener ());
            LinearLayoutManager layoutManager = new LinearLayoutManager (this);
            virtualList.setLayoutManager (layoutManager);
            virtualList.setSaveEnabled (false);
            virtualList.setAdapter (adp);

            virtualLabel.setVisibility (View.VISIBLE);
        }
        else {
            virtualList.setVisibility (View.GONE);
            virtualLabel.setVisibility (View.GONE);
        }

        // list virtual payments without payment service
        items = new ArrayList<> ();
        for (ClientPaymentData payment : payments) {
            if (payment.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue ()) {
                items.add (payment);
            }
        }
        if (items.size () > 0) {
            PaymentListAdapter adp = new PaymentListAdapter (this, SelneRiaEngine.getUserData (), items, new PaymentSelectionListener ());
            LinearLayoutManager layoutManager = new LinearLayoutManager (this);
            noServiceList.setLayoutManager (layoutManager);
            noServiceList.setSaveEnabled (false);
            noServiceList.setAdapter (adp);

            noServiceList.setVisibility (View.VISIBLE);
            noServiceLabel.setVisibility (View.VISIBLE);
        }
        else {
            noServiceList.setVisibility (View.GONE);
            noServiceLabel.setVisibility (View.GONE);
        }

        // list corporate payments without payment
        items = new ArrayList<> ();
        for (ClientPaymentData payment : payments) {
            if (payment.Kind == ClientPaymentData.Kinds.VirtualCorporateWithoutPayment.getValue ()) {
                items.add (payment);
            }
        }
        if (items.size () > 0) {
            PaymentListAdapter adp = new PaymentListAdapter (this, SelneRiaEngine.getUserData (), items, new PaymentSelectionListener ());
            LinearLayoutManager layoutManager = new LinearLayoutManager (this);
            corporateList.setLayoutManager (layoutManager);
            corporateList.setSaveEnabled (false);
            corporateList.setAdapter (adp);

            corporateList.setVisibility (View.VISIBLE);
            corporateLabel.setVisibility (View.VISIBLE);
        }
        else {
            corporateList.setVisibility (View.GONE);
            corporateLabel.setVisibility (View.GONE);
        }
    }

    @Override
    protected void onSelneRiaDataReady (SelneRiaExtendedData data, boolean advancedFiltering) {
        // Sets the switch from the stored booking state before loading. The switch listener writes
        // back only when the value differs, so this call causes no extra save.
        balanceSwitch.setChecked (BookingState.getInstance ().isUseMoneyBox ());
        loadPayments ();
    }

    @Override
    protected boolean hasRecData () {
        return false;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // When request 203 returns OK, the payments are reloaded once the engine data is ready;
        // any other result goes to the base class.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            runWhenDataReady (new SelneRiaEngine.ReadyCallback () {
                @Override
                public void execute () {
                    loadPayments ();
                }
            });

            return;
        }

        super.onActivityResult (requestCode, resultCode, data);
    }

    @Override
    protected void setupContent (Bundle savedInstanceState) {
        Intent intent = getIntent ();
        // Read before the base setup and the views, and defaults to 0 when the launcher did not
        // supply it.
        companyId = intent.getIntExtra ("COMPANY_ID_REQUEST_KEY", 0);

        super.setupContent (savedInstanceState);

        setContentView (R.layout.layout_select_payment);
        setupToolbarNoDrawer (R.id.ActionBar, getString (R.string.select_payment_title), null, getPrimaryIconRes (), false, null, new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                onBackPressed ();
            }
        });

        titleView = findViewById (R.id.loginTxt);

        realList = findViewById (R.id.selectPaymentRealList);
        realContainer = findViewById (R.id.selectPaymentRealContainer);
        realEmptyContainer = findViewById (R.id.selectPaymentRealEmptyContainer);
        final ViewGroup addPaymentBtn = findViewById (R.id.addPaymentLayout);
        addPaymentBtn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The add-payment row starts the rent flow with true; whatever that flow returns
                // arrives in onActivityResult.
                startRentFlow (true);
            }
        });

        balanceContainer = findViewById (R.id.moneyBoxContainer);
        balanceText = findViewById (R.id.moneyboxTxt);
        balanceSwitch = findViewById (R.id.moneyBoxSwitch);
        balanceSwitch.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                // Saves the booking state only when the checked value really changes, including
                // changes made in code by onSelneRiaDataReady.
                if (BookingState.getInstance ().isUseMoneyBox () != isChecked) {
                    BookingState.getInstance ().setUseMoneyBox (isChecked);
                    BookingState.getInstance ().save ();
                }
            }
        });

        virtualLabel = findViewById (R.id.selectPaymentVirtualLabel);
        virtualList = findViewById (R.id.selectPaymentVirtualList);

        noServiceLabel = findViewById (R.id.selectPaymentNoServiceLabel);
        noServiceList = findViewById (R.id.selectPaymentNoServiceList);

        corporateLabel = findViewById (R.id.selectPaymentCorporateLabel);
        corporateList = findViewById (R.id.selectPaymentCorporateList);
    }

    @Override
    protected FrameLayout getLoadingParent () {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout () {
        // The progress view is looked up in the current layout on every call, so it is available
        // only after setContentView in setupContent.
        return findViewById (R.id.ProgressLayout);
    }

    /**
     * Of these callbacks, only onSelectionChanged does anything; the other item events are ignored
     * and undo is turned off.
     */
    private class PaymentSelectionListener implements ItemAdapter.ItemListener<ClientPaymentData> {
        @Override
        public boolean canUndo () {
            return false;
        }

        @Override
        public void onItemRemoved (final ItemAdapter.ItemViewHolder holder, final ClientPaymentData item, final int position) {
        }

        @Override
        public void onItemAction (final ItemAdapter.ItemViewHolder holder, final ClientPaymentData item, final int position) {
        }

        @Override
        public void onItemReplaced (final ClientPaymentData previousItem, final ClientPaymentData newItem) {
        }

        @Override
        public void onSelectionChanged (ItemAdapter.ItemViewHolder holder, ClientPaymentData newItem, ClientPaymentData oldItem) {
            // Checks run in this order: non-selectable entries, such as the appended later-invoice
            // placeholder, open the unavailable dialog; inactive entries show their own error
            // text; only an entry that passes both closes the screen with a result.
            if (newItem.isSelectable == false) {
                showPaymentUnavailableDialog ();

                return;
            }

            if (newItem.isActive () == false) {
                showError (newItem.getError (SelectPaymentActivity.this));

                return;
            }

            finishWithPayment (newItem);
        }
    }

    @Override
    public void onBackPressed () {
        // Back always closes the screen as cancelled, but still hands over the money-box result.
        finishWithoutPayment ();
    }
}
