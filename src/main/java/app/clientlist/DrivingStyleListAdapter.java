/*
 * Renders driving-style summaries as rows. Each row shows counts of speed, acceleration, braking,
 * side, bump and rota overloads, a summary panel, progress indicators and an optional notes text.
 * The adapter builds each DrivingStyleViewHolder with notes-label visibility taken from its own
 * flag and the header hidden. bindContent writes each count, using the overload colour when it is
 * positive, and then calls buildNotes. buildNotes turns the counts into shares of the record
 * count, keeps those above per-kind thresholds and orders them with sortByValue to pick the
 * largest.
 */
package app.clientlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.async.ItemAdapter;
import app.bitmap.ResourceCache;
import formatting.NumberFormats;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;

public class DrivingStyleListAdapter  extends ItemAdapter<DrivingStyleData> {

    /**
     * Fixed at construction and passed to every holder this adapter creates; it only controls the
     * notes label visibility set in the holder constructor.
     */
    private boolean showNotes;

    public DrivingStyleListAdapter(Context context, List<DrivingStyleData> dataSet, boolean showNotes,
                                   final ItemListener<DrivingStyleData> listener) {
        super(context, dataSet, false, listener);
        this.showNotes = showNotes;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return LayoutIds.drivingStyleItem;
    }

    @Override
    protected ItemViewHolder<DrivingStyleData> createViewHolder(Context context, View v, ItemCallback<DrivingStyleData> listener, int viewType) {
        // The header flag is always false here; setHeaderVisible can change it later.
        return new DrivingStyleViewHolder(context, v, showNotes, false, 100, listener);
    }

    public static class DrivingStyleViewHolder extends ItemViewHolder<DrivingStyleData> {
        private ProgressBarsHolder indicatorsPanel;
        private RatingSummaryHolder summaryPanel;
        private TextView headerText;
        private TextView speedText;
        private TextView accelerationText;
        private TextView brakingText;
        private TextView sideText;
        private TextView bumpsText;
        private TextView rotaText;
        private TextView notesLabel;
        private TextView notesText;
        private TextView notesDivider;
        private ImageView rotaIcon;

        public DrivingStyleViewHolder(Context context, View v, boolean showNotes, boolean showHeader,
                                      long undoDelay, ItemCallback<DrivingStyleData> listener) {
            super(context, v, false, undoDelay, listener);
            headerText = v.findViewById(ViewIds.drivingHeaderText);
            // The header view is optional in the layout and is only touched when found, while the
            // notes label below is required because its visibility is set without a check.
            if (headerText != null)
                headerText.setVisibility((showHeader) ? View.VISIBLE : View.GONE);
            // Both panels look up their own views inside the same row view.
            indicatorsPanel = new ProgressBarsHolder(context, v);
            summaryPanel = new RatingSummaryHolder(v);
            speedText = v.findViewById(ViewIds.drivingSpeedText);
            accelerationText = v.findViewById(ViewIds.drivingAccelerationText);
            brakingText = v.findViewById(ViewIds.drivingBrakingText);
            sideText = v.findViewById(ViewIds.drivingSideText);
            bumpsText = v.findViewById(ViewIds.drivingBumpsText);
            rotaText = v.findViewById(ViewIds.drivingRotaText);
            notesLabel = v.findViewById(ViewIds.drivingNotesLabel);
            notesLabel.setVisibility(showNotes ? View.VISIBLE : View.GONE);
            notesText = v.findViewById(ViewIds.drivingNotesText);
            notesDivider = v.findViewById(ViewIds.drivingNotesDivider);
            rotaIcon = v.findViewById(ViewIds.drivingRotaIcon);
        }

