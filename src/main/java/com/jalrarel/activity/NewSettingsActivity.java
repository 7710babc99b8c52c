/*
 * Shows the settings list. initData builds five SettingsBean rows in a fixed order and binds them
 * through SettingsAdapter to the ListView: the SMS, call and notification rows carry toggles whose
 * states come from PreferenceData, while the app-manager and update rows do not. Taps are handled
 * by LvOnItemListener, which acts only on positions 3 and 4. onCreate also starts a one-shot timer
 * that posts SHOW_INSERT_AD after five seconds. onDestroy cancels that timer and dismisses the
 * static update wait dialog if it is showing.
 */
package com.jalrarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrarel.adapter.SettingsAdapter;
import com.jalrarel.base.BaseUIActivity;
import com.jalrarel.btnotification.SelectNotifiActivity;
import com.jalrarel.bean.SettingsBean;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.updateapp.UpdateUtils;
import com.ruanan.btnotification.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewSettingsActivity extends BaseUIActivity {
    private final String TAG = "NewSettingsActivity";
    private ArrayList<SettingsBean> list;
    private ListView lv;
    private SettingsAdapter mAdapter;
    private final int SHOW_INSERT_AD = 1;
    /**
     * APP_LIST and CHECK_UPDATE_APP are list positions, matching the indexes of settings4 and
     * settings5 in initData; SHOW_INSERT_AD is a handler message code.
     */
    private final int APP_LIST = 3;
    private final int CHECK_UPDATE_APP = 4;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private Timer timer;


    /**
     * Adds no handling, so every message, including the delayed SHOW_INSERT_AD, goes to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.settings));
        backListener();
        View mainView = mInflater.inflate(R.layout.activity_settins_new, null);
        addMainView(mainView);

        // initView must come first, because initData sets the adapter on lv, which stays null
        // until initView finds it.
        initView(mainView);
        initData();

        // One-shot timer that sends SHOW_INSERT_AD five seconds after creation.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                Message message = new Message();
                message.what = SHOW_INSERT_AD;
                mHandler.sendMessage(message);
            }
        };
        // Fires once after 5000 ms and does not repeat.
        timer.schedule(task, 5000);
    }

    private void initView(View mainView) {
        lv = mainView.findViewById(R.id.settings_lv);
    }

    private void initData() {
        // init list <list-item-entities>
        list = new ArrayList<SettingsBean>();

        SettingsBean settings1 = new SettingsBean();
        settings1.setImgResId(R.drawable.ic_settings_sms);
        settings1.setTvTitleResId(R.string.settings_sms);
        settings1.setTvDescriptionResId(R.string.settings_sms_describe);
        // Rows 1–3 show a toggle whose starting state is read from PreferenceData when the screen
        // is built.
        settings1.setHaveTg(true);
        settings1.setTgSatus(PreferenceData.isSmsServiceEnable());

        SettingsBean settings2 = new SettingsBean();
        settings2.setImgResId(R.drawable.ic_settings_call);
        settings2.setTvTitleResId(R.string.settings_call);
        settings2.setTvDescriptionResId(R.string.settings_call_describe);
        settings2.setHaveTg(true);
        settings2.setTgSatus(PreferenceData.isCallServiceEnable());

        SettingsBean settings3 = new SettingsBean();
        settings3.setImgResId(R.drawable.ic_settings_notifi);
        settings3.setTvTitleResId(R.string.settings_notification_ctl);
        settings3.setTvDescriptionResId(R.string.settings_notification_ctl_describe);
        settings3.setHaveTg(true);
        settings3.setTgSatus(PreferenceData.isNotificationServiceEnable());

        SettingsBean settings4 = new SettingsBean();
        settings4.setImgResId(R.drawable.ic_settings_app);
        settings4.setTvTitleResId(R.string.settings_app_mannager);
        // Rows without a toggle act only through the click listener.
        settings4.setHaveTg(false);

        SettingsBean settings5 = new SettingsBean();
        settings5.setImgResId(R.drawable.ic_settings_update);
        settings5.setTvTitleResId(R.string.settings_update_version);
        settings5.setHaveTg(false);

        // The order of insertion sets the positions: 0 SMS, 1 call, 2 notification, 3 app manager,
        // 4 update.
        list.add(settings1);
        list.add(settings2);
        list.add(settings3);
        list.add(settings4);
        list.add(settings5);

        mAdapter = new SettingsAdapter(NewSettingsActivity.this,
                list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new LvOnItemListener());
    }

    /**
     * Taps on the toggle rows 0–2 fall through to default and do nothing here.
     */
    private class LvOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            switch (position) {
                case APP_LIST:
                    NewSettingsActivity.this.startActivity(new Intent(
                            mBaseActivity, SelectNotifiActivity.class));
                    // Called right after startActivity, so the new screen enters with
                    // push_left_acc and this one leaves with no exit animation.
                    mBaseActivity.overridePendingTransition(R.anim.push_left_acc, 0);
                    break;
                case CHECK_UPDATE_APP:
                    // Passes false here, whereas the home screen passes its isClient value (true)
                    // at startup.
                    UpdateUtils.checkAppUpdate(false, mBaseActivity);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the five-second message if the screen closes before it fires; a message that has
        // already been sent is not withdrawn.
        timer.cancel();

        //app更新关闭
        if (UpdateUtils.waitDialog != null) {
            UpdateUtils.waitDialog.dismiss();
            UpdateUtils.waitDialog = null;
        }
    }
}
