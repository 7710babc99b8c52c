/*
 * Lists each package that has a launcher activity once, checks the ones returned by getApps, and
 * saves the whole set again on each tap. packageNames and the adapter's labels are built together,
 * so one list position indexes both. getTitleResId, getApps and saveApps are the hooks that
 * SelectBlocksAppActivity overrides to reuse this screen for the block list.
 */
package com.jalrarel.btnotification;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrarel.base.BaseUIActivity;
import com.jalrarel.data.PreferenceData;
import com.ruanan.btnotification.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * App selection: the installed apps that have a launcher entry, with a check each for the apps
 * whose notifications go to the watch.
 */
public class SelectNotifiActivity extends BaseUIActivity {

    private final ArrayList<String> packageNames = new ArrayList<String>();
    private ListView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(getTitleResId()));
        backListener();

        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // An app with several launcher activities appears once, and skipping repeats keeps
            // labels and packageNames the same length and in the same order.
            if (!packageNames.contains(info.activityInfo.packageName)) {
                packageNames.add(info.activityInfo.packageName);
                labels.add(info.loadLabel(pm));
            }
        }
        appList = new ListView(this);
        appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        appList.setAdapter(new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_list_item_multiple_choice, labels));
        Set<String> checked = getApps();
        for (int i = 0; i < packageNames.size(); i++) {
            appList.setItemChecked(i, checked.contains(packageNames.get(i)));
        }
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getApps returns a new copy each time, so the set is changed locally and then
                // written back whole.
                Set<String> apps = getApps();
                // In multiple-choice mode the ListView flips the check before calling this
                // listener, so isItemChecked already gives the new state.
                if (appList.isItemChecked(position)) {
                    apps.add(packageNames.get(position));
                } else {
                    apps.remove(packageNames.get(position));
                }
                saveApps(apps);
            }
        });
        addMainView(appList);
    }

    protected int getTitleResId() {
        return R.string.settings_app_mannager;
    }

    protected Set<String> getApps() {
        return PreferenceData.getNotifyApps();
    }

    protected void saveApps(Set<String> apps) {
        PreferenceData.setNotifyApps(apps);
    }
}
