// Stand-in for fab-speed-dial's SimpleMenuListenerAdapter (io.github.yavski.fabspeeddial), which no Maven registry here serves.
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

import com.google.android.material.internal.NavigationMenu;

/** A MenuListener that opens the menu as it is and ignores the rest; override what is needed. */
public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {
    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed() {
    }
}
