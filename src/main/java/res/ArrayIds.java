/*
 * Re-exports array resource ids from the app's R class as constants; each value is whatever R
 * assigns in the current build.
 */
package res;

import pl.cysavo.pda.android.easyshare.R;

public final class ArrayIds {
    public static final int monthNames = R.array.monthNames;
    public static final int survey_promo_messages = R.array.survey_promo_messages;
    public static final int tutorialColors = R.array.tutorialColors;
    public static final int tutorialDescriptions = R.array.tutorialDescriptions;
    public static final int tutorialImages = R.array.tutorialImages;
    public static final int tutorialTitles = R.array.tutorialTitles;
}
