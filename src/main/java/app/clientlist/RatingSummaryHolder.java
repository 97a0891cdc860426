package app.clientlist;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import formatting.NumberFormats;
import app.res.ColorIds;
import app.res.ViewIds;

public class RatingSummaryHolder {

    //region Private fields
    private TextView averageNote;
    private RatingBar ratingBar;

    private View rootView;
    //endregion

    //region Constructors
    /**
     * @param rootView parent view containing the rating views.
     */
    public RatingSummaryHolder(View rootView) {
        this.rootView = rootView;

        averageNote = rootView.findViewById(ViewIds.averageNote);
        ratingBar = rootView.findViewById(ViewIds.ratingBar);

        ratingBar.setStepSize(0.1f);
        ratingBar.setNumStars(5);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cast fails if the bar's progress drawable is not a LayerDrawable, and the calls
        // below need at least three layers. Layer 0 gets the empty-star color, layers 1 and 2 the
        // filled color.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

        stars.getDrawable(2).setColorFilter(rootView.getResources().getColor(ColorIds.starFilled), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(rootView.getResources().getColor(ColorIds.starFilled),  PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(rootView.getResources().getColor(ColorIds.starEmpty), PorterDuff.Mode.SRC_ATOP);

    }
    //endregion Constructors

    //region Public methods
    /**
     * Updates rating text and star bar for the provided summary values.
     *
     * @param recCount the note is shown when greater than zero, otherwise a placeholder.
     * @param avgSummaryNote average rating value shown to the user.
     */
    public void bindSummary(double recCount, double avgSummaryNote) {
        // Only the text depends on recCount. The star bar below is always set from avgSummaryNote,
        // so with no records it still shows whatever average is passed in.
        if (recCount > 0) {
            averageNote.setText(NumberFormats.ratingFormat.format(avgSummaryNote));
            averageNote.setTextColor(rootView.getResources().getColor(ColorIds.ratingAvailable));
        } else {
            averageNote.setText("---");
            averageNote.setTextColor(rootView.getResources().getColor(ColorIds.ratingMissing));
        }

        ratingBar.setRating((float) avgSummaryNote);
    }
    //endregion Public methods

}
