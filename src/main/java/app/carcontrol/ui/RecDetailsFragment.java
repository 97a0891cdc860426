package app.carcontrol.ui;

import java.util.List;

import app.clientlist.BravaRaPagerAdapter;
import app.clientlist.DataPagerAdapter;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

/**
 * Pages through records; every page is shown with the objects given to setObjects.
 */
public class RecDetailsFragment extends DataPagerFragment<BravaRaData> {
    private List<ClientObjDataExtended> objects;

    /**
     * Read when the adapter is created, so call this before the view exists.
     */
    public void setObjects(List<ClientObjDataExtended> objects) {
        this.objects = objects;
    }

    @Override
    protected DataPagerAdapter<BravaRaData> createAdapter() {
        return new BravaRaPagerAdapter(getChildFragmentManager(), objects, this);
    }
}
