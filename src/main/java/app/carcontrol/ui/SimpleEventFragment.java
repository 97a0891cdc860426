/*
 * Lists ClientSimpleEventData items in a recycler through BaseRecyclerFragment2, with the adapter
 * built from the display flags stored here. Each adapter build also switches the empty-state view,
 * showing it when the list is null or empty and hiding it otherwise.
 */
package app.carcontrol.ui;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;
import app.clientlist.SimpleEventListAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class SimpleEventFragment extends BaseRecyclerFragment2<ClientSimpleEventData>
{
	/**
	 * Read only in createAdapter, so a change shows up only when the next adapter is built.
	 */
	private boolean showDetails = true, showActions = true;

	private boolean selectable = true;

	public void setShowDetails(boolean showDetails)
	{
		this.showDetails = showDetails;
	}

	public void setShowActions(boolean showActions)
	{
		this.showActions = showActions;
	}

	/**
	 * Only stored: SimpleEventListAdapter has no selection switch, so rows stay tappable and the
	 * selection listener is still told.
	 */
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}
	
	@Override
	protected ItemAdapter<ClientSimpleEventData> createAdapter(List<ClientSimpleEventData> items,
			ItemAdapter.ItemListener<ClientSimpleEventData> eventListener)
	{
		// Before the fragment view exists there is nothing to toggle, and the empty view keeps
		// whatever state the layout gives it.
		if (getView() != null)
		{
			if (items == null || items.size() == 0)
				getView().findViewById(ViewIds.emptyViewId).setVisibility(View.VISIBLE);
			else
				getView().findViewById(ViewIds.emptyViewId).setVisibility(View.GONE);
		}

		// The selectable flag is not passed here; only the detail and action flags reach the
		// adapter.
		return new SimpleEventListAdapter(getActivity(), items, showDetails, showActions, eventListener);
	}

	@Override
	protected FrameLayout getProgressContainer()
	{
		// Depends on the fragment view; getView() returns null before onCreateView and after the
		// view is destroyed.
		return getView().findViewById(ViewIds.progressContainerId);
	}

	@Override
	protected int getRecyclerViewId()
	{
		return ViewIds.recyclerViewId;
	}

	@Override
	protected int getLayoutResId()
	{
		return LayoutIds.layoutSimpleEvent;
	}
}