        // Lists the (at most two) overload kinds with the highest share of records above their thresholds
        private String buildNotes(DrivingStyleData item) {
            // An empty result makes bindContent hide the notes text and its divider.
            String s = "";
            // When every count is zero, all work is skipped, which also avoids dividing by the
            // record count in that case.
            if (item.getAccelerationOverloads() > 0 || item.getBrakingOverloads() > 0 || item.getSideOverloads() > 0 || item.getBumpsOverloads() > 0 || item.getSpeedExceeds() > 0 || item.getRotaOverloads() > 0)
            {
                Map<String, Double> map = new HashMap<String, Double>();
                // Each kind has its own percentage threshold: 4 for speed, 5 for rota, 2 for
                // acceleration and braking, and 1 for side and bumps. The map stores the plain
                // fraction for sorting. Example: 10 speed exceeds in 200 records is 5 percent, so
                // the speed label goes in with 0.05, while 1 side overload in 200 is 0.5 percent
                // and is left out. With a record count of zero, a positive count divides to
                // Infinity and passes, while a zero count gives NaN and fails.
                if (item.getSpeedExceeds() / (double) item.getRecCount() * 100 >= 4)
                    map.put(context.getString(StringIds.speedExceedsLabel), item.getSpeedExceeds() / (double) item.getRecCount());
                if (item.getRotaOverloads() / (double) item.getRecCount() * 100 >= 5)
                    map.put(context.getString(StringIds.rotaLabel), item.getRotaOverloads() / (double) item.getRecCount());
                if (item.getAccelerationOverloads() / (double) item.getRecCount() * 100 >= 2)
                    map.put(context.getString(StringIds.accelerationLabel), item.getAccelerationOverloads() / (double) item.getRecCount());
                if (item.getBrakingOverloads() / (double) item.getRecCount() * 100 >= 2)
                    map.put(context.getString(StringIds.brakingLabel), item.getBrakingOverloads() / (double) item.getRecCount());
                if (item.getSideOverloads() / (double) item.getRecCount() * 100 >= 1)
                    map.put(context.getString(StringIds.sideLabel), item.getSideOverloads() / (double) item.getRecCount());
                if (item.getBumpsOverloads() / (double) item.getRecCount() * 100 >= 1)
                    map.put(context.getString(StringIds.bumpsLabel), item.getBumpsOverloads() / (double) item.getRecCount());
                // The order is ascending, so the largest fraction is last. Continuing the example
                // with braking at 6 of 200 (0.03) and speed at 0.05, the list is [braking, speed].
                // The notes then read the speed label, a platform line separator from "%n", and
                // then the braking label.
                List<Map.Entry<String, Double>> list = sortByValue(map);
                if (list.size() > 0)
                    s = list.get(map.size() - 1).getKey();
                if (list.size() > 1)
                    s += String.format("%n") + list.get(map.size() - 2).getKey();
            }
            return s;
        }

