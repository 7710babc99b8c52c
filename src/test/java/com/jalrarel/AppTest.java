/*
 * Drives the app's screens, services and receivers end to end under Robolectric, and reads what
 * the watch gets from the write side of a shadow Bluetooth socket. The helpers form one sequence:
 * pairWatch turns the shadow adapter on and bonds one device, linkUp then creates MainService and
 * polls until its static Bluetooth manager reports a link, and received takes one newline-ended
 * message from the socket. MainService is reached through a static instance, so the @After hook
 * destroys it and a service started by one test is torn down before the next. Switch states are
 * checked through PreferenceData's getters right after a screen's checkbox or switch changes.
 */
package com.jalrarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.*;

import com.jalrarel.activity.*;
import com.jalrarel.btnotification.*;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.jalrarel.service.NotificationService;
import com.jalrarel.updateapp.UpdateUtils;
import com.ruanan.btnotification.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The app's jobs as their users run them; Robolectric's Bluetooth shadows stand in for the watch. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, even a failing one.
     */
    @After
    public void stopMainService() {
        if (MainService.getInstance() != null) {
            MainService.getInstance().onDestroy();
        }
    }

    /** Bluetooth on, one bonded device; returns the socket that the app opens to it. */
    private static BluetoothSocket pairWatch() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(watch));
        return watch.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /**
     * Fails the test through waitFor's assert if the link is not up after about five seconds.
     */
    private static BluetoothSocket linkUp() throws Exception {
        BluetoothSocket socket = pairWatch();
        Robolectric.buildService(MainService.class).create();
        waitFor(() -> MainService.mBluetoothManager.isBTConnected());
        return socket;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, so about five seconds, and stops early once
        // the condition holds; the final assert checks the condition again and fails on timeout.
        // The looper is idled on each pass because Robolectric runs work posted to the main thread
        // only when the test asks it to.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The next message that the watch received, or null. */
    private static String received(BluetoothSocket socket) throws Exception {
        // Reads byte by byte what the app wrote, stopping at a newline (consumed, not kept) or
        // when nothing more is buffered. available() keeps the read from blocking when nothing was
        // sent, which is how tests check that no message went out. For example, with A, newline,
        // B, newline pending, the first call gives A and the second B; an empty line reads as
        // null, the same as no data.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; sink.available() > 0 && (b = sink.read()) != '\n'; ) {
            line.write(b);
        }
        // Decoding only after the whole line is collected keeps multi-byte UTF-8 characters
        // intact.
        return line.size() > 0 ? line.toString("UTF-8") : null;
    }

    private static String started(Activity activity) {
        // This consumes the intent, so each call sees the next start, and it throws when nothing
        // was started; an implicit launch gives its action instead of a class name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void homeStartsShowsItsGridAndOpensItsItems() {
        NewMainActivity home = Robolectric.setupActivity(NewMainActivity.class);
        // Creating home is expected to start MainService and, with no preference set, to show the
        // accessibility prompt.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog()); // the accessibility prompt
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(5, grid.getCount());
        // Grid cells are TextViews whose top compound drawable is the icon; cell 2 is checked
        // against the same index of the string array.
        TextView cell = (TextView) grid.getChildAt(2);
        assertEquals(home.getResources().getStringArray(R.array.home_items)[2], cell.getText().toString());
        assertEquals(R.drawable.ic_settings, shadowOf(cell.getCompoundDrawables()[1]).getCreatedFromResId());

        // Arguments are view, position, id: 1 opens accessibility settings, 2 opens settings, and
        // 4 opens about; cells 0 and 3 need a link and are covered below.
        grid.performItemClick(null, 1, 1);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(home));
        grid.performItemClick(null, 2, 2);
        assertEquals(NewSettingsActivity.class.getName(), started(home));
        grid.performItemClick(null, 4, 4);
        assertEquals(NewAboutActivity.class.getName(), started(home));
        // Back on home finishes at once, unlike the older main screen, which needs a second press.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theLinkShowsOnHomeAndInTheStatusNotificationAndCarriesFindWatch() throws Exception {
        BluetoothSocket socket = linkUp();
        NewMainActivity home = Robolectric.setupActivity(NewMainActivity.class);
        TextView status = home.findViewById(R.id.tv_connect_status);
        assertEquals(home.getString(R.string.connected), status.getText().toString());
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals("6 0 ", received(socket));

        CheckBox statusSwitch = Robolectric.setupActivity(AppNoticationActivity.class).findViewById(R.id.checkbox_connection_state);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Turning the switch on posts the status notification, whose text then follows the link
        // state.
        statusSwitch.setChecked(true);
        assertTrue(PreferenceData.isShowConnectionStatus());
        assertEquals(home.getString(R.string.connected), text(notifications.getAllNotifications().get(0)));
        // Closing the feeder ends the input stream that the app reads, which is expected to count
        // as the watch disconnecting.
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> status.getText().toString().equals(home.getString(R.string.disconnected)));
        assertEquals(home.getString(R.string.disconnected), text(notifications.getAllNotifications().get(0)));
        statusSwitch.setChecked(false);
        // Turning the switch off is expected to remove the notification.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void repairTakesTheStepThatTheLinkLacks() throws Exception {
        NewMainActivity home = Robolectric.setupActivity(NewMainActivity.class);
        GridView grid = home.findViewById(R.id.gridview);
        // Drops the start caused by creating home, so the later check sees only the start that
        // repair causes.
        shadowOf(app).clearStartedServices();
        // Cell 3 is repair, expected to act on the first missing step: no Bluetooth hardware gives
        // a toast, adapter off asks to enable it, no bonded device opens Bluetooth settings, a
        // bonded device without the service starts MainService, and a running service reconnects.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        grid.performItemClick(null, 3, 3);
        assertEquals(home.getString(R.string.no_found_drivers), ShadowToast.getTextOfLatestToast());
        // The supported flag is set through a static shadow method, so it is put back at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        grid.performItemClick(null, 0, 0); // find watch without a link repairs too
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(home));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        grid.performItemClick(null, 3, 3);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started(home));

        pairWatch();
        grid.performItemClick(null, 3, 3);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // The service is created while nothing is bonded, so it has no link when repair runs.
        Robolectric.buildService(MainService.class).create();
        pairWatch();
        grid.performItemClick(null, 3, 3);
        waitFor(() -> MainService.mBluetoothManager.isBTConnected());
    }

    @Test
    public void smsAndCallsReachTheWatchWhileTheirSwitchesAreOn() throws Exception {
        BluetoothSocket socket = linkUp();
        // a real SMS-DELIVER PDU from +31641600986: "How are you?"
        byte[] pdu = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
        // The pdus and format extras are what the platform's SMS parsing reads from a received-SMS
        // broadcast.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        app.sendBroadcast(sms);
        // The broadcast reaches the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Messages are a type number, a space, then tab-separated fields; here type 1 carries the
        // sender and the body.
        assertEquals("1 +31641600986\tHow are you?", received(socket));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals("2 5550100", received(socket));

        PhoneServerActivity push = Robolectric.setupActivity(PhoneServerActivity.class);
        ((CheckBox) push.findViewById(R.id.checkBox_sms)).setChecked(false);
        ((CheckBox) push.findViewById(R.id.checkBox_phone)).setChecked(false);
        // Unchecking the two boxes clears both preferences, and after that neither the SMS nor the
        // ringing call reaches the watch.
        assertFalse(PreferenceData.isSmsServiceEnable() || PreferenceData.isCallServiceEnable());
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertNull(received(socket));
        // Checking SMS again after the service is gone must still save the preference.
        MainService.getInstance().onDestroy();
        ((CheckBox) push.findViewById(R.id.checkBox_sms)).setChecked(true);
        assertTrue(PreferenceData.isSmsServiceEnable());
    }

    @Test
    public void notificationsGoOnlyFromChosenAppsWithTheScreenOff() throws Exception {
        BluetoothSocket socket = linkUp();
        // Only this app is chosen, so the event from its package passes and the copy carrying
        // another package does not.
        PreferenceData.setNotifyApps(Collections.singleton(app.getPackageName()));
        NotificationService accessibility = Robolectric.buildService(NotificationService.class).create().get();
        AccessibilityEvent chosen = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        chosen.setPackageName(app.getPackageName());
        // The notification rides in the event's parcelable data; the forwarded message is expected
        // to end with its title and text.
        chosen.setParcelableData(new Notification.Builder(app, "c").setContentTitle("Ann").setContentText("At 8").build());
        AccessibilityEvent other = AccessibilityEvent.obtain(chosen);
        other.setPackageName("com.example.other");
        PowerManager power = app.getSystemService(PowerManager.class);

        accessibility.onAccessibilityEvent(chosen); // the screen is on
        assertNull(received(socket));
        // With the screen off, the same event that was held back before is forwarded.
        shadowOf(power).setIsInteractive(false);
        accessibility.onAccessibilityEvent(chosen);
        assertEquals("3 BT Notification\tAnn\tAt 8", received(socket));
        accessibility.onAccessibilityEvent(other);
        assertNull(received(socket));

        shadowOf(power).setIsInteractive(true);
        // Always-forward lifts the screen-off condition, so the screen is turned back on to show
        // that the block list still wins over it.
        PreferenceData.setAlwaysForward(true);
        PreferenceData.setBlockedApps(Collections.singleton(app.getPackageName()));
        accessibility.onAccessibilityEvent(chosen);
        assertNull(received(socket));
        PreferenceData.setBlockedApps(Collections.emptySet());
        // Once forwarding is stopped, events are dropped even though nothing blocks them.
        MainService.getInstance().stopNotificationService();
        accessibility.onAccessibilityEvent(chosen);
        assertNull(received(socket));
    }

    @Test
    public void appNotificationPromptsFromTheSecondTimeAndOpensItsLists() {
        Robolectric.buildService(MainService.class).create();
        AppNoticationActivity screen = Robolectric.setupActivity(AppNoticationActivity.class);
        CheckBox notice = screen.findViewById(R.id.checkbox_notice);
        // The box is turned off and on twice, and only the second turn-on is expected to show a
        // dialog.
        notice.setChecked(false);
        notice.setChecked(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        notice.setChecked(false);
        notice.setChecked(true);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        screen.findViewById(R.id.select_notice_app).performClick();
        assertEquals(SelectNotifiActivity.class.getName(), started(screen));
        screen.findViewById(R.id.block_list).performClick();
        assertEquals(SelectBlocksAppActivity.class.getName(), started(screen));
        // Unchecking after MainService is destroyed must still save the preference.
        MainService.getInstance().onDestroy();
        notice.setChecked(false);
        assertFalse(PreferenceData.isNotificationServiceEnable());
    }

    @Test
    public void settingsSwitchesAndAppListsSaveWhatTheyShow() {
        Robolectric.buildService(MainService.class).create();
        NewSettingsActivity settings = Robolectric.setupActivity(NewSettingsActivity.class);
        ListView rows = settings.findViewById(R.id.settings_lv);
        // Row 0 is the SMS switch, which adds or removes the SMS receiver at runtime; the check
        // uses the receivers the app holds for that action, exactly one when on.
        Switch sms = rows.getChildAt(0).findViewById(R.id.tg_settings);
        Intent smsReceived = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        assertTrue(sms.isChecked());
        sms.setChecked(false);
        assertFalse(PreferenceData.isSmsServiceEnable());
        assertTrue(shadowOf(app).getReceiversForIntent(smsReceived).isEmpty());
        sms.setChecked(true);
        assertEquals(1, shadowOf(app).getReceiversForIntent(smsReceived).size());
        // Row 3 opens the chosen-app list; row 4 runs the update check tested below.
        rows.performItemClick(null, 3, 3);
        assertEquals(SelectNotifiActivity.class.getName(), started(settings));

        for (Class<? extends Activity> screen : new Class[] {SelectNotifiActivity.class, SelectBlocksAppActivity.class}) {
            // Both list screens put their ListView as the only child of the content frame. Row 0
            // is this app by its label, and a fresh instance of the screen showing it checked
            // proves the click was saved rather than held in the activity.
            ListView apps = (ListView) ((ViewGroup) Robolectric.setupActivity(screen).findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(app.getString(R.string.app_name), apps.getItemAtPosition(0).toString());
            apps.performItemClick(null, 0, 0);
            apps = (ListView) ((ViewGroup) Robolectric.setupActivity(screen).findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(apps.isItemChecked(0));
        }
        assertEquals(Collections.singleton(app.getPackageName()), PreferenceData.getNotifyApps());
        assertEquals(Collections.singleton(app.getPackageName()), PreferenceData.getBlockedApps());
    }

    @Test
    public void aboutFeaturedAndTheBackArrow() {
        NewAboutActivity about = Robolectric.setupActivity(NewAboutActivity.class);
        // The version text is expected to be filled with name 1.0 and code 1.
        assertEquals(about.getString(R.string.version_info, "1.0", 1),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        NewJinPinActivity featured = Robolectric.setupActivity(NewJinPinActivity.class);
        assertEquals(featured.getString(R.string.jing_pin), featured.getActionBar().getTitle().toString());
        // The action bar's home item finishes the featured screen.
        shadowOf(featured).clickMenuItem(android.R.id.home);
        assertTrue(featured.isFinishing());
    }

    @Test
    public void oldMainTogglesBluetoothOpensItsEntriesAndExitsOnSecondBack() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With Bluetooth on, the logo turns it off directly and shows a toast; with it off, the
        // logo asks the system to enable it, and the toast follows only once that request returns
        // RESULT_OK.
        main.findViewById(R.id.mainLogo).performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(main.getString(R.string.bluetooth_has_been_closed), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.mainLogo).performClick();
        // Peeked rather than taken, because started() consumes the same intent and receiveResult
        // needs it to match the request.
        Intent request = shadowOf(main).peekNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.bluetooth_has_been_open), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.pushmessage).performClick();
        assertEquals(PhoneServerActivity.class.getName(), started(main));
        main.findViewById(R.id.appnotification).performClick();
        assertEquals(AppNoticationActivity.class.getName(), started(main));
        main.findViewById(R.id.sidefuncset).performClick();
        assertEquals(NewSettingsActivity.class.getName(), started(main));
        main.findViewById(R.id.bluetoothpair).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started(main));
        main.findViewById(R.id.update).performClick();
        // The update entry shows a waiting dialog held in a static field of UpdateUtils.
        assertTrue(UpdateUtils.waitDialog.isShowing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit; the second finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckAgainstAServerOnThisMachine() throws Exception {
        // A one-element array lets the handler lambda read a value the test changes later: code 2
        // is above the app's 1, and 1 equals it.
        int[] published = {2};
        // Port 0 makes the system pick a free port, which is read back to build the saved update
        // address.
        HttpServer updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updateServer.createContext("/version.json", exchange -> {
            byte[] json = ("{\"versionCode\":" + published[0] + ",\"versionName\":\"2.0\",\"url\":\"http://127.0.0.1/a.apk\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        updateServer.start();
        app.getSharedPreferences(PreferenceData.PREFERENCES_NAME, 0).edit().putString(PreferenceData.KEY_UPDATE_URL,
                "http://127.0.0.1:" + updateServer.getAddress().getPort() + "/version.json").commit();
        ListView settings = Robolectric.setupActivity(NewSettingsActivity.class).findViewById(R.id.settings_lv);

        settings.performItemClick(null, 4, 4);
        // The waiting dialog is kept so the loop can tell when another dialog replaces it; after
        // that the static field is cleared and the new dialog's title announces a new version.
        Object wait = UpdateUtils.waitDialog;
        assertTrue(UpdateUtils.waitDialog.isShowing());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wait);
        assertNull(UpdateUtils.waitDialog);
        assertEquals(app.getString(R.string.update_new_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With the same code as installed, a toast says the app is up to date.
        published[0] = 1;
        settings.performItemClick(null, 4, 4);
        waitFor(() -> app.getString(R.string.update_latest).equals(ShadowToast.getTextOfLatestToast()));
        // Old toasts and dialogs are cleared so that home's silent start-up check can be told
        // apart: after the reply has had time to arrive, neither should be there.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        PreferenceData.setNotificationServiceEnable(false); // no accessibility prompt
        Robolectric.setupActivity(NewMainActivity.class);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the server stopped the request fails, and a failure toast is expected.
        updateServer.stop(0);
        settings.performItemClick(null, 4, 4);
        waitFor(() -> app.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
