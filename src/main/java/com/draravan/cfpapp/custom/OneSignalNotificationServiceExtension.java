/*
 * Runs when OneSignal delivers a push in the background. It posts a NotificationReceivedEvent on
 * the default EventBus, starts a data refresh through ServerContentProvider, and then completes
 * the received event with the original notification unchanged, so OneSignal goes on to display it
 * as sent.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;

import com.draravan.cfpapp.eventbusevents.NotificationReceivedEvent;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;

public class OneSignalNotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Received a notification
     *
     * @param context Context
     * @param notificationReceivedEvent Data for the notification
     */
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        EventBus.getDefault().post(new NotificationReceivedEvent());
        ServerContentProvider.getData(false, null);
        notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
    }
}
