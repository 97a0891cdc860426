/*
 * Builds, in code, a vertical layout with one tappable TextView per slot, showing the start and
 * stop date and time. A tap calls onSlotSelected and then dismisses. The neutral button calls
 * onFragmentPaused and then dismisses. onDismiss then calls onSlotSelectionDismissed, so the
 * listener gets that call after the selection or pause call. The slots, the object and the
 * listener all come from setSlotData and are read when the content view is created.
 */
package app.fragments;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.async.BaseDialogFragment;
import app.res.StringIds;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;

/**
 * Offers the free slots the server suggested for an object. A tapped slot is reported and closes
 * the dialog; the neutral button hands over to the availability calendar instead.
 */
public class SlotSelectionFragment extends BaseDialogFragment {

    public interface SlotSelectionListener {
        void onSlotSelected(SlotSelectionFragment fragment, AvailableSlotData slotData);

        void onFragmentPaused(SlotSelectionFragment fragment);

        void onSlotSelectionDismissed(SlotSelectionFragment fragment);
    }

    private SlotSelectionListener slotListener;
    private ClientObjDataExtended clientObjData;
    private ArrayList<AvailableSlotData> slots = new ArrayList<>();
    private LinearLayout slotsLayout;

    public void setSlotData(SlotSelectionListener listener, ClientObjDataExtended objData, ArrayList<AvailableSlotData> slots) {
        this.slotListener = listener;
        this.clientObjData = objData;
        // null becomes an empty list, so onContentViewCreated shows no slots instead of failing.
        this.slots = slots != null ? slots : new ArrayList<AvailableSlotData>();
    }

    public ClientObjDataExtended getClientObjData() {
        return clientObjData;
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        slotsLayout = new LinearLayout(inflater.getContext());
        slotsLayout.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(slotsLayout);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // 12 dp converted to pixels: at density 2.0 each side gets 24 px, and the cast truncates,
        // so a density of 1.33 gives 15.96 and then 15.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (final AvailableSlotData slot : slots) {
            TextView slotView = new TextView(getContext());
            slotView.setPadding(padding, padding, padding, padding);
            // The label runs start date, start time, " - ", stop date, stop time, so a slot that
            // crosses midnight shows both dates.
            slotView.setText(DateHelper.getDateInDefaultFormat(getContext(), slot.StartTime) + " "
                    + DateHelper.getTimeInDefaultFormat(getContext(), slot.StartTime) + " - "
                    + DateHelper.getDateInDefaultFormat(getContext(), slot.StopTime) + " "
                    + DateHelper.getTimeInDefaultFormat(getContext(), slot.StopTime));
            // The final loop variable lets each click report the slot its view was built for.
            slotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slotListener != null)
                        slotListener.onSlotSelected(SlotSelectionFragment.this, slot);
                    // Dismisses even without a listener, so a tap on a slot closes the dialog.
                    dismiss();
                }
            });
            slotsLayout.addView(slotView);
        }
    }

    @Override
    protected void onNeutralButtonClick() {
        if (slotListener != null)
            slotListener.onFragmentPaused(this);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including those after a tap and after the neutral button, as
        // well as after cancel.
        super.onDismiss(dialog);
        if (slotListener != null)
            slotListener.onSlotSelectionDismissed(this);
    }

    @Override
    protected int getPositiveButtonText() {
        return -1;
    }

    @Override
    protected int getNeutralButtonText() {
        return StringIds.availabilityTitle;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.dialogCancel;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.timeUnavailableTitle);
    }
}
