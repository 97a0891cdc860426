package app.carcontrol.ui;

import android.content.Context;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.n_2;

import app.async.UndoableAdapter;
import app.clientlist.ClientTrackAdapter;
import app.res.LayoutIds2;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class TrackFragment extends PresenterFragment<ClientTrackDataExtended>
{
	private boolean enabled = true;

	private UndoableAdapter.ItemListener<ClientSimpleEventData> listener2;
	private ClientObjData client;

	/**
	 * Kept for a presenter created later and forwarded to an existing one. The cast holds because
	 * createPresenter always builds a TrackViewHolder.
	 */
	public void setListener(UndoableAdapter.ItemListener<ClientSimpleEventData> listener)
	{
		this.listener2 = listener;

		if(presenter != null)
			((ClientTrackAdapter.TrackViewHolder)presenter).setEventListener(listener);
	}

	/**
	 * Same pattern as setListener, for scrolling.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;

		if(presenter != null)
			((ClientTrackAdapter.TrackViewHolder)presenter).setScrollingEnabled(enabled);
	}

	@Override
	protected int getLayoutRes()
	{
		return LayoutIds2.layoutTrack;
	}

	@Override
	protected UndoableAdapter.UndoViewHolder<ClientTrackDataExtended> createPresenter(Context context, n_2 lifecycleOwner,
		View view, UndoableAdapter.ItemCallback<ClientTrackDataExtended> handler)
	{
		// Uses the enabled flag, client and listener current at creation. A later setClient does
		// not reach this holder.
		return new ClientTrackAdapter.TrackViewHolder(getLifecycleActivity(), getChildFragmentManager(), view, false, 0,
			enabled, false, true, client, false, handler, listener2);
	}

	public NestedScrollView getScrollView()
	{
		// Null until a presenter has been created.
		return presenter != null ? ((ClientTrackAdapter.TrackViewHolder)presenter).getScrollView() : null;
	}

	/**
	 * Only stored. It takes effect when the next presenter is created.
	 */
	public void setClient(ClientObjData client)
	{
		this.client = client;
	}
}
