/*
 * Opens the main activity's drawer when it is closed and closes it when it is open.
 */
package com.peltania.schooldash;

class ToggleDrawerRunnable implements Runnable {
    final PageViews bridge;
    ToggleDrawerRunnable(final PageViews bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.mainActivity.toggleDrawer();
    }
}
