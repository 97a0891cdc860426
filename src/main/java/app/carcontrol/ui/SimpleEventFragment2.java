/*
 * Pager fragment whose ClientSimpleEventData pages are built by a SimpleEventPageAdapter on the
 * child fragment manager.
 */
package app.carcontrol.ui;

import app.clientlist.DataPagerAdapter;
import app.clientlist.SimpleEventPageAdapter;
import app.res.LayoutIds;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class SimpleEventFragment2 extends DataPagerFragment<ClientSimpleEventData> {
    private int itemLayout = LayoutIds.simpleEventItem;
    private boolean clickable = false;
    private boolean selectable = false;
    private boolean showIcons = true;

    @Override
    protected DataPagerAdapter<ClientSimpleEventData> createAdapter() {
        // The flags and layout are read here, so setItemLayout and setShowIcons only affect an
        // adapter created after they are called.
        return new SimpleEventPageAdapter(getChildFragmentManager(), this, clickable, selectable, showIcons, itemLayout);
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

}
