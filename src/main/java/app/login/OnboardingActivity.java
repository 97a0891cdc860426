/*
 * Runs a paged onboarding flow whose pages, texts, colours and help links come from abstract
 * arrays indexed by page position. setupContent wires the buttons and ViewPager, and each page
 * change updates texts, buttons, help visibility and, when colours exist, the header and
 * status-bar colours. The arrays must have an entry for every page the adapter reports. Finishing
 * through the next or close button calls onFinished, writes back the theme id read at setup, and
 * closes the screen; the back button only writes the theme id back.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base3.BaseActivity;
import app.base3.NavigationUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import display.DensityUtils;

import com.viewpagerindicator.CirclePageIndicator;

import pl.cysavo.pda.android.shared.activities.WebViewActivity;

public abstract class OnboardingActivity extends BaseActivity {

    private Button nextButton;
    private Button prevButton;
    private Button helpButton;
    private LinearLayout skipLayout;
    private LinearLayout headerLayout;

    private ViewPager pager;

    private TextView titleView;
    private TextView headerTextView;
    private TextView descriptionView;

    private static final String CLOSE_BUTTON_TEXT_RES_ID_KEY = "CLOSE_BUTTON_TEXT_RES_ID_KEY";

    /**
     * Holds the value read from ThemeHelper.getThemeResId at setup; -1 or any value of 0 or below
     * means nothing is written back on exit.
     */
    private int lockedOrientation = -1;

    /**
     * The int extra becomes the close button's text resource; starting the activity without it
     * falls back to StringIds.done.
     */
    public static void start(Activity a, Class<? extends OnboardingActivity> onboardingActivity, int id) {
        Intent intent = new Intent(a, onboardingActivity);
        intent.putExtra(CLOSE_BUTTON_TEXT_RES_ID_KEY, id);
        a.startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activityOnboarding);

        // This value is written back through ThemeHelper.setThemeResId when the flow is finished
        // or backed out of.
        lockedOrientation = ThemeHelper.getThemeResId();

        headerLayout = (LinearLayout) findViewById(ViewIds.rootContainer);

        skipLayout = (LinearLayout) findViewById(ViewIds.onboardingSkipLayout);
        // Subclasses decide whether the skip row, the indicators and the close button appear by
        // overriding the show* hooks.
        skipLayout.setVisibility(showSkipButton() ? View.VISIBLE : View.GONE);

        nextButton = (Button) findViewById(ViewIds.onboardingNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the last page, next finishes the flow instead of advancing; updateButtons
                // relabels it to match.
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    finishOnboarding();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        prevButton = (Button) findViewById(ViewIds.onboardingPrevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The prev button is hidden on page 0, so this never asks for page -1 from the UI.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        helpButton = (Button) findViewById(ViewIds.onboardingHelpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The URL is taken from the current page's entry, so getHelpUrls needs an entry
                // for every page on which help is shown.
                WebViewActivity.start(OnboardingActivity.this,
                                      getHelpUrls()[pager.getCurrentItem()],
                                      helpButton.getText().toString(),
                        null,
                        null,
                        false, false);
            }
        });

        ViewGroup indicatorLayout = (ViewGroup) findViewById(ViewIds.onboardingIndicatorLayout);
        indicatorLayout.setVisibility(showIndicators() ? View.VISIBLE : View.GONE);

        titleView = (TextView) findViewById(ViewIds.onboardingTitle);
        headerTextView = (TextView) findViewById(ViewIds.onboardingHeader);
        descriptionView = (TextView) findViewById(ViewIds.onboardingDescription);

        Button closeButton = (Button) findViewById(ViewIds.onboardingCloseButton);
        // getIntExtra falls back to StringIds.done when the extra is absent.
        closeButton.setText(getIntent().getIntExtra(CLOSE_BUTTON_TEXT_RES_ID_KEY, StringIds.done));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishOnboarding();
            }
        });
        closeButton.setVisibility(showCloseButton() ? View.VISIBLE : View.GONE);

        // CONNECT VIEWPAGER
        pager = (ViewPager) findViewById(ViewIds.onboardingPager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing to do
            }

            @Override
            public void onPageSelected(int position) {

                // A null colour array turns off all colouring; when it is present,
                // getStatusBarColors must be present too and the same length.
                if (getColors() != null) {
                    int color = getColors()[position];
                    applyColors(color, getStatusBarColors()[position]);
                }

                updatePageTexts(position);

                // Update buttons
                updateButtons(position);

                // Update help button
                updateHelpButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing to do
            }
        });

        PagerAdapter adapter = createPagerAdapter();
        pager.setAdapter(adapter);

        // CONNECT INDICATOR
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(ViewIds.onboardingIndicator);
        indicator.setViewPager(pager);
        // set position off center:
        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        // Offsets the indicator by 4 dp for each page in half the page count, using integer
        // division: 5 pages give 5/2 = 2, so 8 dp; 1 page gives 0.
        int marginInPixels = (int) DensityUtils.dpToPx((adapter.getCount() / 2) * 4, this);
        indicatorParams.setMargins(marginInPixels, 0, 0, 0);
        indicator.setLayoutParams(indicatorParams);


        // Update color (initially)
        if (getColors() != null) {
            // Page 0 is set up directly here rather than through the page-change listener.
            applyColors(getColors()[0], getStatusBarColors()[0]);
        }

        // Init views
        updatePageTexts(0);
        updateHelpButton(0);
        updateButtons(0);
    }

    protected boolean showIndicators() {
        return true;
    }

    protected boolean showSkipButton() {
        return false;
    }

    protected boolean showCloseButton() {
        return true;
    }



    protected void updateHelpButton(int position) {

        // Help is hidden for the page when the array is null or its entry is null or empty.
        if ((getHelpTexts() == null) || (TextUtils.isEmpty(getHelpTexts()[position]))) {
            helpButton.setVisibility(View.GONE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText(getHelpTexts()[position]);
        }
    }

    private void applyColors(int color, int statusBarColor) {
        headerLayout.setBackgroundColor(color);

        getWindow().setStatusBarColor(statusBarColor);
    }


    private void finishOnboarding() {

        onFinished();

        // Restored only when a positive value was captured at setup.
        if (lockedOrientation > 0) {
            ThemeHelper.setThemeResId(lockedOrientation);
        }

        NavigationUtils.finishWithTransition(this);
    }

    private void updateButtons(int position) {

        // Background
        if (getColors() != null) {
            int buttonBackgroundColor = getColors()[position];

            // A single empty state set matches every state, so the prev button uses this one
            // colour whether pressed, disabled or focused.
            int[][] states = new int[][]{new int[]{} // enabled
            };
            int[] colors = new int[]{
                    buttonBackgroundColor // enabled
            };

            ColorStateList csl = new ColorStateList(states, colors);
            prevButton.setBackgroundTintList(csl);

            // The next button's text takes the page colour instead of a tinted background.
            int textColor = buttonBackgroundColor;
            nextButton.setTextColor(textColor);
        }

        prevButton.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        // Uses the adapter's count, so the last page shows the done label, matching the click
        // handler that finishes there.
        nextButton.setText(position == pager.getAdapter().getCount() - 1 ? StringIds.done : StringIds.next);
    }

    protected abstract PagerAdapter createPagerAdapter();

    protected abstract String getHeaderText();
    protected abstract String[] getTitles();
    protected abstract String[] getHelpTexts();
    protected abstract String[] getHelpUrls();
    protected abstract String[] getDescriptions();
    protected abstract int[] getColors();
    protected abstract int[] getStatusBarColors();

    //----------------------------------
    // UPDATE
    //----------------------------------

    private void updatePageTexts(int position) {

        // A null array clears the text; the header text is the same on every page.
        titleView.setText(getTitles() == null ? null : getTitles()[position]);
        headerTextView.setText(getHeaderText());
        descriptionView.setText(getDescriptions() == null ? null : getDescriptions()[position]);
    }

    protected abstract void onFinished();

    @Override
    public void onBackPressed() {
        // Going back skips onFinished but still restores the captured theme id.
        if (lockedOrientation > 0) {
            ThemeHelper.setThemeResId(lockedOrientation);
        }

        super.onBackPressed();
    }
}
