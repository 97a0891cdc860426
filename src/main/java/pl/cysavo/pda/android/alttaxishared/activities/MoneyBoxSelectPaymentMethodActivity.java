/*
 * Lets the user choose how to pay a deposit of an amount given by the caller, sends the deposit
 * request, and ends on a success screen or a web payment page. setupContent reads the amount and
 * optional promo definition from the intent and builds a fixed list of virtual methods.
 * onSelneRiaDataReady fills in the amount and promo text and fetches saved payment data, of which
 * only Real kinds are listed as cards. A tap on any row goes through PaymentMethodClickListener to
 * startPayment, which either hands BLIK to BlikActivity or calls makeDeposit. handleDepositResult
 * then either finishes with RESULT_OK or opens WebViewActivity, whose result is handled in
 * onActivityResult using the depositResponse kept across recreation.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaymentListAdapter;
import app.api.SelneRiaEngine;
import app.async.ItemAdapter.ItemListener;
import app.async.ItemAdapter.ItemViewHolder;
import app.errors.AppUrlFilter;
import app.errors.ErrorHelper;
import app.rental.ui2.RentStateController;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ResultCallback;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.tools.ui.ProgressLayout;

import formatting.NumberFormats;

public class MoneyBoxSelectPaymentMethodActivity
        extends BaseTaxiActivity
{

    /**
     * Intent extra keys written by start and read back in setupContent.
     */
    private static abstract class Extras
    {

        private static final String PROMO_DEPOSIT_DEFINITION_DATA = "PROMO_DEPOSIT_DEFINITION_DATA";

        private static final String AMOUNT = "AMOUNT";

    }

    /**
     * Bundle key under which depositResponse is saved in onSaveInstanceState and restored in
     * setupContent.
     */
    private static abstract class State
    {

        private static final String MAKE_DEPOSIT_RESPONSE = "MAKE_DEPOSIT_RESPONSE";

    }

    /**
     * Request codes for child activities that onActivityResult dispatches on: BLIK for
     * BlikActivity, LINK for the WebViewActivity payment page.
     */
    private static abstract class RequestCodes
    {

        private static final int BLIK = 205;

        private static final int LINK = 206;

    }

    /**
     * The caller's requestCode gets RESULT_OK after a completed deposit, or RESULT_CANCELED from
     * the toolbar button; a null promo definition hides the promo text and sends no
     * PromoDepositDefId.
     */
    public static void start(@NonNull Activity activity, int requestCode, double amount,
            @Nullable PromoDepositDefinitionData promoDepositDefinitionData)
    {
        Intent intent = new Intent(activity, MoneyBoxSelectPaymentMethodActivity.class);
        intent.putExtra(Extras.AMOUNT, amount);
        intent.putExtra(Extras.PROMO_DEPOSIT_DEFINITION_DATA, promoDepositDefinitionData);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Read from the intent in setupContent, defaulting to 0 when the extra is missing.
     */
    private double amount;

    //region Views

    private TextView amountText;

    private TextView promoText;

    private LinearLayout cardsContainer;

    private RecyclerView cardsList;

    private LinearLayout methodsContainer;

    private RecyclerView virtualMethodsList;

    //endregion

    private PromoDepositDefinitionData promoDefinition;

    /**
     * One listener is shared by the card list and the virtual method list, so both kinds of row
     * reach startPayment the same way.
     */
    private PaymentMethodClickListener clickListener = new PaymentMethodClickListener();

    /**
     * Last response from makeDeposit; the LINK branch of onActivityResult reads it because it
     * reads nothing from the web page's result intent.
     */
    private MakeDepositResponse depositResponse;

    //region Initialization and teardown
    @Override
    protected void setupContent(@Nullable Bundle savedInstanceState)
    {

        super.setupContent(savedInstanceState);

        // Restored before anything else so that a LINK result delivered after the activity was
        // recreated still has the response to show.
        if (savedInstanceState != null) {
            depositResponse = (MakeDepositResponse)savedInstanceState.getSerializable(State.MAKE_DEPOSIT_RESPONSE);
        }

        amount = getIntent().getDoubleExtra(Extras.AMOUNT, 0);
        promoDefinition =
                (PromoDepositDefinitionData)getIntent().getSerializableExtra(Extras.PROMO_DEPOSIT_DEFINITION_DATA);

        setContentView(LayoutIds.activity_money_box_select_payment_method);

        // The toolbar button cancels the whole flow instead of stepping back.
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.select_payment_method_title),
                null, getSecondaryIconRes(), true, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        setResult(Activity.RESULT_CANCELED);
                        MoneyBoxSelectPaymentMethodActivity.this.supportFinishAfterTransition();
                    }
                });

        cardsContainer = (LinearLayout)findViewById(ViewIds.cards_container);
        methodsContainer = (LinearLayout)findViewById(ViewIds.payment_methods_container);

        amountText = (TextView)findViewById(ViewIds.amount_text);
        promoText = (TextView)findViewById(ViewIds.promo_text);

        cardsList = (RecyclerView)findViewById(ViewIds.cards_list);
        virtualMethodsList = (RecyclerView)findViewById(ViewIds.virtual_methods_list);

        // Virtual methods are shown at once without server data; saved cards are added later in
        // onSelneRiaDataReady.
        setupVirtualMethods();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK, for any request code, go to super, so backing out of BLIK
        // or the web page leaves this screen open for another choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.BLIK:
                    // BlikActivity returns the params and response it used; since the params carry
                    // the BLIK method, handleDepositResult goes straight to the success screen.
                    handleDepositResult((MakeDepositParams)data.getSerializableExtra("MAKE_DEPOSIT_PARAMS"),
                            (MakeDepositResponse)data.getSerializableExtra("MAKE_DEPOSIT_RESPONSE"));
                    break;
                case RequestCodes.LINK:
                    // Uses the depositResponse stored by makeDeposit before the web page was
                    // opened.
                    MoneyBoxRechargingSuccessActivity.start(this, depositResponse);
                    setResult(RESULT_OK);
                    supportFinishAfterTransition();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        outState.putSerializable(State.MAKE_DEPOSIT_RESPONSE, depositResponse);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSelneRiaDataReady(@NonNull SelneRiaExtendedData selneRiaExtendedData, boolean firstLaunch)
    {
        amountText.setText(NumberFormats.format(amount));

        if (promoDefinition != null) {
            promoText.setText(getString(StringIds.promo_deposit_info,
                    NumberFormats.format(promoDefinition.MoneyBoxAmount), promoDefinition.ObjCompanyBrandName));
        }
        else {
            promoText.setVisibility(View.GONE);
        }

        // The progress indicator stays until onComplete hides it.
        showProgress();

        SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>()
        {
            @Override
            public void onError(int errorCode)
            {
                showError(errorCode);

                // On error only the card list is hidden; the virtual methods set up earlier stay
                // usable.
                cardsList.setVisibility(View.GONE);
            }

            @Override
            public void onComplete()
            {

                hideProgress();
            }

            @Override
            public void onSuccess(ClientPaymentDataList result)
            {

                showSavedCards(result);
            }
        });
    }
    //endregion

    //region UI

    @Override
    protected RentStateController createRentController()
    {
        // This screen opts out of the base class's rental controller, rec data, location and
        // loading parent.
        return null;
    }

    @Override
    protected boolean hasRecData()
    {
        return false;
    }

    @Override
    protected boolean requiresLocation()
    {
        return false;
    }

    @Override
    protected FrameLayout getLoadingParent()
    {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return (ProgressLayout)findViewById(ViewIds.progress_layout);
    }

    /**
     * Builds three fixed rows in order BLIK, PayU, Link; only the last has its divider turned off
     * so no line follows the final row.
     */
    private void setupVirtualMethods()
    {
        ClientPaymentData blikPayment = new ClientPaymentData();
        blikPayment.Kind = ClientPaymentData.Kinds.Virtual_BLIK.getValue();

        ClientPaymentData payuPayment = new ClientPaymentData();
        payuPayment.Kind = ClientPaymentData.Kinds.Virtual_PayU.getValue();

        ClientPaymentData otherPayment = new ClientPaymentData();
        otherPayment.Kind = ClientPaymentData.Kinds.Virtual_Link.getValue();
        otherPayment.displayDivider = false;

        ArrayList<ClientPaymentData> payments = new ArrayList<>();
        payments.add(blikPayment);
        payments.add(payuPayment);
        payments.add(otherPayment);

        PaymentListAdapter adapter = new PaymentListAdapter(this, SelneRiaEngine.getUserData(),
                payments, clickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        virtualMethodsList.setLayoutManager(layoutManager);
        // Turning off saved state means the RecyclerView does not restore its own state; the list
        // is rebuilt on every setup.
        virtualMethodsList.setSaveEnabled(false);
        virtualMethodsList.setAdapter(adapter);
    }

    private void showSavedCards(ClientPaymentDataList cards)
    {
        ArrayList<ClientPaymentData> cardsFiltered = new ArrayList<>();

        // Keeps only Real kinds; for example a result with two Real entries and one other entry
        // shows two card rows.
        for (ClientPaymentData payment : cards) {
            if (payment.Kind == ClientPaymentData.Kinds.Real.getValue())
            {
                cardsFiltered.add(payment);
            }
        }

        // With no Real entries the whole cards section, heading included, is hidden.
        if (cardsFiltered.size() == 0) {
            cardsContainer.setVisibility(View.GONE);
        }
        else {
            // Same rule as the virtual list: no divider under the last card.
            cardsFiltered.get(cardsFiltered.size() - 1).displayDivider = false;

            PaymentListAdapter adapter = new PaymentListAdapter(this, SelneRiaEngine.getUserData(),
                    cardsFiltered, clickListener);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            cardsList.setLayoutManager(layoutManager);
            cardsList.setSaveEnabled(false);
            cardsList.setAdapter(adapter);

            cardsContainer.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    private void startPayment(ClientPaymentData clientPaymentData)
    {
        // Amount and the optional promo id are set for every method; the branches below add the
        // method and, for cards, the saved card id.
        MakeDepositParams params = new MakeDepositParams();
        params.Amount = amount;

        if (promoDefinition != null) {
            params.PromoDepositDefId = promoDefinition.PromoDepositDefId;
        }

        // A saved card is charged by its PaymentId with the Card method.
        if (clientPaymentData.Kind == ClientPaymentData.Kinds.Real.getValue()) {
            params.PaymentId = clientPaymentData.PaymentId;
            params.PaymentMethod = PaymentMethodParams.PaymentMethods.Card.getValue();
        }
        else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_BLIK.getValue()) {
            params.PaymentMethod = PaymentMethodParams.PaymentMethods.Blik.getValue();

            // BLIK needs a code from the user, so BlikActivity takes the params and reports back
            // through onActivityResult; the return skips makeDeposit here.
            BlikActivity.start(this, RequestCodes.BLIK, params);

            return;
        }
        else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_PayU.getValue()) {
            // PayU and GooglePay both use the Link method, which handleDepositResult turns into a
            // web payment page.
            params.PaymentMethod = PaymentMethodParams.PaymentMethods.Link.getValue();
        }
        else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_GooglePay.getValue()) {
            params.PaymentMethod = PaymentMethodParams.PaymentMethods.Link.getValue();
        }
        else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_Link.getValue()) {
            // The Link row uses MailLink, which handleDepositResult treats as complete without a
            // web page.
            params.PaymentMethod = PaymentMethodParams.PaymentMethods.MailLink.getValue();
        }

        makeDeposit(params);
    }

    private void makeDeposit(final MakeDepositParams params)
    {
        showProgress();

        SelneRiaEngine.makeDeposit(params, new ResultCallback<MakeDepositResponse>()
        {
            @Override
            public void onError(int errorCode)
            {
                showError(errorCode);
            }

            @Override
            public void onComplete()
            {
                hideProgress();
            }

            @Override
            public void onSuccess(MakeDepositResponse result)
            {
                // Stored before handling so that the LINK branch of onActivityResult can pass it
                // to the success screen later.
                depositResponse = result;

                handleDepositResult(params, result);
            }
        });
    }

    /**
     * Card, MailLink and BLIK finish this screen with RESULT_OK after starting the success screen;
     * Link opens RedirectUrl under the LINK request code and waits; params matching none of these
     * do nothing.
     */
    private void handleDepositResult(MakeDepositParams params, MakeDepositResponse depositResponse)
    {
        if (params.isCard() || params.isMailLink() || params.isBlik()) {
            MoneyBoxRechargingSuccessActivity.start(this, depositResponse);
            setResult(Activity.RESULT_OK);
            supportFinishAfterTransition();
        }
        else if (params.isLink()) {
            WebViewActivity.startForResult(this, depositResponse.RedirectUrl, getString(StringIds.payment_title),
                    null, RequestCodes.LINK, new AppUrlFilter());
        }
    }

    /**
     * Only onSelectionChanged acts; the remaining item callbacks are empty and undo is refused.
     */
    private class PaymentMethodClickListener
            implements ItemListener<ClientPaymentData>
    {
        @Override
        public void onSelectionChanged(ItemViewHolder<ClientPaymentData> holder, ClientPaymentData item,
                ClientPaymentData otherItem)
        {
            // Demo accounts are shown error code -32 and no payment is started.
            if (SelneRiaEngine.getUserData().isDemo()) {
                ErrorHelper.showError(MoneyBoxSelectPaymentMethodActivity.this, -32);
            }
            else {
                startPayment(item);
            }
        }

        @Override
        public void onItemReplaced(ClientPaymentData item, ClientPaymentData replacement)
        {

        }

        @Override
        public void onItemRemoved(ItemViewHolder<ClientPaymentData> holder, ClientPaymentData removed, int position)
        {

        }

        @Override
        public void onItemAction(ItemViewHolder<ClientPaymentData> holder, ClientPaymentData actioned, int position)
        {

        }

        @Override
        public boolean canUndo()
        {
            return false;
        }
    }

}
