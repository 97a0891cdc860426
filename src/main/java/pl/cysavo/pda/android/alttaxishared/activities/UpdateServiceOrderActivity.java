/*
 * Service order screen for updating an order. Its action text resource is -1 and its action only
 * goes back. It shows damage info, hides inactive entries and turns off the known damages support
 * and section.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.res.StringIds;

public class UpdateServiceOrderActivity extends AbstractServiceOrderActivity {

    @Override
    protected int getTitleRes() {
        return StringIds.update_service_order_title;
    }

    @Override
    protected int getActionTextRes() {
        return -1;
    }

    @Override
    protected int getSubtitleRes() {
        return StringIds.update_service_order_subtitle;
    }

    @Override
    protected void onActionClick() {
        // The action starts no controller request; it leaves through the normal back path.
        onBackPressed();
    }

    @Override
    protected boolean isInactiveVisible() {
        return false;
    }

    @Override
    protected boolean hasDamageInfo() {
        return true;
    }

    @Override
    protected boolean supportsKnownDamages() {
        return false;
    }

    @Override
    protected boolean showKnownDamagesSection() {
        return false;
    }

}
