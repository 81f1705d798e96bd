// Stand-in for the Urban Airship push SDK: the channel id of this install, and the device's part of
// a push: the registered factory builds the notification, the system NotificationManager posts it.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.UUID;

public class PushManager {
    private static final String CHANNEL_KEY = "channel_id";

    private final Context context;
    private NotificationFactory notificationFactory;

    public PushManager(Context context) {
        this.context = context;
    }

    /** Made once for this install and kept. */
    public synchronized String getChannelId() {
        SharedPreferences store = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
        String channelId = store.getString(CHANNEL_KEY, null);
        // Never null here, unlike Urban Airship, where it stays null until the channel is
        // registered.
        if (channelId == null) {
            channelId = UUID.randomUUID().toString();
            store.edit().putString(CHANNEL_KEY, channelId).commit();
        }
        return channelId;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    /** A push arrives: it is shown as the factory builds it, under the id the factory gives. */
    public void deliverPush(PushMessage message) {
        int id = notificationFactory.getNextId(message);
        Notification notification = notificationFactory.createNotification(message, id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
