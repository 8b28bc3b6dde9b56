/*
 * On every tab change, calls ReportActivity's static highlightTabs on the activity's tabHost to
 * restyle the tabs.
 */
package com.telribex.nft;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final ReportActivity activity;

    TabChangeListener(ReportActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        ReportActivity.highlightTabs(activity.tabHost);
    }
}
