/*
 * Shows an AlertDialog list with one label per company and calls the listener with the company at
 * the tapped index. The list and the listener come from chained setters called before showing. The
 * tap handler reads companies by the same index that built the labels, so the list must not change
 * while the dialog is open.
 */
package app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.res.StringIds;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovDataList;

/**
 * Lists the companies found for a tax number (name, street and city) and reports the one picked.
 */
public class CompanyPickerDialog extends DialogFragment {

    public interface CompanySelectionListener {
        void onCompanySelected(CompanyGovData company);
    }

    /**
     * Starts empty, so a picker shown without setCompanies lists nothing; a null list passed to
     * setCompanies makes onCreateDialog throw NullPointerException.
     */
    private CompanyGovDataList companies = new CompanyGovDataList();
    private CompanySelectionListener listener;

    public CompanyPickerDialog setCompanies(CompanyGovDataList companies) {
        this.companies = companies;
        return this;
    }

    public CompanyPickerDialog setListener(CompanySelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The companies and the listener are not kept when the screen is recreated, so a restored
     * picker is closed rather than shown empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[companies.size()];
        for (int i = 0; i < companies.size(); i++) {
            CompanyGovData company = companies.get(i);
            // Worked example: Name A, Street S, StreetNumber 5, ZipCode Z and City C give "A\nS 5,
            // Z C". A null Name starts the label empty.
            StringBuilder label = new StringBuilder(company.Name != null ? company.Name : "");
            if (company.Street != null)
                label.append("\n").append(company.Street).append(company.StreetNumber != null ? " " + company.StreetNumber : "");
            // City is added even without Street; the label then stays on one line, for example "A,
            // Z C".
            if (company.City != null)
                label.append(", ").append(company.ZipCode != null ? company.ZipCode + " " : "").append(company.City);
            labels[i] = label.toString();
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, a tap only closes the list.
                        if (listener != null)
                            listener.onCompanySelected(companies.get(which));
                    }
                })
                .setNegativeButton(StringIds.dialogCancel, null)
                .create();
    }
}
