/*
 * Receives Firebase Cloud Messaging events. Refreshed tokens go to MessageBadgeManager. A message
 * that carries a notification payload becomes a system notification that opens the app's launch
 * activity, while data-only messages are just logged. onCreate must run before any message is
 * handled, because it seeds the notification counter and creates the AppNotifier that
 * showNotification relies on.
 */
package com.fentalor.stock.module.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.AppNotifier;
import com.yx.basic.common.Global;
import com.yx.basic.utils.log.YXLog;

import app.fcm.MessageBadgeManager;

import java.util.Map;

public class YXFirebaseMessageService extends FirebaseMessagingService {

    /**
     * Each shown notification uses this value as both its notification ID and its PendingIntent
     * request code, so separate notifications keep separate intents instead of overwriting one
     * another's extras.
     */
    private volatile int notificationId;
    private AppNotifier notificationHelper;

    /**
     * Returns silently when the title or body is empty, and logs any exception instead of
     * propagating it, so a bad message never crashes the service.
     */
    private void showNotification(String title, String content, Map data) {
        try {
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.diguo.sec.hk");
            // Only the single push-parameter key is copied into the launch intent; if the data map
            // lacks that key, the stored extra is null.
            if (data != null) {
                // 跳转参数key值固定为 "zaldavex_push_param"
                intent.putExtra("zaldavex_push_param", (String) data.get("zaldavex_push_param"));
            }
            // Android 12 (API S) and later require an explicit mutability flag, so FLAG_IMMUTABLE
            // is added there; FLAG_UPDATE_CURRENT refreshes the extras if a matching PendingIntent
            // already exists.
            PendingIntent pendingNotifyIntent =
                    PendingIntent.getActivity(this, notificationId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = notificationHelper.createBuilder()
                    .setContentTitle(title)
                    .setTicker(content)
                    .setSmallIcon(Global.isReleaseBuildMode() ? R.mipmap.logo : R.mipmap.logo_debug)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingNotifyIntent);


            // Post-increment posts under the current ID and then advances the counter for the next
            // notification.
            notificationHelper.showNotification(notificationId++, builder.build());
        } catch (Throwable throwable) {
            YXLog.e("YXFirebaseMessageService", throwable);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Whole seconds since the epoch, e.g. 1,700,000,000,123 ms / 1000 = 1,700,000,000, which
        // still fits in an int; each service start therefore begins from a fresh ID range.
        notificationId = (int) (System.currentTimeMillis() / 1000);
        notificationHelper = new AppNotifier();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Forwards the new token so MessageBadgeManager can re-register the device with the
        // backend.
        MessageBadgeManager.getInstance().updateToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        YXLog.d("YXFirebaseMessageService", "From: " + message.getFrom());
        // Messages with a notification payload are rendered here, while data-only messages are
        // only logged and produce no notification.
        if (message.getNotification() != null) {
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody(), message.getData());
        } else {
            YXLog.i("YXFirebaseMessageService", "收到数据消息" + message.toString());
        }
    }

}
