package pl.cysavo.pda.android.alttaxishared.activities;

import app.beacon.scan.AssetLister;
import app.booking.BookingState;
import app.login.BaseTabsActivity;

import res.ArrayIds;
import app.res.StringIds;

import java.util.ArrayList;

/**
 * Tutorial pages come from resource arrays, and the tab titles from asset names.
 */
public class SelneRiaTutorialActivity extends BaseTabsActivity {

    @Override
    protected void finishTutorial() {
        BookingState.getInstance().setTutorialPassed(true);
        BookingState.getInstance().save();
    }

    /**
     * Back also marks the tutorial as passed, so leaving early counts as finishing it.
     */
    @Override
    public void onBackPressed() {
        finishTutorial();
        super.onBackPressed();
    }

    @Override
    protected String getDescription() {
        return getString(StringIds.appDescription);
    }

    @Override
    protected String[] getPageTitles() {
        return getResources().getStringArray(ArrayIds.tutorialTitles);
    }

    @Override
    protected String[] getPageSubtitles() {
        // Null means the pages have no subtitles.
        return null;
    }

    @Override
    protected String[] getPageNotes() {
        // Null means the pages have no notes.
        return null;
    }

    @Override
    protected String[] getPageDescriptions() {
        return getResources().getStringArray(ArrayIds.tutorialDescriptions);
    }

    @Override
    protected int[] getPageImages() {
        return getResources().getIntArray(ArrayIds.tutorialImages);
    }

    @Override
    protected int[] getPageColors() {
        return getResources().getIntArray(ArrayIds.tutorialColors);
    }

    @Override
    protected ArrayList<String> getTabTitles() {
        // Tab titles are the asset names listed under "tutorial".
        return AssetLister.listAssets(this, "tutorial");
    }
}
