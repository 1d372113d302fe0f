/*
 * Feeds a Firebase message bundle with notification keys straight into
 * YXFirebaseMessageService.onMessageReceived, then inspects Robolectric's shadow
 * NotificationManager. The first posted notification must carry the bundle's title. Its content
 * PendingIntent must target LauncherActivity in the app's own package and pass the
 * zaldavex_push_param extra through unchanged.
 */
package com.fentalor.stock.module.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentalor.stock.enter.LauncherActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push job: a message with a notification part shows a notification whose tap opens the app with the message's jump. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void notificationMessageShowsANotificationThatOpensTheApp() {
        // The gcm.n. keys are where RemoteMessage reads the notification's title and body from;
        // the push parameter rides alongside as plain data.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Order filled");
        data.putString("gcm.n.body", "Your order for 00700 was filled.");
        data.putString("zaldavex_push_param", "yxzq_goto://trade");
        // The service is created through Robolectric so it has a context, and the message is
        // handed to it directly instead of arriving through Firebase.
        Robolectric.buildService(YXFirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws an index error if the service posted no notification.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order filled", shown.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the intent wrapped in the PendingIntent, so the tap target can be
        // checked without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(app.getPackageName(), tap.getComponent().getPackageName());
        assertEquals("yxzq_goto://trade", tap.getStringExtra("zaldavex_push_param"));
    }
}
