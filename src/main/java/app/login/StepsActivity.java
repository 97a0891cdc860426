/*
 * Drives a wizard whose steps are created, titled, validated and skipped through abstract hooks,
 * with one step view shown at a time. The prev, next, finish, toolbar and back actions all go
 * through advance or goBack, which call moveStep; moveStep passes over any step for which
 * canNavigateTo is true and hands the first other step to showStep. showStep updates the buttons,
 * calls onStepLeft, sets currentStep, and replaces the content, after 500 ms when moving forwards
 * and at once when moving back. A negative target index closes the activity. currentStep is saved
 * and restored across recreation along with the subclass's own state.
 */
package app.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.base3.NavigationUtils;
import app.base3.ProgressActivity;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.async2.DelayedRunner;

import pl.cysavo.tools.ui.ProgressLayout;

public abstract class StepsActivity extends ProgressActivity {

    private FrameLayout contentContainer;

    /**
     * -1 until the first step is shown; it is saved under CURRENT_STEP_KEY.
     */
    private int currentStep = -1;

    protected Button prevButton;
    protected Button nextButton;
    protected Button finishButton;

    private ProgressLayout progressLayout;

    protected abstract boolean isLastStep(int index);

    protected abstract View createStepView(int index);
    protected abstract String getStepTitle(int index);
    protected abstract boolean usesScrollContainer(int index);
    protected abstract void restoreStep(Bundle savedInstanceState);
    protected abstract void saveSteps(Bundle outState);
    protected abstract void onStepShown(int i);
    protected abstract void onStepLeft(int i);
    protected abstract boolean validateStep(int index, boolean silent);
    /**
     * When this returns true, moveStep passes the step without showing it and advance skips its
     * validation; it can be called with -1 when going back from step 0.
     */
    protected abstract boolean canNavigateTo(int index);
    protected abstract void onLastStepNext();
    protected abstract void setupSteps();

    protected int getTitleResId() {
        return getPrimaryIconRes();
    }

    protected int getCurrentStep() {
        return currentStep;
    }

    /**
     * Step i is validated silently unless it is marked passable; an invalid step stops here with
     * no feedback.
     */
    protected void advance(int i) {

        if (!canNavigateTo(i)) {
            boolean validStep = validateStep(i, true);
            if (!validStep) {
                return;
            }
        }

        // Last step?
        if (isLastStep(i)) {
            // The last step never moves on to another step; completing it is left to
            // onLastStepNext.
            onLastStepNext();
        }
        else {
            // All right! next step
            moveStep(i, true);
        }
    }

    /**
     * Trace with steps 0 to 3 and only step 2 passable: advance(1) reaches moveStep(1, true), step
     * 2 is passable so advance(2) runs, and moveStep(2, true) shows step 3; going back from 3
     * passes step 2 the same way and shows step 1.
     */
    private void moveStep(int currentStep, boolean nextStep) {

        int step = nextStep ? currentStep + 1 : currentStep - 1;

        if (!canNavigateTo(step)) {
            showStep(step);
        } else {
            if (nextStep) {
                advance(step);
            } else {
                goBack(step);
            }
        }
    }

    protected void goBack(int i) {
        moveStep(i, false);
    }

