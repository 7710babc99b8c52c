/*
 * Settings screen whose three check boxes mirror the notification forwarding, connection status
 * and always-forward preferences, with two rows that open the app selection and block list
 * screens. onCreate copies the stored values into the boxes before attaching listeners, so this
 * first load never reaches onCheckedChanged. Later toggles are written to PreferenceData and, when
 * a MainService instance exists, are applied to it at once.
 */
package com.jalrarel.btnotification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarel.base.BaseActivity;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.jalrarel.util.CommUtil;
import com.ruanan.btnotification.R;

public class AppNoticationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    private TextView tvBack;
    private CheckBox mBoxNotice,mConnState,mSendNotice;
    private RelativeLayout mSelectNoticeApp;
    private RelativeLayout blockList; //禁止推送列表
    /**
     * Suppresses the accessibility prompt the first time notifications are turned on in this
     * activity instance; each later turn-on while the service is inactive shows it.
     */
    private boolean unShow = true;
    Handler localHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appnotication);

        initViews();
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        // 初始化状态
        if (PreferenceData.isNotificationServiceEnable()) {
        	mBoxNotice.setChecked(true);
        } else {
        	mBoxNotice.setChecked(false);
        }
        if (PreferenceData.isShowConnectionStatus()) {
            mConnState.setChecked(true);
        } else {
            mConnState.setChecked(false);
        }
        if(PreferenceData.isAlwaysForward()){
            mSendNotice.setChecked(true);
        }else{
            mSendNotice.setChecked(false);
        }

        // Attached after the stored values are set, so restoring them neither saves them again nor
        // starts or stops the service.
        mBoxNotice.setOnCheckedChangeListener(this);
        mConnState.setOnCheckedChangeListener(this);
        mSendNotice.setOnCheckedChangeListener(this);
        blockList.setOnClickListener(this);
        mSelectNoticeApp.setOnClickListener(this);
    }

    private void initViews() {
        tvBack = findViewById(R.id.back_appnotication);
        mBoxNotice = findViewById(R.id.checkbox_notice);
        mConnState = findViewById(R.id.checkbox_connection_state);
        mSendNotice = findViewById(R.id.checkbox_send_notice);
        mSelectNoticeApp = findViewById(R.id.select_notice_app);
        blockList = findViewById(R.id.block_list);
    }

    /** 关闭当前界面 */
    public void goMainPage(View view) {
        finish();
    }

    /** 通知相关开关 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	MainService service = MainService.getInstance();
    	// With no running service, all three boxes are saved together and nothing else happens;
    	// the saved values take effect when the service next reads them.
    	if (service == null){
    		PreferenceData.setNotificationServiceEnable(mBoxNotice.isChecked());
    		PreferenceData.setShowConnectionStatus(mConnState.isChecked());
    		PreferenceData.setAlwaysForward(mSendNotice.isChecked());
    		return;
    	}
        if (buttonView == mBoxNotice) {
            PreferenceData.setNotificationServiceEnable(isChecked);
            if (isChecked) {  
            	// The service is started before the accessibility check, so it runs even if the
            	// prompt is then shown.
            	service.startNotificationService();
                // 首次不提示，之后提示开启辅助功能
                if (!MainService.isNotificationServiceActived()) {
                    if (unShow) { 
                        unShow = false;
                    } else {
                        CommUtil.showAccessibilityPrompt(this);
                    }
                }

            } else {
            	service.stopNotificationService();
            }
        	
        } else if (buttonView == mConnState) {
            PreferenceData.setShowConnectionStatus(isChecked);
            if (isChecked) {
            	// The connection status preference is saved first and then the new state is passed
            	// to the running service.
            	service.updateConnectionStatus(true);
            } else {
            	service.updateConnectionStatus(false);
            }
        }else if(buttonView == mSendNotice){
            // Always-forward is only stored; the running service is not called.
            PreferenceData.setAlwaysForward(isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSelectNoticeApp) {
            startActivity(new Intent(this,SelectNotifiActivity.class));
        }else if(view == blockList){
            startActivity(new Intent(this, SelectBlocksAppActivity.class));
        }
    }
}
