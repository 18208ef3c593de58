package com.peltania.schooldash;

class ReloadActivityRunnable implements Runnable {
    final PageViews bridge;
    ReloadActivityRunnable(final PageViews bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.mainActivity.toggleDrawer();
    }
}
