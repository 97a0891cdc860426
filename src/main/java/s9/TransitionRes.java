/*
 * Exposes the shared-element transition resource id from R as a constant.
 */
package s9;

import pl.cysavo.pda.android.easyshare.R;

public final class TransitionRes {
    public static final int sharedElementTransition = R.transition.sharedElementTransition;
}
