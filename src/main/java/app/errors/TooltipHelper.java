package app.errors;

import android.content.Context;
import android.view.View;

import pl.cysavo.pda.android.easyshare.R;

import it.sephiroth.android.library.tooltip.Tooltip;

public class TooltipHelper {

    /**
     * A null anchor view shows nothing and does not throw.
     */
    public static void showTooltip(Context context, View view, String message) {
        if (view == null)
            return;

        // The tooltip is anchored above the view and uses the app's tooltip style.
        Tooltip.a(context,
                        new Tooltip.Builder(102)
                                .a(view, Tooltip.Gravity.TOP)
                                .c(new Tooltip.ClosePolicy()
                                        .d(true, false)
                                        .e(true, false), 5000)
                                .f(message)
                                .h(true)
                                .j(false)
                                .k(R.style.tooltip_style)
                                .d(Tooltip.AnimationBuilder.e)
                                .b())
                        .show();
    }
}
