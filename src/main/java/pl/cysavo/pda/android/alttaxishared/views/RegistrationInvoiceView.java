/*
 * Shows and edits the invoice details of a registration form: seven text fields for name and
 * address, a NIP field, and a checkbox for one invoice at month end with its hint. setFormData
 * copies stored RegisterData into the views with updatingFromData raised, so listener callbacks
 * neither report changes nor start lookups. User edits call notifyDataChanged. A NIP with exactly
 * ten digits starts a SelneRiaEngine company lookup, and its result fills the address fields
 * either directly or through a picker dialog. fillData writes the fields back, isValid reports
 * whether they differ from registerData, and canSubmitOnDone marks missing required fields.
 * bindViews must run before any other method, because it assigns every view field.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import app.fragments.CompanyPickerDialog;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Collections;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public class RegistrationInvoiceView extends RegisterFormView implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    private TextInputLayout nameLayout;
    private TextInputLayout streetLayout;
    private TextInputLayout buildingNumberLayout;
    private TextInputLayout flatNumberLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout zipCodeLayout;
    private TextInputLayout countryLayout;
    private TextInputLayout nipLayout;
    private CheckBox oneInvoiceCheckBox;
    private TextView oneInvoiceHintView;
    /**
     * While true, the view is being filled from RegisterData. The shared text watcher, the NIP
     * watcher and the checkbox listener then skip notifyDataChanged and the company lookup.
     */
    private boolean updatingFromData=false;

    public RegistrationInvoiceView(Context context) {
        super(context);
    }

    public RegistrationInvoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EditText getEditTextForActionDone() {
        return zipCodeLayout.getEditText();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.y0;
    }

    // A NIP has exactly 10 digits; spaces and dashes are allowed as separators
    private boolean isValidNip(String text) {
        char[] chars= text.toCharArray();
        int digits=0;
        // Digits are counted, and spaces and dashes pass without being counted. Any other
        // character returns false at once. So "123-456-78-90" gives true, "123456789" gives false
        // with 9 digits, "1234567890a" stops at the 'a', and an empty string gives false with 0
        // digits.
        for(char c : chars) {
            if(Character.isDigit(c))
                digits++;
            else if(c==' ' || c=='-');
            else
                return false;
        }
        return digits==10;
    }

    @Override
    protected void bindViews(View view) {

        nameLayout = view.findViewById(ViewIds.da);
        // Seven of the fields share this view as their TextWatcher. The NIP field gets its own
        // watcher, so NIP edits never call notifyDataChanged; only fillCompanyData does that after
        // a lookup.
        nameLayout.getEditText().addTextChangedListener(this);
        streetLayout = view.findViewById(ViewIds.fa);
        streetLayout.getEditText().addTextChangedListener(this);
        buildingNumberLayout = view.findViewById(ViewIds.Z9);
        buildingNumberLayout.getEditText().addTextChangedListener(this);
        flatNumberLayout = view.findViewById(ViewIds.ca);
        flatNumberLayout.getEditText().addTextChangedListener(this);
        cityLayout = view.findViewById(ViewIds.aa);
        cityLayout.getEditText().addTextChangedListener(this);
        zipCodeLayout = view.findViewById(ViewIds.ha);
        zipCodeLayout.getEditText().addTextChangedListener(this);
        countryLayout = view.findViewById(ViewIds.ba);
        countryLayout.getEditText().addTextChangedListener(this);
        nipLayout = view.findViewById(ViewIds.ea);
        nipLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Without this guard, setFormData loading a stored valid NIP would start a lookup
                // and could overwrite the stored address.
                if(updatingFromData)
                    return;
                // A lookup runs after every edit that leaves a valid NIP. Adding a trailing space
                // to a valid number, for example, starts a new request.
                if(isValidNip(editable.toString())){

                    // Paired with hideProgress(null) in onFinished, which runs once the request ends.
                    registerListener.showProgress(null);
                    // The raw field text, separators included, is sent together with
                    // registerData.CompanyName.
                    SelneRiaEngine.findCompanyByNip(registerData.CompanyName,editable.toString(), new ResultCallback<CompanyGovDataList>() {
                        @Override
                        public void onError(int errorCode) {
                            // The context is cast to Activity, so this view must live in an
                            // Activity. No toast is shown once that Activity is finishing.
                            if(!((Activity)getContext()).isFinishing())
                                Toast.makeText(getContext(),getContext().getString( StringIds.y2), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(CompanyGovDataList result) {
                            if(registerListener.isFinishing())
                                return;
                            if(result!=null && result.size()>0) {
                                // Results are put in CompanyGovData's natural order first, so the
                                // picker lists them sorted. A single match fills the form without
                                // asking. Null or empty results show a "not found" toast.
                                Collections.sort(result);
                                if (result.size()==1)
                                    fillCompanyData(result.get(0));
                                else
                                    new CompanyPickerDialog().setCompanies(result).setListener(new CompanyPickerDialog.CompanySelectionListener() {
                                        @Override
                                        public void onCompanySelected(CompanyGovData company) {
                                            fillCompanyData(company);
                                        }
                                    }).show(registerListener.getChildFragmentManager(),"SelectCompanyFragment");
                            } else if(getContext()!=null)
                                Toast.makeText(getContext(), StringIds.Rc,Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinished() {
                            registerListener.hideProgress(null);
                        }
                    });
                }
            }
        });
        oneInvoiceCheckBox = findViewById(ViewIds.w1);
        oneInvoiceCheckBox.setOnCheckedChangeListener(this);
        oneInvoiceHintView = findViewById(ViewIds.x1);

    }

    private void fillCompanyData(CompanyGovData company) {
        // Only the first six fields are overwritten; country and NIP keep their text.
        // updatingFromData is false here, so each setText also fires afterTextChanged and
        // notifyDataChanged before the explicit call below.
        companyData=company;
        nameLayout.getEditText().setText(company.Name);
        streetLayout.getEditText().setText(company.Street);
        buildingNumberLayout.getEditText().setText(company.StreetNumber);
        // The flat number field receives company.Locale.
        flatNumberLayout.getEditText().setText(company.Locale);
        cityLayout.getEditText().setText(company.City);
        zipCodeLayout.getEditText().setText(company.ZipCode);
        notifyDataChanged();
    }

    private CompanyGovData companyData;


    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {

    }

    @Override
    public void fillData(RegisterData data) {
        // The text is copied as typed, so empty fields become empty strings rather than null.
        data.InvoiceName=nameLayout.getEditText().getText().toString();
        data.InvoiceStreet=streetLayout.getEditText().getText().toString();
        data.InvoiceBuildingNumber=buildingNumberLayout.getEditText().getText().toString();
        data.InvoiceFlatNumber=flatNumberLayout.getEditText().getText().toString();
        data.InvoiceCity=cityLayout.getEditText().getText().toString();
        data.InvoiceZipcode=zipCodeLayout.getEditText().getText().toString();
        data.InvoiceCountry=countryLayout.getEditText().getText().toString();
        data.InvoiceNip=nipLayout.getEditText().getText().toString();
        // The checkbox maps to OneInvoiceAtMonthEnd when checked and to SingleInvoice otherwise.
        // isValid and setFormData use the same mapping.
        data.InvoiceType=(oneInvoiceCheckBox.isChecked()? RegisterData.InvoiceTypes.OneInvoiceAtMonthEnd: RegisterData.InvoiceTypes.SingleInvoice).getValue();
    }

    @Override
    public boolean isDataChanged() {
        // isValid here reports whether the form differs from registerData, not whether it is
        // complete. Completeness is checked in canSubmitOnDone.
        return isValid();
    }

    @Override
    public boolean isValid() {
        // Returns true at the first field that isFieldChanged reports as differing from
        // registerData. The invoice type is compared last, and a null registerData counts as
        // unchanged.
        if(registerData==null)
            return false;
        if(isFieldChanged(nameLayout,registerData.InvoiceName))
            return true;
        if(isFieldChanged(streetLayout,registerData.InvoiceStreet))
            return true;
        if(isFieldChanged(buildingNumberLayout,registerData.InvoiceBuildingNumber))
            return true;
        if(isFieldChanged(flatNumberLayout,registerData.InvoiceFlatNumber))
            return true;
        if(isFieldChanged(cityLayout,registerData.InvoiceCity))
            return true;
        if(isFieldChanged(zipCodeLayout,registerData.InvoiceZipcode))
            return true;
        if(isFieldChanged(countryLayout,registerData.InvoiceCountry))
            return true;
        if(isFieldChanged(nipLayout,registerData.InvoiceNip))
            return true;
        return registerData.InvoiceType!=(oneInvoiceCheckBox.isChecked()? RegisterData.InvoiceTypes.OneInvoiceAtMonthEnd: RegisterData.InvoiceTypes.SingleInvoice).getValue();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs for the seven fields that share this watcher.
        if (updatingFromData)
            return;
        notifyDataChanged();
    }

    @Override
    public long getDataChangeMask() {
        return SelneRiaUserData.DataType.Invoice.getValue();
    }

    @Override
    public void setFormData(RegisterData data, Object extraData) {
        super.setFormData(data,extraData);
        if(data!=null) {
            updatingFromData=true;
            nameLayout.getEditText().setText(data.InvoiceName);
            streetLayout.getEditText().setText(data.InvoiceStreet);
            buildingNumberLayout.getEditText().setText(data.InvoiceBuildingNumber);
            flatNumberLayout.getEditText().setText(data.InvoiceFlatNumber);
            cityLayout.getEditText().setText(data.InvoiceCity);
            zipCodeLayout.getEditText().setText(data.InvoiceZipcode);
            // The country text is replaced only when stored data has a non-empty country, so
            // otherwise whatever the field already holds stays.
            if(data.InvoiceCountry!=null && !data.InvoiceCountry.isEmpty() )
                countryLayout.getEditText().setText(data.InvoiceCountry);
            nipLayout.getEditText().setText(data.InvoiceNip);
            // setChecked fires onCheckedChanged, which enables or disables the NIP field. The flag
            // stops it from reporting a change.
            oneInvoiceCheckBox.setChecked(data.InvoiceType==RegisterData.InvoiceTypes.OneInvoiceAtMonthEnd.getValue());
            // The month-end option is shown only for SelneRiaUserData that reports support for it.
            oneInvoiceCheckBox.setVisibility(data instanceof SelneRiaUserData && ((SelneRiaUserData) data).IsOneInvoiceAtMonthEndSupported? VISIBLE:GONE);
            // The hint is recomputed here because onCheckedChanged ran at the line above, before
            // the checkbox visibility was updated.
            oneInvoiceHintView.setVisibility(oneInvoiceCheckBox.getVisibility()==VISIBLE && oneInvoiceCheckBox.isChecked()? VISIBLE:GONE);
            updatingFromData=false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // With month-end invoicing chosen, the NIP field is disabled. canSubmitOnDone still
        // requires a valid NIP.
        nipLayout.setEnabled(!b);
        oneInvoiceHintView.setVisibility(b && oneInvoiceCheckBox.getVisibility()==VISIBLE? VISIBLE:GONE);
        if(!updatingFromData)
            notifyDataChanged();
    }

    @Override
    public boolean canSubmitOnDone() {
        // Every check runs even after one fails, so all invalid fields show their error at the
        // same time. Street, building number and flat number are not checked.
        boolean canSubmit=true;
        if(nameLayout.getEditText().getText().toString().length()==0) {
            nameLayout.setError(getResources().getString(StringIds.hd));
            canSubmit=false;
        } else
            nameLayout.setError(null);
        if(cityLayout.getEditText().getText().toString().length()==0) {
            cityLayout.setError(getResources().getString(StringIds.hd));
            canSubmit=false;
        } else
            cityLayout.setError(null);
        if(zipCodeLayout.getEditText().getText().toString().length()==0) {
            zipCodeLayout.setError(getResources().getString(StringIds.hd));
            canSubmit=false;
        } else
            zipCodeLayout.setError(null);
        if(countryLayout.getEditText().getText().toString().length()==0) {
            countryLayout.setError(getResources().getString(StringIds.hd));
            canSubmit=false;
        } else
            countryLayout.setError(null);
        if(!isValidNip(nipLayout.getEditText().getText().toString())) {
            nipLayout.setError(getResources().getString(StringIds.d7));
            canSubmit=false;
        } else
            nipLayout.setError(null);
        return canSubmit;
    }
}
