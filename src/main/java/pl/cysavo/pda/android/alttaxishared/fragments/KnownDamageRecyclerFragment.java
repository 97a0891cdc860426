/*
 * Lists KnownDamage items through BaseRecyclerFragment2 using a KnownDamageAdapter built from the
 * activity, items and listener. The layout is specific to known damage, so it must still contain
 * the recycler_view id returned below.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.adapter.KnownDamageAdapter;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;

public class KnownDamageRecyclerFragment extends BaseRecyclerFragment2<KnownDamage> {

  	@Override
	protected FrameLayout getProgressContainer() {
		return null;
	}

    @Override
    protected int getLayoutResId() {
        // This dedicated layout replaces the shared fragment_recycler. If its RecyclerView id is
        // renamed, getRecyclerViewId no longer matches a view in it.
        return LayoutIds.fragment_known_damage_recycler;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recycler_view;
    }

    @Override
    protected ItemAdapter<KnownDamage> createAdapter(List<KnownDamage> items, ItemAdapter.ItemListener<KnownDamage> itemListener) {
        return new KnownDamageAdapter(getActivity(), items, itemListener);
    }
}
