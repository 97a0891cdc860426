/*
 * Base class for an about screen. setupContent fills the title and description from abstract
 * getters and builds a lowercase version label from a string resource and AppVersion. It also adds
 * an optional subclass view and an optional clickable info text. The info text stays hidden unless
 * getInfoText returns non-null, and setInfoText can show it later. launch opens a subclass with a
 * scene transition.
 */
package app.login;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base3.ProgressActivity;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import appinfo.AppVersion;

import pl.cysavo.tools.ui.ProgressLayout;

/**
 * Klasa informacji o aplikacji
 */

public abstract class BaseInfoActivity extends ProgressActivity {

    private TextView titleText;
    private TextView descriptionText;
    private TextView versionText;
    private TextView footerText;
    private LinearLayout extraContainer;
    private TextView infoText;

    public static void launch(Activity activity, Class<? extends BaseInfoActivity> cls) {
        Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
        activity.startActivity(new Intent(activity, cls), options);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_info);

        titleText = (TextView) findViewById(ViewIds.info_title);
        titleText.setText(getInfoTitle());

        descriptionText = (TextView) findViewById(ViewIds.info_description);
        descriptionText.setText(getDescription());

        versionText = (TextView) findViewById(ViewIds.info_version);
        // If the resource reads "Version" and the version name is X, the text becomes "version X".
        // toLowerCase uses the default locale.
        versionText.setText(getString(StringIds.version).toLowerCase() + " " + AppVersion.getVersionName(this));

        footerText = (TextView) findViewById(ViewIds.info_footer);
        footerText.setText(getString(StringIds.info_footer));

        // Info text: hidden unless a subclass provides it
        infoText = (TextView) findViewById(ViewIds.info_text);
        if (getInfoText() == null) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            setInfoText(getInfoText());
        }

        extraContainer = (LinearLayout) findViewById(ViewIds.info_extra_container);
        // createExtraView returns null by default, so the container stays empty unless a subclass
        // overrides it.
        View extraView = createExtraView();
        if (extraView != null) {
            extraContainer.addView(extraView);
        }

        // The back arrow calls onBackPressed, so the activity's normal back handling applies
        // rather than custom code.
        setupToolbarRes(ViewIds.toolbar, StringIds.info_toolbar_title, -1, null, getPrimaryIconRes(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setInfoText(Spanned text){
        // Make a text clickable
        infoText.setText(text);
        // Null clears the text but does not hide the view. Non-null text is made visible and gets
        // LinkMovementMethod, so link spans in it respond to taps.
        if (text == null) {
            return;
        }
        infoText.setVisibility(View.VISIBLE);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public ProgressLayout getProgressLayout() {
        // The layout is looked up on every call rather than cached, so this returns null until
        // setupContent has set the content view.
        return (ProgressLayout) findViewById(ViewIds.info_progress_layout);
    }

    /**
     * Tytuł informacji
     */
    protected abstract String getInfoTitle();

    /**
     * Treść informacji
     */
    protected abstract String getDescription();

    protected View createExtraView() {
        return null;
    }

    /**
     * A non-null return makes infoText visible during setup. The Spanned may carry link spans,
     * which become clickable.
     */
    @Nullable
    protected Spanned getInfoText(){
        return null;
    }

}
