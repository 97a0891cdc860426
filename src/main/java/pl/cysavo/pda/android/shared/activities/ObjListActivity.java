/*
 * Shows a list of objects to pick from, held in a recycler fragment, and returns the picked object
 * id to the caller. The list can be narrowed to one base point and one group, searched through a
 * search fragment and sorted from a context menu. startObjList packs the start object, start group
 * and base filter into the intent, and setupContent inflates the layout and wires the views. Once
 * data is available, onSharingReady reads those extras, fills the list, sets up the group spinner
 * and scrolls to the start object. Picking a row or pressing the toolbar's navigation icon sets
 * the result and finishes with the shared-element transition.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.async.TextListAdapter;
import app.async.ItemAdapter;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.shared.fragments.SearchFragment;
import pl.cysavo.tools.ui.ProgressLayout;

public class ObjListActivity extends DataSyncActivity implements SearchFragment.SearchListener {

    /**
     * Object to scroll to. onSharingReady replaces it with the intent extra, which reads as 0 when
     * absent.
     */
    private int startObjId = -1;
    /**
     * Base point id to keep. A value of 0 or below means no base filter, because every check tests
     * for a value above 0.
     */
    private int baseIdFilter = -1;
    /**
     * Group chosen in the spinner, or null while position 0, meaning no group filter, is selected.
     * It is returned to the caller with the result.
     */
    private String selectedGroupName = null;

    private Toolbar toolbar;
    private ObjRecyclerFragment recyclerFragment;
    private SearchFragment searchFragment;
    private ProgressLayout progressLayout;
    private LinearLayout searchContainer;
    private Spinner groupSpinner;

    /**
     * Launches the list, with an optional shared-element transition from viewToAnimate under the
     * same name the picked row gets. A requestCode above 0 starts it for a result, so a code of 0
     * or below opens it without the pick being delivered back.
     */
    public static void startObjList(final Activity activity, int requestCode, View viewToAnimate, int startObjId, String
            groupName, int baseIdFilter) {
        // Left empty when no view is given, so the launch has no scene transition.
        Bundle options = new Bundle();
        if (viewToAnimate != null) {
            options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, viewToAnimate,
                    "OBJ_TRANSITION_NAME").toBundle();
        }
        final Intent objListIntent = new Intent(activity, ObjListActivity.class);
        objListIntent.putExtra("START_OBJ_ID_KEY", startObjId);
        objListIntent.putExtra("START_GROUP_NAME_KEY", groupName);
        objListIntent.putExtra("BASE_ID_ONLY_KEY", baseIdFilter);
        if (requestCode > 0)
            activity.startActivityForResult(objListIntent, requestCode, options);
        else
            activity.startActivity(objListIntent, options);
    }

    /**
     * Stretches the search panel to full width. It is skipped until initSearchFragment has found
     * the container.
     */
    private void setPanelMatchWidth() {
        if (searchContainer != null) {
            ViewGroup.LayoutParams layoutParams = searchContainer.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            searchContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The null guards in the first two steps make repeated calls leave the existing listeners and
     * views as they are.
     */
    private void initViews() {
        initRecyclerFragment();
        initToolbarAndFilter();
        initSearchFragment();
    }

    private void initRecyclerFragment() {
        if (recyclerFragment == null) {

            progressLayout = findViewById(ViewIds.progressLayoutId);
            recyclerFragment = (ObjRecyclerFragment) getSupportFragmentManager().findFragmentById(ViewIds.recyclerFragmentId);
            // Picking any row ends the activity. The other callbacks do nothing and undo is
            // switched off.
            recyclerFragment.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>() {
                @Override
                public void onItemAction(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended data, int direction) {

                }

                @Override
                public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended selected, ClientObjDataExtended previousSelected) {
                    // Clears the flag on every object so that only the picked one carries it when
                    // the result is sent.
                    for (ClientObjDataExtended obj : getObjects()) {
                        obj.setSelected(false);
                    }
                    selected.setSelected(true);
                    // Uses the name given in startObjList so the finish animates back to the
                    // launching view.
                    holder.setTransitionName("OBJ_TRANSITION_NAME");

                    Intent data = new Intent();
                    data.putExtra("PICKED_OBJ_ID_KEY", selected.ObjId);

                    // The group goes back only when the spinner is in use, which onSharingReady
                    // ties to more than two group names.
                    if (getGroupNames().size() > 2)
                        data.putExtra("PICKED_GROUP_NAME_KEY", selectedGroupName);

                    setResult(Activity.RESULT_OK, data);
                    supportFinishAfterTransition();
                }

                @Override
                public boolean canUndo() {
                    return false;
                }

                @Override
                public void onItemRemoved(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended data, int direction) {

                }

                @Override
                public void onItemReplaced(ClientObjDataExtended newItem, ClientObjDataExtended previousItem) {

                }
            });
        }
    }

    private void initSearchFragment() {
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(ViewIds.searchFragmentId);
        searchContainer = findViewById(ViewIds.searchContainerId);
    }

    private void initToolbarAndFilter() {
        if (toolbar == null) {
            toolbar = findViewById(ViewIds.toolbarId);
            findViewById(ViewIds.toolbarShadowId).setVisibility(View.GONE);
            toolbar.setElevation(8.0F);
            LinearLayout.LayoutParams toolbarLayoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            // The separate shadow view is hidden and the toolbar's own elevation of 8 is used
            // instead.
            toolbarLayoutParams.setMargins(0, 0, 0, 8);
            toolbar.setLayoutParams(toolbarLayoutParams);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(StringIds.objListTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(DrawableIds.navigationIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();

                    // With a group chosen, the caller gets RESULT_OK carrying only the group name
                    // and no object id. Otherwise the back action reports RESULT_CANCELED with an
                    // empty intent.
                    if (selectedGroupName != null && getGroupNames().size() > 2) {
                        data.putExtra("PICKED_GROUP_NAME_KEY", selectedGroupName);
                        setResult(Activity.RESULT_OK, data);
                    } else {
                        setResult(Activity.RESULT_CANCELED, data);
                    }
                    supportFinishAfterTransition();
                }
            });

            groupSpinner = findViewById(ViewIds.groupSpinnerId);
            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 stands for all groups: the list falls back to the base-filtered
                    // or full set and the group is cleared. Other positions index getGroupNames
                    // directly, so the spinner adapter must hold that same list in the same order,
                    // as onSharingReady sets it up.
                    if (i == 0) {
                        recyclerFragment.setItems(baseIdFilter > 0 ? filterByBase() : getObjects());
                        selectedGroupName = null;
                    } else {
                        selectedGroupName = getGroupNames().get(i);
                        recyclerFragment.setItems(filterByGroup(baseIdFilter > 0 ? filterByBase() : getObjects(), selectedGroupName));
                    }
                    // Scrolls again after every refilter so the start object is brought into view
                    // whenever it is in the new set.
                    recyclerFragment.scrollToId(startObjId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Shows the base-filtered or full set but leaves selectedGroupName unchanged.
                    recyclerFragment.setItems(baseIdFilter > 0 ? filterByBase() : getObjects());
                }
            });
        }
    }

    /**
     * A linear scan that keeps objects whose base point equals baseIdFilter, in their original
     * order. For example, a filter of 5 over base ids 5, 3, 5 keeps the first and third objects.
     */
    private ArrayList<ClientObjDataExtended> filterByBase() {
        ArrayList<ClientObjDataExtended> filtered = new ArrayList<>();
        for (ClientObjDataExtended data : getObjects()) {
            if (data.ObjBasePointId == baseIdFilter)
                filtered.add(data);
        }
        return filtered;
    }

    /**
     * Undoes setPanelMatchWidth when no group spinner shares the row.
     */
    private void setPanelWrapWidth() {
        if (searchContainer != null) {
            ViewGroup.LayoutParams layoutParams = searchContainer.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            searchContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only inflates and wires the views here; everything that depends on data waits for
     * onSharingReady.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.listLayout);
        initViews();
    }

    @Override
    protected void onSharingReady(boolean ready) {
        super.onSharingReady(ready);

        // getExtras is expected to be non-null, since startObjList always puts all three extras.
        startObjId = getIntent().getExtras().getInt("START_OBJ_ID_KEY");
        baseIdFilter = getIntent().getExtras().getInt("BASE_ID_ONLY_KEY");

        // Applies the same rule as filterByBase before any group has been chosen.
        if (baseIdFilter > 0) {
            ArrayList<ClientObjDataExtended> filtered = new ArrayList<>();
            for (ClientObjDataExtended data : getObjects()) {
                if (data.ObjBasePointId == baseIdFilter)
                    filtered.add(data);
            }
            recyclerFragment.setItems(filtered);
        } else
            recyclerFragment.setItems(getObjects());

        // The empty check looks at all objects, not the filtered set, so a base filter that
        // matches nothing shows an empty list without the empty view.
        if(getObjects().size() == 0) {
            findViewById(ViewIds.emptyViewId).setVisibility(View.VISIBLE);
            groupSpinner.setVisibility(View.GONE);
        }
        else {
            ArrayList<String> groupNames = getGroupNames();
            // More than two names turn the spinner on. At two or fewer it stays hidden and group
            // filtering is off, and the selection, navigation and search-close code test the same
            // bound.
            if (groupNames.size() > 2) {
                TextListAdapter spinnerArrayAdapter = new TextListAdapter(ObjListActivity.this, groupNames, null,
                        LayoutIds.spinnerItemLayout, LayoutIds.spinnerDropDownLayout);
                groupSpinner.setAdapter(spinnerArrayAdapter);
                groupSpinner.setVisibility(View.VISIBLE);
                setPanelMatchWidth();
                String groupName = getIntent().getExtras().getString("START_GROUP_NAME_KEY");
                if (groupName != null) {
                    // The new selection reaches the spinner listener, which applies the group
                    // filter and sets selectedGroupName.
                    groupSpinner.setSelection(groupNames.indexOf(groupName));
                }
            } else {
                groupSpinner.setVisibility(View.GONE);
            }
        }
        // Runs after the list is set, so the start object can be found among the shown items.
        recyclerFragment.scrollToIdWithOffset(startObjId, 0);
    }

    /**
     * Search takes the whole row: the panel and the search view stretch to full width, and the
     * spinner stays hidden until onSearchClosed.
     */
    @Override
    public void onSearchOpened() {
        setPanelMatchWidth();
        groupSpinner.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchFragment.getView().getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        searchFragment.getView().setLayoutParams(layoutParams);
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> objectsToCheck) {
        super.showShipmentStatusToasts(objectsToCheck);
        // Redraws the rows after the parent has handled the objects to check.
        recyclerFragment.refreshAdapter();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id serves as the sort key that sortObjects compares against the sort ids.
        sortObjects(item.getItemId());
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuIds.contextMenuId, menu);
        menu.setHeaderIcon(DrawableIds.contextMenuIcon);
        menu.setHeaderTitle(StringIds.contextMenuTitle);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Sorts the fragment's current list in place, then redraws it. Names sort ascending, while
     * speed and last valid GPS time sort descending, with objects lacking that data placed last.
     * An unknown id compares every pair as equal, and because Collections.sort is stable the order
     * is kept.
     */
    private void sortObjects(final int id) {
        Collections.sort(recyclerFragment.getItems(), new Comparator<ClientObjDataExtended>() {
            @Override
            public int compare(ClientObjDataExtended clientObjData, ClientObjDataExtended t1) {
                if (id == ViewIds.sortByNameId) {
                    return clientObjData.getName(ObjListActivity.this).compareTo(t1.getName(ObjListActivity.this));
                } else if (id == ViewIds.sortBySpeedId) {
                    if (clientObjData.getBravaRaData() == null) {
                        return t1.getBravaRaData() == null ? 0 : 1;
                    }
                    if (t1.getBravaRaData() == null) {
                        return -1;
                    }
                    // Higher speed comes first, so speeds 50, 30 and one with no data sort as 50,
                    // 30, then the one with no data.
                    if (t1.getBravaRaData().Speed < clientObjData.getBravaRaData().Speed) {
                        return -1;
                    }
                    if (t1.getBravaRaData().Speed == clientObjData.getBravaRaData().Speed) {
                        return 0;
                    }
                    return 1;
                } else if (id == ViewIds.sortByGpsTimeId) {
                    if (clientObjData.getBravaRaData() == null) {
                        return t1.getBravaRaData() == null ? 0 : 1;
                    }
                    if (t1.getBravaRaData() == null) {
                        return -1;
                    }
                    // Later GPS time comes first, in the same pattern as speed.
                    if (t1.getBravaRaData().LastValidGpsTime.isBefore(clientObjData.getBravaRaData().LastValidGpsTime)) {
                        return -1;
                    }
                    if (t1.getBravaRaData().LastValidGpsTime.isEqual(clientObjData.getBravaRaData().LastValidGpsTime)) {
                        return 0;
                    }
                    return 1;
                }
                return 0;
            }
        });
        recyclerFragment.refreshAdapter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first clears the search query when clearQuery reports it did so; only otherwise
        // does back fall through to the usual handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (searchFragment.clearQuery())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("FIRST_ITEM_VISIBLE_POSITION_KEY", recyclerFragment.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean hasRecData() {
        return true;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        // The base class puts its loading indicator into the progress layout found in
        // initRecyclerFragment.
        return getProgressLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onQueryChanged(String newText) {
        // Each change of the search text refilters the fragment's list.
        recyclerFragment.applyFilter(newText);
    }

    @Override
    public void onSearchClosed() {
        // Deferred until the data is ready, because getGroupNames decides whether the spinner
        // comes back.
        runWhenReady(new ReadyCallback() {
            @Override
            public void onReady() {
                // With two or fewer groups the panel shrinks back. Otherwise the spinner returns
                // and the panel keeps its full width.
                if (getGroupNames().size() <= 2) {
                    setPanelWrapWidth();
                } else {
                    groupSpinner.setVisibility(View.VISIBLE);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchFragment.getView().getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                searchFragment.getView().setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }
}
