/*
 * Lets the user ask to be contacted about one object by typing a phone number and accepting terms.
 * Typing and ticking update two flags, and the submit button is enabled only while both are true.
 * Submitting sends a contact request; on success a thank-you dialog appears, and confirming it
 * returns RESULT_OK to the caller. The object's name and registration are shown at setup, while
 * its image is filled in once the SelneRia data is ready.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.SelneRiaEngine;
import app.beacons.SessionManager;
import app.rental.ui2.RentStateController;

import dialogs.DialogHelper;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pl.cysavo.pda.android.easyshare.R;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ContactRequestResponse;
import pl.cysavo.pda.android.alttaxishared.params.ContactRequestParams;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.ui.ProgressLayout;

public class ContactPleaseActivity extends BaseTaxiActivity {

    @Nullable
    private MaterialCardView cardView;
    @Nullable
    private ViewGroup container;
    @Nullable
    private ObjImageView objImage;
    @Nullable
    private TextView objNameView;
    @Nullable
    private TextView registrationView;
    @Nullable
    private EditText phoneInput;
    @Nullable
    private CheckBox termsCheckBox;
    @Nullable
    private MaterialButton submitButton;

    /**
     * Both flags start false, so submit stays disabled until the phone matches and the terms box
     * is ticked.
     */
    private boolean phoneValid;
    private boolean termsAccepted;

    public static void start(@NonNull final Activity activity, final int requestCode, @NonNull final ClientObjDataExtended objData) {
        final Intent intent = new Intent(activity, ContactPleaseActivity.class);
        // Only the object data is passed as an extra; the other rent extras are null.
        BaseTaxiActivity.putRentExtras(intent, null, objData, null);
        // Started for a result so the caller can see the RESULT_OK set after the thank-you dialog.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setupContent(@Nullable final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.activity_contact_please);
        setupToolbarNoDrawer(R.id.toolbar, getString(R.string.title_contact__please), null, getPrimaryIconRes(), true, null, v -> onBackPressed());
        cardView = findViewById(R.id.cardView);
        container = findViewById(R.id.container);
        objImage = findViewById(R.id.objImage);
        objNameView = findViewById(R.id.objName);
        // Uses the selectedObj field, which must already hold the object by the time setup runs.
        objNameView.setText(selectedObj.ObjName);
        registrationView = findViewById(R.id.registration);
        registrationView.setText(selectedObj.ObjRegistrationNumber);
        phoneInput = findViewById(R.id.phone_input);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text must match Patterns.PHONE: for example "123" or "+48 123 456 789"
                // pass, while "12" and "abc" do not.
                phoneValid = Patterns.PHONE.matcher(s.toString()).matches();
                updateSubmitEnabled();
            }
        });
        termsCheckBox = findViewById(R.id.terms_checkbox);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAccepted = isChecked;
                updateSubmitEnabled();
            }
        });
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // Sends the typed phone, the session user's email and the selected object's id
                // (the object is meant, so ObjId carries it rather than a topic). The progress
                // shown just before is hidden in onComplete, on success and on error.
                SelneRiaEngine.requestContact(selectedObj.ObjId,
                        phoneInput.getText().toString(),
                        SessionManager.getInstance().getUserData().UserEmail,
                        null,
                        null,
                        new ResultCallback<ContactRequestResponse>() {
                            @Override
                            public void onSuccess(ContactRequestResponse result) {
                                // Only the positive button sets the result and closes the screen;
                                // the negative callback does nothing, so the screen stays open and
                                // the user can submit again.
                                DialogHelper.show(ContactPleaseActivity.this, R.string.q_thanks, R.string.contact_thanks, R.string.understood, new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onPositive() {
                                        setResult(Activity.RESULT_OK);
                                        supportFinishAfterTransition();
                                    }

                                    @Override
                                    public void onNegative() {
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode) {
                                showError(errorCode);
                            }

                            @Override
                            public void onComplete() {
                                hideProgress();
                            }
                        });
            }
        });
        // Sets the button's initial state from the flags, which disables it until input arrives.
        updateSubmitEnabled();
        logObjToBuyContactPlease(selectedObj);
    }

    @Override
    protected void onSelneRiaDataReady(@NonNull SelneRiaExtendedData selneRiaData, boolean refreshed) {
        super.onSelneRiaDataReady(selneRiaData, refreshed);
        // objImage is assigned in setupContent, so this relies on setup running before the data
        // callback.
        objImage.setData(selectedObj);
    }

    private void updateSubmitEnabled() {
        // Called from both listeners, so whichever input changes last sets the state.
        submitButton.setEnabled(termsAccepted && phoneValid);
    }

    @Override
    protected boolean requiresLocation() {
        // Opting out of location, no rent controller, no loading parent and no rec data keep this
        // screen free of rental state.
        return false;
    }

    @NonNull
    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayout);
    }

    @Nullable
    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Nullable
    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }
}
