/*
 * Base class for a contact screen. The static launch helper puts the app, company and user names
 * into the intent. setupContent sets up the toolbar, wraps the subclass view in a ProgressLayout
 * and wires the contact button, which sends feedback through EmailSender only when an app name was
 * passed in. Subclasses supply the content view and app URL, and may use the dial, URL and email
 * helpers. getProgressLayout returns the layout found in setupContent, so it is null before that
 * runs.
 */
package app.login;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.base3.ProgressActivity;
import app.beacon.scan.EmailSender;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.tools.ui.ProgressLayout;

public abstract class BaseContactActivity extends ProgressActivity {

    private static final String APP_NAME_KEY = "APP_NAME_KEY";
    private static final String COMPANY_NAME_KEY = "COMPANY_NAME_KEY";
    private static final String USER_NAME_KEY = "USER_NAME_KEY";

    private ProgressLayout progressLayout;
    private Button contactButton;
    private String appName;
    private String companyName;
    private String userName;

    /**
     * Starts cls with a scene transition. The three names travel as string extras that
     * setupContent reads back, and any of them may be null.
     */
    public static void launch(Activity activity, Class<? extends BaseContactActivity> cls, String appName, String company, String userName) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(APP_NAME_KEY, appName);
        intent.putExtra(COMPANY_NAME_KEY, company);
        intent.putExtra(USER_NAME_KEY, userName);
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected final void setupContent(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, because they all look up
        // views inside it.
        setContentView(LayoutIds.activity_contact);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.contact_toolbar);
        setSupportActionBar(toolbar);

        progressLayout = (ProgressLayout) findViewById(ViewIds.contact_progress_layout);
        // The subclass view is created here, once per setupContent call, after the progress layout
        // has been found.
        progressLayout.addView(createContentView());

        contactButton = (Button) findViewById(ViewIds.contact_button);

        appName = getIntent().getStringExtra(APP_NAME_KEY);
        companyName = getIntent().getStringExtra(COMPANY_NAME_KEY);
        userName = getIntent().getStringExtra(USER_NAME_KEY);

        // A null app name, as when the activity is started without launch, hides the button
        // instead of sending feedback without an app.
        if (appName != null) {
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedback(appName, companyName, userName);
                }
            });
        } else {
            contactButton.setVisibility(View.GONE);
        }

        getSupportActionBar().setTitle(getString(StringIds.contact_title));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Back navigation uses supportFinishAfterTransition so the scene transition started in
        // launch plays in reverse.
        toolbar.setNavigationIcon(getPrimaryIconRes());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    protected void dialPhone(String phone, View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /***
     * @param emailAddress The recipient of the email message.
     */
    protected void sendEmail(String emailAddress){
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject is
        // prefilled and the body is empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kontakt");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Wyślij email..."));
    }

    protected abstract View createContentView();

    protected abstract String getAppUrl();

    protected String getSupportEmail() {
        return "support@mail.example";
    }

    protected void sendFeedback(String appName, String companyName, final String accountApiId) {
        // The support address and app URL come from overridable methods, so subclasses can change
        // them without touching this call.
        EmailSender.sendEmail(this, appName, accountApiId, getSupportEmail(), getAppUrl());
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }
}
