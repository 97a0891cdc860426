/*
 * Shows the outcome of a money-box deposit from a MakeDepositResponse passed in the intent under
 * "MAKE_DEPOSIT_RESPONSE_REQUEST_KEY". setupContent reads the response first, because the toolbar
 * title and every text below depend on it. onSelneRiaDataReady then sets the company image through
 * getCompany, using the response and companyImage set in setupContent. Rows whose optional values
 * are null are hidden.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.rental.ui2.RentStateController;
import formatting.NumberFormats;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.views.CompanyImageView;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;

public class MoneyBoxRechargingSuccessActivity extends BaseTaxiActivity implements View.OnClickListener {

    private TextView amountText;
    private TextView companyNameText;
    private TextView validityText;
    private TextView validityDateText;
    private TextView statusText;
    private TextView titleText;
    private CompanyImageView companyImage;

    private MakeDepositResponse response;

    public static void start(Activity context, MakeDepositResponse response) {
        final Intent intent = new Intent(context, MoneyBoxRechargingSuccessActivity.class);
        intent.putExtra("MAKE_DEPOSIT_RESPONSE_REQUEST_KEY", response);
        context.startActivity(intent);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean reload) {
        // A company id above zero shows that company's image; zero or below hides the image.
        if (response.MoneyBoxObjCompanyId > 0) {
            companyImage.setCompany(getCompany(response.MoneyBoxObjCompanyId));
        } else {
            companyImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // Read before the toolbar is set up because the title choice already calls
        // response.isSucceeded().
        response = (MakeDepositResponse) getIntent().getSerializableExtra("MAKE_DEPOSIT_RESPONSE_REQUEST_KEY");

        setContentView(LayoutIds.activity_money_box_recharging_success);
        setupToolbarNoDrawer(ViewIds.toolbar, getString(response.isSucceeded() ? StringIds.recharge_success_title : StringIds.money_box_recharge), null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        titleText = (TextView) findViewById(ViewIds.result_title);
        // The BLIK check comes first, so a BLIK response shows the pending title whatever
        // isSucceeded returns. The status hint below depends only on isSucceeded.
        if (response.isBlik()) {
            titleText.setText(StringIds.recharge_blik_pending);
        } else {
            titleText.setText(response.isSucceeded() ? StringIds.recharge_succeeded : StringIds.recharge_failed);
        }

        statusText = (TextView) findViewById(ViewIds.result_message);
        if (response.isSucceeded()) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setText(StringIds.recharge_failed_hint);
        }
        amountText = (TextView) findViewById(ViewIds.deposit_amount);
        amountText.setText(NumberFormats.formatAmount(response.MoneyBoxDepositAmount));

        companyNameText = (TextView) findViewById(ViewIds.deposit_scope);

        // The scope reads all services or the for-service label followed by the brand name,
        // depending on isForAllServices.
        companyNameText.setText(response.isForAllServices() ? getString(StringIds.money_box_all_services) : getString(StringIds.money_box_for_service) + " " + response.MoneyBoxObjCompanyBrandName);
        companyImage = (CompanyImageView) findViewById(ViewIds.company_image);

        validityText = (TextView) findViewById(ViewIds.validity_extension);
        // A null extension hides the row; otherwise the extension's toString fills the string's
        // placeholder.
        if (response.MoneyBoxDepositValidityExtension != null) {
            validityText.setText(getString(StringIds.deposit_validity_extension, response.MoneyBoxDepositValidityExtension.toString()));
        } else {
            validityText.setVisibility(View.GONE);
        }
        validityDateText = (TextView) findViewById(ViewIds.validity_date);
        // The lowercased valid-until label is followed by the date in the default format; a null
        // timestamp hides the row.
        if (response.MoneyBoxDepositValidityTimestamp != null) {
            validityDateText.setText(getString(StringIds.valid_until).toLowerCase() + " " + DateHelper.getDateInDefaultFormat(MoneyBoxRechargingSuccessActivity.this, response.MoneyBoxDepositValidityTimestamp));
        } else {
            validityDateText.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean requiresLocation() {
        return false;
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

    /**
     * Any click routed to this listener closes the screen with its transition.
     */
    @Override
    public void onClick(View view) {
        supportFinishAfterTransition();
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }
}
