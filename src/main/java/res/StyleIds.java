/*
 * Style resource ids from the app's R class; tooltip, tooltipStyle and tooltip_style are three
 * separate R fields despite their similar names.
 */
package res;

import pl.cysavo.pda.android.easyshare.R;

public final class StyleIds {
    public static final int SelneRiaCompactTheme = R.style.SelneRiaCompactTheme;
    public static final int company_name_text = R.style.company_name_text;
    public static final int popupAnimation = R.style.popupAnimation;
    public static final int tooltip = R.style.tooltip;
    public static final int tooltipStyle = R.style.tooltipStyle;
    public static final int tooltip_style = R.style.tooltip_style;
}
