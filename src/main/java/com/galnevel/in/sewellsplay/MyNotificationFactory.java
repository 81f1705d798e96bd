/*
 * Builds the status-bar notification for each incoming push. The title is always the app label,
 * the text is the message's alert, and the app's icon and accent color are applied. The
 * notification is removed once tapped.
 */
package com.galnevel.in.sewellsplay;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

public class MyNotificationFactory extends NotificationFactory{

    public MyNotificationFactory(Context context) { super(context); }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(getContext().getResources().getString(R.string.app_label))
                .setContentText(message.getAlert())
                .setSmallIcon(R.drawable.icon_notif)
                .setColor(getContext().getResources().getColor(R.color.app_color))
                .setAutoCancel(true);

        return builder.build();
    }

    /**
     * Returns 0 for every message, so all pushes are posted under the same id rather than each
     * getting a new one.
     */
    @Override
    public int getNextId(PushMessage message) { return 0; }
}
