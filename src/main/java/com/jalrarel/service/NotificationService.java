/*
 * Relays accessibility events that carry a Notification to MainService.forwardNotification, and
 * keeps the static connected flag that MainService.isNotificationServiceActived reads.
 */
package com.jalrarel.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service: hands each app notification to MainService, which forwards it
 * to the watch.
 */
public class NotificationService extends AccessibilityService {

    /**
     * Volatile, so a change made on one thread is seen by a reader on another.
     */
    static volatile boolean connected;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connected = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        MainService service = MainService.getInstance();
        // Events without a Notification are dropped, and so is every event while MainService is
        // stopped.
        if (service != null && event.getParcelableData() instanceof Notification) {
            service.forwardNotification(String.valueOf(event.getPackageName()),
                    (Notification) event.getParcelableData());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
