/*
 * Binds each settings row to a new or recycled item_settings view and turns a flipped switch into
 * a saved preference. The switch listener records the new state in the row's SettingsBean.
 * applySwitch then picks the preference by the row's title resource and writes it. Finally, a
 * running MainService is asked to re-read all switches, or the service is started when it is
 * stopped and the switch went on.
 */
package com.jalrarel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarel.bean.SettingsBean;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.jalrarel.util.CommUtil;
import com.ruanan.btnotification.R;

import java.util.ArrayList;

/**
 * The settings rows: icon, title, description when set, and a switch when the row has one. A
 * switch saves its forwarding setting and applies it to MainService.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsBean> {

    public SettingsAdapter(Context context, ArrayList<SettingsBean> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_settings, parent, false);
        }
        final SettingsBean bean = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_settings_icon)).setImageResource(bean.getImgResId());
        ((TextView) convertView.findViewById(R.id.tv_settings_title)).setText(bean.getTvTitleResId());
        TextView description = convertView.findViewById(R.id.tv_settings_description);
        // Views are reused across rows, so visibility is set again on every bind, and a
        // description id of 0 hides the text.
        description.setVisibility(bean.getTvDescriptionResId() != 0 ? View.VISIBLE : View.GONE);
        if (bean.getTvDescriptionResId() != 0) {
            description.setText(bean.getTvDescriptionResId());
        }
        CompoundButton toggle = convertView.findViewById(R.id.tg_settings);
        toggle.setVisibility(bean.isHaveTg() ? View.VISIBLE : View.GONE);
        // Clearing the listener first keeps setChecked from firing a listener that a reused view
        // still holds for another row, which would save that row's preference with this row's
        // state.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(bean.isTgSatus());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.setTgSatus(isChecked);
                applySwitch(bean.getTvTitleResId(), isChecked);
            }
        });
        return convertView;
    }

    /**
     * A row whose title matches none of the three cases saves nothing but still reaches the
     * service step below.
     */
    private void applySwitch(int titleResId, boolean isChecked) {
        if (titleResId == R.string.settings_sms) {
            PreferenceData.setSmsServiceEnable(isChecked);
        } else if (titleResId == R.string.settings_call) {
            PreferenceData.setCallServiceEnable(isChecked);
        } else if (titleResId == R.string.settings_notification_ctl) {
            PreferenceData.setNotificationServiceEnable(isChecked);
            // Notifications reach MainService only through the accessibility service, so turning
            // this on while that service is not connected calls showAccessibilityPrompt.
            if (isChecked && !MainService.isNotificationServiceActived()) {
                CommUtil.showAccessibilityPrompt(getContext());
            }
        }
        if (MainService.getInstance() != null) {
            MainService.getInstance().applySwitches();
        } else if (isChecked) {
            // the service takes up each switch that is on as it starts
            getContext().startService(new Intent(getContext(), MainService.class));
        }
    }
}
