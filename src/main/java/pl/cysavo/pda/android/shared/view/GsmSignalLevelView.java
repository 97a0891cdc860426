/*
 * Eight-bar signal meter that inflates a layout of eight bar frames. updateBars colours each bar
 * as good or empty, depending on whether the given level is above that bar's threshold. Thresholds
 * rise from bar1 to bar8, so bars fill from the first one upward, and a higher level never lights
 * fewer bars. Colours are looked up through ResourceCache on every update. The bars keep the
 * layout's own backgrounds until updateBars is first called.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.bitmap.ResourceCache;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class GsmSignalLevelView extends FrameLayout {
    /**
     * Bars are ordered by threshold, bar1 lowest; each one is set on every update, never left
     * unchanged.
     */
    private FrameLayout bar1;
    private FrameLayout bar2;
    private FrameLayout bar3;
    private FrameLayout bar4;
    private FrameLayout bar5;
    private FrameLayout bar6;
    private FrameLayout bar7;
    private FrameLayout bar8;

    public GsmSignalLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        View view = View.inflate(this.getContext(), LayoutIds.gsmsignallevelview, null);
        this.bar1 = (FrameLayout) view.findViewById(ViewIds.bar1);
        this.bar2 = (FrameLayout) view.findViewById(ViewIds.bar2);
        this.bar3 = (FrameLayout) view.findViewById(ViewIds.bar3);
        this.bar4 = (FrameLayout) view.findViewById(ViewIds.bar4);
        this.bar5 = (FrameLayout) view.findViewById(ViewIds.bar5);
        this.bar6 = (FrameLayout) view.findViewById(ViewIds.bar6);
        this.bar7 = (FrameLayout) view.findViewById(ViewIds.bar7);
        this.bar8 = (FrameLayout) view.findViewById(ViewIds.bar8);

        this.addView(view);
    }

    /**
     * Every comparison is strict, so a level exactly on a threshold leaves that bar empty. The
     * thresholds are 5, 20, 31, 42, 53, 64, 75 and 88. For example, a level of 50 lights bars 1 to
     * 4 and leaves bars 5 to 8 empty. A level of 5 or below empties all eight, and anything above
     * 88 fills all eight, with no upper clamp. NaN fails every comparison and empties every bar.
     */
    public void updateBars(double GSMSignalLevel) {

        if (GSMSignalLevel > 5)
            this.bar1.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar1.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));


        // The gaps between thresholds are 15 here, then 11 up to bar7, then 13 for bar8; changing
        // one threshold does not move the others.
        if (GSMSignalLevel > 20)
            this.bar2.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar2.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));

        if (GSMSignalLevel > 31)
            this.bar3.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar3.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));

        if (GSMSignalLevel > 42)
            this.bar4.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar4.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));

        if (GSMSignalLevel > 53)
            this.bar5.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar5.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));

        if (GSMSignalLevel > 64)
            this.bar6.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar6.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));

        if (GSMSignalLevel > 75)
            this.bar7.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar7.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));

        // Only a level above 88 lights the top bar, so 88 itself shows seven bars.
        if (GSMSignalLevel > 88)
            this.bar8.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusGood));
        else this.bar8.setBackgroundColor(ResourceCache.getColor(this.getContext(), ColorIds.SignalLevelStatusEmpty));
    }

}
