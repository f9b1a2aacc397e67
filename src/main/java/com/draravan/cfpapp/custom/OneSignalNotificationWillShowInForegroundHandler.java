package com.draravan.cfpapp.custom;

import com.draravan.cfpapp.eventbusevents.UpdateApplicationEvent;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;

public class OneSignalNotificationWillShowInForegroundHandler implements OneSignal.OSNotificationWillShowInForegroundHandler {

    /**
     * This method is only called when the app is in the foreground.
     *
     * @param notificationReceivedEvent The event received while the app is in the foreground.
     */
    @Override
    public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {
        // Not sticky: only subscribers registered right now receive it.
        EventBus.getDefault().post(new UpdateApplicationEvent());
        // Show the notification.
        notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
    }

}
