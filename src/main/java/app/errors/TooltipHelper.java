/*
 * Shows a styled tooltip with an arrow above a given view, using the sephiroth tooltip library.
 * The tooltip closes on a touch inside or outside it, or after 5000 ms.
 */
package app.errors;

import android.content.Context;
import android.view.View;

import pl.cysavo.pda.android.easyshare.R;

import it.sephiroth.android.library.tooltip.Tooltip;

public class TooltipHelper {

    public static void showTooltip(Context context, View view, String message) {
        // A null anchor skips the tooltip.
        if (view == null)
            return;

        // Shows immediately and uses no overlay, so the screen behind stays uncovered.
        Tooltip.make(context,
                        new Tooltip.Builder(102)
                                .anchor(view, Tooltip.Gravity.TOP)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false)
                                        .outsidePolicy(true, false), 5000)
                                .text(message)
                                .withArrow(true)
                                .withOverlay(false)
                                .withStyleId(R.style.tooltip_style)
                                .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                .build())
                        .show();
    }
}
