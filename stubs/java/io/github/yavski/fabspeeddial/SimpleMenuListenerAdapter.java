package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

/**
 * Stand-in for the fab-speed-dial library, which no registry serves: FabSpeedDial hands the
 * chosen menu item to this listener.
 */
public class SimpleMenuListenerAdapter {

    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
