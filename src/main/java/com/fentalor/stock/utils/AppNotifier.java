/*
 * Posts and cancels notifications through the system NotificationManager taken from the
 * application context. The constructors resolve a channel id, name, vibration flag and importance.
 * On Android O and later they register the channel at once, so it exists before createBuilder or
 * showNotification are used. createBuilder binds each new builder to the same channelId, which
 * ties the notifications it builds to that channel.
 */
package com.fentalor.stock.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.yx.basic.base.BaseApplication;

public class AppNotifier {
    public String channelId = "default";
    /**
     * Static, so a non-empty name passed to any constructor becomes the default for every instance
     * created afterwards without a name.
     */
    public static String channelName = "message";

    public NotificationManager notificationManager = null;
    private Context context;
    private boolean vibrate = false;

    public AppNotifier() {
        this(null, null);
    }

    public AppNotifier(String channel_id, String channel_name) {
        // Defaults to no vibration and IMPORTANCE_LOW.
        this(channel_id, channel_name, false, NotificationManager.IMPORTANCE_LOW);
    }

    public AppNotifier(String channel_id, String channel_name, boolean vibrate, int importance) {

        // Null or empty arguments keep the current field values, so the id stays "default" and the
        // name stays whatever the static field last held.
        if (!TextUtils.isEmpty(channel_id)) {
            channelId = channel_id;
        }
        if (!TextUtils.isEmpty(channel_name)) {
            channelName = channel_name;
        }
        this.vibrate = vibrate;
        this.context = BaseApplication.get();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createChannel(channelId, channelName, importance));
        }
    }

    public void cancelNotification(int notification_id) {
        notificationManager.cancel(notification_id);
    }

    /**
     * Posting with an id that is already shown replaces that notification; cancelNotification
     * removes it by the same id.
     */
    public void showNotification(int node_id, Notification notification) {
        notificationManager.notify(node_id, notification);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannel createChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        // Passing null clears the sound on every channel created here.
        channel.setSound(null, null);
        if (vibrate) {
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{500, 500, 500});
        } else {
            channel.enableVibration(false);
            channel.setVibrationPattern(null);
        }
        return channel;
    }

    public NotificationCompat.Builder createBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, channelId);
        } else {
            // Releases before O have no channels, so the builder is created without an id.
            return new NotificationCompat.Builder(context);
        }
    }

}
