/*
 * Code-entry variant of the coupon screen: it keeps the coupon layout and input handling but
 * changes the texts, sends the entered code to code activation instead of making a deposit, and
 * closes itself when a child screen answers request 10001 with success.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;

import app.api.SelneRiaEngine;

import pl.cysavo.pda.android.easyshare.R;

public class CodeActivity extends CouponActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CodeActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a successful result for request 10001 closes this screen as well
        if (resultCode == RESULT_OK && requestCode == 10001) {
            // The super call runs in both branches, so the base handling of results is kept;
            // finish is only added after it.
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.code_title);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.deposit_code_title);
    }

    @Override
    protected void submitCoupon(String couponCode) {
        // Relies on CouponActivity.createRentController returning an ActivationController, which
        // provides activateCode; the user's email is passed alongside the code.
        getRentController().activateCode(couponCode, SelneRiaEngine.getUserData().Email, null);
    }
}
