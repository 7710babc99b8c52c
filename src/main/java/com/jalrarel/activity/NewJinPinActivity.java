/*
 * Shows a titled screen with a back control, whose content is the activity_new_jin_pin layout
 * added to the base screen; it holds no logic of its own, since onDestroy and handleMessage only
 * hand off to the base class.
 */
package com.jalrarel.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.jalrarel.base.BaseUIActivity;
import com.ruanan.btnotification.R;

public class NewJinPinActivity extends BaseUIActivity {
    private final String LOG_TAG = "NewJinPinActivity";
    private String currencyName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.jing_pin));
        backListener();
        View mainView = mInflater.inflate(R.layout.activity_new_jin_pin, null);
        addMainView(mainView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }
}
