// Stand-in for OneSignal 4.x (com.onesignal:OneSignal): a received notification handed to the
// service extension or the foreground handler, which complete it to pass it on.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification mNotification;
    private final boolean mFromExtension;

    OSNotificationReceivedEvent(OSNotification notification, boolean fromExtension) {
        mNotification = notification;
        mFromExtension = fromExtension;
    }

    public OSNotification getNotification() {
        return mNotification;
    }

    /** Passes the notification on to the next step (foreground handler, then display); null suppresses it. */
    public void complete(OSNotification notification) {
        OneSignal.notificationCompleted(notification, mFromExtension);
    }
}
