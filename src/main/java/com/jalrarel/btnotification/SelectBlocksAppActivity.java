package com.jalrarel.btnotification;

import com.jalrarel.data.PreferenceData;
import com.ruanan.btnotification.R;

import java.util.Set;

/**
 * The block list: app selection over the apps whose notifications never go to the watch.
 */
public class SelectBlocksAppActivity extends SelectNotifiActivity {

    @Override
    protected int getTitleResId() {
        return R.string.block_list;
    }

    @Override
    protected Set<String> getApps() {
        return PreferenceData.getBlockedApps();
    }

    @Override
    protected void saveApps(Set<String> apps) {
        PreferenceData.setBlockedApps(apps);
    }
}
