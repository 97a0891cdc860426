/*
 * Service order screen whose action starts the order through the rent controller. On success it
 * sets RESULT_OK and closes with the transition; on error it shows the error and stays open. It
 * shows the known damages section, hides inactive entries and has no damage info.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.rental.ui2.BaseController;
import app.res.StringIds;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class StartServiceOrderActivity extends AbstractServiceOrderActivity {

    @Override
    protected void onActionClick() {
        // RESULT_OK is set before finishing so that the caller sees it.
        getRentController().startOrder(order, new BaseController.SuccessCallback<RentData>() {
            @Override
            public void onSuccess(RentData result) {
                // RESULT_OK is set only on success. On error the screen stays open and shows
                // the error for that code.
                setResult(RESULT_OK);
                supportFinishAfterTransition();
            }

            @Override
            public void onError(int errorCode) {
                showError(errorCode);
            }
        });
    }

    @Override
    protected boolean supportsKnownDamages() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return StringIds.start_service_order_title;
    }

    @Override
    protected int getActionTextRes() {
        return StringIds.start;
    }

    @Override
    protected int getSubtitleRes() {
        return StringIds.start_service_order_subtitle;
    }

    @Override
    protected boolean isInactiveVisible() {
        return false;
    }

    @Override
    protected boolean hasDamageInfo() {
        return false;
    }

    @Override
    protected boolean showKnownDamagesSection() {
        return true;
    }

}
