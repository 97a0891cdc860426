/*
 * Lays out a list screen for one object with a collapsing toolbar whose back arrow finishes the
 * activity and a RecyclerView with a linear layout. Subclasses provide the optional titles and the
 * adapter. The adapter is created once, on the first onSharingReady, and is kept after that.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import pl.cysavo.tools.ui.ProgressLayout;

public abstract class ListToolbarActivity extends ObjDataActivity {
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // ObjDataActivity's setupContent has already loaded objData, so the title getters and
        // createAdapter can use it.
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activity_list_toolbar);
        progressLayout = (ProgressLayout)findViewById(ViewIds.driving_style_main_layout);
        Toolbar toolbar = (Toolbar)findViewById(ViewIds.anim_toolbar);
        // Null titles leave the toolbar untitled. Each getter is called again for the collapsing
        // layout, so it should be cheap and give the same result.
        if (getToolbarTitle() != null)toolbar.setTitle(getToolbarTitle());
        if (getToolbarSubtitle() != null)toolbar.setSubtitle(getToolbarSubtitle());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Activity activity = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        toolbarLayout = (CollapsingToolbarLayout)findViewById(ViewIds.collapsing_toolbar);

        if (getToolbarTitle() != null)toolbarLayout.setTitle(getToolbarTitle());
        recyclerView = (RecyclerView) findViewById(ViewIds.scrollableview);

        // Fixed size means the RecyclerView does not re-measure itself when adapter contents
        // change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    protected void onSharingReady(boolean fromOffline) {
        super.onSharingReady(fromOffline);
        // The null check makes repeated sharing-ready calls keep the existing adapter, so
        // createAdapter runs at most once per instance.
        if (adapter == null) {
            adapter = createAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    protected String getToolbarTitle() {
        return null;
    }

    protected String getToolbarSubtitle() {
        return null;
    }

    protected abstract RecyclerView.Adapter createAdapter();

    CollapsingToolbarLayout toolbarLayout;
    RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;



    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    private ProgressLayout progressLayout;


}
