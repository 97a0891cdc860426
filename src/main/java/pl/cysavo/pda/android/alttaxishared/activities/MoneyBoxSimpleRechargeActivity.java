/*
 * Collects a deposit amount, either from preset options or from a typed value checked to lie
 * between 1 and 1000, and passes it to MoneyBoxSelectPaymentMethodActivity with request code 204.
 * The screen switches between two modes: preset options with a custom-amount button, and the input
 * field with a continue button. Back leaves input mode for the presets before it leaves the
 * screen. When the payment screen returns RESULT_OK for 204, this activity finishes as well.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.rental.ui2.RentStateController;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.tools.ui.ProgressLayout;

import formatting.NumberFormats;

public class MoneyBoxSimpleRechargeActivity
        extends BaseTaxiActivity
{

    /**
     * Started without a result; this screen does not report back to its caller.
     */
    public static void start(@NonNull Activity activity)
    {
        activity.startActivity(new Intent(activity, MoneyBoxSimpleRechargeActivity.class));
    }

    private ViewGroup amountOptionsContainer;

    private Button customAmountButton;

    private TextInputLayout amountInputLayout;

    private TextInputEditText amountInput;

    private Button continueButton;

    //region Initialization and teardown
    @Override
    protected void setupContent(@Nullable Bundle savedInstanceState)
    {

        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activity_money_box_simple_recharge);

        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.money_box_recharge_title),
                null, getSecondaryIconRes(), true, null,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MoneyBoxSimpleRechargeActivity.this.onBackPressed();
                    }
                });

        // Expects two levels: rows that are ViewGroups, each child an option; children that are
        // not ViewGroups are skipped.
        amountOptionsContainer = (ViewGroup)findViewById(ViewIds.amount_options_container);

        // Each option's tag holds its amount; clicking an option submits that amount directly.
        for (int x = 0; x < amountOptionsContainer.getChildCount(); x++) {
            if (amountOptionsContainer.getChildAt(x) instanceof ViewGroup) {

                ViewGroup optionsContainer =  (ViewGroup)amountOptionsContainer.getChildAt(x);

                for (int y = 0; y < optionsContainer.getChildCount(); y++) {
                    optionsContainer.getChildAt(y).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Each tag must be a numeric string, since submitAmount parses the
                            // input text; setting the text also runs the validation below.
                            amountInput.setText(v.getTag().toString());
                            submitAmount();
                        }
                    });
                }
            }
        }

        amountInputLayout = (TextInputLayout)findViewById(ViewIds.amount_input_layout);
        amountInput = (TextInputEditText)findViewById(ViewIds.amount_input);
        // The watcher and the click listeners use fields assigned further down; this works because
        // those callbacks only run after setupContent returns.
        amountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try {
                    // "50" enables continue; "0.5" or "1500" give the range error; "" or "abc"
                    // throw and give the invalid amount error.
                    double enteredAmount = Double.parseDouble(s.toString());

                    // Both bounds are inclusive, so 1 and 1000 are accepted.
                    if (enteredAmount < 1 || enteredAmount > 1000) {
                        continueButton.setEnabled(false);

                        amountInputLayout.setError(getString(StringIds.amount_range_error,
                                NumberFormats.format(1), NumberFormats.format(1000)));
                    }
                    else {
                        amountInputLayout.setError(null);

                        continueButton.setEnabled(true);
                    }
                }
                catch (Exception e) {
                    continueButton.setEnabled(false);

                    amountInputLayout.setError(getString(StringIds.invalid_amount_error));
                }
            }
        });

        customAmountButton = (Button)findViewById(ViewIds.custom_amount_button);
        customAmountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Switches to input mode: presets hidden, field and continue button shown.
                amountOptionsContainer.setVisibility(View.GONE);
                customAmountButton.setVisibility(View.GONE);

                amountInputLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
            }
        });

        continueButton = (Button)findViewById(ViewIds.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitAmount();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 204 is the request code used by submitAmount, so a completed payment closes this screen
        // too; other results go to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 204) {
            supportFinishAfterTransition();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // In input mode back only returns to the presets instead of leaving the screen.
        if (amountInputLayout.getVisibility() == View.VISIBLE) {
            amountInputLayout.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            amountOptionsContainer.setVisibility(View.VISIBLE);
            customAmountButton.setVisibility(View.VISIBLE);
        }
        else {
            InputMethodManager inputMethodManager =
                    (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);

            // The keyboard is hidden before leaving so it does not stay on screen over the
            // previous activity.
            inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

            super.onBackPressed();
        }
    }

    /**
     * No server data is needed; the screen works entirely from local input.
     */
    @Override
    protected void onSelneRiaDataReady(@NonNull SelneRiaExtendedData selneRiaExtendedData, boolean fromCache)
    {

    }
    //endregion

    //region UI

    @Override
    protected RentStateController createRentController()
    {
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

    private void submitAmount()
    {
        // Parses the current text; in input mode continue is enabled only after a value from 1 to
        // 1000 has parsed, and preset taps supply their tag text.
        MoneyBoxSelectPaymentMethodActivity.start(this,
                204,
                Double.parseDouble(amountInput.getText().toString()), null);
    }
    //endregion

}
