/*
 * Shows and loads the booking's payment method and invoice payer inside a FrameLayout whose host
 * Context must be a ProgressActivity (and a BaseTaxiActivity for some paths). loadPaymentData
 * fetches the client's payment list, loadMoneyBoxes optionally adds the money box,
 * selectPaymentData picks one entry, and showPaymentData fills the views and then calls
 * loadInvoicePayers, which picks a payer through setSelectedPayer. The BookingState singleton
 * carries the selected payment id and payer id between these steps and between runs, so the saved
 * choices are restored on the next load. A progress indicator is shown when a request starts and
 * hidden as each step ends or fails.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.PaymentListAdapter;
import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.base3.ProgressActivity;
import app.bitmap.ResourceCache;
import app.booking.BookingState;
import app.errors.ErrorHelper;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.activities.BaseTaxiActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectInvoicePayerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectPaymentActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.GetInvoicePayersResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

import formatting.NumberFormats;

/**
 * Compound view for the payment and invoice sections; the host reads the result through the
 * getters and is told of changes through PaymentDataChangedListener.
 */
public class PaymentSelectionView extends FrameLayout {

    /**
     * Money box passed to the last showPaymentData call; null when the booking does not use a
     * money box.
     */
    private MultiMoneyBox moneyBox;
    /**
     * Null means no selectable payment was found, which shows the cash or money-box-only view and
     * makes a tap start the rent flow.
     */
    private ClientPaymentData selectedPaymentData;
    private PaymentDataChangedListener paymentDataChangedListener;
    private ViewGroup selectedPaymentContainer;
    private ImageView paymentIcon;
    private TextView paymentTitle;
    private TextView paymentSubtitle;
    private TextView cardNumberText;
    private ViewGroup paymentSelectionContainer;

    private View invoiceDivider;
    private ImageView typeIcon;
    private TextView payerNameText;
    private TextView payerNipText;

    /**
     * Set by loadPaymentData; used for the money-box balance, the money-box-only check and the
     * payment picker.
     */
    private int companyId;

    private int invoiceId;
    /**
     * Stays null until a payer response arrives, and the invoice tap handler does nothing while it
     * is null.
     */
    private ArrayList<ClientInvoicePayer> invoicePayers;
    /**
     * Last payer given to setSelectedPayer; getSelectedInvoicePayerDescriptorId reads its id.
     */
    private ClientInvoicePayer selectedPayer;
    private ViewGroup invoiceContainer;

    public PaymentSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The inflated layout is added as the only child, so every findViewById below searches
        // inside it.
        View view = View.inflate(getContext(), LayoutIds.view_payment_selection, null);
        addView(view);

