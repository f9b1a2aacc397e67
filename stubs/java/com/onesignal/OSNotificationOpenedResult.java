// Stand-in for OneSignal 4.x (com.onesignal:OneSignal): the notification that the user opened.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification mNotification;

    OSNotificationOpenedResult(OSNotification notification) {
        mNotification = notification;
    }

    public OSNotification getNotification() {
        return mNotification;
    }
}
