package app.carcontrol.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.n_2;

import app.async.UndoableAdapter;
import app.clientlist.SimpleEventListAdapter;
import app.res.LayoutIds2;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class SimpleEventListFragment extends PresenterFragment<ClientSimpleEventData>
{
	/**
	 * All sections are shown unless setFlags is called first.
	 */
	private boolean showHeader = true, showDetails = true, showMap = true, showAlerts = true, showActions = true;

	/**
	 * The flags are copied into the holder only in createPresenter. Changing them later does not
	 * affect a holder that already exists.
	 */
	public void setFlags(boolean showHeader, boolean showDetails, boolean showMap, boolean showAlerts, boolean showActions)
	{
		this.showHeader = showHeader;
		this.showDetails = showDetails;
		this.showMap = showMap;
		this.showAlerts = showAlerts;
		this.showActions = showActions;
	}

	@Override
	protected int getLayoutRes()
	{
		return LayoutIds2.layoutSimpleEventList;
	}

	@Override
	protected UndoableAdapter.UndoViewHolder<ClientSimpleEventData> createPresenter(Context context, n_2 lifecycleOwner,
		View view, UndoableAdapter.ItemCallback<ClientSimpleEventData> handler)
	{
		// The eighth argument is always false, whatever the flags are.
		return new SimpleEventListAdapter.SimpleEventViewHolder(context, view, handler, showHeader, showDetails, showMap, showAlerts, false, showActions, 0);
	}
}
