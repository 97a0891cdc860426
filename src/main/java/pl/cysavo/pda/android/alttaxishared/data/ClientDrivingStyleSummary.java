/*
 * Plain holder of the summary values, counted from DateFrom; getNote just returns the public Note
 * field.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import org.joda.time.DateTime;

/**
 * The user's driving style summary.
 */
public class ClientDrivingStyleSummary implements Serializable {
    public double Note;
    public DateTime DateFrom;
    public int TotalUserDistance;
    public int TotalUserDrivingTime;
    public double TotalGainedAmount;

    public double getNote() {
        return Note;
    }
}
