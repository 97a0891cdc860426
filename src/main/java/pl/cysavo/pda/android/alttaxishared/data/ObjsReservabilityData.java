package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import pl.garbevio.m.comboclientmobile.model.DateRange;

/**
 * Whether objects can be reserved for a period; when not, the slots the server suggests.
 */
public class ObjsReservabilityData implements Serializable {

    public ArrayList<DateRange> SuggestedReservationSlots;

    /**
     * The suggested slots as AvailableSlotData, in the order given.
     */
    public ArrayList<AvailableSlotData> getAvailableSlots() {
        ArrayList<AvailableSlotData> slots = new ArrayList<>();
        if (SuggestedReservationSlots != null)
            for (DateRange range : SuggestedReservationSlots) {
                AvailableSlotData slot = new AvailableSlotData();
                slot.StartTime = range.StartTime;
                slot.StopTime = range.StopTime;
                slots.add(slot);
            }
        return slots;
    }
}
