/*
 * Turns incoming Firebase Cloud Messaging pushes into Android system notifications that open the
 * Dashboard activity when tapped. When a message has a notification part, onMessageReceived passes
 * it to showNotification. That method first fetches the NotificationManager and makes sure the
 * channel exists, then builds the notification, adding a downloaded big picture when the message
 * carries an image URL. It posts the result under a random id.
 */
package com.melvora.lexa4801;

import android.app.Notification;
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
import com.melvora.lexa4804.Dashboard;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import com.naya.devamapp.R;

public class NService extends FirebaseMessagingService {
    /**
     * The builders in showNotification pass this same id, so it must match the channel that
     * createChannel registers.
     */
    String channelId = "PUSH";
    String channelName = "Go Notification" ;
    String channelDescription = "Notify Me" ;
    /**
     * Stays null until showNotification assigns it, and createChannel dereferences it, so that
     * assignment must come first.
     */
    NotificationManager notificationManager ;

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
        super.onNewToken(token);
    }
    /**
     * Notification channels exist only from API 26 on, so older devices skip this step and the
     * builder's channel id is ignored there.
     */
    private void createChannel(){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Opens an HTTP connection to the URL and decodes the response body into a Bitmap. It returns
     * null when an IOException occurs, and BitmapFactory also yields null for undecodable data.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            return BitmapFactory.decodeStream(input);

        } catch (IOException e) {

        }
        return null;
    }

    private void showNotification(RemoteMessage remoteMessage){
        Uri notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared by every notification, so they all reuse one PendingIntent for
        // the same Dashboard intent.
        PendingIntent appIntent = PendingIntent.getActivity(getApplicationContext(),0, intent,PendingIntent.FLAG_IMMUTABLE);

        // Assigned before createChannel because that method calls createNotificationChannel on
        // this field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
        // The branch depends on whether remoteMessage.getNotification().getImageUrl() is null. Only
        // the first branch downloads a picture, and it does so on this thread before anything is
        // posted.
        NotificationCompat.Builder builder = remoteMessage.getNotification().getImageUrl() != null ? new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setSound(notificationTone)
                .setContentText(remoteMessage.getNotification().getBody())
                .setContentIntent(appIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(downloadBitmap(remoteMessage.getNotification().getImageUrl().toString())).bigLargeIcon((Bitmap) null))
                : new NotificationCompat.Builder(this,channelId)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setVibrate(new long[]{1000,1000,1000,1000,1000})
                .setSound(notificationTone)
                .setContentText(remoteMessage.getNotification().getBody())
                .setContentIntent(appIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon((Bitmap) null);

        // With auto-cancel off, tapping opens Dashboard but leaves the notification in the shade.
        builder.setAutoCancel(false);
        Notification notification = builder.build();
        int notificationId = 0;
        Random random = new Random();
        // nextInt(1001) gives 0 to 1000 inclusive, so ids range from 0 to 1000. If two posts draw
        // the same id, for example 42 twice, the second replaces the first.
        notificationId = random.nextInt(1000 - 0 + 1) + 0;

        notificationManager.notify(notificationId,notification);

    }
}
