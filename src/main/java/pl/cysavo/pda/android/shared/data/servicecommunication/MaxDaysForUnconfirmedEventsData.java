package pl.cysavo.pda.android.shared.data.servicecommunication;

/**
 * An event-bus message setting how many days back unconfirmed events are counted.
 */
public class MaxDaysForUnconfirmedEventsData {
    public int maxDays;

    public MaxDaysForUnconfirmedEventsData() {
    }
}
