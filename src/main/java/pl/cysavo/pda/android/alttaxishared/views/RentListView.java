package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RentListAdapter;
import app.async.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

/**
 * The rents of one day in RentHistoryActivity: a list that does not scroll on its own (the
 * activity stacks one per day in its scrolling container). Item events go to the listener.
 */
public class RentListView extends FrameLayout
{
    private final RecyclerView recyclerView;
    private final RentListAdapter adapter;

    public RentListView(Context context, ItemAdapter.ItemListener<RentData> listener)
    {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RentListAdapter(context, new ArrayList<RentData>(), listener);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRents(List<RentData> rents)
    {
        adapter.setItems(rents);
    }
}
