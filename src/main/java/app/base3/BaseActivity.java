/*
 * Base class for the app's screens that fixes the creation order in a final onCreate. It fetches
 * the logger, runs onPreInit, applies any stored theme, calls super.onCreate and lets canCreate
 * abort. If creation goes ahead it then sets window and shared-element transitions, creates
 * analytics, runs setupContent, names shared views and calls onContentReady. Helpers then wire a
 * toolbar with an optional drawer toggle and animate that toggle. Other helpers pick icons by
 * theme brightness, swap themes through ThemeHelper, hold a popup that can block the back key, and
 * log survey events.
 */
package app.base3;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;

import app.bitmap.ResourceCache;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ColorIds;
import s9.TransitionRes;
import app.theme.ThemeHelper;
import app.async2.DelayedRunner;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays null when shouldLogAnalytics returns false; logSurveyEvent checks for null, so survey
     * events are then dropped.
     */
    protected FirebaseAnalytics analytics;

    /**
     * Created only by a setupToolbar call that gets a drawer; a later call without one does not
     * clear it.
     */
    protected ActionBarDrawerToggle drawerToggle;
    protected Logger logger = null;
    /**
     * True from onPause until the next onResume; starts false.
     */
    protected boolean isPaused = false;
    protected DrawerLayout drawerLayout;
    /**
     * Held only through setPopup; onKeyDown reads it through getPopup to decide whether Back is
     * swallowed.
     */
    protected PopupWindow popupWindow = null;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The logger is fetched first so every hook and onResume can use it. The application must
        // be a base.BaseApplication or the cast throws.
        logger = ((base.BaseApplication) getApplication()).getLogger();
        // Runs before the theme is read and before super.onCreate, so anything it stores in
        // ThemeHelper is applied on the next lines.
        onPreInit(savedInstanceState);
        // ThemeHelper starts at -1, so until a theme is stored the activity keeps its declared
        // theme; setTheme must come before super.onCreate to affect the views it inflates.
        int themeId = ThemeHelper.getThemeResId();
        if (themeId > 0) {
            setTheme(themeId);
        }
        super.onCreate(savedInstanceState);
        // When creation is refused the activity finishes at once, and no transitions, analytics,
        // content or later hooks are set up.
        if (!canCreate()) {
            finish();
            return;
        }
        getWindow().setEnterTransition(createEnterTransition());
        getWindow().setExitTransition(createExitTransition());
        getWindow().setSharedElementEnterTransition(createSharedEnterTransition());
        getWindow().setSharedElementExitTransition(createSharedExitTransition());


        if (shouldLogAnalytics()) {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        // Content is built before shared names are applied because the views returned by
        // getSharedElementNames exist only after setupContent; that hook is called twice, once for
        // the null test and once for the loop.
        setupContent(savedInstanceState);
        if (getSharedElementNames() != null) {
            for (Pair<View, String> pair : getSharedElementNames()) {
                pair.first.setTransitionName(pair.second);
            }
        }

        onContentReady(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Opt-in per intent: with this extra true and a popup held, Back is consumed by returning
        // true; every other key, and Back without a popup, goes to the default handling.
        if (getIntent().getBooleanExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", false)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && getPopup() != null) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on onCreate having set logger; a subclass that refuses creation never reaches
        // here, because finish runs first.
        logger.info("onResume: " + this.getClass().getName());
        isPaused = false;
    }

    /**
     * Shared enter and exit use the same transition resource, inflated into a fresh instance on
     * each call.
     */
    protected Transition createSharedEnterTransition() {
        return TransitionInflater.from(this).inflateTransition(TransitionRes.sharedElementTransition);
    }

    protected Transition createSharedExitTransition() {
        return TransitionInflater.from(this).inflateTransition(TransitionRes.sharedElementTransition);
    }

    /**
     * Override to return false to skip creating analytics for a screen.
     */
    protected boolean shouldLogAnalytics() {
        return true;
    }

    protected void onContentReady(Bundle savedInstanceState) {

    }

    /**
     * Called once from onCreate, after the window transitions and before shared-element naming and
     * onContentReady.
     */
    protected abstract void setupContent(Bundle savedInstanceState);

    protected boolean canCreate() {
        return true;
    }

    /**
     * An id of 0 or below means no text, so it is passed on as null; for example titleId 0 with a
     * valid subtitleId gives no title and a subtitle.
     */
    protected Toolbar setupToolbarRes(int containerId, int titleId, int subtitleId, DrawerLayout drawerLayout, int navigationIconId,
                                      boolean showPrevButton, final Toolbar.OnMenuItemClickListener listener, final View.OnClickListener navListener) {
        String title = titleId > 0 ? getString(titleId) : null;
        String subtitle = subtitleId > 0 ? getString(subtitleId) : null;
        return setupToolbar(containerId, title, subtitle, navigationIconId, showPrevButton, drawerLayout, listener, navListener);
    }

    /**
     * Passing no drawer means no toggle is built, and with navigationIconId 0 or below the
     * navigation icon is removed.
     */
    protected Toolbar setupToolbarNoDrawer(int containerId, String title, String subtitle, int navigationIconId,
                                      boolean showPrevButton, final Toolbar.OnMenuItemClickListener listener, final View.OnClickListener navListener) {
        return setupToolbar(containerId, title, subtitle, navigationIconId, showPrevButton, null, listener, navListener);
    }

    protected void onPreInit(Bundle savedInstanceState) {

    }

    protected Transition createEnterTransition() {
        return new Slide(Gravity.LEFT);
    }

    protected Transition createExitTransition() {
        return new Slide(Gravity.RIGHT);
    }

    /**
     * The toolbar must become the support action bar before getSupportActionBar is used below.
     * When a drawer is given, its listener forwards each event to the toggle so the icon follows
     * the drawer, and it also fires this class's open and close hooks.
     */
    protected Toolbar setupToolbar(int containerId, String title, String subtitle, int navigationIconId,
                                   boolean showPrevButton, final DrawerLayout drawerLayout, final Toolbar.OnMenuItemClickListener listener, final View.OnClickListener navListener) {
        Toolbar toolbar = findViewById(containerId);
        toolbar.setSubtitleTextColor(ResourceCache.getColor(this, ColorIds.textRes));
        toolbar.setSubtitle(subtitle);
        setSupportActionBar(toolbar);
        this.drawerLayout = drawerLayout;
        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(BaseActivity.this, drawerLayout, toolbar, StringIds.drawerOpen, StringIds.drawerClose);
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    drawerToggle.onDrawerOpened(drawerView);
                    BaseActivity.this.onDrawerOpened();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerToggle.onDrawerClosed(drawerView);
                    BaseActivity.this.onDrawerClosed();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    drawerToggle.onDrawerStateChanged(newState);
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    drawerToggle.onDrawerSlide(drawerView, slideOffset);
                }
            });
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Only turns the up arrow on; false leaves the current setting unchanged.
        if (showPrevButton) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // syncState aligns the toggle icon with the drawer's current open or closed state once the
        // action bar is in place.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

        // A positive icon id replaces the toggle's icon; with no id and no drawer the icon is
        // removed; with a drawer and no id the toggle's icon stays.
        if (navigationIconId > 0) {
            toolbar.setNavigationIcon(navigationIconId);
        } else if (drawerLayout == null) {
            toolbar.setNavigationIcon(null);
        }
        // Set last, so navListener replaces any navigation tap handler installed earlier,
        // including one from the drawer toggle.
        toolbar.setOnMenuItemClickListener(listener);
        toolbar.setNavigationOnClickListener(navListener);
        return toolbar;
    }

    protected void onDrawerClosed() {

    }

    protected void onDrawerOpened() {

    }

    public PopupWindow getPopup() {
        return popupWindow;
    }

    public void setPopup(PopupWindow popupWindow2) {
        this.popupWindow = popupWindow2;
    }

    protected void showToast(int messageId) {
        // Each toast is also logged at warning level under the tag "Toast".
        Log.w("Toast", getString(messageId));
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Moves only the toggle icon, not the drawer: opening runs 0 to 1 over 600 ms and locks the
     * drawer closed, closing runs 1 to 0 over 300 ms and unlocks it. It does nothing unless both a
     * toggle and a drawer were set up.
     */
    protected void animateDrawerToggle(final boolean opening) {
        if (drawerToggle != null && drawerLayout != null) {
            if (opening) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            ValueAnimator anim = ValueAnimator.ofFloat(opening ? 0.0f : 1.0f, opening ? 1.0f : 0.0f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float slideOffset = (Float) valueAnimator.getAnimatedValue();
                    drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
                    // The hooks fire on the frame whose value equals the end value, for example
                    // 1.0 when opening, so each runs once per animation.
                    if (opening && slideOffset == 1.0f) {
                        onDrawerOpened();
                    }
                    if (!opening && slideOffset == 0.0f) {
                        onDrawerClosed();
                    }
                }
            });

            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(opening ? 600 : 300);
            anim.start();
        }
    }

    public int getPrimaryIconRes() {
        // Each icon getter returns the dark-theme drawable when isDarkTheme is true and the light
        // one otherwise.
        return isDarkTheme() ? DrawableIds.primaryIconDark : DrawableIds.primaryIconLight;
    }

    public int getSecondaryIconRes() {
        return isDarkTheme() ? DrawableIds.secondaryIconDark : DrawableIds.secondaryIconLight;
    }

    public int getAccentIconRes() {
        return isDarkTheme() ? DrawableIds.accentIconDark : DrawableIds.accentIconLight;
    }

    public int getTertiaryIconRes() {
        return isDarkTheme() ? DrawableIds.tertiaryIconDark : DrawableIds.tertiaryIconLight;
    }

    public int getQuaternaryIconRes() {
        return isDarkTheme() ? DrawableIds.quaternaryIconDark : DrawableIds.quaternaryIconLight;
    }

    protected boolean isDarkTheme() {
        // Only an exact match with opaque white counts as dark; a near-white text colour counts as
        // light.
        return getResources().getColor(ColorIds.textRes) == Color.WHITE;
    }

    protected List<Pair<View, String>> getSharedElementNames() {
        return null;
    }

    protected void changeTheme(final int themeId, final boolean recreate, boolean animate) {
        if (animate) {
            // With animate set, applyTheme is handed to DelayedRunner with a zero delay instead of
            // being run right away.
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    applyTheme(themeId, recreate);
                }
            }, 0);
        } else {
            applyTheme(themeId, recreate);
        }
    }

    private void applyTheme(int themeId, boolean recreate) {
        // The theme is set on this instance first; then it is stored and the activity recreated,
        // so onCreate applies it again, or it is only stored for activities created later.
        setTheme(themeId);
        if (recreate) {
            ThemeHelper.applyThemeAndRecreate(this, themeId);
        } else {
            ThemeHelper.setThemeResId(themeId);
        }
    }

    // Looks up a subclass's getThemeResId() reflectively; -1 if it has none
    protected int reflectThemeResId() {
        int currentThemeId = -1;
        try {
            Method m = this.getClass().getMethod("getThemeResId");
            m.setAccessible(true);
            currentThemeId = (int) m.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentThemeId;
    }


    protected void closeWithTransition() {
        NavigationUtils.finishWithTransition(this);
    }

    protected void logSurveyStarted(String providerName) {
        logSurveyEvent("survey_started", providerName);
    }

    protected void logSurveyFinished(String providerName) {
        logSurveyEvent("survey_finished", providerName);
    }

    protected void logSurveyCancelled(String providerName) {
        logSurveyEvent("survey_cancelled", providerName);
    }

    /**
     * All survey events carry the provider under the "survey_id" key; the bundle is built even
     * when analytics is null and the event is then dropped.
     */
    private void logSurveyEvent(String eventName, String providerName) {
        Bundle params = new Bundle();
        params.putString("survey_id", providerName);
        if (analytics != null) {
            analytics.logEvent(eventName, params);
        }
    }

}
