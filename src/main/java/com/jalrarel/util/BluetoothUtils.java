/*
 * Reports the watch link state and takes one step at a time toward bringing the link up.
 */
package com.jalrarel.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.jalrarel.service.MainService;
import com.ruanan.btnotification.R;

public class BluetoothUtils {

    /**
     * Reads the manager that MainService holds statically, so this works even while the service is
     * stopped, giving false until a link opens.
     */
    public static boolean getBlutootnLinkState() {
        return MainService.mBluetoothManager.isBTConnected();
    }

    /**
     * Takes the first step that the link lacks: Bluetooth on, a paired watch, then the link itself.
     */
    public static void repairBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            ToastUtils.showShortToast(context, context.getString(R.string.no_found_drivers));
        } else if (!adapter.isEnabled()) {
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else if (adapter.getBondedDevices().isEmpty()) {
            context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else if (MainService.getInstance() == null) {
            context.startService(new Intent(context, MainService.class));
        } else {
            MainService.getInstance().reconnect();
        }
    }
}
