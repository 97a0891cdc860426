/*
 * Tutorial screen that feeds the tab base with titles, descriptions and colours from resources,
 * and with tab titles from the assets under "tutorial". Finishing it marks the tutorial as passed
 * in BookingState and saves that right away.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.beacon.scan.AssetLister;
import app.booking.BookingState;
import app.login.BaseTabsActivity;

import res.ArrayIds;
import app.res.StringIds;

import java.util.ArrayList;

public class SelneRiaTutorialActivity extends BaseTabsActivity {

    @Override
    protected void onFinished() {
        BookingState.getInstance().setTutorialPassed(true);
        BookingState.getInstance().save();
    }

    /**
     * Back also counts as finishing, so leaving early still marks the tutorial as passed.
     */
    @Override
    public void onBackPressed() {
        onFinished();
        super.onBackPressed();
    }

    @Override
    protected String getHeaderText() {
        return getString(StringIds.appDescription);
    }

    @Override
    protected String[] getTitles() {
        return getResources().getStringArray(ArrayIds.tutorialTitles);
    }

    @Override
    protected String[] getHelpTexts() {
        // No help texts or help URLs are supplied.
        return null;
    }

    @Override
    protected String[] getHelpUrls() {
        return null;
    }

    @Override
    protected String[] getDescriptions() {
        return getResources().getStringArray(ArrayIds.tutorialDescriptions);
    }

    @Override
    protected int[] getStatusBarColors() {
        // The status bar uses the same colour array as the tabs.
        return getResources().getIntArray(ArrayIds.tutorialColors);
    }

    @Override
    protected int[] getColors() {
        return getResources().getIntArray(ArrayIds.tutorialColors);
    }

    @Override
    protected ArrayList<String> getTabTitles() {
        return AssetLister.listAssets(this, "tutorial");
    }
}
