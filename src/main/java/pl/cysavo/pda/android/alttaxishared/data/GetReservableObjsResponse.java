package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.DateRange;

/**
 * Objects that can (and cannot) be reserved for a period, and slots the server suggests instead.
 */
public class GetReservableObjsResponse implements Serializable {
    public ArrayList<ClientObjData> ReservableObjs;
    public ArrayList<ClientObjData> NonReservableObjs;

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
