/*
 * Turns incoming Firebase data messages into notifications that can be tapped. onMessageReceived
 * converts the data map to JSON and parses it into ModelFCM. Its type picks the model that its
 * nested data string is parsed into, and the fragment that the launch Intent from
 * Controller.intentBuilder opens. showNotification then posts a notification built on a custom
 * layout holding the message's title, description and time. It uses one ID from MainApplication
 * for both the notification and its PendingIntent.
 */
package com.zaldemex.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.MainApplication;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelFCM;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.model.ModelPromoDetailAcceptReject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Stored, then registered with the server; the stored token is cleared on success.
        Helper.sendFCMToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with no data payload are ignored.
        if (remoteMessage.getData().size() > 0) {

            // Round-tripping the string map through JSON lets Gson fill ModelFCM's typed fields,
            // such as the int type, from the payload's keys.
            String fcmRemote=new Gson().toJson(remoteMessage.getData());
            Log.d("NP","FCMREMOTE:"+fcmRemote);

            ModelFCM modelFCM=new Gson().fromJson(fcmRemote,ModelFCM.class);

            // Only types 1 and 2 produce a notification; any other type is dropped.
            switch (modelFCM.type){
                case 1:
                    ModelPromoDetailAcceptReject modelPromoDetailAcceptReject=new Gson().fromJson(modelFCM.data,ModelPromoDetailAcceptReject.class);
                    // FLAG_ACTIVITY_NEW_TASK is passed because the launch comes from a service
                    // context, not an activity.
                    showNotification(Controller.intentBuilder(this,Controller.MODE_BACK,Controller.FRAGMENT_PROMO_DETAIL_ACCEPTREJECT,modelPromoDetailAcceptReject, Intent.FLAG_ACTIVITY_NEW_TASK),modelFCM);
                    break;
                case 2:
                    ModelPromoDetail modelPromoDetail=new Gson().fromJson(modelFCM.data,ModelPromoDetail.class);
                    showNotification(Controller.intentBuilder(this,Controller.MODE_BACK,Controller.FRAGMENT_PROMO_DETAIL,modelPromoDetail,Intent.FLAG_ACTIVITY_NEW_TASK),modelFCM);
                    break;
            }
        }
    }

    private void showNotification(Intent intent,ModelFCM modelFCM) {


        int notifyID = MainApplication.getInstance().getNotificationID();
        // The ID is also the request code, so each notification keeps the extras of its own
        // message: with one request code for all, a newer message would rewrite them.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Custom layout filled with the message's title, description and time strings.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.txt_title, modelFCM.title);
        contentView.setTextViewText(R.id.txt_desc, modelFCM.desc);
        contentView.setTextViewText(R.id.txt_timestamp, modelFCM.time);

        // Builder with no channel, used as it is below Android O.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(contentView);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Oreo and above, creates a notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // One fixed channel ID serves every message. Creating a channel that already exists
            // only updates its name and description, so the channel takes the latest message's
            // title.
            String channel_id = "default";
            CharSequence channel_name = modelFCM.title;
            String description = modelFCM.title;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            notificationChannel.setDescription(description);

            mNotificationManager.createNotificationChannel(notificationChannel);

            // Rebuilt with the channel ID, since Android O and later don't show notifications that
            // name no channel.
            mNotifyBuilder = new NotificationCompat.Builder(this,channel_id)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(contentView);

            Log.d("NP", "createSmallNotification:into:Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
        }

        Notification notification = mNotifyBuilder.build();

        // The tap intent and flags are set on the built Notification. Tapping opens the intent,
        // auto-cancel then removes the notification, and default sound and vibration are added.
        notification.contentIntent = pendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(notifyID, notification);
    }
}
