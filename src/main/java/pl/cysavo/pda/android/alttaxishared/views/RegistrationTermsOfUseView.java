/*
 * Shows the terms-of-use acceptance and the company agreements of a registration flow. setFormData
 * takes the data from SelneRiaUserData when present and otherwise loads it through SelneRiaEngine.
 * setTermsOfUseData shows or hides the terms box. populateAgreements groups agreements by type
 * under titles and creates an AgreementView for each one shown, keeping the rest in agreements.
 * Both raise updatingData so the checkbox listener does not report programmatic changes.
 * validateAgreements and canSubmitOnDone check that required views and the terms box are accepted.
 * fillData writes the terms version, the accepted ids and each view's state back.
 * setAgreementTypes and the show-all, custom-text and full-text setters take effect only on the
 * next fill, so they must be called before setFormData or setAllData.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import callbacks.ResultCallback;
import dialogs.DialogHelper;
import app.errors.ErrorHelper;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import display.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyAgreementsList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

public class RegistrationTermsOfUseView extends RegisterFormView implements CompoundButton.OnCheckedChangeListener {
    private LinearLayout termsContainer;
    private TextView rulesTextView;
    private TextView acceptHintView;
    /**
     * When true, the terms box appears even if the terms are already accepted, and unchanged
     * agreements also get views.
     */
    private boolean showAll =false;
    /**
     * Agreements that got no view. Their stored AgreedTo is still counted in
     * getAcceptedAgreementIds.
     */
    private ArrayList<Agreement> agreements;
    private TermsOfUseData termsOfUseData;
    private AgreementsData agreementsData;
    private String customTermsText;
    private CheckBox acceptCheckBox;
    private LinearLayout agreementsContainer;
    private boolean updatingData=false;
    /**
     * Used both to choose which agreements get views and which views must validate. optionalTypes
     * is stored but not read in this class.
     */
    private ArrayList<Agreement.AgreementType> requiredTypes=new ArrayList<>();
    private ArrayList<Agreement.AgreementType> optionalTypes=new ArrayList<>();
    private boolean fullText;

    public RegistrationTermsOfUseView(Context context) {
        super(context);
    }

    public RegistrationTermsOfUseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EditText getEditTextForActionDone() {
        // This page has no text field to attach a done action to.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.B0;
    }

    private void setTermsOfUseData(TermsOfUseData ts) {
        updatingData=true;
        termsOfUseData =ts;

        // The box is shown only when there is data with a rules URL and the terms are not yet
        // accepted, or showAll is set. Custom text, when non-empty, gets the rules link appended;
        // otherwise the application builds the terms text using fullText.
        if(ts!=null && ts.hasRulesUrlDefined() && (!ts.IsAccepted || showAll)) {
            termsContainer.setVisibility(VISIBLE);
            rulesTextView.setText(!TextUtils.isEmpty(customTermsText)? BaseApplication.getInstance2().appendRulesLink(ts,customTermsText): BaseApplication.getInstance2().getTermsText(ts,false,fullText));
            rulesTextView.setMovementMethod(LinkMovementMethod.getInstance());
            acceptCheckBox.setChecked(ts.IsAccepted);
        } else
            termsContainer.setVisibility(GONE);

        updatingData=false;

    }

    private int getAgreementTypeTitle(Integer agreementType) {
        // agreementType is unboxed and compared with each type value. Any unmatched type gets the
        // generic title.
        if(agreementType==Agreement.AgreementType.General.getValue())
            return StringIds.U4;
        else  if(agreementType==Agreement.AgreementType.Company.getValue())
            return StringIds.l2;
        else if (agreementType==Agreement.AgreementType.Privte.getValue())
            return StringIds.f9;
        else
            return StringIds.Uc;
    }

    private void populateAgreements(AgreementsData data, ArrayList<Agreement.AgreementType> restrictedTypes) {
        // Each call starts from empty lists and an empty container. With null data nothing is
        // shown, and getAcceptedAgreementIds returns only the checked views, which are none.
        updatingData=true;
        agreementsData=data;
        agreements=new ArrayList<>();
        agreementViews=new ArrayList<>();
        agreementsContainer.removeAllViews();
        if(data!=null) {
            HashMap<Integer, ArrayList<Agreement>> tempMap=new HashMap<>();
            for(Agreement a:data.Agreements) {
                if(!tempMap.containsKey(a.Type))
                    tempMap.put(a.Type,new ArrayList<Agreement>());
                tempMap.get(a.Type).add(a);
            }
            ArrayList<Integer> types=new ArrayList<>(tempMap.keySet());
            // Groups appear in ascending numeric type order. For example, agreements of types 2,
            // 0, 2 produce a type 0 group first, then a type 2 group with both type 2 agreements.
            Collections.sort(types);
            int count;
            for(Integer type:types) {
                count=0;
                TextView agreementTypeTitle=new TextView(getContext());
                agreementTypeTitle.setText(getAgreementTypeTitle(type));
                agreementTypeTitle.setTypeface(null, Typeface.BOLD);
                agreementsContainer.addView(agreementTypeTitle);
                // indexOf is the position in the sorted type list, so every group except the first
                // gets a 16 dp gap above its title.
                if(types.indexOf(type)!=0) {
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)agreementTypeTitle.getLayoutParams();
                    params.topMargin=(int)DensityUtils.dpToPx(16,getContext());
                    agreementTypeTitle.setLayoutParams(params);
                }
                // Agreements that are not shown keep their stored state and are still reported as accepted
                for (Agreement a : tempMap.get(type)) {
                    if((a.Changed || showAll) && Agreement.AgreementType.contains(restrictedTypes,a.Type)) {
                        AgreementView view = new AgreementView(getContext());
                        view.setOnCheckedChangedListener(this);
                        view.setAgreement(a);
                        // A changed agreement starts unchecked and must be accepted again. An
                        // unchanged one shown because of showAll starts with its stored answer.
                        view.setAccepted(a.AgreedTo && !a.Changed);
                        agreementViews.add(view);
                        agreementsContainer.addView(view);
                        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)view.getLayoutParams();
                        params.topMargin=(int)DensityUtils.dpToPx(16,getContext());
                        view.setLayoutParams(params);
                        count++;
                    } else
                        agreements.add(a);
                }
                // The title is removed when none of its group's agreements was shown.
                if(count==0)
                    agreementsContainer.removeView(agreementTypeTitle);
            }

        }
        updatingData=false;

    }

    public boolean validateAgreements(boolean validateCurrentCheckboxes) {
        // Returns false until terms or agreements have been set.
        if(termsOfUseData==null && agreementsData==null)
            return false;
        boolean valid=true;
        // Every required view is validated without stopping at the first failure, so each one can
        // show its own state. Views of other types never block.
        for(AgreementView o:agreementViews)
            if(Agreement.AgreementType.contains(requiredTypes,o.getAgreement().Type) && !o.validate(validateCurrentCheckboxes))
                valid=false;
        acceptHintView.setVisibility(!acceptCheckBox.isChecked() && validateCurrentCheckboxes? VISIBLE:GONE);
        // Valid when every required view validates and the terms box is either hidden or checked.
        // The hint above depends only on the checkbox and the flag.
        return valid && (termsContainer.getVisibility()!=VISIBLE || acceptCheckBox.isChecked());
    }

    @Override
    protected void bindViews(View view) {

        termsContainer=view.findViewById(ViewIds.Bc);
        rulesTextView=view.findViewById(ViewIds.Dc);
        acceptHintView=view.findViewById(ViewIds.Cc);
        acceptCheckBox=view.findViewById(ViewIds.Ac);
        acceptCheckBox.setOnCheckedChangeListener(this);
        agreementsContainer=view.findViewById(ViewIds.V);
        agreementViews=new ArrayList<>();

    }

    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {

    }

    @Override
    public void fillData(RegisterData data) {
        if(termsOfUseData!=null)
            data.AcceptedTermsOfUseVersion= termsOfUseData.Version;
        if(agreementsData!=null) {
            // The accepted ids are stored only when data is SelneRiaUserData.
            if(data instanceof SelneRiaUserData) {
                SelneRiaUserData userData=(SelneRiaUserData)data;
                if(userData.CompanyAgreementsList==null)
                    userData.CompanyAgreementsList=new CompanyAgreementsList();
                // Ids are collected from the views before the loop below updates AgreedTo, but
                // that loop does not change the result, because getAcceptedAgreementIds reads
                // shown agreements from their views.
                userData.CompanyAgreementsList.SetAccepted(agreementsData.CompanyId,agreementsData.Version,getAcceptedAgreementIds());
            }
            for(Agreement a:agreementsData.Agreements)
                for(AgreementView o:agreementViews)
                    if(o.getAgreement()==a) {
                        a.AgreedTo=o.isAccepted();
                        break;
                    }
        }
    }

    @Override
    public boolean isDataChanged() {
        // Always false. Changes on this page are reported through isValid and onCheckedChanged
        // instead.
        return false;
    }

    @Override
    public boolean isValid() {
        // Like the invoice page, isValid returns whether something differs from the stored state:
        // the terms checkbox against IsAccepted, or any view against its AgreedTo.
        if(termsOfUseData!=null && termsOfUseData.IsAccepted!=acceptCheckBox.isChecked())
            return true;
        for(AgreementView o:agreementViews)
            if(o.isAccepted()!=o.getAgreement().AgreedTo)
                return true;
        return false;
    }

    public int[] getAcceptedAgreementIds() {
        // Hidden agreements come first, then checked views. For example, hidden agreements 3
        // (agreed) and 4 (not agreed) plus a checked view for 7 give [3, 7].
        ArrayList<Integer> ids=new ArrayList<>();
        if(agreements!=null)
            for(Agreement o:agreements)
                if(o.AgreedTo)
                    ids.add(o.Id);
        for(AgreementView o:agreementViews)
            if(o.isAccepted())
                ids.add(o.getAgreement().Id);
        int[] accepted=new int[ids.size()];
        for(int i=0;i<ids.size();i++)
            accepted[i]=ids.get(i);
        return accepted;
    }

    @Override
    public void setFormData(RegisterData data, Object extraData) {
        super.setFormData(data,extraData);
        // Data already held in SelneRiaUserData is used directly; otherwise it is fetched by
        // company name, and for agreements by email as well. Shown agreements are filtered by
        // requiredTypes.
        if(data instanceof SelneRiaUserData && ((SelneRiaUserData)data).TermsOfUseData!=null)
            setTermsOfUseData(((SelneRiaUserData)data).TermsOfUseData);
        else
            loadTermsOfUse(data.CompanyName);
        if(data instanceof SelneRiaUserData && ((SelneRiaUserData)data).AgreementsDataList !=null)
            populateAgreements( ((SelneRiaUserData)data).AgreementsDataList.getCompanyAgreementsData(((SelneRiaUserData)data).CompanyId),requiredTypes);
        else
            loadAgreements(data.CompanyName,data.Email);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only user toggles reach the listener. Fills run with updatingData set, and a missing
        // listener is tolerated.
        if(registerListener!=null && !updatingData)
            registerListener.onDataChanged();
    }

    /**
     * Rebuilt by populateAgreements. bindViews creates it first, so validation before any data
     * arrives sees an empty list.
     */
    ArrayList<AgreementView> agreementViews;

    public void clearAgreementViews() {
        // Only the agreement views are removed. Type titles and the agreements list stay, so
        // hidden agreements are still counted as accepted ids.
        for(View view:agreementViews)
            agreementsContainer.removeView(view);
        agreementViews.clear();
    }

    public void loadAgreements(String companyName,String email) {
        // Paired with hideProgress under the same key in onFinished. In the error dialog, a positive
        // answer asks to move to the next step.
        registerListener.showProgress("AGREEMENTS_DATA_LOADING");
       // All types are requested in the device language. The response is filtered through
       // requiredTypes as they are when it arrives.
       SelneRiaEngine.getAgreementsData(companyName,email, Locale.getDefault().getLanguage(), Agreement.AgreementType.getAllTypes(), new ResultCallback<AgreementsData>() {
           @Override
           public void onError(int errorCode) {
               if(getContext()!=null) {
                   ErrorHelper.showErrorWithCallback((Activity) getContext(), errorCode, new DialogHelper.DialogCallback() {
                       @Override
                       public void onPositive() {
                           registerListener.onNextRequested();
                       }

                       @Override
                       public void onNegative() {

                       }
                   });
               }
           }

           @Override
           public void onSuccess(AgreementsData data) {
               populateAgreements(data,requiredTypes);
           }

           @Override
           public void onFinished() {
               registerListener.hideProgress("AGREEMENTS_DATA_LOADING");
           }
       });
    }

    public void loadTermsOfUse(String companyName) {
        // The progress key differs from the agreements load, so each load opens and closes its own
        // progress entry. A positive answer to the error dialog also asks for the next step.
        registerListener.showProgress("TERMS_OF_USE_LOADING");
        SelneRiaEngine.getTermsOfUse(companyName,Locale.getDefault().getLanguage(),new ResultCallback<TermsOfUseData>() {
            @Override
            public void onError(int errorCode) {
                if(getContext()!=null) {
                    ErrorHelper.showErrorWithCallback((Activity) getContext(), errorCode, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            registerListener.onNextRequested();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                }
            }

            @Override
            public void onSuccess(TermsOfUseData result) {
                setTermsOfUseData(result);
            }

            @Override
            public void onFinished() {
                registerListener.hideProgress("TERMS_OF_USE_LOADING");
            }

        });

    }

    public void setAgreementTypes(ArrayList<Agreement.AgreementType> requiredTypes,ArrayList<Agreement.AgreementType> optionalTypes) {
        // The lists are only stored; views already built are not filtered again.
        this.requiredTypes=requiredTypes;
        this.optionalTypes=optionalTypes;
    }

    public void setAllData(TermsOfUseData termsOfUseData,AgreementsData agreementsData,ArrayList<Agreement.AgreementType> requiredTypes,ArrayList<Agreement.AgreementType> optionalTypes) {
        // The types are set first, so populateAgreements filters with the new requiredTypes.
        setAgreementTypes(requiredTypes,optionalTypes);
        setTermsOfUseData(termsOfUseData);
        populateAgreements(agreementsData,requiredTypes);
    }



    public void setShowAll(boolean showAll) {
        // Read only by the next setTermsOfUseData or populateAgreements.
        this.showAll = showAll;
    }

    public void setCustomTermsOfUseText(String customTermsText) {
        this.customTermsText=customTermsText;
    }

    @Override
    public boolean canSubmitOnDone() {
        return validateAgreements(true);
    }

    @Override
    public void setIsUpdateMode(boolean isUpdateMode) {
        super.setIsUpdateMode(isUpdateMode);
    }

    public TermsOfUseData getTermsOfUseData() {
        return termsOfUseData;
    }

    public AgreementsData getAgreementsData() {
        return agreementsData;
    }

    @Override
    public long getDataChangeMask() {
        return SelneRiaUserData.DataType.CompanyAgreements.getValue();
    }

    public void setFullText(boolean fullText) {
        this.fullText=fullText;
    }


}
