/*
 * Shows a single ClientSimpleEventData through the presenter base, building a
 * SimpleEventViewHolder whose sections follow five flags. The flags are read only when the
 * presenter is created, so setFlags has to run before that to have any effect.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.clientlist.SimpleEventListAdapter;
import app.res.LayoutIds;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class SimpleEventListFragment extends PresenterFragment<ClientSimpleEventData>
{
	private boolean showHeader = true, showDetails = true, showMap = true, showAlerts = true, showActions = true;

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
		return LayoutIds.layoutSimpleEventList;
	}

	@Override
	protected ItemAdapter.ItemViewHolder<ClientSimpleEventData> createPresenter(Context context, FragmentManager lifecycleOwner,
		View view, ItemAdapter.ItemCallback<ClientSimpleEventData> handler)
	{
		// Apart from the five flags, the eighth argument is fixed at false and the last at 0,
		// whatever setFlags was given.
		return new SimpleEventListAdapter.SimpleEventViewHolder(context, view, handler, showHeader, showDetails, showMap, showAlerts, false, showActions, 0);
	}
}
