/*
 * Gathers dimension resource ids under one class so code can refer to them without importing the
 * generated R class; every field but one copies an id from R.dimen.
 */
package app.res;

import pl.cysavo.pda.android.easyshare.R;

public final class DimenIds {
    /**
     * A fixed literal, not read from R.dimen, so it stays the same when resource ids are
     * regenerated.
     */
    public static final int dimenValue = 2131165287;
    public static final int CollapsedSlidingPanelForRentHeight = R.dimen.CollapsedSlidingPanelForRentHeight;
    public static final int CollapsedSlidingPanelHeight = R.dimen.CollapsedSlidingPanelHeight;
    public static final int ICON_MARGIN = R.dimen.ICON_MARGIN;
    public static final int button_spacing = R.dimen.button_spacing;
    public static final int button_spacing_end = R.dimen.button_spacing_end;
    public static final int button_spacing_start = R.dimen.button_spacing_start;
    public static final int compactNameTopMargin = R.dimen.compactNameTopMargin;
    /**
     * defaultMargin and default_margin point to two separate R.dimen entries, so their values can
     * differ.
     */
    public static final int defaultMargin = R.dimen.defaultMargin;
    public static final int default_margin = R.dimen.default_margin;
    public static final int estimatedCostPanelSize = R.dimen.estimatedCostPanelSize;
    public static final int header_offset = R.dimen.header_offset;
    public static final int item_spacing = R.dimen.item_spacing;
    public static final int objImageMargin = R.dimen.objImageMargin;
    public static final int objTypeSelectionHeight = R.dimen.objTypeSelectionHeight;
    public static final int obj_list_item_height = R.dimen.obj_list_item_height;
    public static final int sessionInfoHeight = R.dimen.sessionInfoHeight;
    public static final int sharingViewMargin = R.dimen.sharingViewMargin;
}
