package app.clientlist;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.ViewIds;

public class ProgressBarsHolder {

    //region Private fields
    private Context context;
    private View rootView;

    private ProgressBar bar1;
    private ProgressBar bar2;
    private ProgressBar bar3;
    //endregion

    //region Constructors
    /**
     * @param context used for resolving the bar drawable.
     * @param rootView parent view that contains the progress bars.
     */

    public ProgressBarsHolder(Context context, View rootView) {
        // The context must be stored before the first applyBarStyle call, because that method
        // reads this field to resolve the drawable.
        this.context = context;
        this.rootView = rootView;

        bar1 = rootView.findViewById(ViewIds.firstProgressBar);
        applyBarStyle(bar1);

        bar2 = this.rootView.findViewById(ViewIds.secondProgressBar);
        applyBarStyle(bar2);

        bar3 = this.rootView.findViewById(ViewIds.thirdProgressBar);
        applyBarStyle(bar3);
    }
    //endregion Constructors

    //region Progress methods

    /**
     * Updates a single progress bar with a value and maximum.
     *
     * @param bar progress bar instance.
     * @param value value to display.
     * @param maxValue maximum value.
     */
    protected void setBarProgress(ProgressBar bar, int value, int maxValue) {
        // Max is set before progress because ProgressBar clamps progress to the current max. In
        // the reverse order, a value above the old max would be cut down.
        bar.setMax(maxValue);
        bar.setProgress(value);
    }

    /**
     * Updates all three progress bars, each with a maximum of 100.
     *
     * @param val1 value of the first bar.
     * @param val2 value of the second bar.
     * @param val3 value of the third bar.
     */
    public void setProgressValues(int val1, int val2, int val3) {
        // Every bar uses a maximum of 100, so the values act as percentages; the bar clamps
        // anything outside 0 to 100.
        setBarProgress(bar1, val1, 100);
        setBarProgress(bar2, val2, 100);
        setBarProgress(bar3, val3, 100);
    }

    //endregion Progress methods

    //region Styling

    /**
     * Applies the custom progress drawable to a progress bar.
     *
     * @param bar progress bar to style.
     */
    protected void applyBarStyle(ProgressBar bar) {
        bar.setProgressDrawable(ContextCompat.getDrawable(context, DrawableIds.progressBarDrawable));
    }
    //endregion Styling
}
