/*
 * Hosts a two-level screen in which a list of MenuData entries is replaced by the selected entry's
 * view. setupContent builds the views, then runWhenReady polls every 300 ms until isDataReady, and
 * only then does initAdapter load the entries and attach the adapter. Selecting an entry calls
 * showMenuData, which hides the list and adds the entry's view; onBackPressed reverses this before
 * the normal back behaviour applies. currentMenuIndex records the open entry, with -1 meaning the
 * list is shown, and is saved across recreation. dataLoaded is set only after initAdapter, which
 * releases callers waiting in runWhenInitialized.
 */
package app.login;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.base3.ProgressActivity;
import app.clientlist.MenuAdapter;
import app.async.ItemAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.async2.DelayedRunner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import pl.cysavo.pda.android.shared.data.MenuData;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.cysavo.tools.ui.ScrollLinearLayoutManager;

public abstract class MenuBaseActivity extends ProgressActivity {

    private Toolbar toolbar;
    private ScrollView scrollView;
    private FrameLayout contentFrame;
    private RecyclerView menuRecyclerView;

    private CardView cardView;
    protected FloatingActionButton fab;

    /**
     * Filled by loadMenuData inside initAdapter and null before that, which restoreMenuState
     * checks for.
     */
    protected List<MenuData> menuDataList;
    protected View currentMenuView;
    /**
     * Position in menuDataList of the open entry; -1 means the list is visible.
     */
    protected int currentMenuIndex = -1;

    private ProgressLayout progressLayout;

    /**
     * Becomes true only at the end of initAdapter; runWhenInitialized polls this flag.
     */
    private boolean dataLoaded = false;

    //-------------------------------------
    // ABSTRACT
    //-------------------------------------

    protected abstract boolean isDataReady();
    protected abstract List<MenuData> loadMenuData();
    protected abstract void onMenuLoaded();
    protected abstract void onMenuViewRemoved(View lastMenuView);
    protected abstract String getScreenTitle();
    protected abstract String getSubtitle();

    //-------------------------------------
    // INIT
    //-------------------------------------

    private void initAdapter() {

        menuDataList = loadMenuData();

        MenuAdapter adapter =
                new MenuAdapter(this, menuDataList, new ItemAdapter.ItemListener<MenuData>() {
                    @Override public boolean canUndo() {return false;}
                    @Override public void onItemAction(ItemAdapter.ItemViewHolder<MenuData> holder, MenuData data, int position) {}
                    @Override public void onItemReplaced(MenuData replacedItem, MenuData newItem) {}
                    @Override public void onItemRemoved(ItemAdapter.ItemViewHolder<MenuData> holder, MenuData data, int position) {}


                    // Choosing an item is the only path from the list to an entry's view; the
                    // other callbacks do nothing.
                    @Override public void onSelectionChanged(ItemAdapter.ItemViewHolder<MenuData> holder, MenuData item, MenuData previousItem) {
                        showMenuData(item);
                    }
                });

        menuRecyclerView.setAdapter(adapter);

        // Reopens an entry whose index was restored before the data arrived, but only while the
        // screen is not paused; an out-of-range index is ignored.
        if (!isPaused) {
                if ((currentMenuIndex >= 0) && (currentMenuIndex < menuDataList.size())) {
                    showMenuData(menuDataList.get(currentMenuIndex));
                }
        }

        // onMenuLoaded runs before dataLoaded is set, so runWhenInitialized callbacks always come
        // after it.
        onMenuLoaded();

        dataLoaded = true;
    }

    private void restoreMenuState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The index is restored even if no entry can be shown yet; initAdapter then opens it
            // once the data is loaded.
            currentMenuIndex = savedInstanceState.getInt("CURRENT_MENU_DATA_INDEX_KEY", -1);

