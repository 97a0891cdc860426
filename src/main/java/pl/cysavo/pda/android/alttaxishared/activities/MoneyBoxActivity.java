/*
 * Shows the client's money-box screen: a balance card with validity, pending deposits and a
 * per-service breakdown, plus entries for promo recharge, simple recharge, coupons and recharge
 * history. setupContent binds every view and routes the three recharge items to this activity's
 * onClick. Data reaches the screen through the showMoneyBox, showPromoDeposit and showPaymentData
 * overrides. loadPaymentData fetches payment methods asynchronously and passes them to
 * showPaymentData, skipping UI work once the activity is finishing. promoDefinitions is stored by
 * showPromoDeposit and later handed to the promo list screen.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import callbacks.ResultCallback;
import app.rental.ui2.RentFlowController;
import app.rental.ui2.SecondaryRentController;
import dialogs.DialogHelper;
import app.errors.ErrorHelper;
import formatting.NumberFormats;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacons.SessionManager;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.views.MoneyBoxRechargeItemView;
import pl.cysavo.pda.android.alttaxishared.views.MoneyBoxView;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class MoneyBoxActivity extends ControllerActivity implements View.OnClickListener {

    private ProgressLayout progressLayout;
    private TextView moneyBoxInfoText;


    private LinearLayout moneyBoxesLayout;
    private MaterialCardView balanceCard;
    private TextView validityText;
    private TextView balanceText;
    private TextView pendingText;

    private MoneyBoxRechargeItemView promoRechargeItem;
    private MoneyBoxRechargeItemView simpleRechargeItem;
    private MoneyBoxRechargeItemView couponItem;

    private MaterialButton historyButton;

    /**
     * Stays null until showPromoDeposit runs, and whatever value it holds is passed on as is when
     * the promo item is clicked.
     */
    private PromoDepositDefinitionDataList promoDefinitions;

    /**
     * The empty Bundle is passed as start options, not as extras, so the intent carries no data.
     */
    public static void start(Activity context) {
        Bundle bundle = new Bundle();
        final Intent intent = new Intent(context, MoneyBoxActivity.class);
        context.startActivity(intent, bundle);
    }

    private void loadPaymentData() {
        // The same key is later passed to showWarning in onFinished.
        showNotice("payment_data_action");

        SelneRiaEngine.getPaymentData(new ResultCallback<ClientPaymentDataList>() {
            @Override
            public void onError(int error) {
                // Skips the error dialog when the activity is already closing, so no dialog is
                // shown over a finishing screen.
                if (isFinishing()){
                    return;
                }
                // Confirming the error closes this screen with its transition, while the negative
                // choice leaves it open.
                ErrorHelper.showErrorWithCallback(MoneyBoxActivity.this, error, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        supportFinishAfterTransition();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }

            @Override
            public void onFinished() {
                showWarning("payment_data_action");
            }

            @Override
            public void onSuccess(ClientPaymentDataList paymentData) {
                // Same guard as in onError: results that arrive after finishing are dropped.
                if (isFinishing()){
                    return;
                }

                showPaymentData(paymentData);
            }
        });
    }


    /**
     * Chooses the info text by case. With Balance 0 it shows the empty text, hides validity and
     * adds no rows. With a positive balance and a null or empty MoneyBoxes list it shows all
     * services. With exactly one box, ObjCompanyId 0 means all services and any other id shows
     * that company's brand name. With two or more boxes it adds one MoneyBoxView per box.
     */
    private void showMoneyBox2(MultiMoneyBox moneyBox) {
        balanceText.setText(NumberFormats.formatAmount(moneyBox.Balance));
        // With a null timestamp it shows the no-validity text; otherwise it shows the valid-until
        // label, a colon and the date in the default format.
        validityText.setText(moneyBox.EarliestValidityTimestamp == null ? getString(StringIds.money_box_no_validity) : getString(StringIds.money_box_valid_until) + ": " + DateHelper.getDateInDefaultFormat(this, moneyBox.EarliestValidityTimestamp));
        validityText.setVisibility(moneyBox.Balance > 0 ? View.VISIBLE : View.GONE);
        // For a pending amount of 20 this reads "+", the formatted 20, " - " and the lowercased
        // pending string; the line is hidden unless the amount is above zero.
        pendingText.setText("+" + NumberFormats.formatAmount(moneyBox.PendingDepositAmount) + " - " + getString(StringIds.pending).toLowerCase());
        pendingText.setVisibility(moneyBox.PendingDepositAmount > 0 ? View.VISIBLE : View.GONE);

        // Cleared on every call, so a repeated call rebuilds the rows instead of appending
        // duplicates.
        moneyBoxesLayout.removeAllViews();
        if (moneyBox.Balance > 0) {
            if (moneyBox.MoneyBoxes != null && moneyBox.MoneyBoxes.size() != 0) {
                if (moneyBox.MoneyBoxes.size() == 1) {
                    if (moneyBox.MoneyBoxes.get(0).ObjCompanyId == 0) {
                        moneyBoxInfoText.setText(StringIds.money_box_all_services);
                    } else {
                        moneyBoxInfoText.setText(getString(StringIds.money_box_for_service) + " " + SessionManager.getInstance().getCompanies().getBrandName(moneyBox.MoneyBoxes.get(0).ObjCompanyId));
                    }
                } else {
                    moneyBoxInfoText.setText(StringIds.money_box_multiple_services);
                    for (MoneyBox m : moneyBox.MoneyBoxes) {
                        // A box whose ObjCompanyId matches no session company gets no row; the
                        // break stops after the first match, so each box adds at most one view.
                        for (ClientSimpleCompanyData d : SessionManager.getInstance().getCompanies()) {
                            if (d.CompanyId == m.ObjCompanyId) {
                                final MoneyBoxView moneyBoxView = new MoneyBoxView(this);
                                moneyBoxView.bind(m, d);
                                moneyBoxesLayout.addView(moneyBoxView);
                                break;
                            }
                        }
                    }
                    // Guarded because no box may match a company, which leaves the layout empty;
                    // otherwise the last row loses its separator.
                    if (moneyBoxesLayout.getChildCount() > 0) {
                        final MoneyBoxView moneyBoxView = (MoneyBoxView) moneyBoxesLayout.getChildAt(moneyBoxesLayout.getChildCount() - 1);
                        moneyBoxView.setSeparatorVisible(false);
                    }
                }
            } else {
                moneyBoxInfoText.setText(StringIds.money_box_all_services);
            }
        } else {
            moneyBoxInfoText.setText(StringIds.money_box_empty);
        }

        // The card is made visible only after all its texts have been filled.
        balanceCard.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing; this screen is filled through the show overrides and loadPaymentData instead.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean reload) {
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activity_money_box);
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.money_box_title), null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        progressLayout = (ProgressLayout) findViewById(ViewIds.money_box_progress_layout);
        balanceCard = (MaterialCardView) findViewById(ViewIds.balance_card);
        validityText = (TextView) findViewById(ViewIds.money_box_validity);
        balanceText = (TextView) findViewById(ViewIds.money_box_balance);
        pendingText = (TextView) findViewById(ViewIds.pending_deposit);
        moneyBoxInfoText = (TextView) findViewById(ViewIds.money_box_info);
        moneyBoxesLayout = (LinearLayout) findViewById(ViewIds.money_boxes_layout);

        promoRechargeItem = (MoneyBoxRechargeItemView) findViewById(ViewIds.promo_recharge_item);
        promoRechargeItem.setIconAndTitle(DrawableIds.ic_promo_recharge, StringIds.money_box_promo_recharge);
        promoRechargeItem.setOnClickListener(this);
        simpleRechargeItem = (MoneyBoxRechargeItemView) findViewById(ViewIds.simple_recharge_item);
        simpleRechargeItem.setIconAndTitle(DrawableIds.ic_simple_recharge, StringIds.money_box_recharge);
        simpleRechargeItem.setOnClickListener(this);
        couponItem = (MoneyBoxRechargeItemView) findViewById(ViewIds.coupon_item);
        couponItem.setIconAndTitle(DrawableIds.ic_coupon, StringIds.money_box_coupon);
        couponItem.setOnClickListener(this);
        couponItem.setSeparatorVisible(false);

        historyButton = (MaterialButton) findViewById(ViewIds.recharge_history_button);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoneyBoxRechargeHistoryActivity.start(MoneyBoxActivity.this);
            }
        });
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    /**
     * Request 203 with result 0 (Activity.RESULT_CANCELED) closes this screen. Any other result
     * reloads payment data, and all other request codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 203) {
            if (resultCode == 0) {
                supportFinishAfterTransition();
            } else {
                // The reload runs from the ready callback rather than being called directly.
                runWhenDataReady(new SelneRiaEngine.ReadyCallback() {
                    @Override
                    public void execute() {
                        loadPaymentData();
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.promo_recharge_item) {
            // Hands over the last list given to showPromoDeposit, which may be null if none
            // arrived yet.
            MoneyBoxPromoListActivity.start(this, promoDefinitions);
        } else if (view.getId() == ViewIds.simple_recharge_item) {
            MoneyBoxSimpleRechargeActivity.start(this);
        }  else if (view.getId() == ViewIds.coupon_item) {
            CouponActivity.start(this);
        }
    }

    @Override
    protected RentFlowController createRentController() {
        return new SecondaryRentController(this, this);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return getProgressLayout();
    }

    @Override
    public void showMoneyBox(MultiMoneyBox moneyBox) {
        showMoneyBox2(moneyBox);
    }

    @Override
    public void showPromoDeposit(PromoDepositDefinitionDataList promoDepositDefinitions) {
        // A null or empty list hides the promo item; the list is stored even when it is null or
        // empty.
        promoRechargeItem.setVisibility(promoDepositDefinitions != null && promoDepositDefinitions.size() > 0 ? View.VISIBLE : View.GONE);
        promoDefinitions = promoDepositDefinitions;
    }

    @Override
    public void showPaymentData(ClientPaymentDataList paymentData) {
        // Asks only when there is no payment data and the application does not report
        // money-box-only rents. The negative choice closes the screen and the positive one keeps
        // it open; a non-empty list does nothing here.
        if (paymentData.size() == 0 && !(BaseApplication.getInstance2()).hasMoneyBoxOnlyRents()) {
            showConfirmDialog(true, StringIds.money_box_no_payment_data, new DialogHelper.DialogCallback() {
                public void onPositive() {
                }

                public void onNegative() {
                    MoneyBoxActivity.this.supportFinishAfterTransition();
                }
            });
        }
    }
}
