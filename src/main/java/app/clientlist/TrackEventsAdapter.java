/*
 * Pages track data as TrackFragment presenters that share one client object, event listener and
 * enabled flag. createPresenter sets these on new fragments, and instantiateItem sets them again
 * on whatever fragment the base class returns. The setters only change the values used by those
 * later calls.
 */
package app.clientlist;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter.ItemListener;
import app.carcontrol.ui.PresenterFragment;
import app.carcontrol.ui.TrackFragment;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class TrackEventsAdapter extends DataPagerAdapter<ClientTrackDataExtended> {
	private ItemListener<ClientSimpleEventData> eventListener;
	/**
	 * Passed to TrackFragment.setEnabled. The constructor overwrites this default.
	 */
	private boolean includeAll = true;
	private ClientObjData objData;

	public TrackEventsAdapter(FragmentManager fm,
			DataPagerAdapter.DataSource<ClientTrackDataExtended> dataSource, boolean selectable,
			ClientObjData data, ItemListener<ClientSimpleEventData> listener)
	{
		super(fm, dataSource);

		objData = data;
		// Both setters run before any page is built, so the first presenters already get the
		// listener and the flag.
		setEventListener(listener);
		setSelectable(selectable);
	}

	@Override
	public PresenterFragment<ClientTrackDataExtended> createPresenter() {
		TrackFragment fragment = new TrackFragment();
		fragment.setClient(objData);
		fragment.setListener(eventListener);
		fragment.setEnabled(includeAll);
		return fragment;
	}

	@Override
	public PresenterFragment<ClientTrackDataExtended> instantiateItem(ViewGroup container, int position) {
		// Reapplied here so that pages instantiated after a setter call pick up the new values.
		TrackFragment tf = (TrackFragment) super.instantiateItem(container, position);
		tf.setClient(objData);
		tf.setListener(eventListener);
		tf.setEnabled(includeAll);
		return tf;
	}

	public void setEventListener(ItemListener<ClientSimpleEventData> eventListener) {
		this.eventListener = eventListener;
	}

	public void setSelectable(boolean selectable) {  // includeAll
		this.includeAll = selectable;
	}
}
