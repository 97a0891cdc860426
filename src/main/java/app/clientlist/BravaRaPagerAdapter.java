/*
 * Builds a pager adapter for BravaRaData whose only addition to DataPagerAdapter is creating a
 * BravaRaListFragment presenter that starts with the client object list given at construction.
 */
package app.clientlist;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.carcontrol.ui.BravaRaListFragment;
import app.carcontrol.ui.PresenterFragment;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class BravaRaPagerAdapter extends DataPagerAdapter<BravaRaData> {
    private List<ClientObjDataExtended> objects;

    public BravaRaPagerAdapter(FragmentManager fm, List<ClientObjDataExtended> objects, DataSource<BravaRaData> listener) {
        super(fm, listener);
        this.objects = objects;
    }

    @Override
    public PresenterFragment<BravaRaData> createPresenter() {
        // Each new presenter gets the same list reference this adapter holds.
        BravaRaListFragment f = new BravaRaListFragment();
        f.setClients(objects);
        return f;
    }
}
