/*
 * Lists the session's objects in a recycler fragment and returns the object the user picks to the
 * calling screen, closing with a shared-element transition. launch() starts the screen and always
 * passes an id to scroll to. When data arrives in onSelneRiaDataReady, refreshList filters the
 * session objects and swaps the list's items only if their identity or order changed. Otherwise it
 * only redraws the rows. The search fragment widens or narrows the search panel and passes each
 * query to the list's filter, and the toolbar menu sorts the list's items in place. The Back key
 * first tries to clear the search query.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;
import app.beacons.SessionManager;
import app.rental.ui2.RentStateController;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.async.ListItem;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.SearchFragment;
import pl.cysavo.tools.ui.ProgressLayout;

public class ObjListActivity extends BaseTaxiActivity implements SearchFragment.SearchListener
{
    //region Fields
    private ProgressLayout progressLayout;
    private BaseRecyclerFragment2 listFragment;
    private LinearLayout searchLayout;
    private SearchFragment searchFragment;
    /**
     * Passed to filterAvailableObjs on every refresh; nothing in this class assigns it, so it
     * stays 0.
     */
    private int currentFilter = 0;
    /**
     * Stays null until onCreateOptionsMenu runs; onSelneRiaDataReady checks it because data can
     * arrive before the menu exists.
     */
    private Menu optionsMenu = null;
    //endregion

    //region Startup
    public static void launch(final Activity activity, final int requestCode, final View sharedView, final int selectedObjId)
    {
        Bundle bundle = null;

        // The shared element uses the name "OBJ_TRANSITION_NAME", which the selection listener
        // also sets on the picked row before finishing.
        if(sharedView != null)
        {
            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "OBJ_TRANSITION_NAME")
                    .toBundle();
        }
        else
        {
            bundle = new Bundle();
        }

        Intent intent = new Intent(activity, ObjListActivity.class);
        // This is always put, so getExtras() in onSelneRiaDataReady has a value to read. An id of 0
        // or below means there is no object to scroll to.
        intent.putExtra("START_OBJ_ID_KEY", selectedObjId);

        // With a request code of 0 or below, plain startActivity is used, so the result set on
        // pick or cancel does not reach the caller.
        if(requestCode > 0)
        {
            activity.startActivityForResult(intent, requestCode, bundle);
        }
        else
        {
            activity.startActivity(intent, bundle);
        }
    }
    //endregion

    //region SearchListener methods
    @Override
    public void onSearchClosed()
    {
        collapseSearchPanel();
        // The cast requires the search fragment's view to sit in a LinearLayout, and getView()
        // must already be created; both the panel and the fragment's own view are shrunk to their
        // content.
        LinearLayout.LayoutParams searchLayoutParams = (LinearLayout.LayoutParams)searchFragment.getView().getLayoutParams();
        searchLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        searchFragment.getView().setLayoutParams(searchLayoutParams);
    }

    @Override
    public void onSearchOpened()
    {
        expandSearchPanel();
        // Mirrors onSearchClosed: the panel and the fragment view are both stretched to the full
        // width while searching.
        LinearLayout.LayoutParams searchLayoutParams = (LinearLayout.LayoutParams)searchFragment.getView().getLayoutParams();
        searchLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        searchFragment.getView().setLayoutParams(searchLayoutParams);
    }

    @Override
    public void onQueryChanged(String query)
    {
        // The list fragment does the filtering; this screen only forwards the raw query.
        listFragment.applyFilter(query);
    }
    //endregion

    //region Listener methods
    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> shipmentsWithNewStatus)
    {
        super.showShipmentStatusToasts(shipmentsWithNewStatus);
        // -1 means no object id to scroll to, so refreshList falls back to the previously selected
        // item if the list changes.
        refreshList(-1);
    }
    //endregion

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.optionsMenu = menu;
        getMenuInflater().inflate(MenuIds.alt_taxi_menu, optionsMenu);

        // The serviceman flag is only read for a logged-in session. onSelneRiaDataReady applies it
        // again once data arrives.
        if(SessionManager.getInstance().isLoggedIn())
        {
            optionsMenu.findItem(ViewIds.menu_post_data).setVisible(SessionManager.getInstance().getUserData().IsSelneRiaServiceman);
        }

        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region Events
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // When clearQuery reports it handled the press, the event is consumed, so the first
            // Back clears the search and a later Back leaves the screen.
            boolean handled = this.searchFragment.clearQuery();
            if(handled)
            {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("FIRST_ITEM_VISIBLE_POSITION_KEY", listFragment.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean forced)
    {
        // Each data arrival reapplies the start id, so whenever the item list changes the view
        // scrolls back to the object passed to launch().
        refreshList(getIntent().getExtras().getInt("START_OBJ_ID_KEY"));

        if(this.optionsMenu != null)
        {
            optionsMenu.findItem(ViewIds.menu_post_data).setVisible(SessionManager.getInstance().getUserData().IsSelneRiaServiceman);
        }
    }
    //endregion

    //region Init
    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activity_obj_list);
        setUpViews();
    }

    @Override
    protected RentStateController createRentController()
    {
        return null;
    }

    private void setUpViews()
    {
        setUpListFragment();
        setUpToolbar();
        setUpSearchViews();
    }

    private void setUpListFragment()
    {
        // The guard means the progress overlay lookup and the selection listener are bound only
        // once, even if setupContent runs again on the same instance.
        if(this.listFragment == null)
        {
            this.progressLayout = findViewById(ViewIds.progress_overlay);

            this.listFragment = (BaseRecyclerFragment2)getSupportFragmentManager().findFragmentById(ViewIds.fragment);

            this.listFragment.setSelectionListener(new ItemAdapter.ItemListener<ClientObjDataExtended>()
            {
                //region ItemAdapter.ItemListener methods
                @Override
                public void onSelectionChanged(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, ClientObjDataExtended prevItem)
                {
                    // Clears the flag on every session object first, so after a pick only the
                    // picked object stays marked as selected.
                    for(final ClientObjDataExtended obj : SessionManager.getInstance().getObjs())
                    {
                        obj.setSelected(false);
                    }

                    item.setSelected(true);

                    // Matching the name used in launch() lets supportFinishAfterTransition animate
                    // this row back to the caller's shared view.
                    holder.setTransitionName("OBJ_TRANSITION_NAME");
                    Intent intent = new Intent();
                    // The caller receives the picked object's ObjId under "PICKED_OBJ_KEY" with
                    // RESULT_OK.
                    intent.putExtra("PICKED_OBJ_KEY", item.ObjId);
                    setResult(RESULT_OK, intent);
                    supportFinishAfterTransition();
                }

                @Override
                public void onItemReplaced(ClientObjDataExtended oldItem, ClientObjDataExtended newItem) { }

                @Override
                public void onItemAction(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) { }

                @Override
                public void onItemRemoved(ItemAdapter.ItemViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) { }

                @Override
                public boolean canUndo()
                {
                    return false;
                }
                //endregion
            });
        }
    }

    private void setUpSearchViews()
    {
        this.searchLayout = findViewById(ViewIds.search_layout);

        if(this.searchFragment == null)
        {
            this.searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(ViewIds.search_fragment);
        }
    }

    private void setUpToolbar()
    {
        setupToolbarNoDrawer(
                ViewIds.toolbar_layout_default,
                getString(StringIds.map_filter_hint),
                null,
                getPrimaryIconRes(),
                true,
                new Toolbar.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        boolean handled = false;
                        // Maps menu items to sort types: price 1, distance 2, model 3, year 4 and
                        // color 0, the same value used when nothing matches.
                        int selectedSortType = 0;

                        if(item.getItemId() == ViewIds.sort_by_price)
                        {
                            handled = true;
                            selectedSortType = 1;
                        }
                        else if(item.getItemId() == ViewIds.sort_by_dist)
                        {
                            handled = true;
                            selectedSortType = 2;
                        }
                        else if(item.getItemId() == ViewIds.sort_by_model)
                        {
                            handled = true;
                            selectedSortType = 3;
                        }
                        else if(item.getItemId() == ViewIds.sort_by_year)
                        {
                            handled = true;
                            selectedSortType = 4;
                        }
                        else if(item.getItemId() == ViewIds.sort_by_color)
                        {
                            handled = true;
                            selectedSortType = 0;
                        }

                        if(handled)
                        {
                            // Sorts the list fragment's own item list in place, then redraws; the
                            // fragment receives no new list object.
                            sortObjs(listFragment.getItems(), selectedSortType);
                            listFragment.refreshAdapter();
                        }

                        // Returns true even for unrecognised items, so every toolbar menu click is
                        // consumed here.
                        return true;
                    }
                },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        // The navigation button closes the screen with RESULT_CANCELED and an
                        // intent that has no extras.
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        supportFinishAfterTransition();
                    }
                }
        );
    }
    //endregion

    //region Helper methods
    private void refreshList(int selectedObjId)
    {
        final ArrayList<ClientObjDataExtended> objs = filterAvailableObjs(
            SessionManager.getInstance().getObjs(),
            currentFilter
        );

        // The list counts as changed when there are no items yet, when the sizes differ, or
        // (checked in the loop) when any position holds a different object reference. Because the
        // loop compares with != rather than equals, the same five objects in the same order only
        // trigger refreshAdapter, while a single rebuilt instance triggers setItems.
        boolean listChanged = listFragment.getItems() == null || objs.size() != listFragment.getItems().size();

        if(!listChanged)
        {
            for(int i = 0; i < objs.size(); i++)
            {
                if(objs.get(i) != listFragment.getItems().get(i))
                {
                    listChanged = true;
                    break;
                }
            }
        }

        if(listChanged)
        {
            // The selection is read before setItems so its id is still available for scrolling
            // after the swap.
            final ListItem selectedItem = listFragment.getSelectedItem();
            listFragment.setItems(objs);

            // An explicit object id above 0 takes priority over the previous selection; both
            // scroll with an offset of 0.
            if(selectedObjId > 0)
            {
                this.listFragment.scrollToIdWithOffset(selectedObjId, 0);
            }
            else if(selectedItem != null)
            {
                this.listFragment.scrollToIdWithOffset(selectedItem.getId(), 0);
            }
        }
        else
        {
            this.listFragment.refreshAdapter();
        }

        // The empty-state message follows the filtered list, so it shows when the filter removes
        // every object, even if the session has objects.
        if(objs.size() == 0)
        {
            findViewById(ViewIds.message72).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(ViewIds.message72).setVisibility(View.GONE);
        }
    }

    private void collapseSearchPanel()
    {
        // searchLayout is only set in setUpSearchViews; before that, collapsing and expanding do
        // nothing.
        if(this.searchLayout != null)
        {
            ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.searchLayout.setLayoutParams(layoutParams);
        }
    }

    private void expandSearchPanel()
    {
        if(this.searchLayout != null)
        {
            ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.searchLayout.setLayoutParams(layoutParams);
        }
    }
    //endregion

    //region Lifecycle methods
    @Override
    public ProgressLayout getProgressLayout()
    {
        return this.progressLayout;
    }

    @Override
    protected boolean requiresLocation()
    {
        return true;
    }

    @Override
    protected boolean hasRecData()
    {
        return true;
    }

    @Override
    protected FrameLayout getLoadingParent()
    {
        // Loading indicators use the same progress overlay that setUpListFragment found.
        return getProgressLayout();
    }
    //endregion
}
