/*
 * A registration form step that edits six address fields (street, building, flat, city, zip,
 * country), each wrapped in a TextInputLayout. bindViews registers this object as TextWatcher on
 * every field, so each edit ends in notifyDataChanged. setFormData pushes a RegisterData into the
 * fields, fillData copies trimmed text back out, isValid compares the raw text with registerData,
 * and canSubmitOnDone marks empty or malformed required fields with errors. The layout fields are
 * assigned only in bindViews, so the other methods rely on it having run first.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import filters.PostalCodeFilter;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacon.scan.PlateValidator;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public class AddressFormView extends RegisterFormView implements TextWatcher {

    private TextInputLayout streetLayout;
    private TextInputLayout buildingLayout;
    private TextInputLayout flatLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout zipLayout;
    private TextInputLayout countryLayout;

    public AddressFormView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.addressForm;
    }

    @Override
    protected void bindViews(View view) {
        streetLayout = (TextInputLayout)view.findViewById(ViewIds.streetLayout);
        // Registering this object as listener routes every edit of the field to afterTextChanged,
        // which calls notifyDataChanged.
        streetLayout.getEditText().addTextChangedListener(this);

        buildingLayout = (TextInputLayout)view.findViewById(ViewIds.buildingNumberLayout);
        buildingLayout.getEditText().addTextChangedListener(this);

        flatLayout = (TextInputLayout)view.findViewById(ViewIds.flatNumberLayout);
        flatLayout.getEditText().addTextChangedListener(this);

        cityLayout = (TextInputLayout)view.findViewById(ViewIds.cityLayout);
        cityLayout.getEditText().addTextChangedListener(this);

        zipLayout = (TextInputLayout)view.findViewById(ViewIds.zipcodeLayout);
        zipLayout.getEditText().addTextChangedListener(this);
        // setFilters replaces the whole filter array, so PostalCodeFilter ends up as the only
        // input filter on the zip field.
        zipLayout.getEditText().setFilters(new InputFilter[] { new PostalCodeFilter() });

        countryLayout = (TextInputLayout)view.findViewById(ViewIds.countryLayout);
        countryLayout.getEditText().addTextChangedListener(this);
    }

    @Override
    public void fillData(RegisterData data) {
        // Every value is trimmed, so "  Main St " is stored as "Main St"; an empty field is stored
        // as an empty string, not null.
        data.Street = streetLayout.getEditText().getText().toString().trim();
        data.BuildingNumber = buildingLayout.getEditText().getText().toString().trim();
        data.FlatNumber = flatLayout.getEditText().getText().toString().trim();
        data.City = cityLayout.getEditText().getText().toString().trim();
        data.Zipcode = zipLayout.getEditText().getText().toString().trim();
        data.Country = countryLayout.getEditText().getText().toString().trim();
    }

    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {

    }

    @Override
    protected EditText getEditTextForActionDone() {
        // Country is the field returned for the keyboard's done action.
        return countryLayout.getEditText();
    }

    @Override
    public boolean isDataChanged() {
        return true;
    }

    @Override
    public long getDataChangeMask() {
        return SelneRiaUserData.DataType.Address.getValue();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for each change in any of the six fields, including text written by setFormData.
        notifyDataChanged();
    }

    @Override
    public boolean isValid() {
        // Without registerData there is nothing to compare against, so the answer is false.
        if (registerData == null) {
            return false;
        }
        // Compares untrimmed field text with the stored value, with null read as ""; it returns
        // true at the first field that differs and false only when all six match. Example: stored
        // Street null and an empty field match, but a field " A" against stored "A" differs
        // because, unlike fillData, nothing is trimmed here.
        if (!streetLayout.getEditText().getText().toString().equals(registerData.Street != null ? registerData.Street : "")) {
            return true;
        }
        if (!buildingLayout.getEditText().getText().toString().equals(registerData.BuildingNumber != null ? registerData.BuildingNumber : "")) {
            return true;
        }
        if (!flatLayout.getEditText().getText().toString().equals(registerData.FlatNumber != null ? registerData.FlatNumber : "")) {
            return true;
        }
        if (!cityLayout.getEditText().getText().toString().equals(registerData.City != null ? registerData.City : "")) {
            return true;
        }
        if (!zipLayout.getEditText().getText().toString().equals(registerData.Zipcode != null ? registerData.Zipcode : "")) {
            return true;
        }
        if (!countryLayout.getEditText().getText().toString().equals(registerData.Country != null ? registerData.Country : "")) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void setFormData(RegisterData data, Object data2) {
        super.setFormData(data, data2);
        // For null data the fields keep whatever they held before.
        if (data != null) {
            this.streetLayout.getEditText().setText(data.Street);
            this.buildingLayout.getEditText().setText(data.BuildingNumber);
            this.flatLayout.getEditText().setText(data.FlatNumber);
            this.cityLayout.getEditText().setText(data.City);
            this.zipLayout.getEditText().setText(data.Zipcode);
            // Country is written only when non-empty, so an empty or null stored country leaves
            // the field's current text in place.
            if (data.Country != null && ! data.Country.isEmpty()) {
                this.countryLayout.getEditText().setText(data.Country);
            }
        }
    }

    @Override
    public boolean canSubmitOnDone() {
        // Every check runs even after one fails, so all empty fields show their errors at once,
        // and each valid field has its previous error cleared; the flat number is not checked and
        // may stay empty.
        boolean result = true;

        if (this.streetLayout.getEditText().getText().toString().trim().length() == 0) {
            this.streetLayout.setError(getResources().getString(StringIds.fieldRequired));
            result = false;
        } else {
            this.streetLayout.setError(null);
        }

        if (this.buildingLayout.getEditText().getText().toString().trim().length() == 0) {
            this.buildingLayout.setError(getResources().getString(StringIds.fieldRequired));
            result = false;
        } else {
            this.buildingLayout.setError(null);
        }

        if (this.cityLayout.getEditText().getText().toString().trim().length() == 0) {
            this.cityLayout.setError(getResources().getString(StringIds.fieldRequired));
            result = false;
        } else {
            this.cityLayout.setError(null);
        }

        String zip = this.zipLayout.getEditText().getText().toString().trim();
        if (zip.length() == 0) {
            this.zipLayout.setError(getResources().getString(StringIds.fieldRequired));
            result = false;
        } else {
            // The zip format is checked only when the country, trimmed and upper-cased, equals
            // "POLSKA"; " polska " qualifies, while any other country needs just a non-empty zip.
            if (this.countryLayout.getEditText().getText().toString().trim().toUpperCase().equals("Polska".toUpperCase())) {
                if (! PlateValidator.matchesPlateFormat(zip)) {
                    this.zipLayout.setError(getResources().getString(StringIds.invalidZipcode));
                    result = false;
                } else {
                    this.zipLayout.setError(null);
                }
            } else {
                this.zipLayout.setError(null);
            }
        }

        if (this.countryLayout.getEditText().getText().toString().trim().length() == 0) {
            this.countryLayout.setError(getResources().getString(StringIds.fieldRequired));
            result = false;
        } else {
            this.countryLayout.setError(null);
        }

        return result;
    }
}
