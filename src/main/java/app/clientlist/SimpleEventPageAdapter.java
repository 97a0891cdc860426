/*
 * Supplies pages of event lists to a pager; each page is a SimpleEventListFragment configured from
 * the flags and layout mode given to the constructor. DataPagerAdapter decides when presenters are
 * created and feeds them records, while this class only builds them.
 */
package app.clientlist;

import androidx.fragment.app.FragmentManager;

import app.carcontrol.ui.PresenterFragment;
import app.carcontrol.ui.SimpleEventListFragment;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class SimpleEventPageAdapter extends DataPagerAdapter<ClientSimpleEventData> {
    private boolean showTrack;
    private boolean showSpeed;
    private boolean showStops;
    private int mode;

    public SimpleEventPageAdapter(FragmentManager fm, DataSource<ClientSimpleEventData> dataSource,
                                  boolean showTrack, boolean showSpeed, boolean showStops, int mode) {
        super(fm, dataSource);
        this.showTrack = showTrack;
        this.mode = mode;
        this.showSpeed = showSpeed;
        this.showStops = showStops;
    }

    @Override
    public PresenterFragment<ClientSimpleEventData> createPresenter() {
        SimpleEventListFragment fragment = new SimpleEventListFragment();
        // mode is used as the fragment's layout resource.
        fragment.setLayoutRes(mode);
        // The first two flags are always false; the track, speed and stops options come from the
        // constructor.
        fragment.setFlags(false, false, showTrack, showSpeed, showStops);
        return fragment;
    }
}
