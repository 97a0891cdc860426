/*
 * Lists promotional deposit offers passed in through the intent, grouped by company, each with a
 * recharge action. start puts the list under "PROMO_DEPOSIT_DEFINITIONS", and setupContent copies
 * it into promoDefinitions. onSelneRiaDataReady then builds a summary line and one vertical block
 * per company group. Choosing an offer opens payment method selection with request 204, and a
 * RESULT_OK for 204 also closes this list.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.rental.ui2.RentStateController;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.StringIds;
import res.StyleIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.views.PromoDepositView;
import pl.cysavo.tools.ui.ProgressLayout;

public class MoneyBoxPromoListActivity extends BaseTaxiActivity {

    private LinearLayout promoContainer;
    private TextView summaryText;

    private PromoDepositDefinitionDataList promoDefinitions;

    public static void start(Activity context, PromoDepositDefinitionDataList promoDepositDefinitions) {
        final Intent intent = new Intent(context, MoneyBoxPromoListActivity.class);
        intent.putExtra("PROMO_DEPOSIT_DEFINITIONS", promoDepositDefinitions);
        context.startActivity(intent);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean reload) {
        // Finds the smallest and largest validity extension across all offers. For extensions 30
        // and 30, min equals max equals 30, so the summary states 30 once. For 30 and 60 the
        // values differ, so the summary omits it. With an empty list min stays Integer.MAX_VALUE
        // and max stays 0, which also counts as differing.
        final boolean singleCompany = promoDefinitions.isSingleCompany();
        int minValidity = Integer.MAX_VALUE;
        int maxValidity = 0;
        for (PromoDepositDefinitionData promo : promoDefinitions) {
            if (promo.MoneyBoxCashValidityExtens < minValidity) {
                minValidity = promo.MoneyBoxCashValidityExtens;
            }
            if (promo.MoneyBoxCashValidityExtens > maxValidity) {
                maxValidity = promo.MoneyBoxCashValidityExtens;
            }
        }

        String summaryString = maxValidity == minValidity ? getString(StringIds.promo_validity_extension, Integer.toString(maxValidity)) + " " : "";
        // The brand name is appended only for a single company, and the size check keeps get(0)
        // from running on an empty list.
        summaryString += singleCompany && promoDefinitions.size() > 0 ? getString(StringIds.promo_single_company, promoDefinitions.get(0).ObjCompanyBrandName) : "";

        summaryText.setText(summaryString);
        // Hidden when both parts came out empty, for example with mixed validities across several
        // companies.
        summaryText.setVisibility(TextUtils.isEmpty(summaryText.getText()) ? View.GONE : View.VISIBLE);

        // Builds one block per group returned by splitByObjCompanyId.
        final Collection<PromoDepositDefinitionDataList> promoLists = promoDefinitions.splitByObjCompanyId();
        for (PromoDepositDefinitionDataList promoList : promoLists) {
            LinearLayout promoListLayout = new LinearLayout(this);
            promoListLayout.setOrientation(LinearLayout.VERTICAL);

            // The company header appears only when offers span several companies, and it takes its
            // brand name from the group's first offer.
            if (!singleCompany) {
                final TextView companyNameText = new TextView(this, null, 0, StyleIds.company_name_text);
                companyNameText.setText(promoList.get(0).ObjCompanyBrandName);
                promoListLayout.addView(companyNameText);
                // Layout params exist only after addView, which is why the margin is set after the
                // header is added.
                final LinearLayout.LayoutParams companyNameParams = (LinearLayout.LayoutParams) companyNameText.getLayoutParams();
                companyNameParams.leftMargin = (int) getResources().getDimension(DimenIds.default_margin);
                companyNameText.setLayoutParams(companyNameParams);
            }

            for (PromoDepositDefinitionData promo : promoList) {
                PromoDepositView promoView = new PromoDepositView(this);
                promoView.setOnPromoRechargeActionListener(new PromoDepositView.PromoRechargeActionListener() {
                    @Override
                    public void onPromoRecharge(PromoDepositDefinitionData promo) {
                        // The 204 request code is the one onActivityResult checks to close this
                        // list after a successful payment.
                        MoneyBoxSelectPaymentMethodActivity.start(MoneyBoxPromoListActivity.this, 204, promo.DepositAmount, promo);
                    }
                });
                promoListLayout.addView(promoView);

                // The last argument is true exactly when extensions differ, the case in which the
                // summary leaves out a shared extension.
                promoView.bind(promo, getCompany(promo.ObjCompanyId), maxValidity != minValidity);
            }

            promoContainer.addView(promoListLayout);

            // As with the header, the block's params can be read only after it has been added to
            // promoContainer.
            final LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) promoListLayout.getLayoutParams();
            listParams.topMargin = (int) getResources().getDimension(DimenIds.default_margin);
            listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            promoListLayout.setLayoutParams(listParams);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activity_money_box_promo_list);
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.promo_deposits_title), null, getSecondaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        promoContainer = (LinearLayout) findViewById(ViewIds.promo_container);
        summaryText = (TextView) findViewById(ViewIds.promo_summary);

        promoDefinitions = new PromoDepositDefinitionDataList();
        // The extra is cast to ArrayList and copied into a new PromoDepositDefinitionDataList,
        // which provides isSingleCompany and splitByObjCompanyId.
        promoDefinitions.addAll((ArrayList<PromoDepositDefinitionData>) getIntent().getSerializableExtra("PROMO_DEPOSIT_DEFINITIONS"));
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful 204 result closes this screen; cancelled payments and other requests
        // go to the base class.
        if (resultCode == RESULT_OK && requestCode == 204) {
            supportFinishAfterTransition();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(ViewIds.progress_layout);
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }
}
