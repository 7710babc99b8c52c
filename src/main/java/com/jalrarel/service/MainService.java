/*
 * Runs as a started service that opens the watch link when created and turns each enabled source
 * into a one-line message sent through forward and the shared BluetoothManager. SMS arrive through
 * a registered broadcast receiver, ringing calls through a PhoneStateListener, and notifications
 * through NotificationService calling forwardNotification on the instance from getInstance.
 * applySwitches re-reads the three switches, and the start and stop methods are idempotent, so it
 * can run after each change.
 */
package com.jalrarel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalrarel.data.PreferenceData;
import com.ruanan.btnotification.R;

/**
 * Keeps the link to the watch and forwards SMS, ringing calls and app notifications to it.
 * Messages are one line each: a code, a space, then the fields separated by tabs.
 */
public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * The code is the first token of a message and tells the watch which fields follow: SMS sender
     * and text, caller number, or app name, title and text.
     */
    private static final int CODE_SMS = 1, CODE_CALL = 2, CODE_NOTIFICATION = 3;
    /**
     * A fixed id makes each status update replace the previous notification instead of adding
     * another one.
     */
    private static final int CONNECTION_STATUS_ID = 1;
    private static final String CONNECTION_STATUS_CHANNEL = "connection_status";

    /** Exists before any service runs: the home screen reads it at start. */
    public static final BluetoothManager mBluetoothManager = new BluetoothManager();
    /**
     * This is set in onCreate and cleared in onDestroy, so null means the service is not running;
     * SettingsAdapter, NotificationService and BluetoothUtils check it before calling in.
     */
    private static MainService instance;

    private BroadcastReceiver smsReceiver;
    private PhoneStateListener callListener;
    private boolean notificationForwarding;
    private boolean showConnectionStatus;
    /**
     * Runs on the main thread each time the link goes up or down, and redraws the status text only
     * while the notification is shown.
     */
    private final Runnable linkStateListener = new Runnable() {
        @Override
        public void run() {
            if (showConnectionStatus) {
                updateConnectionStatus(true);
            }
        }
    };

    public static MainService getInstance() {
        return instance;
    }

    /** True while the app's accessibility service is connected. */
    public static boolean isNotificationServiceActived() {
        return NotificationService.connected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        reconnect();
        applySwitches();
        // The link opens on a background thread, so this first status may read disconnected until
        // linkStateListener redraws it when the link comes up.
        updateConnectionStatus(PreferenceData.isShowConnectionStatus());
    }

    @Override
    public void onDestroy() {
        stopSmsService();
        stopCallService();
        stopNotificationService();
        // Hiding the status first clears showConnectionStatus, so the link-down callback that
        // disconnect posts does not show the notification again.
        updateConnectionStatus(false);
        mBluetoothManager.disconnect();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts each forwarding whose switch is on in PreferenceData and stops the others. */
    public void applySwitches() {
        if (PreferenceData.isSmsServiceEnable()) {
            startSmsService();
        } else {
            stopSmsService();
        }
        if (PreferenceData.isCallServiceEnable()) {
            startCallService();
        } else {
            stopCallService();
        }
        // Notification forwarding has nothing to register, so forwardNotification just checks this
        // flag.
        notificationForwarding = PreferenceData.isNotificationServiceEnable();
    }

    public void reconnect() {
        mBluetoothManager.connect(linkStateListener);
    }

    /** Sends a command to the watch; with the link down nothing is sent. */
    public void sendCAPCResult(String cmd) {
        if (!mBluetoothManager.send(cmd)) {
            Log.w(TAG, "link down, not sent: " + cmd);
        }
    }

    /**
     * Builds the code, a space, then the fields joined by tabs, with newlines turned into spaces.
     * For example, forward(CODE_SMS, "5550100", a text with "hi" and "there" on two lines) sends 1
     * 5550100, a tab, then "hi there".
     */
    private void forward(int code, CharSequence... fields) {
        // one message is one line
        sendCAPCResult(code + " " + String.join("\t", fields).replace('\n', ' '));
    }

    public void startSmsService() {
        if (smsReceiver != null) {
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A long SMS arrives as several parts in one broadcast, so their bodies are joined
                // in order and the sender is taken from the first part.
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                StringBuilder text = new StringBuilder();
                for (SmsMessage part : parts) {
                    text.append(part.getMessageBody());
                }
                forward(CODE_SMS, parts[0].getOriginatingAddress(), text);
            }
        };
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void stopSmsService() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    public void startCallService() {
        if (callListener != null) {
            return;
        }
        callListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Only the ringing state is forwarded, so answering or hanging up sends nothing.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    forward(CODE_CALL, phoneNumber);
                }
            }
        };
        getSystemService(TelephonyManager.class).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopCallService() {
        if (callListener != null) {
            getSystemService(TelephonyManager.class).listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
        }
    }

    public void startNotificationService() {
        notificationForwarding = true;
    }

    public void stopNotificationService() {
        notificationForwarding = false;
    }

    /** Forwards when forwarding is on, the app chosen and not blocked, and the screen off unless always-forward is on. */
    void forwardNotification(String packageName, Notification notification) {
        // The lists are read from PreferenceData on every notification, so changes made in the
        // app-selection screens take effect without restarting the service.
        if (!notificationForwarding || !PreferenceData.getNotifyApps().contains(packageName)
                || PreferenceData.getBlockedApps().contains(packageName)) {
            return;
        }
        if (!PreferenceData.isAlwaysForward() && getSystemService(PowerManager.class).isInteractive()) {
            return;
        }
        CharSequence appName = packageName;
        try {
            PackageManager pm = getPackageManager();
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "no label for " + packageName);
        }
        // A missing title or text is sent as an empty field, so the watch still gets three fields
        // after the code.
        forward(CODE_NOTIFICATION, appName,
                notification.extras.getCharSequence(Notification.EXTRA_TITLE, ""),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT, ""));
    }

    /** Shows (true) or removes (false) the ongoing notification of the link's state. */
    public void updateConnectionStatus(boolean show) {
        showConnectionStatus = show;
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (!show) {
            manager.cancel(CONNECTION_STATUS_ID);
            return;
        }
        // Creating a channel that already exists does not add a second one, so this can run on
        // every update.
        manager.createNotificationChannel(new NotificationChannel(CONNECTION_STATUS_CHANNEL,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        String status = getString(mBluetoothManager.isBTConnected() ? R.string.connected : R.string.disconnected);
        manager.notify(CONNECTION_STATUS_ID, new Notification.Builder(this, CONNECTION_STATUS_CHANNEL)
                .setSmallIcon(R.drawable.ic_findwatch)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(status)
                .setOngoing(true)
                .build());
    }
}