        /**
         * Sorts a copy of the entries by Double.compareTo, ascending; ties keep their map
         * iteration order because Collections.sort is stable.
         */
        private static List<Map.Entry<String, Double>> sortByValue(Map<String, Double> map)	{
            List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
                @Override
                public int compare(Map.Entry<String, Double> entry1, Map.Entry<String, Double> entry2) {
                    return (entry1.getValue()).compareTo(entry2.getValue());
                }
            });
            return list;
        }

        @Override
        protected void bindContent(DrivingStyleData item) {
            // A null item blanks the count and notes texts, but colours, rota text and visibility
            // states from the previous bind stay as they were.
            if (item == null) {
                this.speedText.setText(null);
                this.accelerationText.setText(null);
                this.brakingText.setText(null);
                this.sideText.setText(null);
                this.bumpsText.setText(null);
                this.notesText.setText(null);
                return;
            }
            // Acceleration, braking, side and bump counts are shown as numbers in three cases:
            // there is no object data, the object reports max acceleration, or any of those four
            // counts is positive. Otherwise they show "---". Example: object data without max
            // acceleration and all four counts at zero gives four dashes.
            boolean complexDataExist = item.getObjData() == null || item.getObjData().HasMaxAcceleration
                    || item.getAccelerationOverloads() > 0 || item.getBrakingOverloads() > 0 || item.getSideOverloads() > 0
                    || item.getBumpsOverloads() > 0;
            // Speed follows its own rule: a zero count shows "---" regardless of complexDataExist.
            this.speedText.setText(item.getSpeedExceeds() > 0 ? NumberFormats.DEFAULT_FORMAT.format(item.getSpeedExceeds()) : "---");
            // The overload colour comes straight from the context, while the normal colour goes
            // through ResourceCache.
            this.speedText.setTextColor(item.getSpeedExceeds() > 0 ? context.getColor(ColorIds.colorOverload) : ResourceCache.getColor(context, ColorIds.colorNormal));
            this.accelerationText.setText(complexDataExist ? NumberFormats.DEFAULT_FORMAT.format(item.getAccelerationOverloads()) : "---");
            this.accelerationText.setTextColor(item.getAccelerationOverloads() > 0 ? context.getColor(ColorIds.colorOverload) : ResourceCache.getColor(context, ColorIds.colorNormal));
            this.brakingText.setText(complexDataExist ? NumberFormats.DEFAULT_FORMAT.format(item.getBrakingOverloads()) : "---");
            this.brakingText.setTextColor(item.getBrakingOverloads() > 0 ? context.getColor(ColorIds.colorOverload) : ResourceCache.getColor(context, ColorIds.colorNormal));
            this.sideText.setText(complexDataExist ? NumberFormats.DEFAULT_FORMAT.format(item.getSideOverloads()) : "---");
            this.sideText.setTextColor(item.getSideOverloads() > 0 ? context.getColor(ColorIds.colorOverload) : ResourceCache.getColor(context, ColorIds.colorNormal));
            this.bumpsText.setText(complexDataExist ? NumberFormats.DEFAULT_FORMAT.format(item.getBumpsOverloads()) : "---");
            this.bumpsText.setTextColor(item.getBumpsOverloads() > 0 ? context.getColor(ColorIds.colorOverload) : ResourceCache.getColor(context, ColorIds.colorNormal));
            // The rota count is cast to int before display, which drops any fraction, and unlike
            // the other counts a zero shows as "0" rather than dashes.
            this.rotaText.setText(Integer.toString((int)item.getRotaOverloads()));
            this.rotaText.setTextColor(item.getRotaOverloads() > 0 ? context.getColor(ColorIds.colorOverload) : ResourceCache.getColor(context, ColorIds.colorNormal));
            // Rota text and icon are hidden only when object data exists and its HighRotaValue is
            // zero or below; missing object data keeps them visible.
            this.rotaText.setVisibility(item.getObjData() != null && item.getObjData().HighRotaValue <= 0 ? View.GONE : View.VISIBLE);
            this.rotaIcon.setVisibility(item.getObjData() != null && item.getObjData().HighRotaValue <= 0 ? View.GONE : View.VISIBLE);
            String notes = buildNotes(item);
            this.notesText.setText(notes);
            // The divider follows the notes text, so no separator is left above an empty notes
            // area.
            if (!TextUtils.isEmpty(notes)) {
                notesText.setVisibility(View.VISIBLE);
                notesDivider.setVisibility(View.VISIBLE);
            }
            else {
                notesText.setVisibility(View.GONE);
                notesDivider.setVisibility(View.GONE);
            }
            this.notesLabel.setText(context.getString(StringIds.notesLabelText));
            // Summary and indicators are bound last and are updated for every non-null item.
            summaryPanel.bindSummary(item.getDistance(), item.getAvgSummaryNote());
            indicatorsPanel.setProgressValues(item.getSafety(), item.getEconomy(), item.getSuspension());
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(DrivingStyleData data) {
            return null;
        }

        /**
         * Requires the row layout to contain the header view, because headerText is used here
         * without the null check the constructor applies.
         */
        public void setHeaderVisible(boolean visible) {
            headerText.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }


}
