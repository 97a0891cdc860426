/*
 * Lets the user pick one base from a searchable list and returns it as an activity result. start
 * removes duplicate ids before passing the list. setupContent sorts it by name, inflates the
 * layout and sets up the list, the toolbar and the search fragment, in that order. The search
 * fragment filters the list and widens the container while open. Picking an item, or pressing the
 * toolbar's back arrow, finishes the activity with RESULT_OK plus the item, or with
 * RESULT_CANCELED.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.async.ItemAdapter;
import app.base3.BaseActivity;
import app.bitmap.ResourceCache;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.alttaxishared.fragments.BaseRecyclerFragment;
import pl.cysavo.pda.android.shared.fragments.SearchFragment;

public class BaseListActivity extends BaseActivity implements SearchFragment.SearchListener {

    private static final String SELECTED_BASE_KEY = "SELECTED_BASE_KEY";

    private static final String BASE_DATA_KEY = "BASE_DATA_KEY";

    private BaseRecyclerFragment recyclerFragment;
    private SearchFragment searchFragment;
    private LinearLayout listContainer;

    private ArrayList<BaseData> baseData;

    private Toolbar toolbar;

    /**
     * Keeps the first BaseData for each Id. The HashMap loses the input order, which setupContent
     * restores by sorting on Name. A null list passes an empty list.
     */
    public static void start(Activity activity, int requestCode, ArrayList<BaseData> baseDataList) {
        Intent intent = new Intent(activity, BaseListActivity.class);
        HashMap map = new HashMap<>();

        if (baseDataList != null) {
            for (BaseData baseData : baseDataList) {
                if (!map.containsKey(baseData.Id)) {
                    map.put(baseData.Id, baseData);
                }
            }
        }
        intent.putExtra(BASE_DATA_KEY, new ArrayList(map.values()));
        // Request code identifies the result for the caller.
        activity.startActivityForResult(intent, requestCode, new Bundle());
    }

    private void setContainerMatchParent() {
        if (listContainer != null) {
            ViewGroup.LayoutParams params = listContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listContainer.setLayoutParams(params);
        }
    }


    private void setupViews() {
        setupList();
        setupToolbar();
        bindFragments();
    }


    /**
     * The null check makes this run once. Any selection immediately returns the new item under
     * SELECTED_BASE_KEY and closes the screen. The other listener callbacks do nothing.
     */
    private void setupList() {
        if (recyclerFragment == null) {
            recyclerFragment = (BaseRecyclerFragment) getSupportFragmentManager().findFragmentById(ViewIds.baseListFragment);
            recyclerFragment.setSelectionListener(new ItemAdapter.ItemListener<BaseData>() {
                @Override
                public boolean canUndo() {
                    return false;
                }

                @Override
                public void onItemRemoved(ItemAdapter.ItemViewHolder<BaseData> holder, BaseData item, int position) {

                }

                @Override
                public void onItemAction(ItemAdapter.ItemViewHolder<BaseData> holder, BaseData item, int position) {

                }

                @Override
                public void onSelectionChanged(ItemAdapter.ItemViewHolder<BaseData> holder, BaseData newItem, BaseData oldItem) {
                    Intent intent = new Intent();
                    intent.putExtra(SELECTED_BASE_KEY, newItem);
                    setResult(RESULT_OK, intent);
                    supportFinishAfterTransition();
                }

                @Override
                public void onItemReplaced(BaseData oldItem, BaseData newItem) {

                }
            });
            recyclerFragment.setItems(baseData);
        }
    }

    /**
     * Runs after setupList and setupToolbar. searchFragment is only available from here on, and
     * onKeyDown needs it.
     */
    private void bindFragments() {
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(ViewIds.searchFragment);
        listContainer = (LinearLayout) findViewById(ViewIds.searchContainer);
    }

    private void setupToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(ViewIds.toolbar);
            findViewById(ViewIds.toolbarExtra).setVisibility(View.GONE);
            toolbar.setElevation(8.0f);
            toolbar.setSubtitleTextColor(ResourceCache.getColor(this, ColorIds.toolbarSubtitle));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            // Values are pixels, so the 8-pixel bottom gap differs in size across screen
            // densities.
            params.setMargins(0, 0, 0, 8);
            toolbar.setLayoutParams(params);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(StringIds.baseListTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(DrawableIds.navigationBack);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The cancel result carries an empty Intent rather than no data.
                    setResult(Activity.RESULT_CANCELED, intent);
                    BaseListActivity.this.supportFinishAfterTransition();
                }
            });
        }
    }

    private void setContainerWrapContent() {
        if (listContainer != null) {
            ViewGroup.LayoutParams params = listContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            listContainer.setLayoutParams(params);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Expects the list written by start. Sorting happens before the fragment gets the items,
        // so the list appears by name.
        baseData = (ArrayList<BaseData>) getIntent().getSerializableExtra(BASE_DATA_KEY);
        Collections.sort(baseData, new Comparator<BaseData>() {
            @Override
            public int compare(BaseData baseData1, BaseData baseData2) {
                return baseData1.Name.compareTo(baseData2.Name);
            }
        });
        setContentView(LayoutIds.activityBaseList);
        setupViews();


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Refreshes the list whatever the item id, then lets the base class handle the item.
        handleContextAction(item.getItemId());
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the search view consume the back key first
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first clears an active search query; only when clearQuery returns false does
            // back reach the base class.
            if (searchFragment.clearQuery()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleContextAction(int itemId) {
        recyclerFragment.refreshAdapter();
    }

    @Override
    public void onQueryChanged(String query) {
        // Propagate to the list fragment
        recyclerFragment.applyFilter(query);
    }

    /**
     * A closed search lets the container shrink to its content; an open one fills the width.
     */
    @Override
    public void onSearchClosed() {
        setContainerWrapContent();
    }

    @Override
    public void onSearchOpened() {
        setContainerMatchParent();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }
}
