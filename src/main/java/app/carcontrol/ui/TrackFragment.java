/*
 * Shows ClientTrackDataExtended through a ClientTrackAdapter.TrackViewHolder presenter and
 * forwards an event listener and a scrolling switch to it. A listener or enabled state set before
 * the presenter exists is stored and handed to its constructor. One set afterwards is pushed
 * straight to the live holder, so call order does not matter for those two. The client is read
 * only at creation.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.clientlist.ClientTrackAdapter;
import app.res.LayoutIds;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class TrackFragment extends PresenterFragment<ClientTrackDataExtended>
{
	private boolean enabled = true;

	private ItemAdapter.ItemListener<ClientSimpleEventData> listener2;
	private ClientObjData client;

	public void setListener(ItemAdapter.ItemListener<ClientSimpleEventData> listener)
	{
		this.listener2 = listener;

		// The cast holds because createPresenter here always builds a TrackViewHolder.
		if(presenter != null)
			((ClientTrackAdapter.TrackViewHolder)presenter).setEventListener(listener);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;

		if(presenter != null)
			((ClientTrackAdapter.TrackViewHolder)presenter).setScrollingEnabled(enabled);
	}

	@Override
	protected int getLayoutRes()
	{
		return LayoutIds.layoutTrack;
	}

	@Override
	protected ItemAdapter.ItemViewHolder<ClientTrackDataExtended> createPresenter(Context context, FragmentManager lifecycleOwner,
		View view, ItemAdapter.ItemCallback<ClientTrackDataExtended> handler)
	{
		// Builds with the activity and this fragment's child fragment manager, not the context and
		// manager passed in.
		return new ClientTrackAdapter.TrackViewHolder(getActivity(), getChildFragmentManager(), view, false, 0,
			enabled, false, true, client, false, handler, listener2);
	}

	public NestedScrollView getScrollView()
	{
		// Returns null until the presenter has been created.
		return presenter != null ? ((ClientTrackAdapter.TrackViewHolder)presenter).getScrollView() : null;
	}

	public void setClient(ClientObjData client)
	{
		this.client = client;
	}
}
