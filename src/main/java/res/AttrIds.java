/*
 * Copies theme attribute ids from the app's R class into constants. They are ids of attributes,
 * not colours or sizes, so a caller has to resolve each one against the current theme (for example
 * with Theme.resolveAttribute) to get the actual value.
 */
package res;

import pl.cysavo.pda.android.easyshare.R;

public final class AttrIds {
    /**
     * Resource id values belong to one build, so they should not be stored and compared across
     * builds.
     */
    public static final int actionBarSize = R.attr.actionBarSize;
    public static final int activeTextColor = R.attr.activeTextColor;
    public static final int bottom_text_color2 = R.attr.bottom_text_color2;
    public static final int colorError = R.attr.colorError;
    public static final int colorNegative = R.attr.colorNegative;
    public static final int colorOnPrimary = R.attr.colorOnPrimary;
    public static final int colorPositive = R.attr.colorPositive;
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int colorSuccess = R.attr.colorSuccess;
    public static final int colorSurface = R.attr.colorSurface;
    public static final int faceSelectedColor = R.attr.faceSelectedColor;
    public static final int highlightColor = R.attr.highlightColor;
    public static final int item_background = R.attr.item_background;
    public static final int objControlFabTint = R.attr.objControlFabTint;
    public static final int reservationColor = R.attr.reservationColor;
    public static final int row_background = R.attr.row_background;
    public static final int secondary_text_color = R.attr.secondary_text_color;
    public static final int selectedItemBackgroundColor = R.attr.selectedItemBackgroundColor;
    public static final int selectedItemTextColor = R.attr.selectedItemTextColor;
    public static final int toolbarHeight = R.attr.toolbarHeight;
}
