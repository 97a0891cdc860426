/*
 * Holds a slot's start and stop times as Joda DateTime values, with no other logic.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import org.joda.time.DateTime;

/**
 * A free reservation slot.
 */
public class AvailableSlotData implements Serializable {
    public DateTime StartTime;
    public DateTime StopTime;
}
