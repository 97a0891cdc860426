/*
 * Collects the settings for a report on the current object: a report type, a date range set by a
 * period choice or by date pickers, and an email address. It then asks SessionManager to produce
 * the report. setupContent inflates the layout and toolbar before initViews fills the two
 * spinners, and setupListeners wires the touches, date pickers, period selection and submit
 * button. The chosen range lives in startDate and endDate, which are written only through
 * setStartDate and setEndDate so the fields show the same values. Submitting runs validateInput
 * first and sends the request only when every check passes.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import app.beacon.scan.EditTextErrors;
import app.beacon.scan.EmailValidator;
import app.beacons.SessionManager;
import dialogs.DialogHelper;
import app.base3.NavigationUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ReportType;
import pl.garbevio.m.comboclientmobile.tools.DateTools;

public class ReportActivity extends ObjDataActivity {

    private ProgressLayout progressLayout;
    private Spinner reportTypeSpinner;
    private Spinner periodSpinner;
    private View submitButton;
    private EditText startDateField;
    private EditText endDateField;
    private EditText emailField;

    /**
     * Range bounds. Both stay null until the period spinner or a date picker sets them, and
     * validateInput and submitReport read them.
     */
    private Date endDate;
    private Date startDate;

    private void setupListeners() {
        // The touch listener returns true for every event, so the spinner opens only through
        // performClick on ACTION_UP and never through its own touch handling.
        reportTypeSpinner.setClickable(false);
        reportTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    reportTypeSpinner.performClick();
                }
                return true;
            }
        });

        periodSpinner.setClickable(false);
        periodSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    periodSpinner.performClick();
                }
                return true;
            }
        });

        // Opens a picker on finger-up. Other touch events are consumed, so the field itself does
        // nothing with them.
        startDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;

                // The picker starts at today. Calendar months are 0-based, as the picker reports
                // them, so the values pass straight into set. The time of day stays as now until
                // setStartDate passes the date through DateTools.normalizeDate.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.set(year, month, day);

                        Date selectedStartDate = selectedCalendar.getTime();
                        setStartDate(selectedStartDate);

                        // Switches the period spinner to the custom label. The period listener
                        // does nothing for that position, so the picked date is kept.
                        selectCustomPeriod();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                return true;
            }
        });
        endDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                DatePickerDialog datePickerDialog = new DatePickerDialog(ReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.set(year, month, day);

                        Date selectedEndDate = selectedCalendar.getTime();
                        setEndDate(selectedEndDate);

                        selectCustomPeriod();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateInput marks each bad field itself, so a failed check only needs to skip
                // the request.
                if (validateInput()) {
                    ReportActivity.this.submitReport();
                }
            }
        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 sets both ends to now, 1 starts seven days back and 2 one calendar
                // month back, each ending now. Position 3, the custom period, matches no case and
                // leaves the picked dates. The spinner's initial selection of position 0 also
                // arrives here, so both dates are set before any submit.
                Date currentDate = new Date();

                switch (i) {
                    case 0:
                        setStartDate(currentDate);
                        setEndDate(currentDate);
                        break;
                    case 1:
                        Calendar weekAgoCalendar = DateTools.toCalendar(currentDate);
                        weekAgoCalendar.add(Calendar.DATE, -7);
                        setStartDate(weekAgoCalendar.getTime());
                        setEndDate(currentDate);
                        break;
                    case 2:
                        Calendar monthAgoCalendar = DateTools.toCalendar(currentDate);
                        // Calendar.add keeps the day within the shorter month, so 31 March becomes
                        // the last day of February.
                        monthAgoCalendar.add(Calendar.MONTH, -1);
                        setStartDate(monthAgoCalendar.getTime());
                        setEndDate(currentDate);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initViews() {
        progressLayout = findViewById(ViewIds.reportProgressLayoutId);
        reportTypeSpinner = findViewById(ViewIds.reportTypeSpinnerId);
        periodSpinner = findViewById(ViewIds.periodSpinnerId);
        submitButton = findViewById(ViewIds.submitButtonId);
        startDateField = findViewById(ViewIds.startDateFieldId);
        endDateField = findViewById(ViewIds.endDateFieldId);
        emailField = findViewById(ViewIds.emailFieldId);

        // TYPE_NULL keeps the keyboard from editing the date fields, so they change only through
        // setStartDate and setEndDate.
        startDateField.setRawInputType(InputType.TYPE_NULL);
        endDateField.setRawInputType(InputType.TYPE_NULL);

        // The label order fixes the spinner positions. reportTypeFromLabel maps the visible text
        // back to a ReportType, so the labels must differ from one another.
        String[] reportLabels = new String[]{
                getString(StringIds.reportTraceLabel),
                getString(StringIds.reportTripLabel),
                getString(StringIds.reportSummaryLabel)
        };

        ArrayAdapter typeSpinnerAdapter = new ArrayAdapter<String>(this,
                LayoutIds.reportSpinnerItemLayout, reportLabels);
        typeSpinnerAdapter.setDropDownViewResource(LayoutIds.reportSpinnerDropDownLayout);
        reportTypeSpinner.setAdapter(typeSpinnerAdapter);
        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView descriptionView = view.getRootView().findViewById(ViewIds.reportTypeDescriptionId);
                String selected = adapterView.getItemAtPosition(i).toString();
                // The label text, not the position, decides the type, and each case shows that
                // type's description.
                switch (reportTypeFromLabel(selected)) {
                    case Trace:
                        descriptionView.setText(StringIds.traceDescription);
                        break;
                    case TripReportWithMap:
                        descriptionView.setText(StringIds.tripDescription);
                        break;
                    case AggressiveDriving:
                        descriptionView.setText(StringIds.aggressiveDrivingDescription);
                        break;
                    case SummarySimple:
                        descriptionView.setText(StringIds.summaryDescription);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The order of the four labels must match the positions in the period switch and the 3
        // used in selectCustomPeriod.
        ArrayAdapter periodSpinnerAdapter = new ArrayAdapter<String>(this,
                LayoutIds.reportSpinnerItemLayout, new String[]{
                getString(StringIds.periodTodayLabel),
                getString(StringIds.periodLastWeekLabel),
                getString(StringIds.periodLastMonthLabel),
                getString(StringIds.periodCustomLabel)});
        periodSpinnerAdapter.setDropDownViewResource(LayoutIds.reportSpinnerDropDownLayout);
        periodSpinner.setAdapter(periodSpinnerAdapter);

        setupListeners();
    }


    private void submitReport() {
        // The progress shown here is hidden only in onComplete. A success or an error is
        // then reported in a dialog.
        showProgress();
        // The type comes from the selected label, and the email text and both dates are read at
        // the moment of submitting.
        SessionManager.getInstance().requestReport(objData.ObjId, reportTypeFromLabel(reportTypeSpinner.getSelectedItem().toString()),
                emailField.getText().toString(), startDate, endDate, new SessionManager.ReportListener() {
                    @Override
                    public void onComplete() {
                        hideProgress();
                    }

                    @Override
                    public void onReportDone() {
                        DialogHelper.showMessage(ReportActivity.this, StringIds.reportSuccessMessage, StringIds.reportTitle, null);
                    }

                    @Override
                    public void onError(int errorMessageId, Exception e) {
                        DialogHelper.showMessage(ReportActivity.this, errorMessageId, StringIds.dialogErrorTitle, null);
                    }
                });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The layout is set before the toolbar setup and initViews, so their findViewById calls
        // can find the views. The toolbar's navigation listener finishes with a transition.
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.reportLayout);
        setupToolbarNoDrawer(ViewIds.reportToolbarId, objData.ObjName, getString(StringIds.reportTitle), getPrimaryIconRes(), true, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationUtils.finishWithTransition(ReportActivity.this);
                    }
                });
        initViews();
    }

    /**
     * Stores the normalized date and shows it formatted. Clearing the error removes any mark left
     * by an earlier failed validateInput.
     */
    private void setStartDate(Date date) {
        this.startDate = DateTools.normalizeDate(date);
        startDateField.setText(DateTools.formatDate(startDate));
        startDateField.setError(null);
    }

    private void setEndDate(Date date) {
        this.endDate = DateTools.normalizeDate(date);
        endDateField.setText(DateTools.formatDate(endDate));
        endDateField.setError(null);
    }

    private void selectCustomPeriod() {
        // Position 3 is the custom period label.
        periodSpinner.setSelection(3);
    }

    /**
     * Compares against the localized strings. Anything matching neither trace, trip nor aggressive
     * driving, including a null label, yields SummarySimple.
     */
    private ReportType reportTypeFromLabel(String label) {
        if (getString(StringIds.reportTraceLabel).equals(label)) {
            return ReportType.Trace;
        }
        if (getString(StringIds.reportTripLabel).equals(label)) {
            return ReportType.TripReportWithMap;
        }
        if (getString(StringIds.aggressiveDrivingLabel).equals(label)) {
            return ReportType.AggressiveDriving;
        }
        return ReportType.SummarySimple;
    }

    /**
     * Runs every check rather than stopping at the first, so each bad field gets its error. Focus
     * goes to the first failing field in the order start date, end date, start after end, then
     * email. For example, with start after end and an invalid email, both fields show errors and
     * focus lands on the start field.
     */
    private boolean validateInput() {

        boolean result = true;
        View viewForFocus = null;

        // A bound later than the current moment fails.
        if (this.startDate.after(new Date())) {
            startDateField.setError(getText(StringIds.invalidDateMessage));
            viewForFocus = startDateField;
            result = false;
        }

        if (this.endDate.after(new Date())) {
            endDateField.setError(getText(StringIds.invalidDateMessage));
            if (viewForFocus == null)
                viewForFocus = endDateField;
            result = false;
        }

        // Start after end replaces any future-date message already on the start field, because
        // setError keeps only the latest text.
        if (this.startDate.after(endDate)) {
            startDateField.setError(getText(StringIds.endBeforeStartMessage));
            if (viewForFocus == null)
                viewForFocus = startDateField;
            result = false;
        }

        // Empty text is tested first, so EmailValidator only sees non-empty input.
        if (emailField.getText().toString().isEmpty() ||
                !EmailValidator.isValidEmail(emailField.getText().toString())) {
            EditTextErrors.showError(this, emailField, StringIds.invalidEmailMessage);
            if (viewForFocus == null)
                viewForFocus = emailField;
            result = false;
        }

        if (viewForFocus != null) {
            viewForFocus.requestFocus();
        }

        return result;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }
}
