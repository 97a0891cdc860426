/*
 * Exposes the searchFragment styleable attribute array and the index of its hint attribute.
 */
package app.res;

import pl.cysavo.pda.android.easyshare.R;

public final class StyleableIds {
    public static final int[] searchFragment = R.styleable.searchFragment;
    public static final int searchFragmentHint = R.styleable.searchFragment_searchFragmentHint;
}
