/*
 * Holds one day of history for the object ObjId as a list row: event counters, distances and
 * working times split into private and company parts, scores, and the day's Stops.
 * getStopNamesString builds a route label from Stops and shortens long routes to the first city,
 * one inner city and the last city. It picks the inner city with
 * getLongestStopDifferentFromFirstAndLast, which uses sortByValue to get the inner stops ordered
 * by Duration. COMPARATOR orders days newest first, and getId derives the row id from Date.
 */
package pl.garbevio.m.comboclientmobile.model;

import app.async.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

public class HistoryDayData implements ListItem {

    public int ObjId;

    public int RecCount;
    public int WarningsCount;
    public int AlertsCount;
    public int HighSpeedingRecCount;

    public int HighSideForceRecCount;
    public int HighBrakingRecCount;
    public int HighAccelerationRecCount;
    public int HighBumpsRecCount;

    public int HighRotaRecCount;

    public DateTime Date;
    public double Distance;
    public double PrivateDistance;
    public int WorkingTime;
    public int PrivateWorkingTime;
    public int Safety;
    public int Economy;
    public int Suspension;
    public int SummaryNote;

    public DateTime StopTime;
    public ArrayList<Stop> Stops;

    public int ShipmentItemsCount;

    /**
     * Selection flag for the list, not part of the day's data, changed only through setIsSelected.
     */
    private boolean isSelected;

    //helpers
    public boolean isSelected() {return isSelected;}
    
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected;}

    //ListItem
    @Override
    public long getId() {
        // Uses the day's Date as epoch milliseconds, so each day in a list gets its own id; Date
        // must be set before this is called.
        return Date.toDate().getTime();
    }

    @Override
    public boolean meetsCondition(CharSequence s) {
        // Always false, so no filter text ever matches a day row.
        return false;
    }

    //get methods
    public String getStopNamesString() {
        String stopNames = "";

        if (Stops == null || Stops.size() == 0)
            return stopNames;

        // With more than three stops the label keeps the first, one inner and the last city. For
        // stops A,B,C,D,E with C chosen, impIndex 2 gives "A - ... - C - ... - E"; choosing B
        // (index 1) drops the first ellipsis: "A - B - ... - E".
        if (Stops.size() > 3) {
            Stop imp = getLongestStopDifferentFromFirstAndLast();
            int impIndex = Stops.indexOf(imp);
            int lastIndex = Stops.size() - 1;

            stopNames += (Stops.get(0).City);
            stopNames += (impIndex > 1) ? " - ... - " : " - ";
            stopNames += (imp.City);
            stopNames += (impIndex < lastIndex - 1) ? " - ... - " : " - ";
            stopNames += (Stops.get(lastIndex).City);
        } else {
            // Three or fewer stops are joined in order, e.g. "A - B - C", with no separator after
            // the last.
            for (int i = 0; i < Stops.size(); i++) {
                stopNames += (Stops.get(i).City);

                if (i != Stops.size() - 1)
                    stopNames += " - ";
            }
        }

        return stopNames;
    }

    public double getAvgSummaryNote() {
        // Scales the note down by 20, e.g. 90 becomes 4.5.
        return SummaryNote / 20.0;
    }

    public double getCompanyDistance() {
        return Distance - PrivateDistance;
    }

    public int getCompanyWorkingTime() {
        return WorkingTime - PrivateWorkingTime;
    }

    protected ArrayList<Stop> getStopsSortedByDurationDesc() {
        return sortByValue(Stops);
    }

    /**
     * Walks the inner stops longest first and returns the first whose City matches neither the
     * first nor the last stop's City. If every inner stop matches one of them, it falls back to
     * the longest inner stop.
     */
    protected Stop getLongestStopDifferentFromFirstAndLast() {
        ArrayList<Stop> sorted = getStopsSortedByDurationDesc();

        for (Stop s : sorted)
            if (!s.City.equals(Stops.get(0).City) && !s.City.equals(Stops.get(Stops.size() - 1).City))
                return s;

        return sorted.get(0);
    }

    // stops without the first and the last one, longest first
    protected static ArrayList<Stop> sortByValue(ArrayList<Stop> unsortedStops) {
        ArrayList<Stop> list = new ArrayList<>();
        // subList needs at least two stops here or it throws; getStopNamesString reaches this only
        // with more than three.
        list.addAll(unsortedStops.subList(1, unsortedStops.size() - 1));

        Collections.sort(list, new Comparator<Stop>() {
            @Override
            public int compare(Stop lhs, Stop rhs) {
                return Integer.valueOf(rhs.Duration).compareTo(lhs.Duration);
            }
        });

        return list;
    }

    public static final Comparator<HistoryDayData> COMPARATOR = new Comparator<HistoryDayData>() {
        @Override
        public int compare(HistoryDayData o1, HistoryDayData o2) {
            // Compares o2 to o1 so later dates sort first.
            return o2.Date.compareTo(o1.Date);
        }
    };
}
