/*
 * Shows terms of use and agreements in a dialog whose positive button stays enabled only while the
 * terms view reports the agreements as valid. Data and header text can be set before or after the
 * content view exists: the setters store them in fields, push them to the views when those are
 * already created, and onContentViewCreated applies whatever was stored. The terms view reports
 * back through a RegisterFormListener that maps its callbacks onto this dialog's progress display,
 * positive button and dismissal. Afterwards the caller reads the accepted agreement ids and the
 * versions of the data that was shown.
 */
package app.fragments;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.async.BaseDialogFragment;
import app.errors.ErrorHelper;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsOfUseView;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

public class TermsOfUseDialog extends BaseDialogFragment {
    private int titleResId;
    private TermsOfUseData termsOfUse;
    private AgreementsData agreementsData;

    private ArrayList<Agreement.AgreementType> selectedAgreementTypes;
    private ArrayList<Agreement.AgreementType> optionalAgreementTypes;
    private String customTermsText;

    private String headerText;
    private TextView headerView;
    private RegistrationTermsOfUseView termsView;

    public static TermsOfUseDialog newInstance() {
        return new TermsOfUseDialog();
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * Re-validates at once so the positive button matches the new data. This uses the same false
     * argument as the first validation in onContentViewCreated, while onDataChanged passes true.
     */
    public void setTermsData(TermsOfUseData termsData, AgreementsData agreements, ArrayList<Agreement.AgreementType> selectedTypes, ArrayList<Agreement.AgreementType> optionalTypes) {
        termsOfUse = termsData;
        agreementsData = agreements;

        selectedAgreementTypes = selectedTypes;
        optionalAgreementTypes = optionalTypes;

        if (termsView != null) {
            termsView.setAllData(termsOfUse, agreementsData, selectedAgreementTypes, optionalAgreementTypes);

            positiveButton.setEnabled(termsView.validateAgreements(false));
        }
    }

    public void setHeaderText(String text) {
        headerText = text;

        if (headerView != null) {
            headerView.setText(headerText);
            // An empty or null header hides the view so it takes no space.
            headerView.setVisibility(TextUtils.isEmpty(headerText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return LayoutIds.dialog_terms_of_use;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        headerView = (TextView)contentView.findViewById(ViewIds.terms_header);
        headerView.setText(headerText);
        headerView.setVisibility(TextUtils.isEmpty(headerText) ? View.GONE : View.VISIBLE);

        termsView = (RegistrationTermsOfUseView)contentView.findViewById(ViewIds.terms_of_use_view);
        termsView.setContainer(new RegisterFormView.RegisterFormListener() {
            @Override
            public boolean isFinishing() {
                // A dialog with no activity counts as finishing, as well as one whose activity is
                // finishing.
                Activity activity = getActivity();
                return activity == null || activity.isFinishing();
            }

            @Override
            public FragmentManager getChildFragmentManager() {
                // Hands over the manager this dialog is attached to, not the dialog's own child
                // manager.
                return TermsOfUseDialog.this.getFragmentManager();
            }

            @Override
            public void hideProgress(String progressActionName) {
                TermsOfUseDialog.this.hideProgress(progressActionName);
            }

            @Override
            public void showProgress(String progressActionName) {
                // Names for which isProgressActive returns true are not requested again.
                if (isProgressActive(progressActionName)) {
                    return;
                }

                TermsOfUseDialog.this.showProgress(progressActionName);
            }

            @Override
            public void onActionDone() {
                // A done action runs the positive button's click listener while the button is enabled.
                if (positiveButton.isEnabled()) {
                    positiveButton.callOnClick();
                }
            }

            @Override
            public void onDataChanged() {
                positiveButton.setEnabled(termsView.validateAgreements(true));
            }

            @Override
            public void scrollToView(View view) {

            }

            @Override
            public void navigateToStep(int step) {
                // A step request is shown as an error for that step rather than moving anywhere.
                ErrorHelper.showError(getActivity(), step);
            }

            @Override
            public void onNextRequested() {
                dismiss();
            }
        });

        // With no custom text, the view shows its full built-in text; otherwise the custom text
        // takes its place.
        if (TextUtils.isEmpty(customTermsText)) {
            termsView.setFullText(true);
        } else {
            termsView.setCustomTermsOfUseText(customTermsText);
        }

        termsView.setShowAll(true);

        // Applies data stored by setTermsData before the view existed; these fields are still null
        // if setTermsData was never called.
        termsView.setAllData(termsOfUse, agreementsData, selectedAgreementTypes, optionalAgreementTypes);

        positiveButton.setEnabled(termsView.validateAgreements(false));
    }

    @Override
    protected int getPositiveButtonText() {
        return StringIds.terms_positive_button;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.terms_negative_button;
    }

    @Override
    protected String getTitle() {
        // A titleResId left at its default 0, or any negative value, falls back to the default
        // title string.
        return getString(titleResId <= 0 ? StringIds.terms_default_title : titleResId);
    }

    /**
     * Needs the content view to have been created, since termsView is assigned only in
     * onContentViewCreated.
     */
    public int[] getAcceptedAgreementIds() {
        return termsView.getAcceptedAgreementIds();
    }

    public AgreementsData getAgreementsData() {
        return agreementsData;
    }

    public TermsOfUseData getTermsOfUseData() {
        return termsOfUse;
    }

    public int getAgreementsVersion() {
        // Returns -1 when no agreements data was set; getTermsOfUseVersion does the same for the
        // terms data.
        return agreementsData != null ? agreementsData.Version : -1;
    }

    public int getTermsOfUseVersion() {
        return termsOfUse != null ? termsOfUse.Version : -1;
    }
}