            if (currentMenuIndex >= 0) {
                if ((menuDataList != null) && (currentMenuIndex < menuDataList.size())) {
                    showMenuData(menuDataList.get(currentMenuIndex));
                }
            }
        }
    }

    private void initViews() {

        toolbar = setupToolbarNoDrawer(ViewIds.menuToolbar, getScreenTitle(), getSubtitle(), getPrimaryIconRes(), false, null, new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        progressLayout = (ProgressLayout) findViewById(ViewIds.rootContainer);

        cardView = (CardView) findViewById(ViewIds.menuCard);

        scrollView = (ScrollView) findViewById(ViewIds.menuScroll);

        contentFrame = (FrameLayout) findViewById(ViewIds.menuContent);

        menuRecyclerView = (RecyclerView) findViewById(ViewIds.menuList);
        menuRecyclerView.setHasFixedSize(true);

       ScrollLinearLayoutManager lm = new ScrollLinearLayoutManager( this);
        lm.setScrollEnabled(true);
        menuRecyclerView.setLayoutManager(lm);

        // The adapter cannot be built until isDataReady returns true, so initialisation is
        // deferred through polling.
        runWhenReady(new ReadyCallback() {
            @Override public void onReady() {
                initAdapter();
            }
        });

        fab = (FloatingActionButton) findViewById(ViewIds.fab);
    }

    //-------------------------------------
    // CREATE
    //-------------------------------------

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activityMenu);

        initViews();
    }

    //------------------------------
    // MENU DATA
    //------------------------------

    protected void showMenuData(MenuData data) {

        // indexOf yields -1 for an entry not in the list, which a later save stores as "list
        // shown".
        currentMenuIndex = menuDataList.indexOf(data);

        menuRecyclerView.setVisibility(View.GONE);

        // Update subtitle
        toolbar.setSubtitle(data.titleResId);

        // Add menu view
        currentMenuView = data.view;
        // The entry's view is appended to contentFrame; onBackPressed later removes it by
        // position.
        contentFrame.addView(data.view);
    }

    protected void runWhenReady(final ReadyCallback callback) {

        // Polling stops once the activity is finishing, so callbacks never run on a closing
        // screen.
        if (isFinishing()) return;

        // Retries every 300 ms with no limit until isDataReady returns true.
        if (!isDataReady()) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    runWhenReady( callback);
                }
            }, 300);
        } else {
            callback.onReady();
        }
    }

    public interface InitCallback {
        public void onReady();
    }

    protected interface ReadyCallback {
        public void onReady();
    }

    public void runWhenInitialized(final InitCallback callback) {

        if (isFinishing()) return;

        // Works like runWhenReady but waits for dataLoaded, so it also waits for initAdapter and
        // onMenuLoaded to finish.
        if (!dataLoaded) {
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback() {
                @Override
                public void delayedMethodToCall() {
                    runWhenInitialized( callback);
                }
            }, 300);
        } else {
            callback.onReady();
        }
    }

    @Override
    public void onBackPressed() {
        if (menuRecyclerView.getVisibility() == View.GONE) {

            // A hidden list means an entry is open, so back closes it instead of leaving the
            // screen. The removal takes the child at position 1, where addView places the entry's
            // view when the frame holds one other child.
            currentMenuIndex = -1;

            // Remove view
            contentFrame.removeViewAt(1);

            View lastMenuView = currentMenuView;
            currentMenuView = null;

            // Reset menu
            menuRecyclerView.setVisibility(View.VISIBLE);

            // Reset subtitle
            toolbar.setSubtitle(getSubtitle());

            // The subclass receives the removed view after the list and subtitle have been reset.
            onMenuViewRemoved(lastMenuView);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreMenuState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The index is written before calling super; the value -1 brings the list back when the
        // screen is recreated.
        outState.putInt("CURRENT_MENU_DATA_INDEX_KEY", currentMenuIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    public void scrollToView(final View v) {
        // Posting defers the scroll to a later pass of the UI thread rather than running it inside
        // the caller; the target is the view's bottom edge.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, v.getBottom());
            }
        });
    }
}
