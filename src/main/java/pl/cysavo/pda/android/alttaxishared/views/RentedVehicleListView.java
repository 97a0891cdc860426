/*
 * Shows a vertical list of rented vehicles, one RentItemView per rent, inside an inflated layout
 * that also holds a text shown when the list is empty. setData reconciles the existing rows with a
 * map from rents to input states. It rebinds rows matched by shipment id, creates rows for
 * unmatched rents, removes rows no rent matched, orders the rest by user start time and refreshes
 * their colors. updateObjInputStates later rebinds rows in place by object id without changing
 * which rows exist or their order. Both methods look up objects through the SessionManager
 * singleton, and row clicks go to the registered RentSelectedListener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.beacons.SessionManager;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;

public class RentedVehicleListView extends FrameLayout
{
    private LinearLayout itemContainer;
    private TextView emptyView;

    public interface RentSelectedListener
    {
        public void onRentSelected(RentData rentData);
    }

    /**
     * Null until setOnRentSelectedListener is called; while it is null, row clicks do nothing.
     */
    private RentSelectedListener listener;

    public RentedVehicleListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    private void initViews()
    {
        // The layout is inflated without a parent and then added, so this FrameLayout wraps the
        // layout's root; the constructor runs this before any caller can reach the other methods,
        // which all use itemContainer or emptyView.
        View rootView = inflate(getContext(), LayoutIds.view_rented_vehicle_list, null);
        addView(rootView);

        itemContainer = (LinearLayout) rootView.findViewById(ViewIds.rent_items_container);
        emptyView = (TextView) rootView.findViewById(ViewIds.rented_list_text);
    }

    /**
     * Assumes every child of itemContainer is a RentItemView with rent data bound, which holds
     * because setData only adds RentItemViews and binds each one in the same pass.
     */
    private void updateItemColors()
    {
        int childCount = itemContainer.getChildCount();
        for(int index = 0; index < childCount; ++index)
        {
            RentItemView child = (RentItemView) itemContainer.getChildAt(index);
            child.setTextColor(child.getRentData().getColor(getContext()));
        }
    }

    /**
     * Each input state rebinds the first row whose rent ObjId equals the state's ObjId, reusing
     * that row's object and rent data with a freshly looked-up master object; states with no
     * matching row are skipped.
     */
    public void updateObjInputStates(ObjInputStateDataList inputStateDataList)
    {
        if (inputStateDataList == null)
        {
            return;
        }

        int childCount = itemContainer.getChildCount();
        for (ObjInputStateData inputStateData : inputStateDataList)
        {
            for (int index = 0; index < childCount; ++index)
            {
                RentItemView child = (RentItemView) itemContainer.getChildAt(index);
                if (inputStateData.ObjId == child.getRentData().ObjId)
                {
                    child.bind(
                            child.getObj(),
                            SessionManager.getInstance().getObj(child.getRentData().MasterObjId),
                            inputStateData,
                            child.getRentData());
                    break;
                }
            }
        }
    }

    public void setData(HashMap<RentData, ObjInputStateData> data)
    {
        // Captured before new rows are appended, so each rent is matched only against rows that
        // existed when this call began.
        int childCount = itemContainer.getChildCount();

        // Holds every row matched or created in this pass; the removal loop below drops any row
        // not in it.
        List<RentItemView> visitedChildren = new ArrayList<RentItemView>();
        for(Iterator<RentData> iter = data.keySet().iterator(); iter.hasNext();)
        {
            RentData rentData = iter.next();

            boolean found = false;

            for(int index = 0; index < childCount; ++index)
            {
                RentItemView child = (RentItemView) itemContainer.getChildAt(index);
                if (child.getRentData().ShipmentId == rentData.ShipmentId)
                {
                    found = true;
                    child.bind(
                            SessionManager.getInstance().getObj(rentData.ObjId),
                            SessionManager.getInstance().getObj(rentData.MasterObjId),
                            data.get(rentData),
                            rentData);
                    visitedChildren.add(child);
                    break;
                }
            }

            if(!found)
            {
                final RentItemView newChild = new RentItemView(getContext());
                // The handler reads the row's rent data at click time, so it follows later
                // rebinds; it notifies only when a listener is set and SessionManager still
                // returns an object for the rent's ObjId.
                newChild.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            if (SessionManager.getInstance().getObj(newChild.getRentData().ObjId) != null)
                            {
                                listener.onRentSelected(newChild.getRentData());
                            }
                        }
                    }
                });
                itemContainer.addView(newChild);
                visitedChildren.add(newChild);
                newChild.bind(
                        SessionManager.getInstance().getObj(rentData.ObjId),
                        SessionManager.getInstance().getObj(rentData.MasterObjId),
                        data.get(rentData),
                        rentData);
            }
        }

        // Drop items whose rent is no longer in the data
        int newChildCount = itemContainer.getChildCount();
        // Removing at index shifts later children down one place, so both index and the bound are
        // decremented to re-examine the same position.
        for(int index = 0; index < newChildCount; ++index)
        {
            if(!visitedChildren.contains(itemContainer.getChildAt(index)))
            {
                itemContainer.removeViewAt(index);
                --index;
                --newChildCount;
            }
        }

        childCount = itemContainer.getChildCount();
        RentItemView[] vListViews = new RentItemView[childCount];

        for(int index = 0; index < itemContainer.getChildCount(); ++index)
        {
            vListViews[index] = (RentItemView) itemContainer.getChildAt(index);
        }

        // Ascending by UserStartTime, so the row with the earliest start ends up first.
        Arrays.sort(vListViews, new Comparator<RentItemView>()
        {
            @Override
            public int compare(RentItemView lhs, RentItemView rhs)
            {
                return lhs.getRentData().UserStartTime.compareTo(rhs.getRentData().UserStartTime);
            }
        });

        // Re-add the items only when the sorted order differs from the current one
        boolean shouldReinsert = false;
        // Compares by identity; for example, if two rows are already in start-time order, nothing
        // is removed or re-added.
        for(int index = 0; index < childCount; ++index)
        {
            if (vListViews[index] != itemContainer.getChildAt(index))
            {
                shouldReinsert = true;
                break;
            }
        }

        if (shouldReinsert)
        {
            // Removes all rows, then adds them back in sorted order; the same RentItemView
            // instances are reused, so their click handlers and bound data survive.
            itemContainer.removeAllViews();
            for(int index = 0; index < childCount; ++index)
            {
                itemContainer.addView(vListViews[index]);
            }
        }

        // visitedChildren is non-empty whenever data has any key, so the empty text shows only for
        // an empty map.
        emptyView.setVisibility(visitedChildren.size() > 0 ? View.GONE : View.VISIBLE);

        updateItemColors();
    }

    public void setOnRentSelectedListener(RentSelectedListener listener)
    {
        this.listener = listener;
    }
}