        paymentSelectionContainer = view.findViewById(ViewIds.payment_selection_layout);
        paymentSelectionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected and rents not limited to the money box, the tap starts the
                // rent flow instead of the picker; otherwise the picker opens with request code
                // 201 and the current company.
                if (selectedPaymentData == null && !BaseApplication.getInstance2().hasMoneyBoxOnlyRents()) {
                    ((BaseTaxiActivity) getContext()).startRentFlow(true);

                } else {
                    SelectPaymentActivity.start((Activity) getContext(), 201, companyId);
                }
            }
        });

        invoiceContainer = view.findViewById(ViewIds.invoice_layout);
        invoiceDivider = view.findViewById(ViewIds.invoice_divider);

        // The invoice section can be tapped only in debug builds; in other builds its divider is
        // hidden and no click handler is set.
        if (BaseApplication.getInstance2().isDebugBuild()) {
            invoiceDivider.setVisibility(View.VISIBLE);
            invoiceContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invoicePayers != null) {
                        // Passes request code 209, the invoice id from loadPaymentData and the
                        // selected PaymentId, or 0 when no payment is selected.
                        SelectInvoicePayerActivity.startForResult((Activity) getContext(), 209,
                                invoiceId, selectedPaymentData != null ? selectedPaymentData.PaymentId : 0);
                    }
                }
            });
        } else {
            invoiceDivider.setVisibility(View.GONE);
        }

        selectedPaymentContainer = view.findViewById(ViewIds.selected_payment_layout);

        paymentIcon = view.findViewById(ViewIds.payment_icon);
        paymentTitle = view.findViewById(ViewIds.payment_title);
        paymentSubtitle = view.findViewById(ViewIds.payment_subtitle);
        cardNumberText = view.findViewById(ViewIds.card_number);

        typeIcon = view.findViewById(ViewIds.invoice_type_icon);
        payerNameText = view.findViewById(ViewIds.invoice_payer_name);
        payerNipText = view.findViewById(ViewIds.invoice_payer_nip);
    }

    /**
     * Second step of loadPaymentData. It does nothing once the activity is finishing; otherwise it
     * fetches the money box when the booking uses one, or goes straight to selection with a null
     * money box.
     */
    private void loadMoneyBoxes(final ProgressActivity activity, final ClientPaymentDataList list, final ErrorCallback errorCallback) {

        if (!activity.isFinishing()) {

            if (BookingState.getInstance().isUseMoneyBox()) {

                SelneRiaEngine.getMoneyBox(new ResultCallback<MultiMoneyBox>() {
                    @Override
                    public void onError(int errorCode) {
                        if (!activity.isFinishing()) {
                            activity.hideProgress();

                            // A caller-supplied callback takes over error display; without one the
                            // standard error UI is shown.
                            if (errorCallback != null) {
                                errorCallback.onError(errorCode);
                            } else {
                                ErrorHelper.showError(activity, errorCode);
                            }
                        }
                    }

                    // The progress is hidden in onSuccess and onError, before the invoice-payer
                    // request that selectPaymentData starts shows it again.
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(MultiMoneyBox result) {
                        // Selection still runs after this check, so the finishing state only
                        // controls hiding the progress indicator.
                        if (!activity.isFinishing()) {
                            activity.hideProgress();
                        }
                        selectPaymentData(list, result);
                    }
                });

            } else {
                activity.hideProgress();
                selectPaymentData(list, null);
            }
        }
    }

    /**
     * Last step of the chain: it fetches the payers for this invoice and payment, and hideProgress
     * in onFinished balances the showProgress call made here.
     */
    private void loadInvoicePayers(final ProgressActivity activity, final int invoiceId, int paymentId) {
        activity.showProgress();

        if (!activity.isFinishing()) {

            SelneRiaEngine.getInvoicePayers(invoiceId, paymentId, new ResultCallback<GetInvoicePayersResponse>() {
                @Override
                public void onError(int errorCode) {
                    if (!activity.isFinishing()) {
                        ErrorHelper.showError(activity, errorCode);
                    }
                }

                @Override
                public void onFinished() {
                    if (!activity.isFinishing()) {
                        activity.hideProgress();
                    }
                }

                @Override
                public void onSuccess(GetInvoicePayersResponse result) {
                    if (activity.isFinishing()) {
                        return;
                    }

                    // Stored even when null, which keeps the debug-only invoice tap disabled.
                    invoicePayers = result.ClientInvoicePayers;

                    // Uses the payer whose id matches the one saved in BookingState, and otherwise
                    // the first payer. If the saved id is null, equals is false for every payer,
                    // so get(0) is kept.
                    if (result.ClientInvoicePayers != null && result.ClientInvoicePayers.size() > 0) {
                        ClientInvoicePayer selectedPayer = result.ClientInvoicePayers.get(0);

                        String selectedPayerId = BookingState.getInstance().getSelectedPayerId();

                        for (ClientInvoicePayer payer : result.ClientInvoicePayers) {
                            if (payer.InvoicePayerDescriptorId.equals(selectedPayerId)) {
                                selectedPayer = payer;
                                break;
                            }
                        }

                        setSelectedPayer(selectedPayer);

                    } else {
                        // With no payers, the saved payer id is cleared and the section shows the
                        // "without invoice payer" text.
                        BookingState.getInstance().setSelectedPayerId(null);
                        payerNameText.setText(getContext().getString(StringIds.WITHOUT_INVOICE_PAYER));
                        payerNipText.setText(null);
                        payerNipText.setVisibility(View.GONE);
                    }

                    // setSelectedPayer only updates BookingState in memory, so this save is what
                    // stores the chosen payer id.
                    BookingState.getInstance().save();
                }
            });
        }
    }

    /**
     * Adds the pay-later entry to the caller's list when it is missing, chooses one entry and
     * passes it to showPaymentData with the money box.
     */
    private void selectPaymentData(ClientPaymentDataList list, MultiMoneyBox moneyBox) {

        boolean laterPaymentMissing = true;

        // Scans for an entry whose Kind is the later company invoice payment, so a server-sent one
        // is not duplicated.
        for (ClientPaymentData paymentData : list) {
            if (paymentData.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
                laterPaymentMissing = false;
                break;
            }
        }

        // Append a non-selectable "pay later" entry when the list has none
        if (laterPaymentMissing) {

            // The added entry is not selectable, so the selection loops below never choose it; it
            // appears only as a list item.
            ClientPaymentData laterInvoiceData = new ClientPaymentData();
            laterInvoiceData.Kind = ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue();
            laterInvoiceData.isSelectable = false;
            laterInvoiceData.SubCompanyFullName = getContext().getString(StringIds.PAYMENT_LATER_ITEM);

            list.add(laterInvoiceData);
        }

        // A saved id of 0 or less means no earlier choice, and the first selectable entry wins.
        // With a positive id, only a selectable entry with that PaymentId matches.
        int selectedPaymentId = BookingState.getInstance().getSelectedPaymentId();
        selectedPaymentData = null;

        for (ClientPaymentData data : list) {

            if (data.isSelectable && (data.PaymentId == selectedPaymentId || selectedPaymentId <= 0)) {
                selectedPaymentData = data;
                break;
            }
        }

        // Used when the saved id matched nothing selectable. Example: saved id 7, list [id 3
        // selectable, id 7 not selectable], so the first loop finds nothing and this loop picks id
        // 3. If no entry is selectable, the selection stays null.
        if (selectedPaymentData == null && list.size() > 0) {
            for (ClientPaymentData data : list) {
                if (data.isSelectable) {
                    selectedPaymentData = data;
                    break;
                }
            }
        }

        showPaymentData(selectedPaymentData, moneyBox);
    }

    /**
     * Entry point of the loading chain. It stores companyId and invoiceId for the later steps and
     * the click handlers, then shows progress; that progress is hidden by loadMoneyBoxes or by the
     * error branch here.
     */
    public void loadPaymentData(final int companyId, int invoiceId, final ErrorCallback errorCallback) {
        this.companyId = companyId;
        this.invoiceId = invoiceId;

        // The cast fails unless the view lives in a ProgressActivity.
        final ProgressActivity activity = (ProgressActivity) getContext();

        activity.showProgress();
        SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
            @Override
            public void onError(int errorCode) {
                if (!activity.isFinishing()) {
                    activity.hideProgress();

                    if (errorCallback != null) {
                        errorCallback.onError(errorCode);
                    } else {
                        ErrorHelper.showError(activity, errorCode);
                    }
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(ClientPaymentDataList result) {
                // onFinished is empty, so progress stays visible until the money-box step hides
                // it.
                loadMoneyBoxes(activity, result, errorCallback);
            }
        });
    }

    /**
     * Updates the state, persists the payment id and renders the payment and invoice rows for the
     * Kind of data. Any call, including one from the host, also notifies the listener and reloads
     * the invoice payers.
     */
    public void showPaymentData(ClientPaymentData data, MultiMoneyBox moneyBox) {
        this.selectedPaymentData = data;
        this.moneyBox = moneyBox;

        if (data != null) {
            BookingState.getInstance().setSelectedPaymentId(data.PaymentId);
            BookingState.getInstance().save();

            this.typeIcon.setImageResource(data.isCompany() ? DrawableIds.ic_invoice_company : DrawableIds.ic_invoice_person);

            // Real payments are cards; with a money box loaded, the title shows the balance
            // allowed for the current company instead of the card type.
            if (data.Kind == ClientPaymentData.Kinds.Real.getValue()) {

                if (moneyBox != null) {
                    this.paymentTitle.setText(getContext().getString(StringIds.MONEY_BOX_BALANCE_LABEL) + " " + NumberFormats.format(moneyBox.getBalanceAllowedForCompany(companyId)));
                    this.paymentIcon.setImageResource(DrawableIds.ic_payment_cash_white);
                    this.paymentSubtitle.setText(StringIds.MONEY_BOX_CARD_SUBTITLE);
                    this.paymentSubtitle.setVisibility(View.VISIBLE);

                } else {
                    // The card brand icon is chosen from the card number.
                    this.paymentIcon.setImageDrawable(ResourceCache.getDrawable(getContext(), PaymentListAdapter.PaymentViewHolder.getCardTypeStringId(data.CardNumber)));
                    this.paymentTitle.setText(data.Type == ClientPaymentData.Types.PersonalCreditCard.getValue() ? StringIds.PERSONAL_CREDIT_CARD : StringIds.COMPANY_CREDIT_CARD);
                    this.paymentSubtitle.setVisibility(View.GONE);
                }

                // CardNumber must have at least 12 characters or substring throws.
                // "1234567812345678" is shown as "1234 5678 1234 5678", and any characters past 16
                // are dropped.
                this.cardNumberText.setVisibility(View.VISIBLE);
                this.cardNumberText.setText(data.CardNumber.substring(0, 4) + " " + data.CardNumber.substring(4, 8) + " "
                        + data.CardNumber.substring(8, 12) + " " + data.CardNumber.substring(12, Math.min(16, data.CardNumber.length())));

                // A personal card shows the user's name as payer. A missing name or surname
                // becomes an empty string, so both missing gives a single space.
                if (data.Type == ClientPaymentData.Types.PersonalCreditCard.getValue()) {
                    this.payerNameText.setText((!TextUtils.isEmpty(SelneRiaEngine.getUserData().Name) ? SelneRiaEngine.getUserData().Name : "") + " " +
                            (!TextUtils.isEmpty(SelneRiaEngine.getUserData().Surname) ? SelneRiaEngine.getUserData().Surname : ""));
                    this.payerNipText.setText(null);
                    this.payerNipText.setVisibility(View.GONE);

                } else if (data.Type == ClientPaymentData.Types.CompanyCreditCard.getValue()) {
                    // A company card shows the invoice name and NIP from the user data, with "-"
                    // when the NIP is empty.
                    this.payerNameText.setText(SelneRiaEngine.getUserData().InvoiceName);
                    this.payerNipText.setText(getContext().getString(StringIds.INVOICE_PAYER_NIP_LABEL) + ": " + (!TextUtils.isEmpty(SelneRiaEngine.getUserData().InvoiceNip) ? SelneRiaEngine.getUserData().InvoiceNip : "-"));
                    this.payerNipText.setVisibility(View.VISIBLE);
                } else {
                    // For other card types both payer texts are cleared, but their visibility is
                    // left unchanged.
                    this.payerNameText.setText(null);
                    this.payerNipText.setText(null);
                }

            } else if (data.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue() || data.Kind == ClientPaymentData.Kinds.VirtualCorporateWithoutPayment.getValue()
                    || data.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentNonService.getValue()) {

                // The three "without payment" kinds share the icon, subtitle and invoice text, and
                // differ only in the title.
                this.paymentIcon.setImageDrawable(ResourceCache.getDrawable(getContext(), DrawableIds.ic_payment_none_white));

                if (data.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentNonService.getValue()) {
                    this.paymentTitle.setText(StringIds.WITHOUT_PAYMENT_NON_SERVICE_TITLE);
                } else if (data.Kind == ClientPaymentData.Kinds.VirtualCorporateWithoutPayment.getValue()) {
                    this.paymentTitle.setText(StringIds.CORPORATE_WITHOUT_PAYMENT_TITLE);
                } else if (data.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue()) {
                    this.paymentTitle.setText(StringIds.WITHOUT_PAYMENT_SERVICE_TITLE);
                }

                this.paymentSubtitle.setText(StringIds.WITHOUT_PAYMENT_SUBTITLE);
                this.paymentSubtitle.setVisibility(View.VISIBLE);

                this.cardNumberText.setVisibility(View.GONE);
                this.payerNameText.setText(getContext().getString(StringIds.WITHOUT_INVOICE_PAYER));
                this.payerNipText.setText(null);
                this.payerNipText.setVisibility(View.GONE);

            } else if (data.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
                // Pay later uses the sub-company name as both subtitle and payer name, with its
                // NIP beside the label.
                this.paymentIcon.setImageDrawable(ResourceCache.getDrawable(getContext(), DrawableIds.ic_payment_later_white));
                this.paymentTitle.setText(StringIds.CLIENT_PAYMENT_LATER_TITLE);
                this.paymentSubtitle.setText(data.SubCompanyFullName);
                this.paymentSubtitle.setVisibility(View.VISIBLE);

                this.cardNumberText.setVisibility(View.GONE);
                this.payerNameText.setText(data.SubCompanyFullName);
                this.payerNipText.setText(getContext().getString(StringIds.INVOICE_PAYER_NIP_LABEL) + ": " + data.SubCompanyNip);
                this.payerNipText.setVisibility(View.VISIBLE);
            }

        } else if (BaseApplication.getInstance2().hasMoneyBoxOnlyRentsForCompany(companyId) && moneyBox != null) {
            // No payment is selected, but the company only rents from the money box and one is
            // loaded, so its balance is shown with the user as payer.
            this.paymentTitle.setText(getContext().getString(StringIds.MONEY_BOX_BALANCE_LABEL) + " " + NumberFormats.format(moneyBox.getBalanceAllowedForCompany(companyId)));
            this.paymentIcon.setImageResource(DrawableIds.ic_payment_cash_white);
            this.paymentSubtitle.setText(StringIds.MONEY_BOX_ONLY_SUBTITLE);
            this.paymentSubtitle.setVisibility(View.VISIBLE);

            this.cardNumberText.setVisibility(View.GONE);
            this.payerNameText.setText((!TextUtils.isEmpty(SelneRiaEngine.getUserData().Name) ? SelneRiaEngine.getUserData().Name : "") + " " +
                    (!TextUtils.isEmpty(SelneRiaEngine.getUserData().Surname) ? SelneRiaEngine.getUserData().Surname : ""));
            this.payerNipText.setText(null);
            this.payerNipText.setVisibility(View.GONE);

        } else {
            // Cash fallback when nothing is selected and the money-box case does not apply; it
            // also opens a dialog saying the price comes from the taximeter.
            this.paymentIcon.setImageResource(DrawableIds.ic_payment_cash);
            this.paymentTitle.setText(StringIds.CASH_PAYMENT_TITLE);
            this.paymentSubtitle.setText(StringIds.CASH_PAYMENT_MESSAGE);
            this.paymentSubtitle.setVisibility(View.VISIBLE);

            this.cardNumberText.setVisibility(View.GONE);
            this.payerNameText.setText((!TextUtils.isEmpty(SelneRiaEngine.getUserData().Name) ? SelneRiaEngine.getUserData().Name : "") + " " +
                    (!TextUtils.isEmpty(SelneRiaEngine.getUserData().Surname) ? SelneRiaEngine.getUserData().Surname : ""));
            this.payerNipText.setText(null);
            this.payerNipText.setVisibility(View.GONE);

            ((BaseTaxiActivity) getContext()).showConfirmDialog(true, StringIds.PAYMENT_PRICE_FROM_TAXIMETER_INFO, null);
        }

        // Listeners also receive null when the cash or money-box-only view is shown.
        if (paymentDataChangedListener != null) {
            paymentDataChangedListener.onPaymentDataSelected(data);
        }

        // Runs on every call. When the response arrives, the payer texts set above are replaced by
        // the chosen payer, or by the "without invoice payer" text when there are none.
        this.loadInvoicePayers((ProgressActivity) getContext(), this.invoiceId, data != null ? data.PaymentId : 0);
    }

    /**
     * The header and the container are shown or hidden together.
     */
    public void setInvoiceVisible(boolean visible) {
        findViewById(ViewIds.invoice_header).setVisibility(visible ? View.VISIBLE : View.GONE);
        invoiceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Same pairing as setInvoiceVisible, for the payment section.
     */
    public void setPaymentSelectionVisible(boolean visible) {
        findViewById(ViewIds.payment_header).setVisibility(visible ? View.VISIBLE : View.GONE);
        paymentSelectionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null payer is stored but leaves BookingState and the texts unchanged. The payer id is
     * written to BookingState without saving it; loadInvoicePayers saves after calling this.
     */
    public void setSelectedPayer(ClientInvoicePayer payer) {
        this.selectedPayer = payer;

        if (this.selectedPayer != null) {
            BookingState.getInstance().setSelectedPayerId(this.selectedPayer.InvoicePayerDescriptorId);

            // A payer marked as no-invoice shows the "without invoice payer" text instead of its
            // name.
            payerNameText.setText(this.selectedPayer.isNoInvoice() ? getContext().getString(StringIds.WITHOUT_INVOICE_PAYER) : selectedPayer.Name);
            payerNameText.setVisibility(View.VISIBLE);

            // The NIP row is hidden when the payer has no NIP.
            if (!TextUtils.isEmpty(this.selectedPayer.NIP)) {
                payerNipText.setText(getContext().getString(StringIds.INVOICE_PAYER_NIP_LABEL) + ": " + this.selectedPayer.NIP);
                payerNipText.setVisibility(View.VISIBLE);
            } else {
                payerNipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null when the booking did not use a money box on the last load.
     */
    public MultiMoneyBox getMoneyBox() {
        return moneyBox;
    }

    /**
     * Null until a payer has been chosen.
     */
    public String getSelectedInvoicePayerDescriptorId() {
        return selectedPayer != null ? selectedPayer.InvoicePayerDescriptorId : null;
    }

    /**
     * Returns 0 when no money box is loaded.
     */
    public long getSelectedMoneyBoxId() {
        return moneyBox != null ? moneyBox.MoneyBoxId : 0;
    }

    /**
     * Null when the cash or money-box-only view is shown.
     */
    public ClientPaymentData getSelectedPaymentData() {
        return selectedPaymentData;
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnSelectedPaymentDataChangedListener(PaymentDataChangedListener listener) {
        this.paymentDataChangedListener = listener;
    }

    /**
     * The header view under payment_header is cast to TextView.
     */
    public void setPaymentHeaderText(String value) {
        ((TextView) this.findViewById(ViewIds.payment_header)).setText(value);
    }

    /**
     * Called at the end of each showPaymentData call with the shown entry, which may be null.
     */
    public interface PaymentDataChangedListener {
        void onPaymentDataSelected(ClientPaymentData clientPaymentData);
    }
}
