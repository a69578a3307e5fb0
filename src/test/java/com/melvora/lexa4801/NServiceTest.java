/*
 * Robolectric test of NService's onMessageReceived. A message with no notification part must post
 * nothing. A message with a title and body must post one notification on the PUSH channel, and
 * tapping it opens Dashboard. The count of exactly one across both calls is what proves the first
 * call posted nothing.
 */
package com.melvora.lexa4801;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.melvora.lexa4804.Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NServiceTest {

    @Test
    public void messageBecomesANotificationThatOpensTheDashboard() {
        NService service = Robolectric.buildService(NService.class).create().get();
        service.onMessageReceived(new RemoteMessage(null)); // data only: nothing to show
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Kalyan", "Close 290-1", null)));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("PUSH", n.getChannelId());
        // The channel is looked up by its id, so the service must have created it under PUSH with
        // this display name.
        assertEquals("Go Notification", nm.getNotificationChannel("PUSH").getName().toString());
        assertEquals("Kalyan", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Close 290-1", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());
        // Comparing the whole flag word means no flag besides CLEAR_TOP and SINGLE_TOP may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
    }
}
