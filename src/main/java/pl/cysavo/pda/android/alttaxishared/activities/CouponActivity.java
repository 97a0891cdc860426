/*
 * Lets the user enter a coupon code and submit it. Typing enables the button only for non-empty
 * text, and the click passes the text to submitCoupon. By default that redeems the coupon as a
 * deposit and, on success, opens the recharge-success screen. Subclasses can swap the texts and
 * the submit step; the rent controller made here is an ActivationController, which subclasses can
 * use for their own submission.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.errors.ErrorHelper;
import app.api.SelneRiaEngine;
import app.rental.ui2.ActivationController;
import app.rental.ui2.RentStateController;

import pl.cysavo.pda.android.easyshare.R;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;
import pl.cysavo.tools.ui.ProgressLayout;

public class CouponActivity extends BaseTaxiActivity {

    @Nullable
    private ProgressLayout progressLayout;
    @Nullable
    private TextView titleView;
    @Nullable
    private EditText couponInput;
    @Nullable
    private Button submitButton;

    public static void start(@NonNull final Activity activity) {
        activity.startActivity(new Intent(activity, CouponActivity.class));
    }

    @Override
    protected void setupContent(@Nullable final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // getToolbarTitle and getHeaderText are hooks that subclasses override to change the
        // texts.
        setupToolbarNoDrawer(R.id.toolbar, getToolbarTitle(), null, getSecondaryIconRes(), true, null, v -> onBackPressed());
        progressLayout = findViewById(R.id.progressLayout);
        titleView = findViewById(R.id.coupon_title);
        titleView.setText(getHeaderText());
        couponInput = findViewById(R.id.coupon_input);
        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // submitButton is assigned only after this watcher is registered; it is non-null
                // by the time the user types, since setup finishes first.
                submitButton.setEnabled(s.toString().length() > 0);
            }
        });
        submitButton = findViewById(R.id.coupon_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridable submit step, so subclasses send the same text somewhere
                // else.
                submitCoupon(couponInput.getText().toString());
            }
        });
    }

    /**
     * Demo users get error -32 and nothing is sent. Otherwise the coupon goes out as a deposit
     * with payment method Coupon. On success the recharge-success screen opens and this one
     * closes; on error showError handles the code. Progress is hidden in both cases.
     */
    protected void submitCoupon(@NonNull final String couponCode) {
        if (SelneRiaEngine.getUserData().isDemo()) {
            ErrorHelper.showError(this, -32);
            return;
        }
        showProgress();
        final MakeDepositParams params = new MakeDepositParams();
        params.PaymentMethod = PaymentMethodParams.PaymentMethods.Coupon.getValue();
        params.CouponCode = couponCode;
        SelneRiaEngine.makeDeposit(params, new ResultCallback<MakeDepositResponse>() {
            @Override
            public void onSuccess(MakeDepositResponse result) {
                // The deposit response is handed to the success screen, and this screen then
                // closes so back does not return to the coupon form.
                MoneyBoxRechargingSuccessActivity.start(CouponActivity.this, result);
                supportFinishAfterTransition();
            }

            @Override
            public void onError(int errorCode) {
                showError(errorCode);
            }

            @Override
            public void onComplete() {
                hideProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before leaving; this needs couponInput, which exists only after
        // setupContent.
        imm.hideSoftInputFromWindow(couponInput.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    protected String getHeaderText() {
        return getString(R.string.coupon_title);
    }

    protected String getToolbarTitle() {
        return getString(R.string.deposit_coupon_title);
    }

    @NonNull
    @Override
    public ProgressLayout getProgressLayout() {
        // Null until setupContent has run, despite the NonNull annotation.
        return progressLayout;
    }

    @Override
    protected void onSelneRiaDataReady(@NonNull SelneRiaExtendedData selneRiaData, boolean refreshed) {
    }

    @Nullable
    @Override
    protected RentStateController createRentController() {
        // Built here so that getRentController in subclasses returns an ActivationController.
        return new ActivationController(this, this);
    }

    @Nullable
    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }
}