    private void showStep(int index) {

        // Reached by going back from step 0 when step -1 is not marked passable.
        if (index < 0) {
            NavigationUtils.finishWithTransition(this);
        } else {
            // BUTTON:prev
            prevButton.setVisibility((index == 0) ? View.GONE : View.VISIBLE);
            // BUTTON:next
            nextButton.setVisibility(isLastStep(index) ? View.GONE : View.VISIBLE);
            // BUTTON:finish
            finishButton.setVisibility(isLastStep(index) ? View.VISIBLE : View.GONE);

            // The view is switched on the first show, on any backward or same-index move, or when
            // the current step passes silent validation; otherwise only the button visibility
            // changes.
            if ((currentStep < 0) || (index <= currentStep) || validateStep(currentStep, true)) {
                // Trigger onStepLeft:
                onStepLeft(currentStep);

                // Move forwards
                boolean moveForwards = index > currentStep;

                // currentStep changes before the delayed callback runs, which reads it when it
                // fires; the chosen container is fixed at scheduling time.
                currentStep = index;

                // Container for the step view
                final ViewGroup container;

                // Scrolling steps go into contentContainer, whose parent scrollToView treats as a
                // ScrollView; the others fill progressLayout directly.
                if (usesScrollContainer(index)) {
                    container = contentContainer;
                } else {
                    container = progressLayout;
                }

                // Actions:
                if (moveForwards) {
                    // Wait a short moment, then add step
                    DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                        @Override
                        public void delayedMethodToCall() {
                            // The delay can outlast the activity, so a finishing screen skips the
                            // view swap.
                            if (!isFinishing()) {
                                progressLayout.removeAllViews();
                                contentContainer.removeAllViews();

                                // Both containers are cleared first, so only the new step's view
                                // remains whichever container held the previous one.
                                container.addView(createStepView(currentStep));
                                contentContainer.scrollTo(0, 0);
                                // Update title
                                getSupportActionBar().setTitle(getStepTitle(currentStep));

                                nextButton.setEnabled(true);

                                // Trigger step
                                onStepShown(currentStep);
                            }
                        }
                    }, 500);
                } else {
                    // Backward moves swap the view immediately and, unlike the forward path, do
                    // not reset the scroll position.
                    progressLayout.removeAllViews();
                    contentContainer.removeAllViews();

                    container.addView(createStepView(currentStep));
                    // Update title
                    getSupportActionBar().setTitle(getStepTitle(currentStep));

                    nextButton.setEnabled(true);

                    // Trigger step
                    onStepShown(currentStep);
                }
            }
        }
    }

    private void restoreSteps(Bundle savedInstanceState) {

        // Remember last step
        int restoreStep = 0;

        if (savedInstanceState != null) {
            // Defaults to step 0 when nothing was saved.
            restoreStep = savedInstanceState.getInt("CURRENT_STEP_KEY", 0);
        }

        showStep(restoreStep);

        if (savedInstanceState != null) {
            // The subclass state is restored after showStep, so the step view exists before
            // restoreStep runs; on a forward move the view is only added 500 ms later.
            restoreStep(savedInstanceState);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activitySteps);

        setupToolbarNoDrawer(ViewIds.stepsToolbar,
                null,
                null,
                getTitleResId(),
                false,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack(currentStep);
                    }
                });

        progressLayout = (ProgressLayout) findViewById(ViewIds.stepsProgress);

        contentContainer = (FrameLayout) findViewById(ViewIds.stepsContent);

        prevButton = (Button) findViewById(ViewIds.stepsPrevButton);
        nextButton = (Button) findViewById(ViewIds.stepsNextButton);
        finishButton = (Button) findViewById(ViewIds.stepsFinishButton);

        // Click on prev button
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(currentStep);
            }
        });

        // CLICK ON NEXT BUTTON
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advance(currentStep);
            }
        });

        // CLICK ON FINISH BUTTON
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advance(currentStep);
            }
        });

        setupSteps();
        restoreSteps(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On recreation this runs again after setupContent; the second call has index equal to
        // currentStep and takes the immediate path.
        restoreSteps(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("CURRENT_STEP_KEY", currentStep);

        saveSteps(outState);
    }

    /**
     * On the last step validation runs twice, once for next and once for finish, each passing
     * showErrors through.
     */
    protected void updateButtons(boolean showErrors) {
        nextButton.setEnabled(validateStep(currentStep, showErrors));
        if (isLastStep(currentStep)) {
            finishButton.setEnabled(validateStep(currentStep, showErrors));
        }
    }

    public void scrollToView(final View view) {

        // The cast requires contentContainer's direct parent in the layout to be a ScrollView.
        final ScrollView scrollView = (ScrollView) contentContainer.getParent();

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous shown step, passing skipped ones, and closes the screen only
        // from the first step.
        goBack(currentStep);
    }
}
