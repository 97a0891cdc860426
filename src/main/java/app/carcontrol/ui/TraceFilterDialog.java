/*
 * Bottom sheet for choosing a time range, and optionally a text, for a trace. Each bound can be
 * picked from a list built from the stops, where every stop contributes its start and its stop
 * time. A custom row at the end of that list opens a time picker instead. Setters store values and
 * update the bound views when they exist; onCreateView replays all stored values through the same
 * setters, so they can be called before or after the view is created. Confirming dismisses the
 * sheet and hands the range and text to the callback as a CustomTraceConversionResult.
 */
package app.carcontrol.ui;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import pl.cysavo.pda.android.shared.data.CustomTraceConversionResult;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;

import callbacks.ResultCallback2;
import app.databinding.TraceFilterDialogBinding;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public final class TraceFilterDialog extends BottomSheetDialogFragment {
    private String title = "";
    /**
     * The wide default range lets the first setStartTime or setStopTime pass the start-before-stop
     * check.
     */
    private LocalDateTime startTime = new LocalDateTime(2000, 1, 1, 0, 0);
    private LocalDateTime stopTime = new LocalDateTime(2030, 1, 1, 0, 0);
    private List<ClientTrackData> stops = new ArrayList<>();
    /**
     * Mode 1 shows the text input section and the primary hints; any other value hides the section
     * and switches to the alternative hints.
     */
    private int inputMode = 1;
    private boolean extraVisible;
    private TraceFilterDialogBinding binding;
    private ResultCallback2<CustomTraceConversionResult> callback;

    public final void setCallback(ResultCallback2<CustomTraceConversionResult> cb) {
        this.callback = cb;
    }

    public final void setTitle(String t) {
        this.title = t;
        TraceFilterDialogBinding localBinding = this.binding;
        TextView titleView = localBinding != null ? localBinding.titleText : null;
        if (titleView != null) {
            titleView.setText(t);
        }
    }

    public final void setExtraVisible(boolean value) {
        this.extraVisible = value;
        TraceFilterDialogBinding localBinding = this.binding;
        View extraView = localBinding != null ? localBinding.extraSection : null;
        if (extraView != null) {
            extraView.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    protected final TraceFilterDialogBinding getBinding() {
        TraceFilterDialogBinding localBinding = this.binding;
        // Throws if called before onCreateView has inflated the binding.
        Intrinsics.checkNotNull(localBinding);
        return localBinding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = TraceFilterDialogBinding.inflate(inflater);
        this.getBinding().titleText.setText(this.title);
        // Reapplies stored state to the new views. The range checks pass because the stored start
        // is already before the stored stop.
        this.setStartTime(this.startTime);
        this.setStopTime(this.stopTime);
        this.setExtraVisible(this.extraVisible);
        this.setInputMode(this.inputMode);
        this.getBinding().startTimeText.setOnClickListener(v -> toggleStartList(this, v));
        this.getBinding().stopTimeText.setOnClickListener(v -> toggleStopList(this, v));
        this.getBinding().startTimeList.setOnItemClickListener((parent, v, position, id) -> onStartListItemClick(this, parent, v, position, id));
        this.getBinding().stopTimeList.setOnItemClickListener((parent, v, position, id) -> onStopListItemClick(this, parent, v, position, id));
        this.getBinding().confirmButton.setOnClickListener(v -> onConfirmClick(this, v));
        // Uses the stored stops, since setStops called before the view exists only stores them.
        this.populateAdapters(this.stops);
        ScrollView root = this.getBinding().getRoot();
        return root;
    }

    private final void populateAdapters(List<? extends ClientTrackData> stops) {
        TraceFilterDialogBinding localBinding = this.binding;
        if (localBinding != null) {
            // Rows are maps keyed First line and Second line, matching the keys given to
            // SimpleAdapter.
            ArrayList positions = new ArrayList<>();
            for (ClientTrackData it : stops) {
                // each stop yields two rows: its start and its stop
                Map[] rows = new Map[2];
                // The start row holds the stop's start time in short date-time format and its
                // start position names; the stop row below does the same for the stop side.
                Pair[] startPairs = new Pair[2];
                startPairs[0] = TuplesKt.to("First line", org.joda.time.format.DateTimeFormat.shortDateTime().print(it.StartTime));
                startPairs[1] = TuplesKt.to("Second line", this.joinPositionNames(it.StartPosNameParts));
                rows[0] = kotlin.collections.MapsKt.mapOf(startPairs);
                Pair[] stopPairs = new Pair[2];
                stopPairs[0] = TuplesKt.to("First line", org.joda.time.format.DateTimeFormat.shortDateTime().print(it.StopTime));
                stopPairs[1] = TuplesKt.to("Second line", this.joinPositionNames(it.StopPosNameParts));
                rows[1] = kotlin.collections.MapsKt.mapOf(stopPairs);
                kotlin.collections.CollectionsKt.addAll(positions, kotlin.collections.CollectionsKt.listOf(rows));
            }

            // The custom-time row is appended last, at index 2 × stops.size(), which the click
            // handlers use to open the time picker.
            List allRows = kotlin.collections.CollectionsKt.plus(positions,
                    kotlin.collections.MapsKt.mapOf(TuplesKt.to("First line", this.getString(StringIds.customTimeTitle)),
                    TuplesKt.to("Second line", this.getString(StringIds.customTimeSubtitle))));
            SimpleAdapter adapter = new SimpleAdapter(this.requireContext(), allRows, LayoutIds.twoLineListItem, new String[]{"First line", "Second line"}, new int[]{ViewIds.firstLine, ViewIds.secondLine});
            // Both lists share one adapter, so the same position means the same row in each.
            localBinding.startTimeList.setAdapter(adapter);
            localBinding.stopTimeList.setAdapter(adapter);
        }
    }

    private static void onStartListItemClick(TraceFilterDialog dialog, AdapterView parent, View v, int position, long id) {
        LocalDateTime time;
        // For n stops, row 2n is the custom row. Any other position p maps to stop p / 2, taking
        // its start time for even p and its stop time for odd p. With three stops, position 3
        // gives 1.5, so stops[1].StopTime is used, and position 6 opens the picker.
        if (position == dialog.stops.size() * 2) {
            dialog.showStartTimePicker();
        } else {
            double index = position / 2.0;
            if (Math.floor(index) == index) {
                time = dialog.stops.get((int) index).StartTime.toLocalDateTime();
            } else {
                time = dialog.stops.get((int) Math.floor(index)).StopTime.toLocalDateTime();
            }

            // Goes through setStartTime, so a time not before the current stop is rejected with a
            // toast.
            dialog.setStartTime(time);
        }

        // The list is hidden after any choice, including the custom row.
        dialog.getBinding().startTimeList.setVisibility(View.GONE);
    }

    private static void onStopListItemClick(TraceFilterDialog dialog, AdapterView parent, View v, int position, long id) {
        LocalDateTime time;
        // Uses the same row-to-time mapping as the start list.
        if (position == dialog.stops.size() * 2) {
            dialog.showStopTimePicker();
        } else {
            double index = position / 2.0;
            if (Math.floor(index) == index) {
                time = dialog.stops.get((int) index).StartTime.toLocalDateTime();
            } else {
                time = dialog.stops.get((int) Math.floor(index)).StopTime.toLocalDateTime();
            }

            dialog.setStopTime(time);
        }

        dialog.getBinding().stopTimeList.setVisibility(View.GONE);
    }

    private static void onConfirmClick(TraceFilterDialog dialog, View v) {
        // Dismisses first, then reports; without a callback the choice is discarded.
        dialog.dismiss();
        ResultCallback2<CustomTraceConversionResult> localCallback = dialog.callback;
        if (localCallback != null) {
            // toDateTime with no zone converts the local times in the default time zone.
            DateTime start = dialog.startTime.toDateTime();
            DateTime stop = dialog.stopTime.toDateTime();
            // The text is read even when the input section is hidden.
            String text = dialog.getInputText();
            localCallback.onSuccess(new CustomTraceConversionResult(start, stop, text));
        }
    }

    public final String getInputText() {
        return String.valueOf(this.getBinding().inputText.getText());
    }

    public final void setStartTime(LocalDateTime value) {
        // Accepts only a start strictly before the current stop; otherwise the old start stays and
        // a long toast is shown. To move the whole range later than the current stop, call
        // setStopTime first: with the default range, a start later than the default stop is
        // refused until the stop is moved past it.
        if (value.compareTo(this.stopTime) < 0) {
            this.startTime = value;
            TraceFilterDialogBinding localBinding = this.binding;
            if (localBinding != null) {
                TextView startText = localBinding.startTimeText;
                if (startText != null) {
                    startText.setText(org.joda.time.format.DateTimeFormat.shortDateTime().print(value));
                }
            }
        } else {
            Toast.makeText(this.getContext(), StringIds.startAfterStopError, 1).show();
        }
    }

    public final LocalDateTime getStartTime() {
        return this.startTime;
    }

    public final void setStopTime(LocalDateTime value) {
        // Mirror rule: accepts only a stop strictly after the current start, so moving the range
        // earlier than the current start needs setStartTime first.
        if (value.compareTo(this.startTime) > 0) {
            this.stopTime = value;
            TraceFilterDialogBinding localBinding = this.binding;
            if (localBinding != null) {
                TextView stopText = localBinding.stopTimeText;
                if (stopText != null) {
                    stopText.setText(org.joda.time.format.DateTimeFormat.shortDateTime().print(value));
                }
            }
        } else {
            Toast.makeText(this.getContext(), StringIds.stopBeforeStartError, 1).show();
        }
    }

    public final LocalDateTime getStopTime() {
        return this.stopTime;
    }

    public final void setStops(List<ClientTrackData> value) {
        this.stops = value;
        // Rebuilds the list adapters right away when the view exists; otherwise onCreateView
        // builds them.
        this.populateAdapters(value);
    }

    private final void showStartTimePicker() {
        // Keeps the date of the current start and replaces only the hour and minute, shown in
        // 24-hour mode. The result still goes through setStartTime and its check.
        TimePickerDialog std = new TimePickerDialog(this.requireContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                TraceFilterDialog dialog = TraceFilterDialog.this;
                dialog.setStartTime(new LocalDateTime(dialog.getStartTime().getYear(), TraceFilterDialog.this.getStartTime().getMonthOfYear(), TraceFilterDialog.this.getStartTime().getDayOfMonth(), hourOfDay, minute));
            }
        }, startTime.getHourOfDay(), startTime.getMinuteOfHour(), true);
        std.show();
    }

    private final void showStopTimePicker() {
        // Works like the start picker, but for the stop time and setStopTime.
        TimePickerDialog std = new TimePickerDialog(this.requireContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                TraceFilterDialog dialog = TraceFilterDialog.this;
                dialog.setStopTime(new LocalDateTime(dialog.getStopTime().getYear(), TraceFilterDialog.this.getStopTime().getMonthOfYear(), TraceFilterDialog.this.getStopTime().getDayOfMonth(), hourOfDay, minute));
            }
        }, stopTime.getHourOfDay(), stopTime.getMinuteOfHour(), true);
        std.show();
    }

    private static void toggleStartList(TraceFilterDialog dialog, View v) {
        // Shows the start list unless the stop list is visible, in which case the start list is
        // hidden; the stop handler mirrors this.
        dialog.getBinding().startTimeList.setVisibility(dialog.getBinding().stopTimeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private static void toggleStopList(TraceFilterDialog dialog, View v) {
        dialog.getBinding().stopTimeList.setVisibility(dialog.getBinding().startTimeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private final String joinPositionNames(String[] parts) {
        // Joins at most the first two name parts with a comma. The limit of -1 means no
        // truncation, so the ellipsis is never added. For three parts A, B and C the result is "A,
        // B".
        return kotlin.collections.CollectionsKt.joinToString(kotlin.collections.ArraysKt.take(parts, 2), ", ", "", "", -1, "...", StringIdentityMapper.INSTANCE);
    }

    public final void setInputMode(int value) {
        this.inputMode = value;
        TraceFilterDialogBinding localBinding = this.binding;
        TextInputLayout startLayout = localBinding != null ? localBinding.startTimeLayout : null;
        if (startLayout != null) {
            startLayout.setHint(this.getString(value == 1 ? StringIds.startHint : StringIds.startHintAlt));
        }

        localBinding = this.binding;
        TextInputLayout stopLayout = localBinding != null ? localBinding.stopTimeLayout : null;
        if (stopLayout != null) {
            stopLayout.setHint(this.getString(value == 1 ? StringIds.stopHint : StringIds.stopHintAlt));
        }

        localBinding = this.binding;
        View inputView = localBinding != null ? localBinding.inputSection : null;
        if (inputView != null) {
            inputView.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
