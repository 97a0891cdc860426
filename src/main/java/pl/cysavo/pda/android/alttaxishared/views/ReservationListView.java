package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReservationAdapter;
import app.async.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;

/**
 * The reservations of one day in ReservationListActivity: a list that does not scroll on its own
 * (the activity stacks one per day). Item events go to the listener.
 */
public class ReservationListView extends FrameLayout
{
    private final RecyclerView recyclerView;
    private final ReservationAdapter adapter;

    public ReservationListView(Context context, ItemAdapter.ItemListener<ReservationData> listener)
    {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ReservationAdapter(context, new ArrayList<ReservationDataExtended>(), listener);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every item must be a ReservationDataExtended (the adapter binds that type).
     */
    public void setReservations(List<? extends ReservationData> reservations)
    {
        ArrayList<ReservationDataExtended> items = new ArrayList<>();
        for (ReservationData reservation : reservations)
            items.add((ReservationDataExtended) reservation);
        adapter.setItems(items);
    }
}
