/*
 * Settings screen whose two check boxes mirror the SMS and call forwarding preferences and start
 * or stop the matching part of MainService. Listeners are attached before the stored values are
 * restored. A stored value that differs from the layout's initial state therefore passes through
 * onCheckedChanged, which saves it again and, if the service is running, starts or stops that
 * part. Later toggles follow the same path.
 */
package com.jalrarel.btnotification;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrarel.base.BaseActivity;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.ruanan.btnotification.R;

// 手机推送
public class PhoneServerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView tvBack;
    private CheckBox smsBox;
    private CheckBox phoneBox;
    Handler localHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoneservice);

        initViews();
        
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Attached before restoring state, so the setChecked calls below can run onCheckedChanged.
        smsBox.setOnCheckedChangeListener(this);
        phoneBox.setOnCheckedChangeListener(this);

        // 初始化状态
        if (PreferenceData.isSmsServiceEnable()) {
            smsBox.setChecked(true);
        } else {
            smsBox.setChecked(false);
        }
        if (PreferenceData.isCallServiceEnable()) {
            phoneBox.setChecked(true);
        } else {
            phoneBox.setChecked(false);
        }
    }

    private void initViews() {
        tvBack = findViewById(R.id.back_phoneservice);
        smsBox = findViewById(R.id.checkBox_sms);
        phoneBox = findViewById(R.id.checkBox_phone);
    }

    /** 关闭当前界面 */
    public void goMainPage(View view) {
        finish();
    }

    /** 推送短信与来电开关 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	MainService service = MainService.getInstance();
    	// With no running service, both boxes are saved as they stand and no service call is made.
    	if (service == null){
    		PreferenceData.setSmsServiceEnable(smsBox.isChecked());
    		PreferenceData.setCallServiceEnable(phoneBox.isChecked());
    		return;
    	}
        if (buttonView == smsBox) {
            // The preference is saved before the service call, so it holds the new value even if
            // the service is stopped later.
            PreferenceData.setSmsServiceEnable(isChecked);
            if (isChecked) {
            	service.startSmsService();
            } else {
            	service.stopSmsService();
            }
        } else if (buttonView == phoneBox) {
            PreferenceData.setCallServiceEnable(isChecked);
            if (isChecked) {
            	service.startCallService();
            } else {
            	service.stopCallService();
            }
        }
    }
}
