/*
 * Shows the about screen: onCreate sets the title bar, wires the back control, inflates the about
 * layout and adds it to the base screen, then fills the version text with the app's version name
 * and version code.
 */
package com.jalrarel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarel.base.BaseUIActivity;
import com.jalrarel.util.AppUtils;
import com.ruanan.btnotification.R;

public class NewAboutActivity extends BaseUIActivity {

    TextView version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.about));
        backListener();
        View mainView = mInflater.inflate(R.layout.activity_aboutus, null);
        addMainView(mainView);
        // Runs after addMainView, and looks up tv_version inside the inflated mainView.
        initView(mainView);
    }

    private void initView(View mainView) {
        version = mainView.findViewById(R.id.tv_version);

        //set version info
        version.setText(getString(R.string.version_info,
                AppUtils.getVersionName(mBaseActivity), AppUtils.getVersionCode(mBaseActivity)));
    }
}
