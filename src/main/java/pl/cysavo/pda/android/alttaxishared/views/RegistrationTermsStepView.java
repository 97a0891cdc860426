package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.api.SelneRiaEngine;
import app.async.ItemAdapter;
import app.base2.BaseApplication;
import app.beacons.SessionManager;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.tools.ui.ScrollLinearLayoutManager;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

/**
 * Registration step that first lists the companies the user has agreements with and, once one is
 * picked, replaces the list with a terms-of-use view for that company. setFormData builds the list
 * from the user's AgreementsDataList and the session's companies, selecting an item fills the
 * terms view, and goBackToCompanies returns to the list. Validity, data filling, submit-on-done
 * and the change mask depend on which of the two is visible, delegating to the terms view when it
 * is shown.
 */
public class RegistrationTermsStepView extends RegisterFormView
{

    private RecyclerView companiesList;
    private ItemAdapter companiesAdapter;

    private RegistrationTermsOfUseView termsView;
    @Override
    protected void bindViews(View v) {

        companiesList = v.findViewById(ViewIds.companiesList);


        companiesList.setHasFixedSize(true);
        companiesList.setLayoutManager(new ScrollLinearLayoutManager(getContext()));


        // The listener reads termsView, which is assigned below; it is only used on selection,
        // after bindViews has finished.
        companiesAdapter = new app.adapter.ItemAdapter(( (FragmentActivity) getContext()),null, new ItemAdapter.ItemListener<ClientSimpleCompanyData>() {
            @Override
            public void onItemReplaced(ClientSimpleCompanyData oldItem, ClientSimpleCompanyData newItem) {

            }

            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder holder, ClientSimpleCompanyData data, ClientSimpleCompanyData oldValue) {
                // Only selection changes matter here; the other callbacks do nothing and undo is
                // disabled.
                companiesList.setVisibility(GONE);
                termsView.setVisibility(VISIBLE);
                TermsOfUseData termsOfUseData = null;
                // Terms of use are passed only for the company matching the session user's
                // CompanyId; any other company gets null.
                if(data.CompanyId == SessionManager.getInstance().getUserData().CompanyId)
                {
                    termsOfUseData = SelneRiaEngine.getUserData().TermsOfUseData;
                }
                AgreementsData selectedAgreements = null;
                // The first agreements entry with the selected company id is used; no match leaves
                // selectedAgreements null.
                for (AgreementsData agreements : SelneRiaEngine.getUserData().AgreementsDataList)
                {
                    if(agreements.CompanyId == data.CompanyId)
                    {
                        selectedAgreements = agreements;
                        break;
                    }
                }


                // Clears the previous company's agreement views so switching companies does not
                // stack them; the last argument is a list holding only the General agreement type.
                termsView.clearAgreementViews();
                termsView.setAllData(termsOfUseData, selectedAgreements, BaseApplication.getInstance2().getAgreementTypes(data.CompanyId), new ArrayList<Agreement.AgreementType>() {{
                    add(Agreement.AgreementType.General);
                }} );

            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder holder, ClientSimpleCompanyData data, int actionId) {

            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder holder, ClientSimpleCompanyData removedItem, int position) {

            }

            @Override
            public boolean canUndo() {
                return false;
            }
        } );

        companiesList.setAdapter(companiesAdapter);

        termsView = v.findViewById(ViewIds.termsOfUseView);
        termsView.setShowAll(true);
        termsView.setFullText(true);



    }

    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {

    }

    @Override
    public void fillData(RegisterData data) {
        // While the company list is showing, nothing is written into data.
        if(termsView.getVisibility() == VISIBLE)
        {
            termsView.fillData(data);
        }
    }

    @Override
    public boolean isDataChanged()
    {
        return false;
    }

    @Override
    public void setFormData(RegisterData data, Object extra) {
        super.setFormData(data, extra);

        // data must be a SelneRiaUserData, otherwise the cast throws ClassCastException.
        SelneRiaUserData selneRiaUserData = (SelneRiaUserData) data;


        ArrayList<ClientSimpleCompanyData> availableCompanies = new ArrayList<>();
        // For each agreement entry, the first session company with the same CompanyId is added
        // unless already listed, so order follows the agreements and duplicates collapse:
        // agreements for companies 3, 3 and 7 give [3, 7]. Companies without an agreement are left
        // out.
        for(AgreementsData temp : selneRiaUserData.AgreementsDataList)
        {
            for(ClientSimpleCompanyData company : SessionManager.getInstance().getCompanies())
            {
                if(temp.CompanyId == company.CompanyId && !availableCompanies.contains(company))
                {
                    availableCompanies.add(company);
                    break;
                }

            }

        }

        companiesAdapter.setItems(availableCompanies);

    }

    @Override
    public boolean isValid()
    {
        // False while the company list is shown, so the step cannot pass until a company is chosen
        // and its terms are valid.
        return termsView.getVisibility() == VISIBLE && termsView.isValid();
    }

    @Override
    public long getDataChangeMask() {
        // Taken from the terms view even while the company list is shown.
        return termsView.getDataChangeMask();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.view_reg_form_terms;
    }

    @Override
    protected EditText getEditTextForActionDone() {
        return null;
    }

    public RegistrationTermsStepView(Context context)
    {
        super(context);

    }

    @Override
    public boolean canSubmitOnDone() {
        // True while the list is visible; otherwise the terms view decides.
        return termsView.getVisibility() != VISIBLE || termsView.canSubmitOnDone();
    }

    /**
     * Returns true only when it switched from the terms view back to the list; false means the
     * list was already shown.
     */
    public boolean goBackToCompanies() {
        if(termsView.getVisibility() == VISIBLE)
        {
            termsView.setVisibility(GONE);
            companiesList.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void setContainer(RegisterFormListener container) {
        // Also hands the container to termsView, which bindViews must already have assigned.
        super.setContainer(container);
        termsView.setContainer(container);
    }
}
