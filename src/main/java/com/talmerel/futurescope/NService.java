/*
 * Receives push messages and turns those that have a notification part into system notifications.
 * Tapping one reopens Launcher. Each message creates the channel again, which is harmless once it
 * exists. When the message has an image URL, the picture is downloaded synchronously and shown as
 * a big picture. Each notification gets a random id from 0 to 1000.
 */
package com.talmerel.futurescope;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.naya.devamapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NService extends FirebaseMessagingService {

    /**
     * Assigned in showNotification before createNotificationChannel uses it, so that order must
     * stay.
     */
    NotificationManager notificationManager;
    /**
     * channelId must match the id the builders use, or on API 26 and up the notification has no
     * channel to post to.
     */
    String channelId = "PUSH", channelName = "Go Notification",
            channelDescription = "Notify Me";

    private void createNotificationChannel() {

        // Importance applicable to all the notifications in this Channel
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // Notification channels exist only on Android 8.0 (API level 26) or higher.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Blocks until the image is read. onMessageReceived runs off the main thread, so the network
     * call is allowed there. Returns null on an IOException or when the bytes do not decode, and
     * the big picture is then empty.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException ignored) {

        }
        return null;
    }

    private void showNotification(RemoteMessage remoteMessage){

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(getApplicationContext(), Launcher.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running Launcher and clears the screens above it,
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required from API 31. Every notification uses request code 0 and an
        // equal intent, so they all share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        //Build the notification
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        //Create channel only if API Level is 26+
        createNotificationChannel();

        NotificationCompat.Builder notificationBuilder;
        if(remoteMessage.getNotification().getImageUrl() != null) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.launcher)
                    .setVibrate(new long[]{1000, 1000, 1000,1000,1000})
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setSound(uri)
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(
                            new NotificationCompat.BigPictureStyle()
                                    .bigPicture(downloadBitmap(remoteMessage.getNotification().getImageUrl().toString()))
                                    .bigLargeIcon((Bitmap) null)
                    );
        }else{
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.launcher)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setVibrate(new long[]{1000, 1000, 1000,1000,1000})
                    .setSound(uri)
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLargeIcon((Bitmap) null);

        }
        // Tapping does not remove the notification; it stays until the user dismisses it.
        notificationBuilder.setAutoCancel(false);
        Random random = new Random();
        int min = 0;
        int max = 1000;
        // nextInt(1001) gives 0 to 1000 inclusive. A repeated id replaces the earlier notification
        // instead of adding a new one.
        int notificationId = random.nextInt(max-min+1)+min;
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A data-only message has no notification part to show.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }
    @Override
    public void onNewToken(String token) {
        // The new token is only passed to the superclass and is not stored or sent anywhere here.
        super.onNewToken(token);
    }
}
