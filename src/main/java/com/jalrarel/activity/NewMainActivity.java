/*
 * Runs the home screen: a connection banner with an animated row of arrows, and a five-item grid
 * of actions. onCreate first fills the arrow list and the grid, then uses PreferenceData to decide
 * whether to prompt for accessibility and whether to start MainService, and then checks for an app
 * update. It then starts a Timer that posts RUN_ARROW once a second with an index cycling through
 * the ten arrows. On each of those messages, handleMessage refreshes the connection text, lights
 * the arrow at that index and resets the one before it. Umeng MobclickAgent records page, click
 * and sign-off events, and onDestroy stops the timer and drops the arrow list.
 */
package com.jalrarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.jalrarel.adapter.HomeAdapter;
import com.jalrarel.base.BaseActivity;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.jalrarel.updateapp.UpdateUtils;
import com.jalrarel.util.BluetoothUtils;
import com.jalrarel.util.CommUtil;
import com.jalrarel.util.LogUtils;
import com.ruanan.btnotification.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_main_new)
public class NewMainActivity extends BaseActivity {

    @ViewInject(R.id.rl_connect)
    private RelativeLayout rlConnect;

    @ViewInject(R.id.tv_connect_status)
    private TextView tvConnectStatus;

    /**
     * Five right and five left arrow images make up the connection animation; initData puts them
     * into imgArrowList in walking order.
     */
    @ViewInject(R.id.iv_connect_left_0)
    private ImageView img_arrow_left0;
    @ViewInject(R.id.iv_connect_left_1)
    private ImageView img_arrow_left1;
    @ViewInject(R.id.iv_connect_left_2)
    private ImageView img_arrow_left2;
    @ViewInject(R.id.iv_connect_left_3)
    private ImageView img_arrow_left3;
    @ViewInject(R.id.iv_connect_left_4)
    private ImageView img_arrow_left4;

    @ViewInject(R.id.iv_connect_right_0)
    private ImageView img_arrow_right0;
    @ViewInject(R.id.iv_connect_right_1)
    private ImageView img_arrow_right1;
    @ViewInject(R.id.iv_connect_right_2)
    private ImageView img_arrow_right2;
    @ViewInject(R.id.iv_connect_right_3)
    private ImageView img_arrow_right3;
    @ViewInject(R.id.iv_connect_right_4)
    private ImageView img_arrow_right4;

    @ViewInject(R.id.gridview)
    private GridView gridview;

    // GridView 的列信息
    private String[] itemTexts;
    /**
     * Grid icons, in the same order as the home_items strings and the OPER_ position constants.
     */
    private ArrayList<Integer> imgResIds;
    /**
     * Grid positions that gridviewOnItemOnclick switches on; they follow the order in which
     * initData adds the icons.
     */
    public final int OPER_FINDWATCH = 0, OPER_APPLICATION_OPEN_CLOSE = 1,
            OPER_SETTINGS = 2, OPER_BLUTOOTH_SETTINGS = 3,
            OPER_ABOUT = 4;

    /* ----------------------------------- Ad -------------------------------------------*/

    private final String YOUR_AD_PLACE_ID = "YOUR_AD_PLACE_ID";

    private final int SHOW_HTML = 4;
    private final int SHOW_INSERT_AD = 1;
    /**
     * Message code that the timer task posts every second to advance the arrow animation.
     */
    private final int RUN_ARROW = 3;
    private final String LOG_TAG = "NewMainActivity";
    private ArrayList<ImageView> imgArrowList = new ArrayList<ImageView>();
    /**
     * Next index into imgArrowList; only the timer task updates it, cycling from 0 to size-1.
     */
    private int arrow_index = 0;
    private Timer timer;
    private TimerTask task;
    /**
     * Passed as the first argument of UpdateUtils.checkAppUpdate at startup, while the settings
     * screen passes false.
     */
    private Boolean isClient = true;

