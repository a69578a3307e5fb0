/*
 * Checks that NService turns a push message into a posted notification: a message without a
 * notification part posts nothing, and one with a title and body posts exactly one notification on
 * the "PUSH" channel whose tap opens Launcher.
 */
package com.talmerel.futurescope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NServiceTest {

    @Test
    public void messageBecomesANotificationThatOpensTheSplash() {
        NService service = Robolectric.buildService(NService.class).create().get();
        service.onMessageReceived(new RemoteMessage(null)); // data only: nothing to show
        // Both messages reach the same instance, so the count of one below shows that the first
        // message was dropped.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Kalyan", "Open 123-6", null)));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("PUSH", n.getChannelId());
        assertEquals("Kalyan", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open 123-6", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, giving the intent that a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
    }
}
