/*
 * setupContent builds the toolbar and looks up the views. onSelneRiaDataReady then fetches a
 * ClientDrivingStyleSummary from SelneRiaEngine, with progress shown until the request's onDone. A
 * successful fetch either goes to bindSummary, which fills the text views and rating bar, or, when
 * TotalUserDistance is zero, opens a dialog whose OK button closes the screen. Errors are passed
 * to showError.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.api.SelneRiaEngine;
import app.rental.ui2.RentStateController;

import dialogs.DialogHelper;
import callbacks.ResultCallback;
import formatting.NumberFormats;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientDrivingStyleSummary;
import pl.cysavo.tools.date.DateHelper;
import pl.cysavo.tools.ui.ProgressLayout;

/**
 * Shows the client's driving-style summary once SelneRia data is ready. With no recorded distance,
 * it shows a dialog instead.
 */
public class DrivingStyleActivity extends BaseTaxiActivity {
    private RatingBar ratingBar;
    private TextView averageScoreText;
    private TextView drivingTimeText;
    private TextView distanceText;
    private TextView amountText;
    private TextView dateText;
    private TextView noteText;
    private ViewGroup summaryContainer;

    /**
     * Opens the screen with no extras and no result expected.
     */
    public static void start(Activity parent) {
        Intent intent = new Intent(parent, DrivingStyleActivity.class);
        parent.startActivity(intent);
    }

    /**
     * Fills the views from a summary. The average score text and the rating bar both come from
     * getNote, and the time and distance are followed by their unit strings.
     */
    private void bindSummary(ClientDrivingStyleSummary summary) {
        averageScoreText.setText(NumberFormats.ratingFormat.format(summary.getNote()));
        ratingBar.setRating((float) summary.getNote());

        drivingTimeText.setText(summary.TotalUserDrivingTime + " " + getString(StringIds.driving_time_unit));
        distanceText.setText(summary.TotalUserDistance + " " + getString(StringIds.distance_unit));
        // A missing DateFrom hides the date line instead of formatting it.
        if (null != summary.DateFrom) {
            dateText.setText(getString(StringIds.since_date_format, DateHelper.ToDateString(summary.DateFrom.toDate())));
        } else {
            dateText.setVisibility(View.GONE);
        }
        amountText.setText(NumberFormats.formatAmount(summary.TotalGainedAmount));
        // The note line gets "?" for both format arguments and stays hidden.
        noteText.setVisibility(View.GONE);
        noteText.setText(getString(StringIds.note_format, "?", "?"));

        // The gained-amount section is shown only when TotalGainedAmount is above zero, so a zero
        // or negative amount hides it.
        summaryContainer.setVisibility(summary.TotalGainedAmount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activity_driving_style);

        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.driving_style_title), null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        // Views are only looked up here; they stay empty until a summary arrives.
        summaryContainer = findViewById(ViewIds.gained_amount_container);
        averageScoreText = findViewById(ViewIds.average_score_text);
        ratingBar = findViewById(ViewIds.rating_bar);
        drivingTimeText = findViewById(ViewIds.driving_time_text);
        distanceText = findViewById(ViewIds.distance_text);
        amountText = findViewById(ViewIds.gained_amount_text);
        dateText = findViewById(ViewIds.date_from_text);
        noteText = findViewById(ViewIds.note_text);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean forceRefresh) {
        // The progress shown here is hidden by onDone below.
        showProgress();
        SelneRiaEngine.getDrivingStyleSummary(new ResultCallback<ClientDrivingStyleSummary>() {
            @Override
            public void onSuccess(ClientDrivingStyleSummary data) {
                // Zero distance leaves nothing to show, so the dialog replaces the summary. Its
                // negative action does nothing and leaves the screen open with empty views.
                if (data.TotalUserDistance == 0) {
                    DialogHelper.showConfirmation(DrivingStyleActivity.this,
                            StringIds.no_driving_data_title,
                            StringIds.no_driving_data_message,
                            StringIds.ok, new DialogHelper.DialogCallback() {
                                @Override
                                public void onPositive() {
                                    supportFinishAfterTransition();
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                } else {
                    bindSummary(data);
                }
            }

            @Override
            public void onError(int reason) {
                showError(reason);
            }

            @Override
            public void onDone() {
                hideProgress();
            }
        });
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        // The layout is looked up on every call rather than kept in a field.
        return findViewById(ViewIds.progress_layout);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }
}