    /**
     * 广告条
     */
    @ViewInject(R.id.rl_ad_banner)
    private ViewGroup bannerContainer;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case RUN_ARROW:
                LogUtils.i(LOG_TAG, "msg.arg1=" + msg.arg1);
                setBTLinkState();
                // onDestroy sets the list to null, and a tick queued before that can still be
                // delivered afterwards.
                if (imgArrowList != null) {
                    // Indices 0–4 are the right arrows and 5–9 the left arrows, as ordered in
                    // initData; index 0 also resets the last entry (left0), which was lit on the
                    // previous cycle's final tick. For example, arg1=3 lights right3 and resets
                    // right2.
                    if (msg.arg1 <= 4) {
                        if (msg.arg1 == 0) {
                            imgArrowList.get(msg.arg1).setImageResource(R.drawable.ic_connect_right_focus);
                            imgArrowList.get(imgArrowList.size() - 1).setImageResource(R.drawable.ic_connect_left_normal);
                        } else {
                            imgArrowList.get(msg.arg1).setImageResource(R.drawable.ic_connect_right_focus);
                            imgArrowList.get(msg.arg1 - 1).setImageResource(R.drawable.ic_connect_right_normal);
                        }
                    } else {
                        // Index 5 (left4) follows right4, so the previous view is reset with the
                        // right-normal drawable; for 6–9 the previous view is a left arrow.
                        if (msg.arg1 == 5) {
                            imgArrowList.get(msg.arg1).setImageResource(R.drawable.ic_connect_left_focus);
                            imgArrowList.get(msg.arg1 - 1).setImageResource(R.drawable.ic_connect_right_normal);
                        } else {
                            imgArrowList.get(msg.arg1).setImageResource(R.drawable.ic_connect_left_focus);
                            imgArrowList.get(msg.arg1 - 1).setImageResource(R.drawable.ic_connect_left_normal);
                        }
                    }
                }
                break;
            case SHOW_INSERT_AD:
                LogUtils.i(LOG_TAG, "显示插屏广告！");
                break;
        }
        // Every message, including the ones handled above, still goes on to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arrow list must be filled before startArrowAnim runs, so that the first tick finds
        // all ten views.
        initData();

        // Prompts only when the notification feature is switched on but its service is not active.
        if (PreferenceData.isNotificationServiceEnable()) {
            if (!MainService.isNotificationServiceActived()) {
                CommUtil.showAccessibilityPrompt(context);
            }
        }
        // The service is needed if either SMS or notification forwarding is enabled.
        if (PreferenceData.isSmsServiceEnable() || PreferenceData.isNotificationServiceEnable()) {
            startMainService();
        }

        //APP自动更新
        UpdateUtils.checkAppUpdate(isClient, context);

        startArrowAnim();
    }

    /**
     * The first tick fires after one second and then repeats every second on the Timer's
     * background thread; the task only builds the message, and mHandler hands the view work to
     * handleMessage.
     */
    private void startArrowAnim() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = RUN_ARROW;
                // Reads the field once, so the null check and the size test use the same list even
                // if onDestroy sets the field to null in between.
                ArrayList<ImageView> imgArrowList = NewMainActivity.this.imgArrowList;
                if (imgArrowList == null) return;
                // Emits 0..size-1 and then wraps: with ten arrows, after arg1=9 arrow_index is 10,
                // so the next tick sends 0 and sets the index to 1.
                if (arrow_index < imgArrowList.size()) {
                    msg.arg1 = arrow_index;
                    arrow_index++;
                } else {
                    arrow_index = 0;
                    msg.arg1 = arrow_index;
                    arrow_index++;
                }
                mHandler.sendMessage(msg);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Page name that onResume and onPause report to MobclickAgent, so every page start has a
     * matching page end.
     */
    private String mPageName = "NewMainActivity";

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(context);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( mPageName );
        MobclickAgent.onPause(context);
    }

    private void startMainService() {

        Intent startServiceIntent = new Intent(context, MainService.class);
        startService(startServiceIntent);
    }

    /**
     * Order matters: the animation walks right0→right4 and then left4→left0, and the index ranges
     * in handleMessage depend on exactly these ten entries.
     */
    private void initData() {
        imgArrowList.add(img_arrow_right0);
        imgArrowList.add(img_arrow_right1);
        imgArrowList.add(img_arrow_right2);
        imgArrowList.add(img_arrow_right3);
        imgArrowList.add(img_arrow_right4);
        imgArrowList.add(img_arrow_left4);
        imgArrowList.add(img_arrow_left3);
        imgArrowList.add(img_arrow_left2);
        imgArrowList.add(img_arrow_left1);
        imgArrowList.add(img_arrow_left0);
        setBTLinkState();

        imgResIds = new ArrayList<Integer>();
        imgResIds.add(R.drawable.ic_findwatch);
        imgResIds.add(R.drawable.ic_app_license);
        imgResIds.add(R.drawable.ic_settings);
        imgResIds.add(R.drawable.ic_blutooth_repair);
        imgResIds.add(R.drawable.ic_about);
        itemTexts = getResources().getStringArray(R.array.home_items);
        gridview.setAdapter(new HomeAdapter(this, itemTexts, imgResIds));
    }

    /**
     * Reads the connection from MainService's static mBluetoothManager; it runs once at init and
     * again on every arrow tick.
     */
    private void setBTLinkState() {
        if (MainService.mBluetoothManager.isBTConnected()) {
            tvConnectStatus.setText(getString(R.string.connected));
        } else {
            tvConnectStatus.setText(getString(R.string.disconnected));
        }
    }

    @OnItemClick(R.id.gridview)
    private void gridviewOnItemOnclick(AdapterView<?> parent, final View view,
                                       int position, long id) {
        // Only the branches that set intent open an activity; find-watch and Bluetooth repair act
        // directly.
        Intent intent = null;

        switch (position) {
            case OPER_FINDWATCH:
                findWatch();
                MobclickAgent.onEvent(context, "click_findwatch", "find_watch");
                break;
            case OPER_APPLICATION_OPEN_CLOSE:
                MobclickAgent.onEvent(context, "click_notif_mannager", "notif_mannager");
                // Opens the system accessibility settings, where the notification listening is
                // switched on.
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                break;

            case OPER_SETTINGS:
                MobclickAgent.onEvent(context, "click_settings", "settings");
                intent = new Intent(this, NewSettingsActivity.class);
                break;

            case OPER_BLUTOOTH_SETTINGS:
                MobclickAgent.onEvent(context, "click_bluetooth_settings", "ble_settings");
                BluetoothUtils.repairBluetooth(context);
                break;

            // The about item logs no analytics event, unlike the other items.
            case OPER_ABOUT:
                intent = new Intent(this, NewAboutActivity.class);
                break;
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * When the link is up, sends "6 0 " through the MainService instance; otherwise it starts the
     * Bluetooth repair flow instead.
     */
    private void findWatch() {
        // find-watch command: code 6 with argument 0
        String findWatchCommand = String.valueOf(6) + " 0 ";
        if (BluetoothUtils.getBlutootnLinkState()) {
            MainService.getInstance().sendCAPCResult(findWatchCommand);
        } else {
            BluetoothUtils.repairBluetooth(context);
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the analytics user profile before the default back behaviour finishes the activity.
        MobclickAgent.onProfileSignOff();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A non-null list means cleanup has not run yet: cancel the timer, then clear and null the
        // list, so that late ticks stop at the null checks instead of touching views.
        if (imgArrowList != null) {
            timer.cancel();
            imgArrowList.clear();
            imgArrowList = null;
        }
        super.onDestroy();
    }
}
